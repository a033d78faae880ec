package com.jaltalor.config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.jaltalor.common.DensityUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CachedConfigStartTest {

    // Its own JVM: AdConfigManager is first touched after the previous run's cache is in place.
    @Test
    public void cachedConfigIsReadBackAndItsAdIdsMerged() {
        DensityUtils.saveCachedConfig("{\"code\":200,\"data\":{\"c00\":3},\"adData\":{\"jlIds\":[\"j1\"]}}");
        assertEquals(3, AdConfigManager.getCurrentConfig().data.c00);
        assertArrayEquals(new String[]{"j1"}, AdConfigManager.getAdData().jlIds);
    }
}
