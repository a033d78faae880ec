package com.jaltalor.ad.callback;

import com.jaltalor.app.ActivityTracker;
import com.vivo.mobilead.unified.icon.UnifiedVivoFloatIconAd;

// Shows a float icon ad on the current activity.
public class AdCallback {

    public void showIcon(UnifiedVivoFloatIconAd ad) {
        ad.showAd(ActivityTracker.getCurrentActivity());
    }

    public void onIconShown(UnifiedVivoFloatIconAd ad) {
    }

    public void onRelease() {
    }
}
