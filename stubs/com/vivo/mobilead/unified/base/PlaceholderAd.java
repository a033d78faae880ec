// Stand-in for the vivo ad SDK (not served): what its ad kinds share. An ad loads only after a successful start and
// with a position id, and answers on the main thread. It is a placeholder view: a coloured box with a word (click),
// "X" (close) and "Skip" where the kind has it; their ids are the public fields below, so tests can click them.
package com.vivo.mobilead.unified.base;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vivo.mobilead.manager.VivoAdManager;

public abstract class PlaceholderAd {
    public static final int AD_ID = View.generateViewId();
    public static final int CLOSE_ID = View.generateViewId();
    public static final int SKIP_ID = View.generateViewId();
    // How long a splash stays and a video plays once shown.
    public static final long PLAY_MILLIS = 5000;
    protected static final int MATCH = ViewGroup.LayoutParams.MATCH_PARENT;
    protected static final int WRAP = ViewGroup.LayoutParams.WRAP_CONTENT;

    protected final Handler handler = new Handler(Looper.getMainLooper());
    protected final Activity activity;
    protected final AdParams params;
    protected View view;
    private boolean shown;
    private boolean fullScreen;

    protected PlaceholderAd(Activity activity, AdParams params) {
        this.activity = activity;
        this.params = params;
    }

    public void loadAd() {
        handler.post(() -> {
            if (!VivoAdManager.getInstance().isInitialized()) {
                onFailed(new VivoAdError(2, "ad sdk not started"));
            } else if (TextUtils.isEmpty(params.getPositionId())) {
                onFailed(new VivoAdError(3, "position id is empty"));
            } else {
                onReady();
            }
        });
    }

    public void destroy() {
        // A full-screen ad on screen stays, as the SDK's own screen would, until the user closes it.
        if (fullScreen && view != null && view.getParent() != null) {
            return;
        }
        handler.removeCallbacksAndMessages(null);
        removeView();
    }

    protected abstract void onReady();

    protected abstract void onFailed(VivoAdError error);

    protected abstract void onShow();

    protected abstract void onClick();

    protected void onClose() {
    }

    protected void onSkip() {
    }

    // A view made at load: with the activity given, else with the application.
    protected Context context() {
        return activity != null ? activity : VivoAdManager.getInstance().getApplication();
    }

    protected View makeView(Context context, String word, int color, boolean close, boolean skip, ViewGroup.LayoutParams lp) {
        FrameLayout root = new FrameLayout(context);
        root.setLayoutParams(lp);
        TextView ad = control(root, word, AD_ID, v -> onClick(), new FrameLayout.LayoutParams(MATCH, MATCH));
        ad.setBackgroundColor(color);
        ad.setGravity(Gravity.CENTER);
        if (close) {
            control(root, "X", CLOSE_ID, v -> end(this::onClose), new FrameLayout.LayoutParams(WRAP, WRAP, Gravity.TOP | Gravity.END));
        }
        if (skip) {
            control(root, "Skip", SKIP_ID, v -> end(this::onSkip), new FrameLayout.LayoutParams(WRAP, WRAP, Gravity.BOTTOM | Gravity.END));
        }
        // Shown once it is on a window.
        root.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (!shown) {
                    shown = true;
                    onShow();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        view = root;
        return root;
    }

    private TextView control(FrameLayout root, String text, int id, View.OnClickListener click, FrameLayout.LayoutParams lp) {
        TextView control = new TextView(root.getContext());
        control.setId(id);
        control.setText(text);
        control.setOnClickListener(click);
        root.addView(control, lp);
        return control;
    }

    // Shows a full-screen or float placeholder over the activity's content; fails without an activity.
    protected void showOn(Activity activity, String word, int color, boolean skip, ViewGroup.LayoutParams lp) {
        if (activity == null) {
            onFailed(new VivoAdError(4, "no activity"));
            return;
        }
        fullScreen = lp.width == MATCH && lp.height == MATCH;
        activity.addContentView(makeView(activity, word, color, true, skip, lp), lp);
    }

    // The ad is over: its timers stop and its view goes.
    protected void end(Runnable answer) {
        handler.removeCallbacksAndMessages(null);
        removeView();
        answer.run();
    }

    protected void later(Runnable runnable) {
        handler.postDelayed(runnable, PLAY_MILLIS);
    }

    private void removeView() {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
