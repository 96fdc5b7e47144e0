/*
 * Checks runtime permissions against the application context and reports whether none of them is
 * denied.
 */
package com.cysatec.kinggrid.utils;

import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.cysatec.kinggrid.XQApplication;

public class PermissionUtils {

    public static boolean isPermissionGranted(String[] permissions) {
        boolean result = true;
        // Every permission is checked even after a denial; an empty array yields true.
        for (String permission : permissions) {
            int status = ContextCompat.checkSelfPermission(XQApplication.getAppContext(), permission);
            if (status == PackageManager.PERMISSION_DENIED) {
                result = false;
            }
        }
        return result;
    }
}
