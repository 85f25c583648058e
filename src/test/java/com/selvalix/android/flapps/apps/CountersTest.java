/*
 * Robolectric tests for the tally counter window and the counter list window, both driven through
 * Host, which sends app ids and taps views by their text. countTo opens a counter and taps it to a
 * target count; write plants files in the "counters" storage folder with chosen modification
 * times, which controls the list's order. The list tests read each row as its texts joined by " |
 * ". Several tests change "General" preferences before or during a run to switch list behaviour,
 * such as keeping the list open or asking before deletion.
 */
package com.selvalix.android.flapps.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.selvalix.android.flapps.FloatingWindow;
import com.selvalix.android.flapps.Host;
import com.selvalix.android.flapps.MenuItem;
import com.selvalix.android.flapps.common.Prefs;
import com.selvalix.android.flapps.common.StorageHelper;
import com.selvalix.android.flappsfull.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CountersTest {

    /**
     * Each test instance gets its own Host, and tearDown shuts it down after every test.
     */
    private final Host host = Host.withOverlay();

    @After
    public void tearDown() {
        host.shutdown();
    }

    /**
     * Taps "+" count + 1 times and then the minus button once, so both buttons are exercised and
     * the result is count; countTo(3) taps plus four times, giving 4 - 1 = 3. The new counter is
     * taken as the last entry of Host.windows(), which relies on the newest window being appended
     * at the end.
     */
    private FloatingWindow countTo(int count) {
        host.send("tally-counter", null);
        FloatingWindow counter = Host.windows().get(Host.windows().size() - 1);
        for (int i = 0; i < count + 1; i++) Host.tap(counter.getRootView(), "+");
        Host.tap(counter.getRootView(), "\u2212");
        return counter;
    }

    /**
     * Writes raw text into the counters folder and then sets its modification time, because the
     * list order in these tests follows that time.
     */
    private File write(String name, String text, long modified) throws Exception {
        File file = StorageHelper.getFile(host.app, "counters", name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        file.setLastModified(modified);
        return file;
    }

    private ListView list() {
        return Host.find(Host.window("tally-counters").getRootView(), ListView.class, 0);
    }

    /**
     * Each row is built fresh from the adapter with no recycled view, and its texts are joined by
     * " | "; the tests then look for " | 5 - ", meaning a count text that starts with the count
     * followed by " - ".
     */
    private List<String> rows() {
        ListView list = list();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add(String.join(" | ", Host.texts(list.getAdapter().getView(i, null, list))));
        return rows;
    }

    /**
     * Builds a new row view on every call, so clicks go through the adapter's listeners rather
     * than a laid-out row.
     */
    private View row(int i) {
        return list().getAdapter().getView(i, null, list());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aCounterCountsSavesAndReopensWithItsCount() throws Exception {
        FloatingWindow counter = countTo(3);
        // Idling the main looper lets layout finish before shownWhole checks that the description
        // text fits completely.
        ShadowLooper.idleMainLooper();
        assertTrue(Host.shownWhole(counter.getRootView(), counter.info.app.getCurrentDescription()));
        File file = ((CounterApp) counter.info.app).getFile();
        // The saved JSON holds the count as "count":3 with no space after the colon.
        assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("\"count\":3"));
        counter.close();

        // Reopening with the file path as data restores the saved count in the new window.
        host.send("tally-counter", file.getAbsolutePath());
        assertTrue(Host.texts(Host.window("tally-counter").getRootView()).contains("3"));
    }

    @Test
    public void theListShowsCountersNewestFirstAndDuplicatesAndDeletes() throws Exception {
        // With tally_keep_open on, the list stays open while counters are opened from it, which
        // the window count of 3 below depends on.
        Prefs.getPreferences(host.app, "General").edit().putBoolean("tally_keep_open", true).commit();
        File older = ((CounterApp) countTo(2).info.app).getFile();
        // Backdating the first counter makes the second, saved just afterwards, clearly the newer
        // one.
        older.setLastModified(1_700_000_000_000L);
        FloatingWindow newerWindow = countTo(5);
        // Neither extra file appears as a row: one does not end in .json and the other is not
        // valid JSON, so only the two counters are listed.
        write("notes.txt", "{}", 1_700_000_000_000L);
        write("broken.json", "not json", 1_700_000_000_000L);

        host.send("tally-counters", null);
        List<String> rows = rows();
        assertEquals(2, rows.size());
        // The newest counter (count 5) comes first, and an unnamed counter's name begins with
        // "Counter of ".
        assertTrue(rows.get(0), rows.get(0).startsWith("Counter of ") && rows.get(0).contains(" | 5 - "));
        assertTrue(rows.get(1), rows.get(1).contains(" | 2 - "));

        // an open counter comes to the front instead of opening again
        newerWindow.minimize();
        row(0).performClick();
        assertTrue(host.shown(newerWindow));
        // Three windows means the two counters plus the list; no third counter was opened.
        assertEquals(3, Host.windows().size());

        // A long press on the older row opens a popup with exactly Duplicate and Delete;
        // duplicating adds a second count-2 row while the count-5 row stays single.
        row(1).performLongClick();
        View popup = host.overlayViews().get(host.overlayViews().size() - 1);
        assertEquals(Arrays.asList("Duplicate", "Delete"), Host.texts(popup));
        Host.tap(popup, "Duplicate");
        assertEquals(3, rows().size());
        assertEquals(1, rows().stream().filter(r -> r.contains(" | 5 - ")).count());
        assertEquals(2, rows().stream().filter(r -> r.contains(" | 2 - ")).count());

        // delete asks first, then removes the file and closes its window
        row(0).findViewById(R.id.app1_delete).performClick();
        // The last overlay view is the confirmation question raised by the delete button.
        View question = host.overlayViews().get(host.overlayViews().size() - 1);
        Host.tap(question, "Yes");
        assertEquals(2, rows().size());
        assertFalse(Host.windows().contains(newerWindow));
        assertFalse(((CounterApp) newerWindow.info.app).getFile().exists());

        // With asking turned off, delete acts at once: no overlay shows "Yes", and the rows drop
        // from 2 to 1.
        Prefs.getPreferences(host.app, "General").edit().putBoolean("tally_ask_before_deletion", false).commit();
        row(0).findViewById(R.id.app1_delete).performClick();
        for (View view : host.overlayViews()) assertFalse(Host.texts(view).contains("Yes"));
        assertEquals(1, rows().size());
    }

    @Test
    public void equalTimesKeepBothAndTheFilterMatchesNamesNewestFirst() throws Exception {
        // The two times are only 400 ms apart, and the test expects both rows kept with Apples
        // ahead of the slightly newer Pears.
        write("a.json", "{\"name\":\"Apples\",\"count\":1,\"date\":0}", 1_700_000_000_000L);
        write("b.json", "{\"name\":\"Pears\",\"count\":2,\"date\":0}", 1_700_000_000_400L);
        // Each old pear is one second older than the one before, so "Old pear 4" is the oldest and
        // ends up last, at index 6.
        for (int i = 0; i < 5; i++) write("old" + i + ".json", "{\"name\":\"Old pear " + i + "\",\"count\":0,\"date\":0}", 1_600_000_000_000L - i * 1000L);
        host.send("tally-counters", null);
        List<String> all = rows();
        assertEquals(7, all.size());
        assertTrue(all.get(0).startsWith("Apples"));
        assertTrue(all.get(6).startsWith("Old pear 4"));

        android.widget.EditText filter = Host.find(Host.window("tally-counters").getRootView(), android.widget.EditText.class, 0);
        // "PEA" matches "Pears" and every "Old pear", so the filter ignores case; the six matches
        // keep their order, which equals all rows but the first.
        filter.setText("PEA");
        filterDone();
        assertEquals(6, rows().size());
        assertEquals(all.subList(1, 7), rows());
        // An empty filter brings back the full list in its original order.
        filter.setText("");
        filterDone();
        assertEquals(all, rows());
    }

    /** Lets the list's filter, which works on its own thread, publish its rows. */
    private static void filterDone() throws InterruptedException {
        // The fixed sleep gives the filter thread time to finish; idling the main looper then runs
        // the step that publishes its rows.
        Thread.sleep(100);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void menuAndButtonOpenNewCountersAndTheToggles() {
        host.send("tally-counters", null);
        FloatingWindow list = Host.window("tally-counters");
        List<MenuItem> menu = list.info.app.getContextMenu().getItems();
        // The menu's third item toggles asking before deletion; selecting it flips that flag from
        // its default true to false and leaves tally_keep_open at false.
        assertEquals("Ask before deletion", menu.get(2).getText());
        list.info.app.getContextMenu().select(menu.get(2));
        assertFalse(Prefs.getPreferences(host.app, "General").getBoolean("tally_ask_before_deletion", true));
        assertFalse(Prefs.getPreferences(host.app, "General").getBoolean("tally_keep_open", false));

        menu = list.info.app.getContextMenu().getItems();
        // The second menu item toggles tally_keep_open on.
        list.info.app.getContextMenu().select(menu.get(1));
        assertTrue(Prefs.getPreferences(host.app, "General").getBoolean("tally_keep_open", false));

        // The custom button opens a new counter; deliver processes the request, and with keep-open
        // set both windows remain.
        list.info.app.getCustom1().action.onClick();
        host.deliver();
        assertNotNull(Host.window("tally-counter"));
        assertNotNull(Host.window("tally-counters"));

        Prefs.getPreferences(host.app, "General").edit().putBoolean("tally_keep_open", false).commit();
        list.info.app.processContextMenu(list.info.app.getContextMenu().getItems().get(0));
        host.deliver();
        assertNull(Host.window("tally-counters"));
        assertEquals(2, Host.windows().size());
    }
}
