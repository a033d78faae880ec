package com.jaltalor.ad.callback;

import android.view.View;
import android.view.ViewGroup;

import com.jaltalor.app.ActivityTracker;

// Puts an ad's view into the game screen's overlay and takes it out again.
public class ViewAdHolder {
    private View adView;

    public void addView(View view) {
        ViewGroup overlay = ActivityTracker.getTrackedView();
        if (overlay != null && view != null) {
            adView = view;
            overlay.addView(view);
        }
    }

    public void onAdShown(View view) {
    }

    public void release() {
        if (adView != null && adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        adView = null;
    }
}
