// Stand-in for the floatingx floating-window library (not served): the float's settings and their builder, under the names its callers use.
package com.petterp.floatingx.assist.helper;

import android.app.Application;

import com.petterp.floatingx.assist.FxAdsorbDirection;
import com.petterp.floatingx.assist.FxGravity;
import com.petterp.floatingx.assist.FxScopeType;

public class oQoOQOo_2 {
    public boolean enableLog;
    public Application application;
    public String tag;
    public boolean edgeAdsorb;
    public FxAdsorbDirection adsorbDirection;
    public FxGravity gravity;
    public int offsetY;
    public int offsetX;
    public int layoutId;
    public FxScopeType scope;

    public static oQoOQOo_3 Oo000() {
        return new oQoOQOo_3();
    }

    public static class oQoOQOo_3 {
        private final oQoOQOo_2 helper = new oQoOQOo_2();

        /** Log switch. */
        public oQoOQOo_3 oQoOQOo(boolean enableLog) {
            helper.enableLog = enableLog;
            return this;
        }

        public oQoOQOo_3 oQoOQOo(Application application) {
            helper.application = application;
            return this;
        }

        /** Tag the float is installed under. */
        public oQoOQOo_3 oQoOQOo(String tag) {
            helper.tag = tag;
            return this;
        }

        /** Edge adsorption. */
        public oQoOQOo_3 o00QO0O(boolean edgeAdsorb) {
            helper.edgeAdsorb = edgeAdsorb;
            return this;
        }

        public oQoOQOo_3 oQoOQOo(FxAdsorbDirection direction) {
            helper.adsorbDirection = direction;
            return this;
        }

        public oQoOQOo_3 oQoOQOo(FxGravity gravity) {
            helper.gravity = gravity;
            return this;
        }

        /** Offsets in px from the gravity's corner: y from its top edge first, then x from its side edge. */
        public oQoOQOo_3 oQoOQOo(int y, int x) {
            helper.offsetY = y;
            helper.offsetX = x;
            return this;
        }

        /** Layout of the float. */
        public oQoOQOo_3 oQoOQOo(int layoutId) {
            helper.layoutId = layoutId;
            return this;
        }

        public oQoOQOo_3 oQoOQOo(FxScopeType scope) {
            helper.scope = scope;
            return this;
        }

        /** Builds the settings. */
        public oQoOQOo_2 o00QO0O() {
            return helper;
        }
    }
}
