// Stand-in for the floatingx floating-window library (not served): installs floats by tag and keeps each over the app's resumed activity.
package com.petterp.floatingx;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.petterp.floatingx.assist.helper.FxAppHelper;

import java.util.HashMap;
import java.util.Map;

public class FloatingX {
    private static final Map<String, Control> controls = new HashMap<>();

    /** Installs the float described by the helper and returns its control. */
    public static Control install(FxAppHelper helper) {
        Control old = controls.get(helper.tag);
        if (old != null) {
            old.cancel();
        }
        Control control = new Control(helper);
        controls.put(helper.tag, control);
        return control;
    }

    /** Whether a float is installed under the tag. */
    public static boolean isInstalled(String tag) {
        return controls.containsKey(tag);
    }

    /** The control of the float installed under the tag, or null. */
    public static Control control(String tag) {
        return controls.get(tag);
    }

    public static class Control implements Application.ActivityLifecycleCallbacks {
        private final FxAppHelper helper;
        private final View view;
        private Activity resumed;
        private boolean shown;

        Control(FxAppHelper helper) {
            this.helper = helper;
            FrameLayout parent = new FrameLayout(helper.application);
            view = LayoutInflater.from(helper.application).inflate(helper.layoutId, parent, false);
            // The install runs inside an activity's onResume: its post-resumed callback reaches us after that.
            helper.application.registerActivityLifecycleCallbacks(this);
        }

        /** Shows the float over the resumed activity. */
        public void show() {
            shown = true;
            view.setVisibility(View.VISIBLE);
            if (resumed != null) {
                attach(resumed);
            }
        }

        /** The float's view. */
        public View getView() {
            return view;
        }

        /** Cancels the float: detaches and uninstalls it. */
        public void cancel() {
            shown = false;
            detach();
            resumed = null;
            helper.application.unregisterActivityLifecycleCallbacks(this);
            if (controls.get(helper.tag) == this) {
                controls.remove(helper.tag);
            }
        }

        private void attach(Activity activity) {
            detach();
            FrameLayout content = activity.findViewById(android.R.id.content);
            if (content == null) {
                return;
            }
            // Only RIGHT_OR_TOP exists: the offsets push the float in from the right and top edges, kept inside the screen.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(view.getLayoutParams());
            lp.gravity = Gravity.END | Gravity.TOP;
            DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            lp.topMargin = (int) Math.max(0, Math.min(helper.offsetY, dm.heightPixels - view.getMeasuredHeight()));
            lp.setMarginEnd((int) Math.max(0, Math.min(helper.offsetX, dm.widthPixels - view.getMeasuredWidth())));
            content.addView(view, lp);
        }

        private void detach() {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }

        private void leave(Activity activity) {
            if (resumed == activity) {
                resumed = null;
                detach();
            }
        }

        @Override
        public void onActivityPostResumed(Activity activity) {
            resumed = activity;
            if (shown) {
                attach(activity);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            leave(activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            leave(activity);
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    }
}
