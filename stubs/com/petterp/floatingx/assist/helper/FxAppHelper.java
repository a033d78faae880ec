// Stand-in for the floatingx floating-window library (not served): the float's settings and their builder.
package com.petterp.floatingx.assist.helper;

import android.app.Application;

import com.petterp.floatingx.assist.FxAdsorbDirection;
import com.petterp.floatingx.assist.FxGravity;
import com.petterp.floatingx.assist.FxScopeType;

public class FxAppHelper {
    public boolean enableLog;
    public Application application;
    public String tag;
    public boolean edgeAdsorb;
    public FxAdsorbDirection adsorbDirection;
    public FxGravity gravity;
    public float offsetX;
    public float offsetY;
    public int layoutId;
    public FxScopeType scope;

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final FxAppHelper helper = new FxAppHelper();

        public Builder setEnableLog(boolean enableLog) {
            helper.enableLog = enableLog;
            return this;
        }

        public Builder setContext(Application application) {
            helper.application = application;
            return this;
        }

        /** Tag the float is installed under. */
        public Builder setTag(String tag) {
            helper.tag = tag;
            return this;
        }

        /**
         * Only stored in this stub: nothing reads it, so the float never snaps to an edge, unlike
         * floatingx, which moves a released float to the nearest edge.
         */
        public Builder setEnableEdgeAdsorption(boolean edgeAdsorb) {
            helper.edgeAdsorb = edgeAdsorb;
            return this;
        }

        public Builder setEdgeAdsorbDirection(FxAdsorbDirection direction) {
            helper.adsorbDirection = direction;
            return this;
        }

        public Builder setGravity(FxGravity gravity) {
            helper.gravity = gravity;
            return this;
        }

        /** Offsets in px from the gravity's corner: x from its side edge, y from its top edge. */
        public Builder setOffsetXY(float x, float y) {
            helper.offsetX = x;
            helper.offsetY = y;
            return this;
        }

        /** Layout of the float. */
        public Builder setLayout(int layoutId) {
            helper.layoutId = layoutId;
            return this;
        }

        public Builder setScopeType(FxScopeType scope) {
            helper.scope = scope;
            return this;
        }

        public FxAppHelper build() {
            return helper;
        }
    }
}
