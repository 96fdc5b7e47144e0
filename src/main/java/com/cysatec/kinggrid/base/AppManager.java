/*
 * Tracks the activities that are alive so that one kind of screen can be closed from anywhere in
 * the app.
 */
package com.cysatec.kinggrid.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The activities that are alive, in the order they were created. BaseMVPActivity adds itself in
 * onCreate and removes itself in onDestroy.
 */
public class AppManager {

    private final List<Activity> activities = new ArrayList<>();

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Finishes every live activity of this class. They leave the list in their own onDestroy.
     */
    public void finishActivity(Class<?> cls) {
        // Iterates over a copy so that the list can change during the loop. The class must match
        // exactly, so subclasses of cls are not finished.
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.getClass().equals(cls)) {
                activity.finish();
            }
        }
    }
}
