/*
 * Tests for the floating menu window "fmenu", the quick-launch button and the quick-actions popup.
 * Menu names are read from the list adapter as FmenuItem objects, and tapEntry clicks a row built
 * by the adapter, so a tap works even before layout. Entry order and the user-added apps come from
 * "General" preferences (FLOATMSORT, FLOATMAPPS), and enabled flags from FmenuItem. Sending
 * "refresh_fmenu_noshow" rebuilds the list without showing the menu.
 */
package com.selvalix.android.flapps.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.ListView;

import com.selvalix.android.flapps.AppDescriptor;
import com.selvalix.android.flapps.AppList;
import com.selvalix.android.flapps.FloatingWindow;
import com.selvalix.android.flapps.Host;
import com.selvalix.android.flapps.common.FmenuItem;
import com.selvalix.android.flapps.common.Prefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FloatingMenuTest {

    private final Host host = Host.withOverlay();

    @After
    public void tearDown() {
        host.shutdown();
    }

    /**
     * Reads names from the adapter's items, not from row views.
     */
    private List<String> menuNames() {
        List<String> names = new ArrayList<>();
        ListView list = Host.find(Host.window("fmenu").getRootView(), ListView.class, 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(((FmenuItem) list.getAdapter().getItem(i)).getName());
        return names;
    }

    /**
     * Taps the menu's entry, whether or not the list has laid out its row.
     */
    private void tapEntry(String name) {
        tapEntry(host, name);
    }

    /**
     * Static, so tests in other classes can tap menu entries; it finds the entry's index by name
     * and clicks a row view built by the adapter for that index.
     */
    public static void tapEntry(Host host, String name) {
        FloatingWindow window = Host.window("fmenu");
        ListView list = Host.find(window.getRootView(), ListView.class, 0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(((FmenuItem) list.getAdapter().getItem(i)).getName());
        list.getAdapter().getView(names.indexOf(name), null, list).performClick();
    }

    @Test
    public void theMenuListsTheEnabledEntriesInTheSavedOrder() {
        host.send("fmenu", null);
        List<String> expected = new ArrayList<>();
        // Default order: the enabled apps in AppList order, followed by the three actions at the
        // end.
        for (AppDescriptor app : AppList.getApps(host.app, false, true)) expected.add(app.getName());
        expected.addAll(Arrays.asList("Active windows", "Recent apps", "Close all windows"));
        assertEquals(expected, menuNames());
        assertTrue(expected.indexOf("Clock") < expected.indexOf("Task killer"));

        // FLOATMSORT lists ids separated by "|"; the listed ids go first in that order, and "gone"
        // matches no entry. Here "special_close" is "Close all windows", giving Close all windows,
        // Task killer, then the rest in their old order.
        Prefs.getPreferences(host.app, "General").edit().putString("FLOATMSORT", "special_close|gone|taskkiller").commit();
        for (FmenuItem item : FmenuItem.loadAll(host.app)) {
            // Turning off the clock entry removes "Clock" from the rebuilt list.
            if (item.getId().equals("clock")) item.setEnabled(false);
        }
        host.send("refresh_fmenu_noshow", null);
        expected.remove("Clock");
        expected.remove("Close all windows");
        expected.remove("Task killer");
        expected.add(0, "Task killer");
        expected.add(0, "Close all windows");
        assertEquals(expected, menuNames());
    }

    @Test
    public void tappingAnAppOpensItAndActionsRunAndTheMenuCloses() {
        host.send("fmenu", null);
        // Tapping an app opens its window once deliver runs, and the menu closes.
        tapEntry("Task killer");
        host.deliver();
        assertNotNull(Host.window("taskkiller"));
        assertNull(Host.window("fmenu"));

        host.send("fmenu", null);
        tapEntry("Active windows");
        host.deliver();
        assertNotNull(Host.window("actives"));

        host.send("fmenu", null);
        // Recent apps shows a popup listing the apps opened earlier, newest first: "Active
        // windows" was opened after "Task killer".
        tapEntry("Recent apps");
        View recents = host.overlayViews().get(host.overlayViews().size() - 1);
        assertEquals(Arrays.asList("Active windows", "Task killer"), Host.texts(recents));

        host.send("fmenu", null);
        // Close all windows closes every window, the menu included.
        tapEntry("Close all windows");
        assertTrue(Host.windows().isEmpty());
    }

    @Test
    public void quickLaunchShowsHidesAndOpensTheMenu() {
        // "start" adds the quick-launch button as an overlay view.
        host.send("start", null);
        View button = host.quickLaunch();
        assertTrue(host.overlayViews().contains(button));

        host.send("disable_qlaunch", null);
        assertNull(host.quickLaunch());
        assertFalse(host.overlayViews().contains(button));
        // Once disabled, a later "start" does not bring the button back.
        host.send("start", null);
        assertNull(host.quickLaunch());

        host.send("enable_qlaunch", null);
        // After it is re-enabled, clicking the button opens the menu.
        host.quickLaunch().performClick();
        assertNotNull(Host.window("fmenu"));
    }

    @Test
    public void quickActionsOfferTheThreeActions() {
        // The clock window is there so that "Close all windows" has something to close; the popup
        // also goes away afterwards.
        host.send("clock", null);
        host.send("actions", null);
        View menu = host.overlayViews().get(host.overlayViews().size() - 1);
        assertEquals(Arrays.asList("Active windows", "Recent apps", "Close all windows"), Host.texts(menu));

        Host.tap(menu, "Close all windows");
        assertTrue(Host.windows().isEmpty());
        assertFalse(host.overlayViews().contains(menu));
    }

    @Test
    public void userAddedAppsStartTheirActivityAndUnreadableOnesAreSkipped() {
        // Registers an activity labelled "Notes" with the shadow package manager so that it can be
        // listed and started.
        ComponentName notes = new ComponentName("org.example.notes", "org.example.notes.Main");
        ActivityInfo info = shadowOf(host.app.getPackageManager()).addActivityIfNotPresent(notes);
        info.nonLocalizedLabel = "Notes";
        // FLOATMAPPS entries are separated by "~~~", each as package&&class. Only Notes should be
        // added: one entry names a package that is not installed, and the shortcut entry's target
        // is missing.
        Prefs.getPreferences(host.app, "General").edit()
                .putString("FLOATMAPPS", "org.example.gone&&Main~~~org.example.notes&&org.example.notes.Main~~~fa_shortcut&&missing")
                .commit();

        host.send("fmenu", null);
        assertTrue(menuNames().contains("Notes"));
        // The expected count is the apps from getApps(false, false) plus Notes plus the three
        // actions, so + 4.
        assertEquals(AppList.getApps(host.app, false, false).size() + 4, menuNames().size());
        tapEntry("Notes");
        Intent started = shadowOf(host.app).getNextStartedActivity();
        assertEquals(notes, started.getComponent());
    }
}
