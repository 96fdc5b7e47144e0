/*
 * A builder that callers fill with the server's version data and then trigger with update. update
 * compares the server's version code with the installed one. When the server's is higher, it shows
 * a confirm dialog. Confirm enqueues the download. Declining a forced update finishes the hosting
 * activity, and declining any other update only closes the dialog. The setters just store plain
 * fields, so all of them must run before update, which reads them at that moment.
 */
package com.cysatec.kinggrid.updataAppUtils.util;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import com.cysatec.kinggrid.R;
import com.cysatec.kinggrid.updataAppUtils.callback.ConfirmCallback;
import com.cysatec.kinggrid.updataAppUtils.dialog.ConfirmDialog;
import com.cysatec.kinggrid.utils.ToastUtil;

/**
 * Offers the server's newer apk: a dialog with the update notes, and on confirm a download whose
 * id goes into DownloadState.downloadId; UpdateAppReceiver installs the result.
 */
public class AppUpdater {

    /**
     * Used for the version lookup, the dialog, strings and the download service; the forced-update
     * exit only works when it is an Activity.
     */
    private final Context context;
    private String serverVersionName;
    private int serverVersionCode;
    private String apkPath;
    private String updateInfo;
    private boolean isForce;
    private boolean isAboutSign;

    private AppUpdater(Context context) {
        this.context = context;
    }

    public static AppUpdater from(Context context) {
        return new AppUpdater(context);
    }

    /**
     * The callers pass 1002, a check by version code, the only check there is.
     */
    public AppUpdater checkBy(int checkBy) {
        return this;
    }

    public AppUpdater serverVersionName(String serverVersionName) {
        this.serverVersionName = serverVersionName;
        return this;
    }

    public AppUpdater serverVersionCode(int serverVersionCode) {
        this.serverVersionCode = serverVersionCode;
        return this;
    }

    /**
     * The callers pass 1003, a download by the system DownloadManager, the only way there is.
     */
    public AppUpdater downloadBy(int downloadBy) {
        return this;
    }

    /**
     * The apk's absolute url.
     */
    public AppUpdater apkPath(String apkPath) {
        this.apkPath = apkPath;
        return this;
    }

    public AppUpdater updateInfo(String updateInfo) {
        this.updateInfo = updateInfo;
        return this;
    }

    /**
     * A forced update cannot be dismissed with back, and declining it closes the screen.
     */
    public AppUpdater isForce(boolean isForce) {
        this.isForce = isForce;
        return this;
    }

    /**
     * From the About screen the user asked, so "already the latest" is said there only.
     */
    public AppUpdater isAboutSign(boolean isAboutSign) {
        this.isAboutSign = isAboutSign;
        return this;
    }

    public void update() {
        // Example: installed versionCode 12 and serverVersionCode 13 shows the dialog; 12 or less
        // returns here, with a toast only when isAboutSign is set.
        if (!hasNewVersion()) {
            if (isAboutSign) {
                ToastUtil.showShort(R.string.update_latest_version);
            }
            return;
        }
        ConfirmDialog dialog = new ConfirmDialog(context, new ConfirmCallback() {
            @Override
            public void callback(int status) {
                // Status 1 is confirm; status 2 on a non-forced update does nothing more, since
                // the dialog has already dismissed itself.
                if (status == 1) {
                    download();
                } else if (isForce && context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        }).setContent(context.getString(R.string.update_found, serverVersionName) + "\n" + updateInfo)
                .setSureMessage(context.getString(R.string.update_now));
        // setCancelable(false) blocks both back and a touch outside, leaving the two buttons as
        // the only way out.
        dialog.setCancelable(!isForce);
        dialog.show();
    }

    private boolean hasNewVersion() {
        try {
            // The installed app's own manifest versionCode, the integer the server's code is
            // compared against.
            int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            return serverVersionCode > versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // If the app's own package cannot be read, no update is offered.
            return false;
        }
    }

    private void download() {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(apkPath));
        request.setTitle(context.getString(R.string.update_download_title));
        request.setMimeType("application/vnd.android.package-archive");
        // Saved under a fixed name in this app's external Downloads directory.
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, "update.apk");
        // The notification stays after completion, so the user can still find the finished
        // download.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // UpdateAppReceiver installs only a download whose id matches this one; confirming again
        // overwrites it, so an earlier download is then ignored.
        DownloadState.downloadId = manager.enqueue(request);
    }
}
