/*
 * Tests for the directions map window: placing markers, requesting routes from a local
 * DirectionsServer, drawing and listing routes, error messages, units and map type, place search
 * through the HostGeocoder shadow, and saved favourite places. setUp grants the location
 * permissions, sets the package signature from a test resource, points APP38_DIRECTIONS_URL at the
 * server and enables GPS, all before the window opens. Private GoogleMap state is read by
 * reflection through field. tearDown stops the server and clears HostGeocoder.places, which is
 * static and would otherwise carry over to the next test.
 */
package com.selvalix.android.flapps.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.Signature;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.selvalix.android.flapps.FloatingWindow;
import com.selvalix.android.flapps.Host;
import com.selvalix.android.flapps.HostGeocoder;
import com.selvalix.android.flapps.MenuItem;
import com.selvalix.android.flapps.common.HashUtils;
import com.selvalix.android.flapps.common.Prefs;
import com.selvalix.android.flapps.common.StorageHelper;
import com.selvalix.android.flappsfull.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

import stubs.directions.DirectionsServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostGeocoder.class)
public class MapTest {

    private final Host host = Host.withOverlay();
    private DirectionsServer server;
    private FloatingWindow window;
    private DirectionsMapApp map;

    @Before
    public void setUp() throws Exception {
        shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        byte[] certificate = Files.readAllBytes(new File(getClass().getResource("/signing.der").toURI()).toPath());
        // Gives the package a signature built from the certificate in /signing.der, so any code
        // that reads the app's signature sees that certificate.
        shadowOf(host.app.getPackageManager()).getInternalMutablePackageInfo(host.app.getPackageName()).signatures = new Signature[]{new Signature(certificate)};
        server = new DirectionsServer();
        Prefs.getPreferences(host.app, "General").edit().putString("APP38_DIRECTIONS_URL", server.url()).commit();
        shadowOf((LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        host.send("map", null);
        window = Host.window("map");
        map = (DirectionsMapApp) window.info.app;
    }

    @After
    public void tearDown() {
        host.shutdown();
        server.stop();
        HostGeocoder.places.clear();
    }

    private View lastOverlay() {
        return host.overlayViews().get(host.overlayViews().size() - 1);
    }

    /**
     * showDestination opens a popup, and tapping "Start" or "Destination" in it decides which
     * marker the point becomes.
     */
    private void marker(double lat, double lng, String which) {
        map.showDestination(lat, lng);
        Host.tap(lastOverlay(), which);
    }

    /**
     * Polls every 10 ms, up to 300 times (about 3 s), until the routes panel is visible or a new
     * overlay such as an error dialog appears; the last sleep and idle let any remaining posted
     * work finish.
     */
    private void waitForDialogOrRoutes() throws InterruptedException {
        View panel = window.getRootView().findViewById(R.id.app38_routes_panel);
        int overlays = host.overlayViews().size();
        for (int i = 0; i < 300 && panel.getVisibility() != View.VISIBLE && host.overlayViews().size() == overlays; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        Thread.sleep(50);
        ShadowLooper.idleMainLooper();
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(owner);
    }

    private GoogleMap googleMap() throws Exception {
        return field(map, "googleMap");
    }

    @Test
    public void routesBetweenTwoMarkersAreDrawnAndListed() throws Exception {
        marker(50.087, 14.421, "Start");
        marker(50.076, 14.438, "Destination");
        assertNotNull(map.getStartMarker());
        assertNotNull(map.getEndMarker());

        Host.tap(window.getRootView(), "Bike");
        waitForDialogOrRoutes();

        // The first request body that the server recorded.
        JSONObject request = server.requests.get(0);
        String key = request.getString("key");
        // Only the key's shape is checked, through the pattern.
        assertTrue(key, key.matches("([a-z][1-:]){4}[A-Z][8-s][A-Z][8-s][A-Z][8-s][A-Z][8-s]"));
        assertEquals("50.087000,14.421000", request.getString("origin"));
        assertEquals("bicycling", request.getString("mode"));
        assertEquals("metric", request.getString("units"));
        // The key is split into 8-character halves, and verify must be the digest of mode, origin,
        // first half, destination, second half and the fixed trailing parts, in that order, with
        // coordinates to six decimals.
        String first = key.substring(0, 8);
        String second = key.substring(8);
        assertEquals(HashUtils.digest("bicycling50.087000,14.421000" + first + "50.076000,14.438000" + second + "VERIFY_SALT" + new java.math.BigInteger("80226af34307c28b", 16)),
                request.getString("verify"));

        // Two routes come back, each listed as "1.x km, N min" because the units are metric.
        List<String> rows = Host.texts(window.getRootView().findViewById(R.id.app38_routes_list));
        assertEquals(2, rows.size());
        assertTrue(rows.get(0), rows.get(0).matches("1\\.[0-9] km, [0-9]+ min"));
        List<Object> polylines = field(googleMap(), "polylines");
        assertEquals(2, polylines.size());
        Object options0 = field(polylines.get(0), "options");
        Object options1 = field(polylines.get(1), "options");
        // The colours and z-indexes fit a simple rule: the primary route gets alpha 0xEE and
        // z-index 2000 plus its position, and any other route alpha 0x66 and z-index 1000 plus its
        // position. So route 0 gets 2000 and route 1 gets 1001.
        assertEquals(14042433 + 0xEE000000, (int) (Integer) field(options0, "color"));
        assertEquals(2000f, (Float) field(options0, "zIndex"), 0f);
        assertEquals(6697881 + 0x66000000, (int) (Integer) field(options1, "color"));
        assertEquals(1001f, (Float) field(options1, "zIndex"), 0f);

        // picking the second route makes it the primary one
        Host.tap(window.getRootView().findViewById(R.id.app38_routes_list), rows.get(1));
        // After the second route is picked, it becomes 2001 with alpha 0xEE and route 0 drops to
        // 1000.
        assertEquals(2001f, (Float) field(options1, "zIndex"), 0f);
        assertEquals(6697881 + 0xEE000000, (int) (Integer) field(options1, "color"));
        assertEquals(1000f, (Float) field(options0, "zIndex"), 0f);
    }

    @Test
    public void aLongPressPlacesAMarkerAndDeleteRemovesAllAfterAsking() throws Exception {
        // The long press has to wait until the GoogleMap exists.
        waitForMap();
        MapView mapView = Host.find(window.getRootView(), MapView.class, 0);
        mapView.performLongClick();
        Host.tap(lastOverlay(), "Start");
        // The test expects the start marker from the long press at latitude 0.
        assertEquals(0, map.getStartMarker().getPosition().latitude, 1e-9);
        marker(50.0, 14.0, "Destination");
        // This is the map's live marker list; it is asserted again after each dialog without being
        // read anew.
        List<Object> markers = field(googleMap(), "markers");
        assertEquals(2, markers.size());

        Host.tap(window.getRootView(), "Delete");
        assertTrue(Host.texts(lastOverlay()).contains("Remove all markers and routes?"));
        // "No" keeps both markers; "Yes" clears them all and leaves no end marker.
        Host.tap(lastOverlay(), "No");
        assertEquals(2, markers.size());
        Host.tap(window.getRootView(), "Delete");
        Host.tap(lastOverlay(), "Yes");
        assertEquals(0, markers.size());
        assertNull(map.getEndMarker());
    }

    @Test
    public void errorsAreShownInAMessage() throws Exception {
        Host.tap(window.getRootView(), "Car");
        marker(50.0, 14.0, "Destination");
        // With only a destination and no position yet, a message asks for a start marker.
        Host.tap(window.getRootView(), "Car");
        assertTrue(Host.texts(lastOverlay()).contains("Place a start marker or wait for your position first."));
        Host.tap(lastOverlay(), "OK");

        // Start and destination are the same point, and the server answers that no route was
        // found.
        marker(50.0, 14.0, "Start");
        Host.tap(window.getRootView(), "Walk");
        waitForDialogOrRoutes();
        assertTrue(Host.texts(lastOverlay()).contains("No route was found."));
        Host.tap(lastOverlay(), "OK");

        // With the server stopped the request itself fails, which gives a different message than
        // an empty answer.
        server.stop();
        marker(50.1, 14.1, "Destination");
        Host.tap(window.getRootView(), "Walk");
        waitForDialogOrRoutes();
        assertTrue(Host.texts(lastOverlay()).contains("The route could not be found."));
    }

    @Test
    public void fromTheCurrentLocationAfterAskingWithImperialUnits() throws Exception {
        // Menu item 1 switches units from metric to imperial and stores the choice as APP38_UNITS.
        MenuItem units = window.info.app.getContextMenu().getItems().get(1);
        assertEquals("Units: metric", units.getText());
        window.info.app.getContextMenu().select(units);
        assertEquals("imperial", Prefs.getPreferences(host.app, "General").getString("APP38_UNITS", null));
        MenuItem type = window.info.app.getContextMenu().getItems().get(0);
        assertEquals("Map type: normal", type.getText());
        // Item 0 cycles the map type: normal, hybrid, terrain, satellite, and back to normal.
        for (String next : new String[]{"hybrid", "terrain", "satellite", "normal"}) {
            window.info.app.getContextMenu().select(window.info.app.getContextMenu().getItems().get(0));
            assertEquals("Map type: " + next, window.info.app.getContextMenu().getItems().get(0).getText());
        }

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.1);
        here.setLongitude(11.5);
        here.setTime(System.currentTimeMillis());
        // A simulated GPS fix; idling delivers it to the window, which then reports it as the
        // current location.
        shadowOf((LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        ShadowLooper.idleMainLooper();
        assertEquals(48.1, map.getCurrentLocation().latitude, 1e-9);

        marker(48.2, 11.6, "Destination");
        Host.tap(window.getRootView(), "Car");
        // With no start marker, Car asks whether to start from the current location; "Yes" sends
        // it as the origin to six decimals.
        Host.tap(lastOverlay(), "Yes");
        waitForDialogOrRoutes();
        assertEquals("48.100000,11.500000", server.requests.get(0).getString("origin"));
        assertTrue(Host.texts(window.getRootView().findViewById(R.id.app38_routes_list)).get(0).endsWith("min"));
        // Imperial units show miles (" mi, ") in the route rows.
        assertTrue(Host.texts(window.getRootView().findViewById(R.id.app38_routes_list)).get(0).contains(" mi, "));
    }

    @Test
    public void aFoundPlaceReachesTheMap() throws Exception {
        HostGeocoder.places.add(HostGeocoder.place("Main Square 1, Testtown", "Testland", 49.5, 13.5));
        waitForMap();
        // Search opens a window as the newest one, and the map window stays locked until a place
        // is chosen.
        Host.tap(window.getRootView(), "Search");
        FloatingWindow search = Host.windows().get(Host.windows().size() - 1);
        assertTrue(window.isLocked());
        EditText field = Host.find(search.getRootView(), EditText.class, 0);
        field.setText("square");
        // Polls up to 100 times at 10 ms for the geocoder results to fill the list.
        for (int i = 0; i < 100 && Host.find(search.getRootView(), ListView.class, 0).getAdapter().getCount() == 0; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        ListView results = Host.find(search.getRootView(), ListView.class, 0);
        View row = results.getAdapter().getView(0, null, results);
        assertTrue(Host.texts(row).contains("Main Square 1, Testtown"));
        row.performClick();
        assertTrue(Host.texts(lastOverlay()).contains("Use this place as the start or the destination?"));
        // Choosing Destination moves the end marker to the found place and unlocks the map.
        Host.tap(lastOverlay(), "Destination");
        assertEquals(49.5, map.getEndMarker().getPosition().latitude, 1e-9);
        assertTrue(!window.isLocked());
    }

    private void waitForMap() throws Exception {
        // The map arrives asynchronously, so the main looper is idled up to 100 times until the
        // googleMap field is set.
        for (int i = 0; i < 100 && googleMap() == null; i++) ShadowLooper.idleMainLooper();
    }

    @Test
    public void favouritesAreSavedSortedOfferedAndDeleted() throws Exception {
        waitForMap();
        marker(50.5, 14.5, "Start");
        marker(51.5, 15.5, "Destination");
        Host.tap(window.getRootView(), "Places");
        FloatingWindow places = Host.windows().get(Host.windows().size() - 1);
        // Saves the destination as "zoo" and the start with an empty name, which is listed as "No
        // name" ahead of "zoo".
        for (String[] step : new String[][]{{"Destination", "zoo"}, {"Start", ""}}) {
            Host.tap(places.getRootView(), step[0]);
            Host.find(lastOverlay(), EditText.class, 0).setText(step[1]);
            Host.tap(lastOverlay(), "OK");
        }
        ListView list = Host.find(places.getRootView(), ListView.class, 0);
        assertEquals("No name", Host.texts(list.getAdapter().getView(0, null, list)).get(0));
        assertEquals("zoo", Host.texts(list.getAdapter().getView(1, null, list)).get(0));
        places.close();
        // Closing the places window unlocks the map.
        assertTrue(!window.isLocked());

        // a truncated file keeps what was read before the break
        File file = StorageHelper.getFile(host.app, "configs", "items.gmap");
        // Keeps the file bytes while both places are saved.
        byte[] saved = Files.readAllBytes(file.toPath());
        Host.tap(window.getRootView(), "Places");
        places = Host.windows().get(Host.windows().size() - 1);
        list = Host.find(places.getRootView(), ListView.class, 0);
        assertEquals(2, list.getAdapter().getCount());
        // Deletes "zoo" after confirming, leaving one place.
        list.getAdapter().getView(1, null, list).findViewById(R.id.app1_delete).performClick();
        Host.tap(lastOverlay(), "Yes");
        assertEquals(1, list.getAdapter().getCount());
        // Picking the remaining place as Destination moves the end marker to its latitude of 50.5
        // and closes the places window.
        list.getAdapter().getView(0, null, list).performClick();
        Host.tap(lastOverlay(), "Destination");
        assertEquals(50.5, map.getEndMarker().getPosition().latitude, 1e-9);
        assertNull(Host.windows().contains(places) ? places : null);

        // Cutting the last 4 bytes from the two-place file leaves the first entry intact, so
        // exactly one place loads.
        Files.write(file.toPath(), java.util.Arrays.copyOf(saved, saved.length - 4));
        Host.tap(window.getRootView(), "Places");
        list = Host.find(Host.windows().get(Host.windows().size() - 1).getRootView(), ListView.class, 0);
        assertEquals(1, list.getAdapter().getCount());
    }
}
