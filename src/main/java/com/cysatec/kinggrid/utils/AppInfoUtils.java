/*
 * Reads this app's version name from the package manager through the application context.
 */
package com.cysatec.kinggrid.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.cysatec.kinggrid.XQApplication;

public class AppInfoUtils {

    /**
     * The versionName of this app's manifest, or "" if the package cannot be read.
     */
    public static String getVerName() {
        Context context = XQApplication.getAppContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The trace is printed and "" returned, so the lookup's checked exception never
            // reaches callers.
            e.printStackTrace();
            return "";
        }
    }
}
