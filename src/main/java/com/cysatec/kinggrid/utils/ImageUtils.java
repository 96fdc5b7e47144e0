/*
 * Maps a gallery result's Uri to a file path. handleImageOnKitKat sorts document, content and file
 * Uris. Both entry points end in getImagePath, which reads the media store's data column for the
 * row the Uri names.
 */
package com.cysatec.kinggrid.utils;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Turns the Uri a gallery pick returns into a file path.
 */
public class ImageUtils {

    /**
     * Handles document Uris from the media provider as well as plain content and file Uris. Null
     * when the Uri gives no path.
     */
    public static String handleImageOnKitKat(Intent data, Activity activity) {
        Uri uri = data.getData();
        // Only media-provider documents are mapped through their row id. Other document Uris have
        // the content scheme and are queried as they are in the next branch.
        if (DocumentsContract.isDocumentUri(activity, uri)
                && "com.android.providers.media.documents".equals(uri.getAuthority())) {
            // The document id is "image:<row id>".
            String id = DocumentsContract.getDocumentId(uri).split(":")[1];
            // The id goes in as a selection argument, so the query matches only the images row
            // with that _ID.
            return getImagePath(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Images.Media._ID + " = ?", new String[]{id});
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getImagePath(activity, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    /**
     * The result's Uri is queried directly, as a plain content Uri.
     */
    public static String handleImageBeforeKitKat(Intent data, Activity activity) {
        return getImagePath(activity, data.getData(), null, null);
    }

    private static String getImagePath(Activity activity, Uri uri, String selection, String[] args) {
        String path = null;
        Cursor cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, selection, args, null);
        if (cursor != null) {
            // An empty cursor leaves path null; the cursor is closed whether or not a row was
            // found.
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }
}
