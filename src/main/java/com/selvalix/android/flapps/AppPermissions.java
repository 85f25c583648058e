package com.selvalix.android.flapps;

import android.Manifest;
import android.os.Build;

import java.util.Collections;
import java.util.List;

/**
 * Runtime permissions the apps ask for.
 */
public class AppPermissions {

    public static class Defaults {

        /**
         * Reading the files the apps open; from Android 13 on that permission no longer exists.
         */
        public static List<String> getDefaultPermissions() {
            if (Build.VERSION.SDK_INT < 33) {
                return Collections.singletonList(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            return Collections.emptyList();
        }
    }
}
