package com.selvalix.android.flapps.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Named preference files of the app ("General", "Cloud", "Accessibility", ...).
 */
public class Prefs {

    public static SharedPreferences getPreferences(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Reads the file again, for values another process (the accessibility service) wrote.
     */
    @SuppressWarnings("deprecation")
    public static void reload(Context context, String name) {
        context.getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
    }
}
