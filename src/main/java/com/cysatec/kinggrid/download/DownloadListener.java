/*
 * Receives callbacks for one FileDownloader download: progress after each chunk, then either
 * onSuccess or onFailure.
 */
package com.cysatec.kinggrid.download;

import java.io.File;

/**
 * Called on the download thread, not on the main thread.
 */
public interface DownloadListener {

    /**
     * totalByteCount is -1 when the server sends no length.
     */
    void onProgress(long totalByteCount, long sumByteCount, boolean done);

    void onSuccess(File file);

    void onFailure();
}
