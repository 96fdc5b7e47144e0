/*
 * A lazily created, process-wide holder of a single Camera. Calls must come in order: openDriver,
 * then startPreview with a live surface, then any number of requestPreviewFrame calls, and finally
 * closeDriver. closeDriver stops the preview and releases the camera so other apps can open it.
 * The preview methods assume the camera is open. The framing rect is computed once from the screen
 * metrics and cached across opens and closes.
 */
package com.cysatec.kinggrid.camera;

import android.graphics.Rect;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.cysatec.kinggrid.XQApplication;

import java.io.IOException;
import java.util.List;

/**
 * Holds the back camera for the QR scanner, shows its preview on the scanner's surface and hands
 * single preview frames to a callback. The framing rect is the square of the screen the scanner
 * overlay marks.
 */
public final class CameraManager {

    /**
     * Created on the first call to get and kept for the life of the process.
     */
    private static CameraManager cameraManager;

    private Camera camera;
    private Rect framingRect;

    private CameraManager() {
    }

    public static CameraManager get() {
        if (cameraManager == null) {
            cameraManager = new CameraManager();
        }
        return cameraManager;
    }

    /**
     * Opens the back camera. Camera.open throws a RuntimeException when the camera is in use or
     * missing.
     */
    public void openDriver() {
        if (camera == null) {
            // Camera.open with no argument opens the first back-facing camera.
            camera = Camera.open();
        }
    }

    /**
     * Shows the preview on the holder's surface, turned for a portrait screen, with continuous
     * focus where the camera has it.
     */
    public void startPreview(SurfaceHolder holder) throws IOException {
        Camera.Parameters parameters = camera.getParameters();
        List<String> focusModes = parameters.getSupportedFocusModes();
        // The mode is set only when it is listed, because setting an unsupported focus mode makes
        // setParameters fail.
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.setParameters(parameters);
        }
        // Camera sensors deliver landscape images, and turning the display by 90 degrees suits a
        // portrait screen. This does not rotate the preview frame data.
        camera.setDisplayOrientation(90);
        camera.setPreviewDisplay(holder);
        camera.startPreview();
    }

    /**
     * The next preview frame goes to the callback, once.
     */
    public void requestPreviewFrame(Camera.PreviewCallback callback) {
        camera.setOneShotPreviewCallback(callback);
    }

    public void closeDriver() {
        if (camera != null) {
            // Clearing the callback first keeps a pending frame from arriving after the camera is
            // released.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * A centred square of 5/8 of the screen's shorter side, in screen pixels; null while no camera
     * is open.
     */
    public Rect getFramingRect() {
        if (camera == null) {
            return null;
        }
        // Cached after the first call, so a later change of screen size or orientation is not
        // reflected.
        if (framingRect == null) {
            DisplayMetrics metrics = XQApplication.getAppContext().getResources().getDisplayMetrics();
            // Example: a 1080 by 1920 screen gives size 1080*5/8 = 675, left (1080-675)/2 = 202
            // and top (1920-675)/2 = 622, so the rect runs from 202,622 to 877,1297.
            int size = Math.min(metrics.widthPixels, metrics.heightPixels) * 5 / 8;
            int left = (metrics.widthPixels - size) / 2;
            int top = (metrics.heightPixels - size) / 2;
            framingRect = new Rect(left, top, left + size, top + size);
        }
        return framingRect;
    }
}
