/*
 * Matches each completed download against the id in DownloadState. For a match it hands the file's
 * content uri to the installer, and forgets the id when the download produced no file.
 */
package com.cysatec.kinggrid.updataAppUtils.util;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Registered for DownloadManager.ACTION_DOWNLOAD_COMPLETE. When the app update's download ends,
 * opens the system installer on the downloaded apk.
 */
public class UpdateAppReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L);
        // Downloads by other apps or other code are skipped, and so is every broadcast when the
        // process was restarted and the id is back at -1.
        if (id == -1L || id != DownloadState.downloadId) {
            return;
        }
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri apkUri = manager.getUriForDownloadedFile(id);
        // A failed download has no file; forgetting its id lets the next check start again.
        if (apkUri == null) {
            DownloadState.downloadId = -1L;
            return;
        }
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setDataAndType(apkUri, "application/vnd.android.package-archive");
        // NEW_TASK is needed to start an activity from a receiver's context, and the read grant
        // lets the installer open the DownloadManager uri.
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(install);
    }
}
