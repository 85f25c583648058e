/*
 * Follows the foreground app through accessibility events. While that app's package is in the
 * hidden list, it tells FloatingService to disable quick launch, and it enables quick launch
 * otherwise. The hidden list is parsed from the APPS string in the Accessibility preferences at
 * creation and again whenever the service is started with a refresh extra. state remembers the
 * last command sent, so events that do not change the case send nothing. CONNECTED in the same
 * preferences marks whether the service is bound.
 */
package com.selvalix.android.flapps.activities;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.accessibility.AccessibilityEvent;

import com.selvalix.android.flapps.FloatingService;
import com.selvalix.android.flapps.common.Prefs;
import com.selvalix.tools.log.FaLog;

import java.util.ArrayList;
import java.util.List;

public class ServiceAccessibility extends AccessibilityService {

    /**
     * Only the package part of each entry is kept, so every activity of a listed app counts as
     * hidden.
     */
    private List<String> hiddenPackages = new ArrayList<String>();
    private String currentPackage = null;

    // 0 = unknown, 1 = quick launch enabled, 2 = quick launch disabled
    private int state = 0;

    private void loadHiddenPackages() {

        Prefs.reload(this, "Accessibility");

        SharedPreferences preferences = Prefs.getPreferences(this, "Accessibility");

        String apps = preferences.getString("APPS", null);

        // A missing key leaves the previous list in place, while an empty string clears it.
        if (apps != null) {

            hiddenPackages.clear();

            String[] appsList = apps.split("\\~\\~\\~");
            for (String app : appsList) {
                app = app.trim();
                if (app.length() == 0) continue;

                try {
                    String[] appData = app.split("\\&\\&");
                    hiddenPackages.add(appData[0]);
                } catch (Exception e) {
                    // Do nothing, capture exception to prevent it jumping out.
                }
            }
        }

        // force resends the command even when state already matches, so a list change applies to
        // the current app at once.
        updateQuickLaunch(true);

    }

    private void updateQuickLaunch(boolean force) {
        if (hiddenPackages.contains(currentPackage)) {

            // Going from a hidden app to a visible one moves state from 2 to 1 and sends
            // enable_qlaunch once. Further visible-app events send nothing. Because state 0 counts
            // as a change, the first event always sends a command.
            if (force || state == 1 || state == 0) {
                state = 2;
                Intent intent = new Intent(ServiceAccessibility.this, FloatingService.class);
                intent.putExtra("APPID", "disable_qlaunch");
                startService(intent);
            }

        } else {

            if (force || state == 2 || state == 0) {
                state = 1;
                Intent intent = new Intent(ServiceAccessibility.this, FloatingService.class);
                intent.putExtra("APPID", "enable_qlaunch");
                startService(intent);
            }

        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        loadHiddenPackages();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra("refresh")) {
            loadHiddenPackages();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // Events without a package name leave currentPackage and the quick launch state unchanged.
        if (event.getPackageName() != null) {
            currentPackage = event.getPackageName().toString();
            updateQuickLaunch(false);
        }
    }

    @Override
    public void onInterrupt() {

    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        FaLog.info("ACCESSIBILITY: Connected.");
        SharedPreferences.Editor preferences = Prefs.getPreferences(this, "Accessibility").edit();
        preferences.putBoolean("CONNECTED", true);
        preferences.commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FaLog.info("ACCESSIBILITY: Disconnected.");
        SharedPreferences.Editor preferences = Prefs.getPreferences(this, "Accessibility").edit();
        preferences.putBoolean("CONNECTED", false);
        preferences.commit();
    }
}
