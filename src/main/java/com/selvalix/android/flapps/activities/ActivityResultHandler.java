package com.selvalix.android.flapps.activities;

import android.app.Activity;
import android.content.Intent;

import com.selvalix.tools.log.FaLog;

/**
 * Results of activities the settings screens start that they do not handle themselves.
 */
public class ActivityResultHandler {

    public static void handle(Activity activity, int requestCode, int resultCode, Intent data) {
        FaLog.info("Result {} for request {} of {}", resultCode, requestCode, activity.getClass().getSimpleName());
    }
}
