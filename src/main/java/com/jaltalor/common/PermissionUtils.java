/*
 * Checks whether a runtime permission is granted to an activity, answering false when no activity
 * is given.
 */
package com.jaltalor.common;

import android.app.Activity;
import android.content.pm.PackageManager;

public final class PermissionUtils {

    public static boolean hasPermission(Activity activity, String permission) {
        if (activity == null) {
            return false;
        }
        return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
