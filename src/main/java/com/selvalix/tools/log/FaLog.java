/*
 * Writes info and warning lines to the platform log under one tag. Info fills its "{}"
 * placeholders through format.
 */
package com.selvalix.tools.log;

import android.util.Log;

/**
 * Log of the floating apps: "{}" in a message stands for the next argument.
 */
public class FaLog {

    private static final String TAG = "FloatingApps";

    public static void info(String message, Object... args) {
        Log.i(TAG, format(message, args));
    }

    public static void warn(String message, Throwable t) {
        Log.w(TAG, message, t);
    }

    static String format(String message, Object... args) {
        StringBuilder sb = new StringBuilder();
        int from = 0;
        for (Object arg : args) {
            int at = message.indexOf("{}", from);
            // Placeholders are filled left to right. Extra arguments are dropped, and extra "{}"
            // stay as text, so format("a{}b{}", 1) gives "a1b{}".
            if (at < 0) break;
            sb.append(message, from, at).append(arg);
            from = at + 2;
        }
        return sb.append(message.substring(from)).toString();
    }
}
