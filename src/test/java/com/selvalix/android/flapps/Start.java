/*
 * Runs the app's first use in one Robolectric test and prints what ends up on screen instead of
 * asserting it. A Host launches activities and delivers the service's work. The test answers the
 * overlay permission screen and grants every requested permission. It then seeds sensors, the
 * signing certificate, GPS, a geocoder place, a local directions server and two background
 * processes, all before the app named by -Dapp is opened. After sensor readings and one location
 * fix, it prints the texts of each floating window and saves a picture of each one that has a
 * size.
 */
package com.selvalix.android.flapps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.selvalix.android.flapps.activities.QLPermission;
import com.selvalix.android.flapps.activities.QLShortcut;
import com.selvalix.android.flapps.common.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.directions.DirectionsServer;

/**
 * The start (README): the user opens the app from the launcher, allows drawing over other apps in
 * the system settings and the permissions the app asks for, then opens -Dapp (with -Dappdata)
 * through a launcher shortcut (and picks -Dmenu in its menu). Prints whether the quick launch
 * button shows, each open window and writes its picture under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostGeocoder.class)
public class Start {

    @Test
    public void start() throws Exception {
        Host host = new Host();
        ContactsHost.install();
        // Overlays start forbidden, so the launcher start goes through the QLPermission screen as
        // on a fresh install.
        ShadowSettings.setCanDrawOverlays(false);
        host.launch(host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName()));
        host.deliver();

        // Null means no permission screen was launched, and the whole answering block is skipped.
        Activity permission = last(host, QLPermission.class);
        if (permission != null) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling runs the click's handlers, so the settings activity has been started for a
            // result before the next line reads it.
            ShadowLooper.idleMainLooper();
            ShadowActivity.IntentForResult settings = shadowOf(permission).getNextStartedActivityForResult();
            // The permission is switched on before the result is delivered, so a check made while
            // handling the result sees it granted.
            ShadowSettings.setCanDrawOverlays(true);
            shadowOf(permission).receiveResult(settings.intent, Activity.RESULT_OK, null);
            // Advances the main looper by one second, so tasks posted with a delay of up to a
            // second also run before the service work is delivered.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            host.deliver();
        }
        // Reads every permission the manifest requests and grants all of them at once, as if the
        // user allowed each prompt.
        String[] asked = host.app.getPackageManager().getPackageInfo(host.app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(host.app).grantPermissions(asked);

        // the device's sensors: lying flat, its top pointing north-east
        SensorManager sensors = (SensorManager) host.app.getSystemService(Context.SENSOR_SERVICE);
        // The same Sensor objects are used again when the events are built below, so each event
        // names a sensor the manager knows.
        Sensor gravity = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor field = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sensors).addSensor(gravity);
        shadowOf(sensors).addSensor(field);

        // the app's signature, a GPS fix, a place for the geocoder, and the directions stand-in
        byte[] certificate = Files.readAllBytes(new File(getClass().getResource("/signing.der").toURI()).toPath());
        // Replaces the package's signatures in the package manager's mutable info, so code that
        // reads the app's signatures gets this certificate.
        shadowOf(host.app.getPackageManager()).getInternalMutablePackageInfo(host.app.getPackageName()).signatures = new Signature[]{new Signature(certificate)};
        LocationManager locations = (LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled here so that the fix simulated near the end is delivered for that
        // provider.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The test geocoder returns this place for any name found in its line, for example
        // "testtown" or "main square".
        HostGeocoder.places.add(HostGeocoder.place("Main Square 1, Testtown", "Testland", 50.087, 14.421));
        DirectionsServer directions = new DirectionsServer();
        // commit writes synchronously, so the server's URL is stored before any window is opened.
        Prefs.getPreferences(host.app, "General").edit().putString("APP38_DIRECTIONS_URL", directions.url()).commit();

        // two apps the device runs in the background
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        // Each label gives a package, for example "Mail" gives org.example.mail. The package is
        // installed with that label and gets a background process.
        for (String label : new String[]{"Mail", "Music"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = "org.example." + label.toLowerCase();
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = info.packageName;
            info.applicationInfo.nonLocalizedLabel = label;
            shadowOf(host.app.getPackageManager()).installPackage(info);
            // The process id is processes.size() + 2, which gives 2 for Mail and 3 for Music.
            ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(info.packageName, processes.size() + 2, new String[]{info.packageName});
            process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
            processes.add(process);
        }
        // The process list is set once, after both entries are built.
        shadowOf((ActivityManager) host.app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);

        // Without -Dapp (or with it empty), only the launcher start, the sensor rounds and the fix
        // run, and the printout lists whatever windows exist.
        String app = System.getProperty("app");
        if (app != null && !app.isEmpty()) {
            Intent shortcut = new Intent(host.app, QLShortcut.class).putExtra("APPID", app);
            String appData = System.getProperty("appdata");
            if (appData != null) shortcut.putExtra("APPDATA", appData);
            host.launch(shortcut);
            host.deliver();
            // -Dmenu: the user picks that item of the window's menu
            FloatingWindow opened = Host.window(app);
            String pick = System.getProperty("menu");
            if (opened != null && pick != null) {
                ContextMenu menu = opened.info.app.getContextMenu();
                // Every item whose text equals the -Dmenu value exactly is selected. No match
                // selects nothing.
                for (MenuItem item : menu.getItems()) if (item.getText().equals(pick)) menu.select(item);
                host.deliver();
            }
        }
        // Each round sends one reading from both sensors, sleeps 50 ms of wall time and advances
        // the looper by the same 50 ms, so code timed by either clock sees time pass. Twenty
        // rounds add up to about one second.
        for (int i = 0; i < 20; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(gravity).setValues(new float[]{0f, 0f, 9.81f}).build());
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(field).setValues(new float[]{-21f, 21f, -40f}).build());
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            host.deliver();
        }

        // This fix lies roughly a kilometre from the geocoder's place: 0.007 degrees of latitude
        // is about 0.78 km, and 0.009 degrees of longitude at 50 degrees north is about 0.64 km.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(50.08);
        here.setLongitude(14.43);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);
        ShadowLooper.idleMainLooper();
        // The server is stopped only after the fix has been handled on the main looper, so
        // requests made while the looper ran could reach it.
        directions.stop();

        System.out.println("Service running: " + (host.service() != null));
        System.out.println("Quick launch button: " + (host.quickLaunch() != null ? "shown" : "not shown"));
        System.out.println("Open windows: " + Host.windows().size());
        for (FloatingWindow window : Host.windows()) {
            View root = window.getRootView();
            System.out.println("== " + window.info.descriptor.getName());
            for (String text : Host.texts(root)) System.out.println("   " + text);
            // The file is named after the app's internal name and goes under target/. That
            // directory must already exist for FileOutputStream to open the file.
            File png = new File("target/window-" + window.info.descriptor.getInternalName() + ".png");
            // A window that was never laid out has zero width or height, and Bitmap.createBitmap
            // rejects zero sizes. Such windows are listed without a picture.
            if (root.getWidth() > 0 && root.getHeight() > 0) {
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                try (FileOutputStream out = new FileOutputStream(png)) {
                    // PNG is lossless, so the quality argument of 100 has no effect.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("   picture: " + png.getPath());
            }
        }
    }

    /**
     * Keeps overwriting found, so it returns the last matching activity in host.activities, or
     * null when none matches.
     */
    private static Activity last(Host host, Class<?> type) {
        Activity found = null;
        for (Activity a : host.activities) if (type.isInstance(a)) found = a;
        return found;
    }
}
