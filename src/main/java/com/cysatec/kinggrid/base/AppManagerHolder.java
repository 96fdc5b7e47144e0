/*
 * A static, eagerly created AppManager that every activity of the process shares.
 */
package com.cysatec.kinggrid.base;

/**
 * One AppManager for the whole process.
 */
public class AppManagerHolder {

    private static final AppManager appManager = new AppManager();

    public static AppManager getAppManager() {
        return appManager;
    }
}
