package com.cysatec.kinggrid.utils;

import android.widget.Toast;

import com.cysatec.kinggrid.XQApplication;

public class ToastUtil {

    /**
     * One Toast is shared, so a new message replaces the text of the one on screen instead of
     * queueing behind it.
     */
    private static Toast toast;

    /**
     * The first call binds the toast to the application context. Later calls change only its text
     * and duration.
     */
    private static Toast makeToast(CharSequence text, int duration) {
        if (toast == null) {
            toast = Toast.makeText(XQApplication.getAppContext(), text, duration);
        } else {
            toast.setText(text);
            toast.setDuration(duration);
        }
        return toast;
    }

    /**
     * show toast
     * @param text toast text
     */
    public static void showShort(CharSequence text){
        makeToast(text, Toast.LENGTH_SHORT).show();
    }

    /**
     * show toast
     * @param resId text res id
     */
    public static void showShort(int resId){
        makeToast(XQApplication.getAppContext().getResources().getText(resId), Toast.LENGTH_SHORT).show();
    }

    /**
     * show toast
     * @param text toast text
     */
    public static void showLong(CharSequence text){
        makeToast(text, Toast.LENGTH_LONG).show();
    }

    /**
     * show toast
     * @param resId text res id
     */
    public static void showLong(int resId){
        makeToast(XQApplication.getAppContext().getResources().getText(resId),Toast.LENGTH_LONG).show();
    }

}
