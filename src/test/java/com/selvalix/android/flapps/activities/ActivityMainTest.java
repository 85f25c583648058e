/*
 * Checks what opening the main activity does in three cases. When overlays can be drawn, it starts
 * FloatingService with APPID "start" and then "fmenu". When they cannot, it opens QLPermission for
 * PermissionOverlay and starts no service. A push message stored in the Cloud preferences is shown
 * once, and its button opens the message's URL.
 */
package com.selvalix.android.flapps.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.selvalix.android.flapps.FloatingService;
import com.selvalix.android.flapps.Host;
import com.selvalix.android.flapps.common.Prefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {

    private final Host host = Host.withOverlay();

    @After
    public void tearDown() {
        host.shutdown();
    }

    @Test
    public void startsTheServiceWithTheFloatingMenu() {
        Robolectric.buildActivity(ActivityMain.class).setup();

        // Started services are taken in order, so these asserts also fix that "start" comes before
        // "fmenu".
        Intent start = shadowOf(host.app).getNextStartedService();
        assertEquals(FloatingService.class.getName(), start.getComponent().getClassName());
        assertEquals("start", start.getStringExtra("APPID"));
        assertEquals("fmenu", shadowOf(host.app).getNextStartedService().getStringExtra("APPID"));
    }

    @Test
    public void withoutTheOverlayPermissionItAsksForIt() {
        // The permission is changed after the Host is built and before the activity runs.
        ShadowSettings.setCanDrawOverlays(false);
        Robolectric.buildActivity(ActivityMain.class).setup();

        Intent next = shadowOf(host.app).getNextStartedActivity();
        assertEquals(QLPermission.class.getName(), next.getComponent().getClassName());
        assertEquals("PermissionOverlay", next.getStringExtra("PERMISSION"));
        // Null means no service start was queued at all.
        assertEquals(null, shadowOf(host.app).getNextStartedService());
    }

    @Test
    public void showsTheStoredPushMessageOnceAndItsButtonOpensTheUrl() {
        // commit writes synchronously, so the values are stored before the activity reads them.
        Prefs.getPreferences(host.app, "Cloud").edit()
                .putBoolean("pushDialogShow", true)
                .putString("pushDialogTitle", "News")
                .putString("pushDialogSubtitleLong", "A longer text")
                .putString("pushDialogUrl", "http://127.0.0.1/news")
                .putString("pushDialogButton", "Read")
                .commit();
        Robolectric.buildActivity(ActivityMain.class).setup();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals("A longer text", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The read defaults to true, so a missing key would fail this check just as a flag left on
        // would.
        assertFalse(Prefs.getPreferences(host.app, "Cloud").getBoolean("pushDialogShow", true));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent view = null;
        // Keeps the last ACTION_VIEW among the delivered intents. If there is none, view stays
        // null and the next line throws.
        for (Intent i : host.deliver()) if (Intent.ACTION_VIEW.equals(i.getAction())) view = i;
        assertEquals("http://127.0.0.1/news", view.getDataString());
    }
}
