/*
 * These tests drive the QLPermission activity under Robolectric through its overlay path and its
 * runtime-permission path. They check that a grant opens the app named by APPID and finishes the
 * activity, and that a refusal finishes it without opening anything. Each of two helpers builds a
 * request up to the point where the user's answer arrives, and each test then checks what follows.
 * The host is shut down after every test.
 */
package com.selvalix.android.flapps.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.selvalix.android.flapps.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class QLPermissionTest {

    /**
     * JUnit builds a new test instance for each method, so every test gets its own host.
     */
    private final Host host = Host.withOverlay();

    @After
    public void tearDown() {
        host.shutdown();
    }

    /**
     * The helper starts with overlay drawing off, accepts the explaining dialog, and checks that
     * the overlay settings screen was started for a result. It then sets the permission to the
     * user's answer before returning RESULT_OK with no data, so the only sign of the answer is the
     * settings state.
     */
    private Activity overlayRequest(boolean userAllows) {
        ShadowSettings.setCanDrawOverlays(false);
        Activity activity = host.launch(new Intent(host.app, QLPermission.class)
                .putExtra("PERMISSION", "PermissionOverlay").putExtra("APPID", "clock"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs what the click posted to the main looper before the started activity is
        // read.
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.intent.getAction());
        ShadowSettings.setCanDrawOverlays(userAllows);
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
        // Advancing 600 ms of looper time lets delayed work scheduled after the result run before
        // the caller checks.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        return activity;
    }

    @Test
    public void overlayGrantedShowsTheQuickLaunchAndOpensThePendingApp() {
        Activity activity = overlayRequest(true);
        // Windows are looked for only after deliver has passed on what the activity started.
        host.deliver();
        assertNotNull(host.quickLaunch());
        assertNotNull(Host.window("fmenu"));
        assertNotNull(Host.window("clock"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void overlayRefusedAsksAgainAndNotNowEndsIt() {
        Activity activity = overlayRequest(false);
        // A refusal is expected to bring up a second dialog, and its negative button ends the
        // request.
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        host.deliver();
        // Once the request has been given up, delivering must still open no "clock" window.
        assertNull(Host.window("clock"));
    }

    /**
     * The helper asks for two location permissions, and the activity must request them under code
     * 18, the code the answer is then reported with. A grant is also applied to the application so
     * that a later permission check agrees with the callback. Both entries get the same result.
     */
    private Activity dangerousRequest(int result) {
        String[] asked = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        Activity activity = host.launch(new Intent(host.app, QLPermission.class)
                .putExtra("PERMISSION", "PermissionDangerous").putExtra("PERMISSIONS", asked).putExtra("APPID", "compass"));
        assertEquals(18, shadowOf(activity).getLastRequestedPermission().requestCode);
        if (result == PackageManager.PERMISSION_GRANTED) shadowOf(host.app).grantPermissions(asked);
        activity.onRequestPermissionsResult(18, asked, new int[]{result, result});
        return activity;
    }

    @Test
    public void dangerousPermissionsGrantedOpenThePendingApp() {
        Activity activity = dangerousRequest(PackageManager.PERMISSION_GRANTED);
        host.deliver();
        assertNotNull(Host.window("compass"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void dangerousPermissionsRefusedOpenNothing() {
        Activity activity = dangerousRequest(PackageManager.PERMISSION_DENIED);
        // A refusal must start no service at all, even before anything is delivered.
        assertNull(shadowOf(host.app).getNextStartedService());
        assertTrue(activity.isFinishing());
    }
}
