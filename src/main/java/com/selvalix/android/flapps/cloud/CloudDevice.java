package com.selvalix.android.flapps.cloud;

import android.content.Context;
import android.content.SharedPreferences;

import com.selvalix.android.flapps.common.Prefs;

import java.util.UUID;

/**
 * This device as the app's servers know it: an id made once and kept.
 */
public class CloudDevice {

    private final Context context;

    public CloudDevice(Context context) {
        this.context = context;
    }

    public String getDeviceId() {
        SharedPreferences cloud = Prefs.getPreferences(context, "Cloud");
        String id = cloud.getString("deviceId", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            cloud.edit().putString("deviceId", id).commit();
        }
        return id;
    }
}
