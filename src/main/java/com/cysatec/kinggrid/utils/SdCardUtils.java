/*
 * Picks a writable storage root: the primary external storage when it is mounted, otherwise a
 * writable mount point read from /system/etc/vold.fstab, and failing both the app's internal files
 * directory. readFileText feeds getSdCardMountPaths, and getExternalSdCardPath probes those paths
 * by creating and deleting a test directory.
 */
package com.cysatec.kinggrid.utils;

import android.os.Environment;

import com.cysatec.kinggrid.XQApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SdCardUtils {

    // 判断外部存储是否可用
    public static final boolean SDCardExist() {
        // Returns true whenever getSDCardPath yields a path, which includes the internal
        // files-directory fallback.
        if (getSDCardPath() == null) {
            return false;
        } else {
            return true;
        }
    }

    // 获取存储卡路径
    public static final String getSDCardPath() {

        // getExternalSdCardPath runs a second time when the first call succeeds, repeating its
        // checks.
        if (getExternalSdCardPath() != null) {
            return getExternalSdCardPath();
        } else {
            return XQApplication.getAppContext().getFilesDir().getAbsolutePath();
        }
    }

    private static ArrayList<String> getSdCardMountPaths() {

        String mounts = readFileText("/system/etc/vold.fstab");
        // No fstab (readFileText gives null) means no mount points.
        String mountsStrs[] = mounts == null ? new String[0] : mounts.split(" ");
        ArrayList<String> results = new ArrayList<String>();
        for (int i = 0; i < mountsStrs.length; i++) {
            // The fstab text is one space-separated token list; the token two after each
            // "dev_mount" is the mount point, so "dev_mount sdcard /mnt/sdcard auto" yields
            // "/mnt/sdcard", kept only if it exists.
            if (mountsStrs[i].contains("dev_mount")) {
                if (new File(mountsStrs[i + 2]).exists()) {
                    results.add(mountsStrs[i + 2]);
                }
            }
        }
        return results;
    }

    // 获取外部存储卡路径，没有外部存储卡时返回null
    public static String getExternalSdCardPath() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
            return file.getAbsolutePath();
        }
        String path = null;

        ArrayList<String> mounts = getSdCardMountPaths();
        // Each writable directory overwrites path, and a failed probe resets it to null, so the
        // last mount in the list decides the result.
        for (String mount : mounts) {
            File root = new File(mount);
            if (root.isDirectory()
                    && root.canWrite()) {
                path = root.getAbsolutePath();

                SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy_HHmmss");
                Date now = new Date();
                // The timestamp gives the probe directory a new name; mkdirs succeeding shows the
                // mount accepts writes, and the directory is then deleted.
                String fileName = "test_" + sdf.format(now);
                File test = new File(root, fileName);
                if (!test.mkdirs()) {
                    path = null;
                } else {
                    test.delete();
                }

            }
        }
        if (path != null) {
            return new File(path).getAbsolutePath();
        }

        return null;
    }

    /**
     * Returns null if filePath is not a regular file; otherwise the lines joined by single spaces
     * with a trailing space, or whatever was read before an I/O error.
     */
    private static String readFileText(String filePath) {

        File file = new File(filePath);
        if (!file.isFile()) {
            return null;
        }

        BufferedReader br = null;
        String text = "";
        try {

            FileInputStream input = new FileInputStream(file);
            InputStreamReader inputSR = new InputStreamReader(input);
            br = new BufferedReader(inputSR);
            String line;
            while ((line = br.readLine()) != null) {
                text = text + line + " ";
            }

            br.close();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return text;
    }

}
