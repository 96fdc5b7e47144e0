/*
 * Sets up the web view and handles the file chooser for pages that need a recorded video. A web
 * chrome client passes its file-chooser call to one of the recordVideo methods, which keep the
 * callback in this shared instance and start the camera app. The hosting activity's
 * onActivityResult must then pass every result to receiveH5FaceVerifyResult, which answers the
 * stored callback and clears it. The callbacks live in a process-wide singleton, so the result has
 * to come back through the same instance that started the recording.
 */
package com.cysatec.kinggrid.web;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Web view settings for pages that use the app's JavaScript bridge, and the video capture behind a
 * page's face check: a file chooser that accepts video starts the device's camera app, and the
 * recorded video's Uri goes back to the waiting page.
 */
public class FaceVerifyManager {

    /**
     * receiveH5FaceVerifyResult recognises the recording only by this code, so no other request of
     * the hosting activity may use 17.
     */
    private static final int VIDEO_REQUEST = 17;

    /**
     * getInstance creates this lazily under the class lock and never clears it, so stored
     * callbacks outlive the activity that set them.
     */
    private static FaceVerifyManager instance;

    /**
     * At most one of the two callbacks waits for a video at a time.
     */
    private ValueCallback<Uri> filePathCallback;
    private ValueCallback<Uri[]> filePathsCallback;

    public static synchronized FaceVerifyManager getInstance() {
        if (instance == null) {
            instance = new FaceVerifyManager();
        }
        return instance;
    }

    /**
     * Turns on JavaScript, which the pages' bridge needs, and DOM storage.
     */
    public void setWebViewSettings(WebView webView, Context context) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }

    /**
     * Older web views' file chooser. Only a request for video is taken.
     */
    public boolean recordVideoForApiBelow21(ValueCallback<Uri> valueCallback, String acceptType, Activity activity) {
        // Returning false without keeping the callback leaves the request to the caller's default
        // handling.
        if (acceptType == null || !acceptType.contains("video")) {
            return false;
        }
        filePathCallback = valueCallback;
        startRecord(activity);
        return true;
    }

    /**
     * The file chooser of API 21 and later. Only a request that accepts video is taken.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean recordVideoForApi21(WebView webView, ValueCallback<Uri[]> valueCallback, Activity activity,
                                       WebChromeClient.FileChooserParams fileChooserParams) {
        boolean acceptsVideo = false;
        for (String acceptType : fileChooserParams.getAcceptTypes()) {
            if (acceptType.contains("video")) {
                acceptsVideo = true;
            }
        }
        if (!acceptsVideo) {
            return false;
        }
        filePathsCallback = valueCallback;
        startRecord(activity);
        return true;
    }

    private void startRecord(Activity activity) {
        // No EXTRA_OUTPUT is given, so the camera app stores the video where it chooses and
        // returns its Uri as the result's data.
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        activity.startActivityForResult(intent, VIDEO_REQUEST);
    }

    /**
     * Hands the recorded video to the waiting page and returns true for the video request; any
     * other request code gives false. A cancelled recording hands back null, which lets the page
     * ask again.
     */
    public boolean receiveH5FaceVerifyResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != VIDEO_REQUEST) {
            return false;
        }
        // A cancelled capture (RESULT_CANCELED) or a result without data gives null.
        Uri video = (resultCode == Activity.RESULT_OK && data != null) ? data.getData() : null;
        if (filePathsCallback != null) {
            // The array callback gets null rather than an empty array when there is no video.
            filePathsCallback.onReceiveValue(video != null ? new Uri[]{video} : null);
            // Each callback is cleared after one answer, so a later result cannot call it a second
            // time.
            filePathsCallback = null;
        }
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(video);
            filePathCallback = null;
        }
        return true;
    }
}
