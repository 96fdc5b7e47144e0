/*
 * Resolves the app's named folders under its external files directory and creates each one on
 * first use. Every getter goes through getDir, which reads the application context from
 * XQApplication, so that context must be set before any call.
 */
package com.cysatec.kinggrid.utils;

import com.cysatec.kinggrid.XQApplication;

import java.io.File;

/**
 * The app's folders, under its own external files directory, so no storage permission is needed.
 * Each getter creates its folder and returns the path without a trailing separator.
 */
public class AppPaths {

    public static String getDirPhotoPath() {
        return getDir("photo");
    }

    public static String getDirFilePath() {
        return getDir("file");
    }

    private static String getDir(String name) {
        File dir = new File(XQApplication.getAppContext().getExternalFilesDir(null), name);
        // mkdirs returns false when the folder already exists, which is the usual case after the
        // first call, so its result is not checked.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
