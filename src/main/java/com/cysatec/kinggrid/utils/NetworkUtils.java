/*
 * Reports whether the device has a connected active network, using the application context from
 * XQApplication.
 */
package com.cysatec.kinggrid.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cysatec.kinggrid.XQApplication;

public class NetworkUtils {

    /**
     * Whether the active network, of any kind, is connected. It says nothing about whether the
     * server can be reached.
     */
    public static boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) XQApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // This is null when no network is active, for example in airplane mode, and that counts as
        // not connected.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
