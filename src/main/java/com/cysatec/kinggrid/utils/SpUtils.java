/*
 * Reads and writes single int, boolean, String, float and long values in one private
 * SharedPreferences file named KingGridSp, reached through the application context. Each write
 * opens its own editor and commits it at once, so writes are never batched.
 */
package com.cysatec.kinggrid.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.cysatec.kinggrid.XQApplication;

public class SpUtils {

    /**
     * commit writes to disk synchronously on the calling thread and returns whether it succeeded;
     * that result is dropped here.
     */
    public static void putValue(String key, int value) {
        SharedPreferences.Editor editor = getEditor();
        editor.putInt(key,value);
        editor.commit();
    }

    public static void putValue(String key, boolean value) {
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean(key,value);
        editor.commit();
    }

    public static void putValue(String key, String value) {
        SharedPreferences.Editor editor = getEditor();
        editor.putString(key,value);
        editor.commit();
    }

    public static void putValue(String key, float value) {
        SharedPreferences.Editor editor = getEditor();
        editor.putFloat(key,value);
        editor.commit();
    }

    public static void putValue(String key, long value) {
        SharedPreferences.Editor editor = getEditor();
        editor.putLong(key,value);
        editor.commit();
    }

    /**
     * Returns defValue when the key is absent. A key stored under another type makes
     * SharedPreferences throw ClassCastException, so each key must be read with the type it was
     * written with.
     */
    public static int getValue(String key, int defValue) {
        SharedPreferences sharedPreferences = getSharedPreferences();
        return sharedPreferences.getInt(key,defValue);
    }

    public static boolean getValue(String key, boolean defValue) {
        SharedPreferences sharedPreferences = getSharedPreferences();
        return sharedPreferences.getBoolean(key, defValue);
    }

    public static String getValue(String key, String defValue) {
        SharedPreferences sharedPreferences = getSharedPreferences();
        return sharedPreferences.getString(key, defValue);
    }

    public static float getValue(String key, float defValue) {
        SharedPreferences sharedPreferences = getSharedPreferences();
        return sharedPreferences.getFloat(key, defValue);
    }

    public static long getValue(String key, long defValue) {
        SharedPreferences sharedPreferences = getSharedPreferences();
        return sharedPreferences.getLong(key, defValue);
    }

    public static SharedPreferences.Editor getEditor() {
        return getSharedPreferences().edit();
    }

    /**
     * Fetched on every call instead of cached; the platform returns the same instance for the same
     * name within a process.
     */
    public static SharedPreferences getSharedPreferences() {
        return XQApplication.getAppContext().getSharedPreferences("KingGridSp", Context.MODE_PRIVATE);
    }
}
