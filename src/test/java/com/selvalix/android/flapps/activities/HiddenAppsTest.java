/*
 * Tests the hidden-apps feature: launcher apps stored under APPS in the Accessibility preferences,
 * which hide the quick launch button while they are in front. The first test goes through
 * ServiceAccessibility. The config screen opens only once the service has connected, picking an
 * app stores it and sends a refresh start, and a window event from a hidden package hides the
 * button until the entry is removed. The second test pins the stored format, entries of
 * package&&class joined by ~~~, through several adds and removals.
 */
package com.selvalix.android.flapps.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ListView;

import com.selvalix.android.flapps.Host;
import com.selvalix.android.flapps.common.Prefs;
import com.selvalix.android.flappsfull.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HiddenAppsTest {

    private final Host host = Host.withOverlay();

    @After
    public void tearDown() {
        host.shutdown();
    }

    private ComponentName launcherApp(String component, String label) {
        // unflattenFromString expands a short class such as "/.Main" with the package, so
        // "a.one/.Main" names a.one.Main.
        ComponentName name = ComponentName.unflattenFromString(component);
        shadowOf(host.app.getPackageManager()).addActivityIfNotPresent(name).nonLocalizedLabel = label;
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // The MAIN/LAUNCHER filter is what makes the activity show up in the picker.
        shadowOf(host.app.getPackageManager()).addIntentFilterForActivity(name, launcher);
        return name;
    }

    private void event(ServiceAccessibility service, String pkg) {
        // Only the event type and package name are set. The event goes straight to
        // onAccessibilityEvent, and deliver then runs whatever service work it caused.
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(pkg);
        service.onAccessibilityEvent(event);
        host.deliver();
    }

    /** Picks the launcher app with this label in the screen's add dialog. */
    private static void pick(Activity screen, String label) throws InterruptedException {
        screen.findViewById(R.id.fab).performClick();
        ListView picker = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        // Same bounded wait as in the menu tests: up to 200 rounds of 10 ms until the picker's
        // adapter is set.
        for (int i = 0; i < 200 && picker.getAdapter() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        int at = 0;
        while (!Host.texts(picker.getAdapter().getView(at, null, picker)).contains(label)) at++;
        picker.performItemClick(null, at, at);
    }

    @Test
    public void aHiddenAppInFrontHidesTheQuickLaunchUntilItIsRemoved() throws Exception {
        launcherApp("org.example.game/.Main", "Game");
        launcherApp("org.example.mail/.Main", "Mail");
        // The floating service is started first, so there is a quick launch button for the checks
        // below.
        host.send("start", null);
        // Only created: the service counts as connected once onServiceConnected is called by hand
        // further down.
        ServiceController<ServiceAccessibility> accessibility = Robolectric.buildService(ServiceAccessibility.class).create();
        host.deliver();
        Activity main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        host.deliver();

        // not connected yet: a warning that can go on to the screen
        ActivityHiddenAppsConfig.startIfConnected(main);
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(host.app).getNextStartedActivity().getAction());

        accessibility.get().onServiceConnected();
        // Connecting stores CONNECTED as true, and the second startIfConnected then starts the
        // config screen, which the Host launches.
        assertTrue(Prefs.getPreferences(host.app, "Accessibility").getBoolean("CONNECTED", false));
        ActivityHiddenAppsConfig.startIfConnected(main);
        Activity screen = host.launch(shadowOf(host.app).getNextStartedActivity());
        // The empty view shows because APPS holds no entry yet.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty).getVisibility());

        pick(screen, "Game");
        // An entry is the package, then "&&", then the full class name.
        assertEquals("org.example.game&&org.example.game.Main", Prefs.getPreferences(host.app, "Accessibility").getString("APPS", null));
        Intent refresh = shadowOf(host.app).getNextStartedService();
        assertTrue(refresh.getBooleanExtra("refresh", false));
        // The refresh intent is handed to the accessibility service by hand. Its start ids rise, 1
        // here and 2 later.
        accessibility.withIntent(refresh).startCommand(0, 1);
        host.deliver();

        event(accessibility.get(), "org.example.game");
        // Game is hidden, so its window in front removes the button. Mail is not hidden, so the
        // button comes back.
        assertNull(host.quickLaunch());
        event(accessibility.get(), "org.example.mail");
        assertNotNull(host.quickLaunch());

        ListView hidden = screen.findViewById(R.id.list);
        // Game is the only entry, at position 0. Removing it leaves APPS as the empty string, not
        // missing.
        hidden.getAdapter().getView(0, null, hidden).findViewById(R.id.kill).performClick();
        assertEquals("", Prefs.getPreferences(host.app, "Accessibility").getString("APPS", null));
        accessibility.withIntent(shadowOf(host.app).getNextStartedService()).startCommand(0, 2);
        host.deliver();
        event(accessibility.get(), "org.example.game");
        // After the second refresh, the same Game event leaves the button shown.
        assertNotNull(host.quickLaunch());
    }

    @Test
    public void entriesAreAddedAndRemovedWholeAndTheSeparatorsRepaired() throws Exception {
        launcherApp("a.one/.Main", "One");
        launcherApp("a.one/.Main2", "One too");
        launcherApp("b.two/.Main", "Two");
        launcherApp("c.three/.Main", "Three");
        Prefs.getPreferences(host.app, "Accessibility").edit()
                .putString("APPS", "a.one&&a.one.Main2~~~b.two&&b.two.Main~~~c.three&&c.three.Main").commit();
        Activity screen = Robolectric.buildActivity(ActivityHiddenAppsConfig.class).setup().get();

        // a.one.Main is a part of the stored a.one.Main2, and is still added
        pick(screen, "One");
        // The new entry is appended after the stored ones with one ~~~ separator.
        assertEquals("a.one&&a.one.Main2~~~b.two&&b.two.Main~~~c.three&&c.three.Main~~~a.one&&a.one.Main",
                Prefs.getPreferences(host.app, "Accessibility").getString("APPS", null));

        ListView hidden = screen.findViewById(R.id.list);
        // Each step removes one whole entry and exactly one separator. Removing Two drops the
        // middle entry. Removing One drops the last entry with the ~~~ before it. Removing Three
        // leaves one entry, and removing One too leaves "".
        String[] expected = {"a.one&&a.one.Main2~~~c.three&&c.three.Main~~~a.one&&a.one.Main",
                "a.one&&a.one.Main2~~~c.three&&c.three.Main", "a.one&&a.one.Main2", ""};
        String[] remove = {"Two", "One", "Three", "One too"};
        for (int step = 0; step < 4; step++) {
            int at = 0;
            while (!Host.texts(hidden.getAdapter().getView(at, null, hidden)).contains(remove[step])) at++;
            hidden.getAdapter().getView(at, null, hidden).findViewById(R.id.kill).performClick();
            assertEquals(expected[step], Prefs.getPreferences(host.app, "Accessibility").getString("APPS", null));
        }
        // Once the last entry is gone, the empty view shows again.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty).getVisibility());
    }
}
