/*
 * These tests run four floating apps in the Robolectric host: the clock, the task killer, the
 * compass and the list of active windows. Each app is sent by its id, and its window's texts,
 * description and side effects are checked. System state such as installed packages, running
 * processes and sensors is set through Robolectric shadows before the app is sent. Work that
 * finishes later is awaited with waitFor.
 */
package com.selvalix.android.flapps.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.ListView;

import com.selvalix.android.flapps.FloatingWindow;
import com.selvalix.android.flapps.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CoreAppsTest {

    private final Host host = Host.withOverlay();

    @After
    public void tearDown() {
        host.shutdown();
    }

    /**
     * The helper checks up to 100 times, 20 ms apart, idling the main looper on each pass, for
     * about 2 s in all. If the condition is still false, the final assert fails the test.
     */
    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void clockShowsTheTimeAsItsDescription() throws Exception {
        host.send("clock", null);
        FloatingWindow clock = Host.window("clock");
        waitFor(() -> clock.info.app.getCurrentDescription() != null);

        String time = clock.info.app.getCurrentDescription();
        // The time is two-digit hours, minutes and seconds with an optional AM/PM, such as
        // "09:05:30" or "09:05:30 PM". The value is passed as the message so a failure shows it.
        assertTrue(time, time.matches("\\d\\d:\\d\\d:\\d\\d( [AP]M)?"));
        List<String> texts = Host.texts(clock.getRootView());
        assertEquals("Clock", texts.get(0));
        assertTrue(texts.contains(time));
        // After the "Clock" title, the time must appear exactly twice among the window's texts.
        assertEquals(2, texts.stream().filter(time::equals).count());
        // This is polled because the description is read anew on each try and the time can change
        // between reads.
        waitFor(() -> Host.shownWhole(clock.getRootView(), "Clock") && Host.shownWhole(clock.getRootView(), clock.info.app.getCurrentDescription()));
    }

    @Test
    public void taskKillerListsBackgroundProcessesAndKillsTheTappedOne() {
        addPackage("org.example.mail", "Mail");
        addPackage("org.example.music", "Music");
        ActivityManager am = (ActivityManager) host.app.getSystemService(Context.ACTIVITY_SERVICE);
        // Importance 400 is the background level and 100 the foreground level, so only Mail is
        // expected to be listed.
        shadowOf(am).setProcesses(Arrays.asList(process("org.example.mail", 400), process("org.example.music", 100)));

        host.send("taskkiller", null);
        ListView list = Host.find(Host.window("taskkiller").getRootView(), ListView.class, 0);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(Arrays.asList("Mail"), Host.texts(row));

        row.performClick();
        // Tapping the row must kill by package name, which the shadow records as the background
        // package.
        assertEquals("org.example.mail", shadowOf(am).getBackgroundPackage());
    }

    /**
     * The helper installs a package whose non-localized label is the text the task killer row
     * shows.
     */
    private void addPackage(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(host.app.getPackageManager()).installPackage(info);
    }

    private static ActivityManager.RunningAppProcessInfo process(String name, int importance) {
        ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(name, 1, new String[]{name});
        p.importance = importance;
        return p;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void compassShowsTheAzimuthOnceReadingsArriveAndStopsOnClose() {
        // These are the two location permissions the permission flow asks for when opening the
        // compass, granted before it opens.
        shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        SensorManager sm = (SensorManager) host.app.getSystemService(Context.SENSOR_SERVICE);
        Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor mag = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sm).addSensor(acc);
        shadowOf(sm).addSensor(mag);

        host.send("compass", null);
        FloatingWindow compass = Host.window("compass");
        // Until any readings arrive, the description reads "Not accurate".
        assertEquals("Not accurate", compass.info.app.getCurrentDescription());

        // Thirty identical pairs are sent: gravity straight along z, and a field whose horizontal
        // part points along +y. That reads as azimuth 0°.
        for (int i = 0; i < 30; i++) {
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acc).setValues(new float[]{0f, 0f, 9.81f}).build());
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(mag).setValues(new float[]{0f, 30f, -40f}).build());
        }
        assertEquals("Azimuth: 0°", compass.info.app.getCurrentDescription());
        ShadowLooper.idleMainLooper();
        assertTrue(Host.shownWhole(compass.getRootView(), "Azimuth: 0°"));

        compass.close();
        // The app object itself is the sensor listener, and closing must unregister it.
        assertFalse(shadowOf(sm).hasListener((android.hardware.SensorEventListener) compass.info.app));
        assertNull(Host.window("compass"));
    }

    @Test
    public void activesListsTheOpenWindowsAndClosesThem() throws Exception {
        host.send("clock", null);
        FloatingWindow clock = Host.window("clock");
        // The clock must have a description first, so the actives row can show its time.
        waitFor(() -> clock.info.app.getCurrentDescription() != null);
        host.send("actives", null);
        FloatingWindow actives = Host.window("actives");

        ListView list = Host.find(actives.getRootView(), ListView.class, 0);
        // Only the clock is listed; the actives window does not list itself.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        List<String> texts = Host.texts(row);
        assertEquals("Clock", texts.get(0));
        // The row's second text is the clock's time.
        assertTrue(texts.get(1).matches("\\d\\d:\\d\\d:\\d\\d( [AP]M)?"));

        // Minimizing first shows that tapping the row brings the window back.
        clock.minimize();
        row.performClick();
        assertTrue(host.shown(clock));
        // The delete button must close the clock and empty the list while the actives window stays
        // open.
        row.findViewById(com.selvalix.android.flappsfull.R.id.app1_delete).performClick();
        assertNull(Host.window("clock"));
        assertEquals(0, list.getAdapter().getCount());
        assertNotNull(Host.window("actives"));
    }
}
