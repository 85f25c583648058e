/*
 * Process-wide singleton that holds weak references to registered activities, so tracking them
 * never keeps one alive.
 */
package com.selvalix.android.flapps.common;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app's activities that are alive.
 */
public class ActivityTracker {

    private static final ActivityTracker INSTANCE = new ActivityTracker();

    private final List<WeakReference<Activity>> activities = new ArrayList<>();

    public static ActivityTracker getInstance() {
        return INSTANCE;
    }

    public synchronized void register(Activity activity) {
        // Before each add, entries whose activity was collected or destroyed are removed; walking
        // backwards keeps the remaining indexes valid.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity a = activities.get(i).get();
            if (a == null || a.isDestroyed()) activities.remove(i);
        }
        activities.add(new WeakReference<>(activity));
    }
}
