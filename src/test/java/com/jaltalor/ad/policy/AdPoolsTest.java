/*
 * Checks the ad pools against a cached config in offline mode: ids from the config reach each
 * pool, ids are handed out in rotation, preloading pools fill on a delay up to a target, takeValid
 * and evictOne shrink a pool that then refills, and a custom PreloadPool drops refused or invalid
 * ads. Before each test the config is serialized with fastjson and saved as the cached config
 * before the app starts, because AdConfigManager reads it when it is first made. Each id list has
 * a different length, 1 to 7, so the counts tell the pools apart.
 */
package com.jaltalor.ad.policy;

import static com.jaltalor.ad.AdTests.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.jaltalor.ad.icon.InterstitialTextAd;
import com.jaltalor.ad.icon.InterstitialVideoAd;
import com.jaltalor.app.GameConfig;
import com.jaltalor.common.DensityUtils;
import com.jaltalor.config.AdConfigManager;
import com.jaltalor.config.RemoteConfig;
import com.jaltalor.game.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdPoolsTest {

    /**
     * Builds count ids numbered from 1, for example ids("q", 4) gives q1, q2, q3, q4.
     */
    private static String[] ids(String prefix, int count) {
        String[] ids = new String[count];
        for (int i = 0; i < count; i++) {
            ids[i] = prefix + (i + 1);
        }
        return ids;
    }

    // Offline, the app takes the ad ids of the cached config (read when AdConfigManager is first made).
    @Before
    public void startAppWithCachedAdIds() {
        RemoteConfig config = new RemoteConfig();
        config.adData.kpIds = ids("k", 1);
        config.adData.hfIds = ids("h", 2);
        config.adData.cpIds = ids("c", 3);
        config.adData.qpIds = ids("q", 4);
        config.adData.jlIds = ids("j", 5);
        config.adData.ysIds = ids("y", 6);
        config.adData.xftbIds = ids("x", 7);
        DensityUtils.saveCachedConfig(JSON.toJSONString(config));
        // Offline mode makes the app use the cached config instead of fetching one, and the media
        // id lets the ad SDK start.
        GameConfig.offlineMode = true;
        AdConfigManager.getAppData().mediaId = "media";
        App.getInstance().start();
        idle(0);
    }

    @Test
    public void configAdIdsReachEachPool() {
        // With one id, the first source BannerPool hands out is k1; the other pools are checked by
        // their id counts.
        assertEquals("k1", BannerPool.getInstance().nextSource());
        assertEquals(2, SplashPool.getInstance().sourceCount());
        assertEquals(3, OpenRule.getInstance().sourceCount());
        assertEquals(4, SimpleRule.getInstance().sourceCount());
        assertEquals(5, TextRule.getInstance().sourceCount());
        assertEquals(6, StrictRule.getInstance().sourceCount());
        assertEquals(7, DefaultPolicy.getInstance().sourceCount());
    }

    @Test
    public void idsAreHandedOutInTurnAndNoIdGivesNoAd() {
        SimpleRule pool = SimpleRule.getInstance();
        // The rotation's starting point is not fixed, so the test reads it and expects the next
        // four calls to continue cyclically. For example, a start of 3 gives q4, q1, q2, q3, since
        // (3 - 1 + 1) % 4 + 1 = 4 and then 4 % 4 + 1 = 1.
        int start = Integer.parseInt(pool.nextSource().substring(1));
        for (int i = 1; i <= 4; i++) {
            assertEquals("q" + ((start - 1 + i) % 4 + 1), pool.nextSource());
        }
        // SimpleRule builds an InterstitialVideoAd, and once DefaultPolicy has no sources its
        // nextItem gives null.
        assertTrue(pool.nextItem() instanceof InterstitialVideoAd);
        DefaultPolicy.getInstance().setSources(new String[0]);
        assertNull(DefaultPolicy.getInstance().nextItem());
    }

    @Test
    public void preloadingPoolsFillUpToTheirTargetFromTheirFirstDelay() {
        // The running idles total 2, 3, 5, 7 and 17. StrictRule fills to 5 between 2 and 3, and
        // OpenRule fills to 5 between 5 and 7. TextRule grows one ad at a time from 5 and holds 3
        // at 17. Both full pools stay at 5 through to the end.
        idle(2);
        assertEquals(0, StrictRule.getInstance().size());
        idle(1);
        assertEquals(5, StrictRule.getInstance().size());
        idle(2);
        assertEquals(1, TextRule.getInstance().size());
        assertEquals(0, OpenRule.getInstance().size());
        idle(2);
        assertEquals(5, OpenRule.getInstance().size());
        assertEquals(2, TextRule.getInstance().size());
        idle(10);
        assertEquals(5, StrictRule.getInstance().size());
        assertEquals(3, TextRule.getInstance().size());
        assertEquals(5, OpenRule.getInstance().size());
    }

    @Test
    public void takeValidHandsOutALoadedAdAndRefills() {
        // After idle(7) OpenRule holds 5. takeValid hands out a loaded ad and leaves 4, and a
        // single idle(0) is enough to load a replacement and get back to 5.
        idle(7);
        InterstitialTextAd ad = (InterstitialTextAd) OpenRule.getInstance().takeValid();
        assertTrue(ad.isLoaded());
        assertEquals(4, OpenRule.getInstance().size());
        idle(0);
        assertEquals(5, OpenRule.getInstance().size());
    }

    @Test
    public void surplusAdsAreEvictedDownToTheMax() {
        // At 3 StrictRule holds 5. Four evictions take it down to 1, and a fifth returns null, so
        // evictOne keeps one ad.
        idle(3);
        for (int i = 0; i < 4; i++) {
            assertNotNull(StrictRule.getInstance().evictOne());
        }
        assertNull(StrictRule.getInstance().evictOne());
        assertEquals(1, StrictRule.getInstance().size());
    }

    @Test
    public void refusedAdsAreDroppedAndInvalidOnesNeitherHandedOutNorKept() {
        List<InterstitialTextAd> made = new ArrayList<>();
        boolean[] valid = {true};
        PreloadPool<InterstitialTextAd> pool = new PreloadPool<InterstitialTextAd>("test", 3, 5, 0, 0) {
            @Override
            protected InterstitialTextAd createItem(String source) {
                // made records every ad created, in order, so acceptsItem can refuse the first one
                // and the test can inspect it.
                made.add(new InterstitialTextAd(source));
                return made.get(made.size() - 1);
            }

            @Override
            protected boolean acceptsItem(InterstitialTextAd ad) {
                // Only the first ad made is refused. The pool drops it, holding 2 of the 3 made,
                // and the refused ad is not ready.
                return ad != made.get(0);
            }

            @Override
            protected boolean allowsItem(InterstitialTextAd ad) {
                // valid is a one-element array so that the anonymous class sees the change the
                // test makes later.
                return valid[0];
            }
        };
        pool.setSources(new String[]{"t1"});
        idle(0);
        assertEquals(3, made.size());
        assertEquals(2, pool.size());
        assertFalse(made.get(0).isReady());

        valid[0] = false;
        // Once allowsItem answers false, takeValid hands out nothing, but evictOne still removes
        // one of the two held ads and leaves 1.
        assertNull(pool.takeValid());
        assertNotNull(pool.evictOne());
        assertEquals(1, pool.size());
    }
}
