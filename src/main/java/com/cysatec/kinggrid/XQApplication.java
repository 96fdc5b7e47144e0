/*
 * Application class that stores itself in a static field during onCreate and exposes it with
 * getAppContext. It lazily creates one main-thread Handler, and reads the stored token, name and
 * phone through SpUtils under fixed keys.
 */
package com.cysatec.kinggrid;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cysatec.kinggrid.utils.SpUtils;
import com.cysatec.kinggrid.utils.StringUtils;

public class XQApplication extends Application {
    private static XQApplication appContext;

    private static Handler mainHandler;

    /**
     * Counts as logged in only when the "user_token" value is non-empty.
     */
    public static boolean isLogin() {
        return !StringUtils.isEmpty(SpUtils.getValue("user_token", ""));
    }

    public static Handler getMainHandler() {
        // Created on the first call and reused afterwards.
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    public static String getUsetToken() {
        return SpUtils.getValue("user_token", "");
    }

    public static String getUsetName() {
        return SpUtils.getValue("user_name", "");
    }

    public static String getUsetPhone() {
        return SpUtils.getValue("user_phone", "");
    }

    @Override
    public void onCreate() {
        // Until onCreate runs, getAppContext returns null.
        appContext = this;
        super.onCreate();
    }

    public static Context getAppContext() {
        return appContext;
    }

}
