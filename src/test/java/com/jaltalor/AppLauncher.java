/*
 * Drives the app headlessly from main. The command-line ids cross into Robolectric's class loader
 * through a system property and are read back by the single test method. open and idle call each
 * other, so a chain of started activities is followed until one starts nothing new. The process
 * exit code is 0 on success and 1 on any failure.
 */
package com.jaltalor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as a user would, outside the test suite: launches the manifest's launcher activity under
 * Robolectric (App as the application), clicks the view ids given on the command line in turn and, after each
 * step, prints the resumed activity and the texts it shows, dialogs included.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    /**
     * Controller of the activity treated as on screen; replaced by open and read by find and
     * print.
     */
    private ActivityController<? extends Activity> current;

    public static void main(String[] args) {
        // the test runs in Robolectric's own class loader: hand the ids on through a property
        System.setProperty("launcher.ids", String.join(" ", args));
        Result result = new JUnitCore().run(AppLauncher.class);
        // Failures are printed as stack traces rather than thrown, so main always ends through
        // System.exit.
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void walk() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        print("launch");
        // With no ids given, the property is "", which splits into one empty name that the check
        // below skips.
        for (String name : System.getProperty("launcher.ids").split(" +")) {
            if (name.isEmpty()) {
                continue;
            }
            // An unknown name gives id 0; the walk stops at the first name with no visible view
            // and skips the rest.
            int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
            View view = find(id);
            if (view == null) {
                System.out.println("no view '" + name + "' on screen");
                return;
            }
            view.performClick();
            idle();
            print("click " + name);
        }
    }

    private void open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // The old activity is paused before the new one is set up and stopped after it, matching
        // the platform's switching order; it is destroyed only if it was finishing.
        ActivityController<? extends Activity> previous = current;
        if (previous != null) {
            previous.pause();
        }
        current = Robolectric.buildActivity(type, intent).setup();
        if (previous != null) {
            previous.stop();
            if (previous.get().isFinishing()) {
                previous.destroy();
            }
        }
        idle();
    }

    private void idle() throws Exception {
        // Three seconds of fake main-looper time let posted and delayed work run before checking
        // for a newly started activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(current.get()).getNextStartedActivity();
        if (next != null) {
            open(next);
        }
    }

    private View find(int id) {
        for (View root : roots()) {
            View view = root.findViewById(id);
            // Hidden views are skipped so a click only lands on something a user could see;
            // showing dialogs are searched before the activity.
            if (view != null && view.isShown()) {
                return view;
            }
        }
        return null;
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                roots.add(dialog.getWindow().getDecorView());
            }
        }
        roots.add(current.get().getWindow().getDecorView());
        return roots;
    }

    private void print(String step) {
        Activity activity = current.get();
        System.out.println("== " + step + " -> " + activity.getClass().getSimpleName()
                + (activity.isFinishing() ? " (finishing)" : ""));
        for (View root : roots()) {
            printTexts(root);
        }
    }

    /**
     * A view without a resource id makes the lookup throw, which yields an empty prefix.
     */
    private static String idName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId()) + ": ";
        } catch (Resources.NotFoundException e) {
            return "";
        }
    }

    private void printTexts(View view) {
        // Returning at a hidden view also skips its whole subtree.
        if (!view.isShown()) {
            return;
        }
        // Empty TextViews are not printed; a printed line looks like "   title: Hello" when the id
        // name is known.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + idName(view) + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
