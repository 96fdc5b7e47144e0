/*
 * Lazily created singleton that walks external storage for document files and looks up a file's
 * MIME type. getInstance stores the first caller's context and its ContentResolver in static
 * fields; later calls return the same instance and ignore their context argument. getFiles starts
 * recursionFile at the external storage root and collects every match into one shared list.
 */
package com.cysatec.kinggrid.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FileSearcher {
    private static Object lock = new Object();

    private static Context context = null;

    public static ContentResolver contentResolver = null;

    private static FileSearcher instance = null;

    public static FileSearcher getInstance(Context context) {

        if (instance == null) {
            synchronized (lock) {
                // The second null check inside the lock stops a thread that waited on the lock
                // from creating another instance.
                if (instance == null) {
                    instance = new FileSearcher();

                    FileSearcher.context = context;
                    contentResolver = context.getContentResolver();
                }
            }
        }

        return instance;
    }

    public List<String> getFiles() {

        File sdcard = Environment.getExternalStorageDirectory();
        List<String> listFile_name = new ArrayList<String>();

        recursionFile(sdcard, listFile_name);
        return listFile_name;
    }

    /**
     * 递归文件，以及文件名存放在一个List<String>里面
     *
     * @param file
     * @param listFile_name
     */
    public void recursionFile(File file, List<String> listFile_name) {

        // Depth-first walk; listFiles returns null for unreadable paths or non-directories, which
        // ends that branch. Matching is case-sensitive, so "A.PDF" is skipped.
        File[] files = file.listFiles();

        Log.i("lsm", "File Dir:");

        if (files == null) {
            return;
        } else {
            for (File child : files) {
                if (child.isDirectory()) {
                    recursionFile(child, listFile_name);
                } else {
                    if (child.getName().endsWith(".docx") || child.getName().endsWith(".doc") || child.getName().endsWith(".pdf") || child.getName().endsWith(".xls") || child.getName().endsWith(".xlsx")) {
                        listFile_name.add(child.getAbsolutePath());
                    }
                }
            }
        }
    }

    public static String getMimeType(String url) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        String result = "*/*";
        if (url != null) {
            try {
                retriever.setDataSource(url);
                String mimetype = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
                Log.e("lsm", "mine" + mimetype);
                result = mimetype;
            } catch (IllegalStateException ex) {
                return result;
            } catch (IllegalArgumentException ex) {
                return result;
            } catch (RuntimeException ex) {
                return result;
            } finally {
                try {
                    retriever.release();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }

        if (StringUtils.isEmpty(result)) {
            return "*/*";
        }

        return result;
    }
}
