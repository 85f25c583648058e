package com.selvalix.android.flapps;

/**
 * What a window was opened with: appData is the APPDATA of the opening intent, or null.
 */
public class WindowSettings {

    public final String appData;

    public WindowSettings(String appData) {
        this.appData = appData;
    }
}
