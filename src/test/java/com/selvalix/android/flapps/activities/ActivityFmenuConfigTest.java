/*
 * Tests the floating-menu settings screen against the menu stored in the General preferences. One
 * test unchecks and drags rows. The other adds a launcher app and a shortcut-made entry through
 * the add dialog, opens the new entry and removes both added entries again. Each test reads the
 * menu back with FmenuItem.loadAll after sending "fmenu" to the service. The package manager is
 * seeded with fake activities, so the picker has known entries.
 */
package com.selvalix.android.flapps.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.selvalix.android.flapps.Host;
import com.selvalix.android.flapps.common.FmenuItem;
import com.selvalix.android.flapps.common.Prefs;
import com.selvalix.android.flappsfull.R;
import com.selvalix.tools.dragdrop.DragListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivityFmenuConfigTest {

    /**
     * One Host per test instance, created when JUnit builds the class and shut down in tearDown.
     */
    private final Host host = Host.withOverlay();

    @After
    public void tearDown() {
        host.shutdown();
    }

    /**
     * Only enabled items are collected, in stored order, so an index from this list is a position
     * among enabled entries only.
     */
    private static List<String> ids() {
        List<String> ids = new ArrayList<>();
        for (FmenuItem item : FmenuItem.loadAll(org.robolectric.RuntimeEnvironment.getApplication())) {
            if (item.isEnabled()) ids.add(item.getId());
        }
        return ids;
    }

    /**
     * Down time and event time are both taken as now, and the meta state is 0.
     */
    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
    }

    @Test
    public void uncheckingAndDraggingChangeTheMenu() {
        Activity activity = Robolectric.buildActivity(ActivityFmenuConfig.class).setup().get();
        DragListView list = (DragListView) ((android.view.ViewGroup) activity.findViewById(R.id.content)).getChildAt(0);
        // Lays the list out by hand at 480x800, so its rows exist as children with real positions
        // for the drag below.
        list.layout(0, 0, 480, 800);

        // Both positions are taken before anything changes.
        int clock = ids().indexOf("clock");
        int killer = ids().indexOf("taskkiller");
        // Builds a fresh row for clock's position and clicks its enabler. The service start read
        // next is the one this click caused.
        list.getAdapter().getView(clock, null, list).findViewById(R.id.enabler).performClick();
        assertEquals("refresh_fmenu_noshow", shadowOf(host.app).getNextStartedService().getStringExtra("APPID"));

        // A child index equals an adapter position only while the list is unscrolled and that row
        // is on screen.
        View row = list.getChildAt(killer);
        View handle = row.findViewById(R.id.handler);
        // Handle coordinates are relative to the row, so the press point adds the row's top, the
        // handle's top and half the handle's height to reach the handle's centre in list
        // coordinates.
        float x = handle.getLeft() + handle.getWidth() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, x, row.getTop() + handle.getTop() + handle.getHeight() / 2f);
        // Moves and drops 2 px below the first child's top, so the dragged row lands at position
        // 0.
        touch(list, MotionEvent.ACTION_MOVE, x, list.getChildAt(0).getTop() + 2);
        touch(list, MotionEvent.ACTION_UP, x, list.getChildAt(0).getTop() + 2);

        // FLOATMSORT holds the order as ids separated by '|', and after the drop taskkiller comes
        // first.
        assertTrue(Prefs.getPreferences(host.app, "General").getString("FLOATMSORT", "").startsWith("taskkiller|"));
        host.send("fmenu", null);
        List<String> menu = ids();
        assertEquals("taskkiller", menu.get(0));
        // Clock is absent only from the enabled ids; ids() skips disabled items.
        assertFalse(menu.contains("clock"));
    }

    /**
     * Waits up to 200 rounds of 10 ms, about two seconds, for the adapter. Sleeping gives other
     * threads time, and idling runs what they posted to the main thread. The last idle runs
     * anything posted after the adapter was set. On timeout the adapter stays null, and the caller
     * fails when it uses it.
     */
    private void waitForAdapter(ListView list) throws InterruptedException {
        for (int i = 0; i < 200 && list.getAdapter() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void addedAppsAndShortcutsAreListedStartedAndRemoved() throws Exception {
        // Notes has a MAIN/LAUNCHER filter. Bookmark only answers ACTION_CREATE_SHORTCUT, so the
        // picker lists it as "Shortcut: Bookmark".
        ComponentName notes = new ComponentName("org.example.notes", "org.example.notes.Main");
        ActivityInfo info = shadowOf(host.app.getPackageManager()).addActivityIfNotPresent(notes);
        info.nonLocalizedLabel = "Notes";
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(host.app.getPackageManager()).addIntentFilterForActivity(notes, launcher);
        ComponentName bookmark = new ComponentName("org.example.web", "org.example.web.Bookmark");
        shadowOf(host.app.getPackageManager()).addActivityIfNotPresent(bookmark).nonLocalizedLabel = "Bookmark";
        shadowOf(host.app.getPackageManager()).addIntentFilterForActivity(bookmark, new IntentFilter(Intent.ACTION_CREATE_SHORTCUT));

        Activity activity = Robolectric.buildActivity(ActivityFmenuConfig.class).setup().get();
        activity.findViewById(R.id.fab).performClick();
        ListView picker = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        waitForAdapter(picker);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.filter)).setText("not");
        ShadowLooper.idleMainLooper();
        // The filter text leaves exactly one entry, and its first text is "Notes".
        assertEquals(1, picker.getAdapter().getCount());
        assertEquals("Notes", Host.texts(picker.getAdapter().getView(0, null, picker)).get(0));
        // A click with a null view at position 0 adds the single remaining entry, Notes.
        picker.performItemClick(null, 0, 0);

        activity.findViewById(R.id.fab).performClick();
        picker = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        waitForAdapter(picker);
        // The dialog is reopened, and the scan looks for the Bookmark row by its exact text.
        int bookmarkAt = 0;
        while (!Host.texts(picker.getAdapter().getView(bookmarkAt, null, picker)).contains("Shortcut: Bookmark")) bookmarkAt++;
        picker.performItemClick(null, bookmarkAt, bookmarkAt);
        // Picking a shortcut maker starts that activity for a result. The test answers with a
        // name, a target intent and a 3x3 icon, which are the extras a shortcut-making app
        // returns.
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(bookmark, asked.intent.getComponent());
        Intent shortcut = new Intent()
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, "News site")
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("http://127.0.0.1/news")))
                .putExtra(Intent.EXTRA_SHORTCUT_ICON, Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888));
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, shortcut);

        host.send("fmenu", null);
        List<String> menu = new ArrayList<>();
        for (FmenuItem item : FmenuItem.loadAll(host.app)) menu.add(item.getName());
        assertTrue(menu.contains("Notes"));
        assertTrue(menu.contains("News site"));
        // Opening the entry starts its stored target intent, so the next started activity carries
        // the URL.
        com.selvalix.android.flapps.apps.FloatingMenuTest.tapEntry(host, "News site");
        assertEquals("http://127.0.0.1/news", shadowOf(host.app).getNextStartedActivity().getDataString());

        // remove the first, then the last entry of FLOATMAPPS
        DragListView list = (DragListView) ((android.view.ViewGroup) activity.findViewById(R.id.content)).getChildAt(0);
        // Each name is looked up in freshly built rows, and only the first matching row's kill is
        // clicked.
        for (String name : new String[]{"Notes", "News site"}) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                if (Host.texts(row).contains(name)) {
                    row.findViewById(R.id.kill).performClick();
                    break;
                }
            }
        }
        // After the last removal FLOATMAPPS is the empty string rather than missing, so the key
        // stays stored.
        assertEquals("", Prefs.getPreferences(host.app, "General").getString("FLOATMAPPS", null));
    }
}
