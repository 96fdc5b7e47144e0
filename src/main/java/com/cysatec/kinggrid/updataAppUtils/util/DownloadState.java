/*
 * Static state shared by AppUpdater and UpdateAppReceiver; it lives only as long as the process.
 */
package com.cysatec.kinggrid.updataAppUtils.util;

/**
 * The DownloadManager id of the app update this process started, or -1 when none was started.
 */
public class DownloadState {

    public static long downloadId = -1L;
}
