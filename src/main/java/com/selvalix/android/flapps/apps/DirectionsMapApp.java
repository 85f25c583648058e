/*
 * Shows a floating Google map on which the user places a draggable start marker and a draggable
 * destination marker, asks a directions web service for routes between them, and draws the routes
 * as coloured polylines. The map is ready only after getView inflates the layout, binds the
 * buttons and calls initMap, and googleMap stays null until the asynchronous map callback has run.
 * FollowLocationSource takes fixes from LocationManager, passes them to the map's my-location
 * layer and keeps currentLocation up to date. The markers, the routes list, followLocation and
 * currentLocation form shared state, and updateButtons turns that state into enabled or disabled
 * buttons and the tint of the my-location button. fetchRoutes does the network call and decoding
 * on a worker thread, and every view change it causes is posted back through mapView.
 */
package com.selvalix.android.flapps.apps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.PorterDuff;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.selvalix.android.flapps.FloatingService;
import com.selvalix.android.flapps.AppSettings;
import com.selvalix.android.flapps.ContextMenu;
import com.selvalix.android.flapps.FloatingApp;
import com.selvalix.android.flapps.FloatingWindow;
import com.selvalix.android.flapps.MenuItem;
import com.selvalix.android.flapps.alive.FaZip;
import com.selvalix.android.flapps.apps.appdescriptors.MapDetailApp;
import com.selvalix.android.flapps.apps.appdescriptors.SearchApp;
import com.selvalix.android.flapps.apps.ConfirmDialog;
import com.selvalix.android.flapps.apps.MessageDialog;
import com.selvalix.android.flapps.cloud.CloudDevice;
import com.selvalix.android.flapps.common.Prefs;
import com.selvalix.android.flapps.common.HashUtils;
import com.selvalix.android.flappsfull.R;
import com.selvalix.tools.log.FaLog;
import com.google.maps.android.PolyUtil;

import org.apache.commons.io.IOUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONObject;

@SuppressWarnings("Convert2Lambda")
public class DirectionsMapApp extends FloatingApp {

    /**
     * These accessors return the live fields, so each of them is null until the first location fix
     * arrives or until the user places that marker.
     */
    public LatLng getCurrentLocation() {
        return currentLocation;
    }

    public Marker getEndMarker() {
        return endMarker;
    }

    public Marker getStartMarker() {
        return startMarker;
    }

    // Fields
    private MapView mapView = null;
    private GoogleMap googleMap = null;
    private View rootView = null;
    private LocationManager locationManager = null;
    /**
     * Created with the field initialisers and used in two roles: initMap registers it with
     * LocationManager for location updates and with the map as its location source.
     */
    private FollowLocationSource locationSource = new FollowLocationSource(this);
    /**
     * While true, each new fix re-centres the camera through FollowLocationSource.updateCamera.
     * Marker taps, camera jumps to a marker, and user-driven camera moves set it to false; the
     * my-location button and resetRoute set it back to true.
     */
    private boolean followLocation = true;

    private View startButton = null;
    private View endButton = null;
    private View deleteButton = null;

    private View navAutoButton = null;
    private View navBikeButton = null;
    private View navWalkButton = null;

    private View myLocationButton = null;
    private View searchButton = null;
    private View favouriteButton = null;

    /**
     * Fetched routes in the order the server sent them. Index 0 starts as the primary route, and
     * drawRoutes pairs each position with the same index of routeColors.
     */
    private List<Route> routes = new ArrayList<>();
    private View routesPanel = null;
    private LinearLayout routesList = null;
    private View routesButton = null;

    private Marker startMarker = null;
    private Marker endMarker = null;

    private LatLng currentLocation = null;
    /**
     * Set only when the user agrees to route from the current position instead of a start marker,
     * and cleared at the start of each request. resetRoute reads it to decide whether to re-centre
     * on the user.
     */
    private boolean startFromCurrent = false;
    /**
     * Read from preferences in getView, toggled between "metric" and "imperial" by the context
     * menu, and sent as the "units" field of the next route request.
     */
    private String units = "metric";

    private View loader = null;

    /**
     * Holds one of the GoogleMap.MAP_TYPE_* constants. It is restored from preferences in getView
     * and cycled by the context menu.
     */
    private int mapType = GoogleMap.MAP_TYPE_NORMAL;

    // Route colors (RGB without alpha), assigned to routes in order
    int[] routeColors = {14042433, 6697881, 15236612, 2899536, 13783679, 16239128, 4484275, 1999436, 13170629, 8839893, 7109257};

    /**
     * Dialog for adding a marker. It asks whether the user wants to add a marker as startpoint or an end point
     * @param destination the new location to add a marker to
     */
    private void showStartEndDialog(final LatLng destination) {
        // Offers a long-pressed or externally supplied point as either the start or the
        // destination. The first button answers "yes", which means start, and the second answers
        // "no", which means destination. Either choice replaces any marker of the same kind, so at
        // most one start marker and one destination marker exist at a time.
        final ConfirmDialog dialog = new ConfirmDialog(getContext(), this);
        dialog.setTitle(getContext().getString(R.string.app_map_start_dest_title));
        dialog.setMessage(getContext().getString(R.string.app_map_start_dest_text));
        dialog.setButtons(
                getContext().getString(R.string.app_map_start),
                getContext().getString(R.string.app_map_destination));
        dialog.setListener(result -> {

            // Any other result, such as the dialog being dismissed, matches neither branch and
            // changes nothing.
            if(result == "yes") {
                // Remove a marker if it exists
                if(startMarker != null)
                    startMarker.remove();

                // The marker is draggable, so the route request later reads getPosition() at the
                // time of the request rather than this original point.
                startMarker = googleMap.addMarker(new MarkerOptions()
                        .position(destination)
                        .draggable(true)
                        .title(getContext().getString(R.string.app_map_start))
                );
                // Hue 240 gives the start marker the blue default pin, which sets it apart from
                // the destination pin with hue 0.
                startMarker.setIcon(BitmapDescriptorFactory.defaultMarker(240f));

                googleMap.animateCamera(
                        CameraUpdateFactory.newLatLng(startMarker.getPosition()),
                        100,
                        null
                );
                // A jump to the new marker stops the camera from following, and updateButtons then
                // enables the start button and turns the my-location tint red.
                followLocation = false;
                updateButtons();
            }

            if(result == "no") {

                // Remove a marker if it exists
                if(endMarker != null)
                    endMarker.remove();

                endMarker = googleMap.addMarker(new MarkerOptions()
                        .position(destination)
                        .draggable(true)
                        .title(getContext().getString(R.string.app_map_destination))
                );
                // Hue 0 gives the red default pin.
                endMarker.setIcon(BitmapDescriptorFactory.defaultMarker(0f));

                googleMap.animateCamera(
                        CameraUpdateFactory.newLatLng(endMarker.getPosition()),
                        100,
                        null
                );
                followLocation = false;
                updateButtons();
            }

        });
        dialog.show();
    }

    /**
     * Update current location
     * @param lat Latitude
     * @param lng Longitude
     */
    private void setCurrentLocation(double lat, double lng) {

        // Only the first fix calls updateButtons, because that is the only fix that changes the
        // my-location button from disabled to enabled. Later fixes just replace the stored point.
        boolean first = currentLocation == null;
        currentLocation = new LatLng(lat, lng);

        if(first) {
            updateButtons();
        }
    }

    /**
     * Show an error dialog.
     * @param title Title.
     * @param text Text.
     */
    private void showError(String title, String text) {
        MessageDialog mdialog = new MessageDialog(getContext(), this);
        mdialog.setTitle(title);
        mdialog.setMessage(text);
        mdialog.show();
    }

    /***
     * Apply the label for Map Type menu.
     * @param item MenuItem.
     */
    private void applyMapTypeLabel(MenuItem item) {

        // A map type outside these four cases leaves the item text unchanged.
        switch(mapType) {
            case GoogleMap.MAP_TYPE_NORMAL:
                item.setText(getContext().getString(R.string.app_map_type_normal));
                break;
            case GoogleMap.MAP_TYPE_HYBRID:
                item.setText(getContext().getString(R.string.app_map_type_hybrid));
                break;
            case GoogleMap.MAP_TYPE_SATELLITE:
                item.setText(getContext().getString(R.string.app_map_type_satellite));
                break;
            case GoogleMap.MAP_TYPE_TERRAIN:
                item.setText(getContext().getString(R.string.app_map_type_terrain));
                break;
        }
    }

    /**
     * Bind views.
     */
    private void bindViews() {
        // All buttons are looked up inside mapPanel, and the lookups must finish before
        // updateButtons runs, because updateButtons dereferences every one of these fields.
        View mapPanel = rootView.findViewById(R.id.mapPanel);

        startButton = mapPanel.findViewById(R.id.app38_start);
        endButton = mapPanel.findViewById(R.id.app38_end);
        deleteButton = mapPanel.findViewById(R.id.app38_delete);

        navAutoButton = mapPanel.findViewById(R.id.app38_nav_auto);
        navBikeButton = mapPanel.findViewById(R.id.app38_nav_bike);
        navWalkButton = mapPanel.findViewById(R.id.app38_nav_walk);

        myLocationButton = mapPanel.findViewById(R.id.app38_mylocation);
        searchButton = mapPanel.findViewById(R.id.app38_search);
        favouriteButton = mapPanel.findViewById(R.id.app38_favourite);

        // Set the initial enabled state of buttons
        updateButtons();

        // Actions
        navAutoButton.setOnClickListener(v -> {
            // Every handler in this method starts with the same check, so a click does nothing
            // while the floating window is locked.
            if(getWindow().isLocked()) {
                return;
            }

            // The three travel-mode buttons differ only in the mode string that requestDirections
            // passes on to the server.
            requestDirections("driving");
        });

        navWalkButton.setOnClickListener(v -> {
            if(getWindow().isLocked()) {
                return;
            }

            requestDirections("walking");
        });

        navBikeButton.setOnClickListener(v -> {
            if(getWindow().isLocked()) {
                return;
            }

            requestDirections("bicycling");
        });

        startButton.setOnClickListener(arg0 -> {
            if(getWindow().isLocked()) {
                return;
            }

            // When the start marker is missing the click does nothing, and the button is disabled
            // in that case anyway.
            if(startMarker != null) {
                googleMap.animateCamera(
                        CameraUpdateFactory.newLatLng(startMarker.getPosition()),
                        100,
                        null
                );
                followLocation = false;
                updateButtons();
            }
        });

        endButton.setOnClickListener(arg0 -> {
            if(getWindow().isLocked()) {
                return;
            }

            if(endMarker != null) {
                googleMap.animateCamera(
                        CameraUpdateFactory.newLatLng(endMarker.getPosition()),
                        100,
                        null
                );
                followLocation = false;
                updateButtons();
            }
        });

        deleteButton.setOnClickListener(arg0 -> {
            if(getWindow().isLocked()) {
                return;
            }

            // The delete button asks for confirmation, so it does not clear the markers and routes
            // directly.
            confirmClearMarkers();
        });

        searchButton.setOnClickListener(arg0 -> {
            if(getWindow().isLocked()) {
                return;
            }

            searchPlace();
        });

        myLocationButton.setOnClickListener(arg0 -> {
            if(getWindow().isLocked()) {
                return;
            }

            // If no fix has arrived yet, currentLocation is null and the camera call fails. The
            // catch absorbs that failure and followLocation stays unchanged.
            try {
                googleMap.animateCamera(
                        CameraUpdateFactory.newLatLng(currentLocation),
                        100,
                        null
                );
                // This is one of only two places that turn following back on; the other is
                // resetRoute.
                followLocation = true;
                updateButtons();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        favouriteButton.setOnClickListener(arg0 -> {
            if(getWindow().isLocked()) {
                return;
            }

            // Opens MapDetailApp as a child window of this one and passes this instance as its
            // owner. A null return from openApp leaves the window unchanged.
            FloatingWindow floatingApp = FloatingService.openApp(new MapDetailApp(getContext(), DirectionsMapApp.this), new Bundle());
            if(floatingApp != null) {
                getWindow().openChild(floatingApp);
            }
        });

    }

    /**
     * Start searching a place.
     */
    private void searchPlace() {
        // Search is offered only after the map callback has set googleMap. Before that the click
        // is ignored.
        if(googleMap != null) {
            FloatingWindow floatingApp = FloatingService.openApp(new SearchApp(getContext(), DirectionsMapApp.this), new Bundle());
            if(floatingApp != null) {
                getWindow().openChild(floatingApp);
            }
        }
    }

    /**
     * Check, whether Play Services are available.
     * @return true if play services are available, false if not.
     */
    private boolean isPlayServicesAvailable() {
        // Any result other than SUCCESS counts as unavailable, including states where Play
        // services only needs an update.
        return GoogleApiAvailability
                .getInstance()
                .isGooglePlayServicesAvailable(getContext()) == ConnectionResult.SUCCESS;
    }

    /**
     * Show loader.
     */
    private void showLoader() {
        // The visibility change is posted to mapView, so showLoader and hideLoader can be called
        // from the routing worker thread as well as the UI thread.
        mapView.post(new Runnable() {
            @Override
            public void run() {
                loader.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Reset current route display.
     */
    private void resetRoute() {
        // Keeps only the primary route's polyline and also removes both markers, which leaves just
        // the chosen route on the map. It runs when the routes button is tapped and when a request
        // returns a single route.
        Iterator<Route> iterator = routes.iterator();
        while(iterator.hasNext()) {
            Route route = iterator.next();
            if(!route.isPrimary()) {
                route.getPolyline().remove();
                iterator.remove();
            }
        }

        // Remove markers
        removeMarkers();

        // Move origin to the center
        if(startFromCurrent && currentLocation != null) {
            // Zoom 16 is used only when the route started at the device's position, so the camera
            // lands on the user with following turned back on.
            try {
                googleMap.animateCamera(
                        CameraUpdateFactory.newLatLngZoom(currentLocation, 16),
                        100,
                        null
                );
                followLocation = true;
                updateButtons();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        // Hiding the routes panel makes it impossible to switch back to a route that was just
        // removed.
        routesPanel.setVisibility(View.GONE);
    }

    /**
     * Draw the fetched routes on the map.
     */
    private void drawRoutes() {

        // drawRoutes runs on the routing worker thread. It builds the polyline options there and
        // posts every change to the map or the views to mapView.
        hideLoader();

        int z = 1000;
        int index = 0;
        for(final Route route : routes) {
            PolylineOptions polylineOptions = new PolylineOptions();

            // index counts up from 0 with each route in order, so the nth route gets the nth entry
            // of routeColors.
            route.setColor(routeColors[index++]);

            polylineOptions.addAll(route.getPoints());
            // The decoded points are released once they are copied into the options. After this
            // call getPoints() returns null.
            route.setPoints(null);

            // The colours are plain RGB values, so adding an alpha constant fills the top byte.
            // The primary route gets alpha 0xEE and the others get 0x66; on int overflow the sum
            // still has the intended bit pattern.
            int alpha = route.isPrimary() ? 0xEE000000 : 0x66000000;
            polylineOptions.color(route.getColor() + alpha);
            polylineOptions.clickable(true);
            // z starts at 1000 and rises by one per route, and the primary route gets an extra
            // 1000. With three routes the z-indexes are 2000, 1001 and 1002, so the primary route
            // is always drawn on top.
            polylineOptions.zIndex(z + (route.isPrimary() ? 1000 : 0));

            // The route captured here receives its Polyline only when this posted task runs. Until
            // then getPolyline() returns null.
            mapView.post(new Runnable() {
                @Override
                public void run() {
                    route.setPolyline(googleMap.addPolyline(polylineOptions));
                }
            });

            z++;
        }

        // This task is posted after all the polyline tasks, so the list below is built once every
        // route already has its polyline.
        mapView.post(new Runnable() {
            @Override
            public void run() {
                if(routes.size() == 0) {
                    routesPanel.setVisibility(View.GONE);
                }
                // With a single route there is nothing to choose, so the markers are cleared right
                // away as if the user had confirmed the route.
                if(routes.size() == 1) {
                    routesPanel.setVisibility(View.GONE);
                    resetRoute();
                }

                // With several routes the panel lists each route's distance and duration, and
                // tapping an entry selects its polyline.
                if(routes.size() > 1) {
                    populateRouteList();
                    routesPanel.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    /**
     * Check, whether all parameters are set corrently, and launch route drawing.
     *
     * @param mode Travel mode.
     */
    private void requestDirections(String mode) {

        // The nav buttons are enabled only when endMarker exists, so the destination is always
        // available here. The start comes from startMarker if one exists, and otherwise, after the
        // user confirms, from the latest location fix.
        startFromCurrent = false;
        // With neither a start marker nor a location fix there is no origin at all, so the user
        // sees an error and no request is made.
        if(startMarker == null) {
            if(currentLocation == null) {
                MessageDialog mdialog = new MessageDialog(getContext(), this);
                mdialog.setTitle(getContext().getString(R.string.common_error));
                mdialog.setMessage(getContext().getString(R.string.app_map_no_start_no_current));
                mdialog.setListener(result -> {

                });
                mdialog.show();
            } else {

                // If we do not have a start point, we will run from "current position"
                final ConfirmDialog dialog = new ConfirmDialog(getContext(), this);
                dialog.setTitle(getContext().getString(R.string.app_map));
                dialog.setMessage(getContext().getString(R.string.app_map_run_from_current));

                // Only "yes" starts the request. currentLocation is read when the user answers,
                // not when the dialog opened.
                dialog.setListener(result -> {
                    if(result == "yes") {
                        startFromCurrent = true;
                        fetchRoutes(mode, currentLocation, endMarker.getPosition());
                    }
                });
                dialog.show();
            }
        } else {
            // An existing start marker takes priority over the current location, and no
            // confirmation is asked for.
            fetchRoutes(mode, startMarker.getPosition(), endMarker.getPosition());
        }

    }

    /**
     * Fetch routes from the server.
     *
     * @param mode Travel mode.
     * @param currentLocation Start location.
     * @param destination End location.
     */
    private void fetchRoutes(final String mode, final LatLng currentLocation, final LatLng destination) {

        // Random per-request key pair; the response is decoded with a key derived from it
        Random r = new SecureRandom();
        // Builds two 8-character halves from pairs. At even positions token_0 gets a lowercase
        // letter and token_1 gets an uppercase letter. At odd positions token_0 gets a code from
        // 49 to 58, and token_1 gets that code plus the lowercase-minus-uppercase gap of the
        // preceding pair. For example, 107 and 66 give a gap of 41, and a following 51 becomes 92.
        StringBuilder token_0 = new StringBuilder();
        StringBuilder token_1 = new StringBuilder();
        int gap = 0;
        for(int i=0; i<8; i++) {
            if(i%2 == 0) {
                int tmp_0 = r.nextInt(26) + 97;
                int tmp_1 = r.nextInt(26) + 65;
                token_0.append((char) tmp_0);
                token_1.append((char) tmp_1);
                // The gap lies between 7 and 57, so the odd characters of token_1 fall between 56
                // and 115 and are always printable.
                gap = tmp_0 - tmp_1;
            } else {
                int tmp_0 = r.nextInt(10) + 49;
                int tmp_1 = tmp_0 + gap;

                token_0.append((char) tmp_0);
                token_1.append((char) tmp_1);
            }
        }
        // The 16-character value sent as "key" is token_0 followed by token_1. The same two halves
        // later yield the decompression key.
        final String token = token_0.toString() + token_1.toString();

        // Old routes are cleared before the network call, so a failed request leaves the map with
        // no routes.
        clearRoutes();


        try {

            // Locale.ENGLISH keeps the decimal separator a dot in every device locale. Six
            // decimals gives values such as "48.137154,11.575382".
            String originString = String.format(Locale.ENGLISH, "%.6f", currentLocation.latitude) + "," + String.format(Locale.ENGLISH, "%.6f", currentLocation.longitude);
            String destinationString = String.format(Locale.ENGLISH, "%.6f", destination.latitude) + "," + String.format(Locale.ENGLISH, "%.6f", destination.longitude);

            final JSONObject requestContent = new JSONObject();

            requestContent.put("id", new CloudDevice(getContext()).getDeviceId());
            requestContent.put("key", token);
            requestContent.put("origin", originString);
            requestContent.put("destination", destinationString);
            requestContent.put("units", units);
            requestContent.put("mode", mode);
            // The verify field hashes the mode, origin, token_0, destination, token_1, a fixed
            // salt string and the app certificate's serial number, in that order. If
            // getSignatureInfo returns null, indexing it throws; the outer catch then only prints
            // the trace, so no request starts and the loader is never shown.
            requestContent.put("verify", HashUtils.digest(
                    mode +
                            originString +
                            token_0.toString() +
                            destinationString +
                            token_1.toString() +
                            "VERIFY_SALT" +
                            getSignatureInfo(getContext())[2]));

            // Log the request without the key and the verification hash
            JSONObject loggedContent = new JSONObject(requestContent.toString());
            // The copy is parsed from the string, so these removals leave requestContent, and the
            // request body built from it, unchanged.
            loggedContent.remove("key");
            loggedContent.remove("verify");
            FaLog.info("JSON REQUEST_CONTENT: {}", loggedContent);

            // The loader is shown before the thread starts, and each exit path of the worker hides
            // it again.
            showLoader();
            // The network call, the decompression and the parsing all run on this plain thread.
            // Because of that, every UI change inside it goes through mapView.post, directly or
            // through helper methods.
            Thread thread = new Thread(() -> {
                try {

                    // Call Web service
                    URL url = new URL(Prefs.getPreferences(getContext(), "General").getString("APP38_DIRECTIONS_URL", "https://services.maps.example/directions"));
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    byte[] compressedData;
                    // disconnect closes the connection's streams too, whether or not the
                    // exchange failed
                    try {
                        connection.setRequestMethod("POST");
                        connection.setDoInput(true);
                        connection.setDoOutput(true);

                        // The request body is the JSON text, encoded with the platform default
                        // charset.
                        OutputStream outputStream = connection.getOutputStream();
                        outputStream.write(requestContent.toString().getBytes());
                        outputStream.flush();
                        outputStream.close();

                        // An HTTP error status makes getInputStream throw, and that lands in the
                        // outer catch, which shows the route error dialog.
                        compressedData = IOUtils.toByteArray(connection.getInputStream());
                    } finally {
                        connection.disconnect();
                    }

                    FaLog.info("DOWNLOADED: {}", compressedData.length);

                    // The key depends only on the two token halves generated above, so each
                    // request gets its own key.
                    StringBuilder zipKey = new StringBuilder();
                    char[] tk0chars = token_0.toString().toCharArray();
                    char[] tk1chars = token_1.toString().toCharArray();
                    // Derives the 8-character decompression key from the two halves as
                    // ((token_0[i] + 3 * token_1[i]) * 2) % 95 + 32, which always lands in
                    // 32..126. Example: 'c' (99) and 'A' (65) give (99 + 195) * 2 = 588, 588 % 95
                    // = 18, plus 32 = 50 ('2'). i % 8 equals i.
                    for(int i=0; i<8; i++) {
                        zipKey.append((char)(((tk0chars[i] + (tk1chars[i % tk1chars.length] * 3)) * 2) % 95 + 32));
                    }

                    ByteArrayOutputStream decompressed = new ByteArrayOutputStream();
                    // The whole response is buffered in memory both before and after
                    // decompression.
                    FaZip.Companion.decompress(zipKey.toString(), new ByteArrayInputStream(compressedData), decompressed);

                    DataInputStream dataInputStream = null;
                    try {
                        dataInputStream = new DataInputStream(new ByteArrayInputStream(decompressed.toByteArray()));

                        // The decompressed body is a DataOutput stream. It holds a UTF status
                        // string, then for "OK" an int count followed by three UTF strings per
                        // route: distance, duration and an encoded polyline.
                        String result = dataInputStream.readUTF();

                        // ZERO_RESULTS is reported as "no route", which is a different message
                        // from the generic error shown for other failures.
                        if("ZERO_RESULTS".equals(result)) {
                            hideLoader();
                            mapView.post(() ->
                                    showError(
                                            getContext().getString(R.string.common_error),
                                            getContext().getString(R.string.app_map_no_route)));
                            // Returning here still runs the finally below, so the stream is closed
                            // and drawRoutes is skipped.
                            return;
                        } else if("OK".equals(result)) {
                            // A count of 0 adds no routes. drawRoutes then only hides the panel
                            // and the loader.
                            int routesCount = dataInputStream.readInt();
                            for(int routeIndex = 0; routeIndex < routesCount; ++routeIndex) {

                                String distance = dataInputStream.readUTF();
                                String duration = dataInputStream.readUTF();
                                String points = dataInputStream.readUTF();

                                // The first route becomes primary, and the Route constructor
                                // decodes the points right away on this worker thread.
                                routes.add(new Route(routeIndex == 0, distance, duration, points));
                            }

                        } else {
                            // Any other status string goes to the catch at the bottom of the
                            // thread, which logs it and shows the route error dialog.
                            throw new Exception("The response is not OK. Response: " + result);
                        }

                    } catch (Exception e) {
                        throw e;
                    } finally {
                        // dataInputStream is still null if building it threw. The empty catch
                        // absorbs the resulting exception along with any failure to close.
                        try { dataInputStream.close(); } catch (Exception e) { }
                    }

                    // drawRoutes is reached only on "OK" and still runs on this worker thread.
                    drawRoutes();

                } catch(Exception e) {
                    // This catches failures in the connection, decompression and parsing, and
                    // surfaces them all as one generic route error.
                    FaLog.warn("Cannot find route.", e);
                    hideLoader();
                    mapView.post(() ->
                            showError(
                                    getContext().getString(R.string.common_error),
                                    getContext().getString(R.string.app_map_route_error)));
                }
            });
            thread.start();

        } catch(Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Create "play store is missing" view.
     * @return View.
     */
    private View createMissingPlayView() {
        // Shown in place of the whole app view when Play services or the map setup is missing. The
        // text uses the theme's red colour and normal font size.
        TextView result = new TextView(getContext());
        result.setText(R.string.app_map_missing_play);
        result.setTextColor(getTheme().getAppRedText());
        result.setTextSize(TypedValue.COMPLEX_UNIT_SP, getTheme().getFontSizeNormal());
        result.setPadding(20, 20, 20, 20);
        return result;
    }

    /**
     * Load signature info.
     * @param context Context.
     * @return Signature info - array of four strings, or null if no certificate could be read:
     * [0] = subject DN
     * [1] = issuer DN
     * [2] = serial number
     * [3] = encoded certificate signature
     */
    private String[] getSignatureInfo(Context context) {

        // Reads the app's own signing certificates and returns details from the first one that
        // parses as X.509. If none parses, or if the package lookup fails, it returns null.
        try {
            PackageInfo packinfo =
                    context.getPackageManager().getPackageInfo(
                            context.getPackageName(), PackageManager.GET_SIGNATURES);

            // A CertificateException on one signature moves on to the next one, and the method
            // returns as soon as one certificate parses.
            for(Signature signature : packinfo.signatures) {

                byte[] rawCert = signature.toByteArray();
                InputStream certStream = new ByteArrayInputStream(rawCert);
                CertificateFactory certFactory;
                X509Certificate x509;

                try {
                    certFactory = CertificateFactory.getInstance("X509");
                    x509 = (X509Certificate) certFactory.generateCertificate(certStream);

                    // fetchRoutes uses only index 2, the serial number as a decimal string, and
                    // feeds it into the verify hash.
                    return new String[]{
                            x509.getSubjectDN().toString(),
                            x509.getIssuerDN().toString(),
                            x509.getSerialNumber().toString(),
                            HashUtils.encode(x509.getSignature())
                    };
                } catch(CertificateException e) {
                    e.printStackTrace();
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Hide view loader.
     */
    private void hideLoader() {
        // Like showLoader, it posts to mapView so it can run from the worker thread. Both the
        // ZERO_RESULTS path and the error path call it explicitly, and drawRoutes calls it on
        // success.
        mapView.post(new Runnable() {
            @Override
            public void run() {
                loader.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Needs rootView to be inflated first. It sets up the map asynchronously, starts the MapView
     * lifecycle on a posted task and registers for location updates. The map listeners exist only
     * after the getMapAsync callback has run.
     */
    @SuppressWarnings("ConstantConditions")
    private void initMap() {

        // Setup Map View
        mapView = rootView.findViewById(R.id.mapView);
        // The callback assigns the googleMap field. Methods that check googleMap for null, such as
        // searchPlace, confirmClearMarkers and showDestination, do nothing until then.
        mapView.getMapAsync(googleMap -> {

            DirectionsMapApp.this.googleMap = googleMap;
            googleMap.setMyLocationEnabled(true);
            googleMap.getUiSettings().setCompassEnabled(true);
            googleMap.getUiSettings().setMapToolbarEnabled(false);
            googleMap.getUiSettings().setMyLocationButtonEnabled(true);
            googleMap.getUiSettings().setZoomControlsEnabled(false);
            googleMap.getUiSettings().setIndoorLevelPickerEnabled(false);
            googleMap.setMyLocationEnabled(true);
            // The map draws the blue location dot from fixes pushed by locationSource instead of
            // using its own provider.
            googleMap.setLocationSource(locationSource);
            // Tapping a route polyline makes it the primary route, the same as tapping its row in
            // the routes panel.
            DirectionsMapApp.this.googleMap.setOnPolylineClickListener(polyline -> selectRoute(polyline));
            DirectionsMapApp.this.googleMap.setMapType(mapType);
            DirectionsMapApp.this.googleMap.setOnMyLocationButtonClickListener(new MyLocationClickListener(DirectionsMapApp.this));

            // Returning true while the window is locked consumes the tap, so the map also skips
            // its default action of opening the info window.
            DirectionsMapApp.this.googleMap.setOnMarkerClickListener(marker -> {


                if(getWindow().isLocked()) {
                    return true;
                }

                googleMap.animateCamera(
                        CameraUpdateFactory.newLatLng(marker.getPosition()),
                        100,
                        null
                );
                followLocation = false;
                updateButtons();
                // Returning false lets the map still show the marker's info window after the
                // camera moves.
                return false;
            });

            // A long press is the only map gesture that adds markers, and it goes through the
            // start/destination dialog.
            DirectionsMapApp.this.googleMap.setOnMapLongClickListener(latLng -> {

                if(getWindow().isLocked()) {
                    return;
                }
                showStartEndDialog(latLng);

            });

            // Only user gestures and API animations stop following. This code's own animateCamera
            // calls report the developer-animation reason, so they never turn following off.
            DirectionsMapApp.this.googleMap.setOnCameraMoveStartedListener(reason -> {

                if(reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE
                        || reason == GoogleMap.OnCameraMoveStartedListener.REASON_API_ANIMATION) {
                    followLocation = false;
                    updateButtons();
                }

            });
        });

        // The MapView gets onCreate and onResume by hand on a posted task, because no activity
        // lifecycle drives it inside a floating window.
        MapsInitializer.initialize(getContext());
        // If this posted setup fails, only the rootView field is replaced; the view that getView
        // already returned stays on screen.
        mapView.post(() -> {
            try {
                mapView.onCreate(new Bundle());
                mapView.onResume();
            } catch (Throwable t) {
                rootView = createMissingPlayView();
            }
        });

        // GPS is preferred and the network provider is the fallback. Updates come at most every
        // 750 ms and only after at least 2 m of movement.
        try {
            locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null) {
                boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                if (gpsEnabled) {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 750L, 2.0F, locationSource);
                } else if(networkEnabled) {
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 750L, 2.0F, locationSource);
                } else {
                    // With neither provider enabled the user is told, but the map still works for
                    // manual markers.
                    rootView.post(() -> showError(
                            getContext().getString(R.string.common_error),
                            getContext().getString(R.string.app_map_no_gps)));
                }

            }
        } catch(Throwable t) {
            t.printStackTrace();
        }

    }

    /**
     * Update markers and related buttons.
     */
    private void updateButtons() {

        // anyMarker starts as true, becomes false when there is no start marker, and becomes true
        // again when a destination marker exists. It therefore ends up meaning "at least one
        // marker exists".
        boolean anyMarker = true;

        if(startMarker != null) {
            enableView(startButton);
        } else {
            anyMarker = false;
            disableView(startButton);
        }

        // All three travel-mode buttons depend only on the destination marker, because a missing
        // start can fall back to the current location.
        if(endMarker != null) {

            enableView(endButton);

            enableView(navAutoButton);
            enableView(navBikeButton);
            enableView(navWalkButton);

            anyMarker = true;

        } else {
            disableView(endButton);

            disableView(navAutoButton);
            disableView(navBikeButton);
            disableView(navWalkButton);
        }

        // Delete stays enabled while routes are shown, even after resetRoute has removed both
        // markers.
        if(anyMarker) {
            enableView(deleteButton);
        } else if(routes.size() > 0) {
            enableView(deleteButton);
        } else {
            disableView(deleteButton);
        }

        // The tint is applied before disabling, so the button does not keep a red tint from an
        // earlier state.
        if(currentLocation == null) {
            ((ImageView)myLocationButton).setColorFilter(
                    getTheme().getAppPanelText(),
                    PorterDuff.Mode.SRC_IN);
            disableView(myLocationButton);
        } else {
            enableView(myLocationButton);

            // A red tint signals that the camera has stopped following the user, and pressing the
            // button again restores following.
            if(followLocation) {
                ((ImageView)myLocationButton).setColorFilter(
                        getTheme().getAppPanelText(),
                        PorterDuff.Mode.SRC_IN);
            } else {
                ((ImageView)myLocationButton).setColorFilter(
                        getTheme().getAppRedText(),
                        PorterDuff.Mode.SRC_IN);
            }
        }
    }

    /**
     * Populate routes list.
     */
    @SuppressLint({"SetTextI18n", "InflateParams"})
    private void populateRouteList() {

        // Rebuilt from scratch each time, with one row per route in list order. A row's icon
        // colour matches its polyline at full alpha.
        routesList.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(getContext());
        for(final Route route : routes) {
            // Adding 0xFF000000 to the RGB colour makes the icon fully opaque.
            View routeView = inflater.inflate(R.layout.app_38_map_route, null);
            ((TextView)routeView.findViewById(R.id.app38_route_text)).setText(
                    route.getDistance() + ", " +
                            route.getDuration());
            ((ImageView)routeView.findViewById(R.id.app38_route_icon)).setColorFilter(
                    route.getColor() + 0xFF000000,
                    PorterDuff.Mode.SRC_IN);
            // Each row selects the Polyline stored on its route, so this list has to be built
            // after the posted addPolyline tasks have run, which drawRoutes ensures by posting it
            // last.
            routeView.setOnClickListener(view -> {
                selectRoute(route.getPolyline());
            });
            routesList.addView(routeView);
        }
    }

    /**
     * Show yes/no confirmation dialog when deleting all markers and routes
     */
    private void confirmClearMarkers() {
        // Before the map exists there is nothing to clear, so no dialog appears.
        if (googleMap == null) return;

        final ConfirmDialog dialog = new ConfirmDialog(getContext(), this);
        dialog.setTitle(getContext().getString(R.string.app_map));
        dialog.setMessage(getContext().getString(R.string.app_map_remove_question));
        dialog.setListener(result -> {
            if(result == "yes") {
                // googleMap.clear() removes every marker and polyline at once, so the Route
                // polylines are not removed one by one here. Dropping the references afterwards
                // keeps the fields consistent with the map.
                googleMap.clear();
                startMarker = null;
                endMarker = null;
                routes.clear();
                routesPanel.setVisibility(View.GONE);
                updateButtons();
            }
        });
        dialog.show();


    }

    /**
     * Remove start and end markers (both from the map and from the internal variable)
     */
    private void removeMarkers() {

        // Remove a marker if it exists
        if(startMarker != null)
            startMarker.remove();
        if(endMarker != null)
            endMarker.remove();

        // The fields are reset even when a marker is missing, so after this call updateButtons
        // disables the marker buttons.
        startMarker = null;
        endMarker = null;

    }

    /**
     * Clear all the routes and remove their polylines from the map
     */
    private void clearRoutes() {
        // Remove old routes
        routesPanel.setVisibility(View.GONE);
        // A route's polyline is null until its posted addPolyline has run. Removal failures are
        // ignored so clearing never stops partway through.
        for(Route route : routes) {
            try {
                route.getPolyline().remove();
            } catch(Exception e) {
                // Ignore
            }
        }
        routes.clear();
    }

    /**
     * Mark the selected route as primary and bring it to the front
     *
     * @param polyline Selected polyline.
     */
    private void selectRoute(Polyline polyline) {
        // Only one route stays primary: the one whose polyline matches. Every other route is
        // demoted, which also fixes resetRoute's choice of which route to keep.
        if(getWindow().isLocked()) {
            return;
        }

        // This uses the same z scheme as drawRoutes: the selected route gets z+1000 and the others
        // keep z, which goes up by one per position.
        int z = 1000;
        for(Route route : routes) {
            if(route.getPolyline().equals(polyline)) {
                route.setPrimary(true);
                // Subtracting 0x12000000 from a plain RGB value leaves 0xEE in the top byte, the
                // same primary alpha that drawRoutes adds. For example 0x00D64541 becomes
                // 0xEED64541.
                route.getPolyline().setColor(route.getColor() - 0x12000000);
                route.getPolyline().setZIndex(z + 1000);
            } else {
                route.setPrimary(false);
                // Non-selected routes go back to alpha 0x66, matching how drawRoutes draws the
                // alternatives.
                route.getPolyline().setColor(route.getColor() + 0x66000000);
                route.getPolyline().setZIndex(z);
            }

            z++;
        }
    }

    /**
     * Disable view.
     * @param view View.
     */
    private void disableView(View view) {
        // A disabled button is dimmed to 40% opacity as well as made unclickable, so its state is
        // visible.
        view.setAlpha(0.4f);
        view.setEnabled(false);
    }

    /**
     * Enable view.
     * @param view View.
     */
    private void enableView(View view) {
        view.setAlpha(1f);
        view.setEnabled(true);
    }

    // Inner Classes

    private class FollowLocationSource implements LocationSource, android.location.LocationListener {

        /**
         * The map provides onLocationChangedListener through activate. Fixes that arrive while it
         * is null still update currentLocation but are not drawn.
         */
        private OnLocationChangedListener onLocationChangedListener = null;
        private Location lastLocation = null;
        /**
         * Stays true until a fix arrives while the map listener is set. That fix zooms to level
         * 10, and only later fixes use the follow behaviour.
         */
        private boolean firstFix = true;

        /**
         * The last bearing from a fast-enough fix. It starts at 0, so north-up is used until the
         * device first moves at 1.5 m/s or more.
         */
        private float lastBearing = 0;
        private DirectionsMapApp app;

        FollowLocationSource(DirectionsMapApp app) {
            this.app = app;
        }

        /**
         * Starts from the current camera position, so zoom and tilt stay as they are and only the
         * target and bearing change.
         */
        private void updateCamera(GoogleMap map, Location location) {

            if(map == null) {
                return;
            }

            // Below 1.5 m/s, or with no bearing reported, the camera keeps the bearing from the
            // last faster fix instead of the reported one.
            float bearing = location.getBearing();
            if(location.getSpeed() < 1.5 || !location.hasBearing()) {
                bearing = lastBearing;
            } else {
                lastBearing = bearing;
            }

            CameraPosition.Builder builder = CameraPosition.builder(map.getCameraPosition());
            builder.target(new LatLng(location.getLatitude(), location.getLongitude()));
            builder.bearing(bearing);

            map.animateCamera(CameraUpdateFactory.newCameraPosition(builder.build()), 100, null);
        }

        @Override
        public void activate(OnLocationChangedListener onLocationChangedListener) {
            // Replaying the stored fix lets the map show the location dot right away when it
            // reattaches, without waiting for the next update.
            this.onLocationChangedListener = onLocationChangedListener;

            if(lastLocation != null)
                onLocationChanged(lastLocation);
        }

        @Override
        public void deactivate() {
            // Dropping lastLocation means a later activate shows no dot until a fresh fix arrives.
            onLocationChangedListener = null;
            lastLocation = null;
        }

        @Override
        public void onLocationChanged(Location location) {
            lastLocation = location;

            // The app's current location is updated even while the map is detached, so routing
            // from the current position still works.
            app.setCurrentLocation(location.getLatitude(), location.getLongitude());

            if (onLocationChangedListener != null) {
                onLocationChangedListener.onLocationChanged(location);

                // Move to the first location.
                if (firstFix) {
                    // The first fix zooms to level 10 whatever followLocation says. After that the
                    // camera moves only while following is on.
                    googleMap.animateCamera(
                            CameraUpdateFactory
                                    .newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 10),
                            100, null);
                    firstFix = false;
                } else if(followLocation) {
                    // updateCamera runs only while following, and any failure in the camera update
                    // is printed and ignored so the next fix can try again.
                    try {
                        updateCamera(googleMap, location);
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    }

    /**
     * Holds one fetched route. primary marks the route drawn on top; points are decoded from the
     * encoded polyline string and released once drawn; color is plain RGB, and callers add the
     * alpha.
     */
    class Route {

        private boolean primary;
        private String distance;
        private String duration;
        private List<LatLng> points;
        private Polyline polyline = null;
        private int color = 0;

        Route(Boolean primary, String distance, String duration, String points) {
            this.primary = primary;
            this.distance = distance;
            this.duration = duration;
            // PolyUtil.decode turns the encoded polyline text from the server into coordinates. A
            // malformed string makes it throw, and that aborts the whole response.
            this.points = PolyUtil.decode(points);
        }

        public int getColor() {
            return color;
        }

        String getDistance() {
            return distance;
        }

        String getDuration() {
            return duration;
        }

        List<LatLng> getPoints() {
            return points;
        }

        Polyline getPolyline() {
            return polyline;
        }

        public boolean isPrimary() {
            return primary;
        }

        public void setColor(int color) {
            this.color = color;
        }

        public void setPrimary(boolean primary) {
            this.primary = primary;
        }

        public void setPoints(List<LatLng> points) {
            this.points = points;
        }

        void setPolyline(Polyline polyline) {
            this.polyline = polyline;
        }
    }

    // Implemented methods


    @Override
    public void destroy() {
        // Each teardown step has its own try block, so a failure in one does not skip the rest.
        // The try around removeUpdates also covers a locationManager that was never set because
        // initMap did not run.
        if (mapView != null) {
            try { mapView.onPause(); } catch(Exception e) { }
            try { mapView.onDestroy(); } catch (Exception e) { }
        }

        try { locationManager.removeUpdates(locationSource); } catch(Exception e) { }
    }

    @Override
    public ContextMenu getContextMenu() {

        // Builds a new menu on each call and stores the items in fields. processContextMenu needs
        // those fields, and it tells the items apart by ids 1 and 2.
        ContextMenu result = new ContextMenu(getContext(), this);


        // Unit system.
        unitsItem = new MenuItem(47,
                units.equals("metric") ?
                        getContext().getString(R.string.app_map_unit_metric) :
                        getContext().getString(R.string.app_map_unit_imperial));
        unitsItem.setId(1);

        // Map type.
        mapTypeItem = new MenuItem(60, "");
        mapTypeItem.setId(2);
        // The map type item gets its label from the stored mapType, so the label shown matches the
        // type restored from preferences.
        applyMapTypeLabel(mapTypeItem);
        result.addItem(mapTypeItem);

        result.addItem(unitsItem);
        result.setShowDefaultItems(true);
        return result;
    }

    @Override
    public AppSettings getSettings() {
        return new AppSettings(320, 360, true);
    }

    @SuppressLint("MissingPermission")
    @Override
    public View getView() {

        // rootView is reset first, so every call inflates a fresh layout or produces the fallback
        // view.
        rootView = null;

        // Both settings are restored before the map is built, so initMap can apply the stored map
        // type.
        units = Prefs.getPreferences(getContext(), "General").getString("APP38_UNITS", "metric");
        mapType = Prefs.getPreferences(getContext(), "General").getInt("APP38_MAPTYPE", GoogleMap.MAP_TYPE_NORMAL);
        followLocation = true;

        // Map View
        try {

            // Without Play services the code jumps straight to the fallback view, and inflating
            // the map layout is never attempted.
            if(!isPlayServicesAvailable()) {
                throw new Exception("No Play Store.");
            }

            rootView = (
                    (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.app_38_view, null);

            // Initialize route loader + other elements.
            loader = rootView.findViewById(R.id.app38_loader);
            routesPanel = rootView.findViewById(R.id.app38_routes_panel);
            routesList = (LinearLayout)rootView.findViewById(R.id.app38_routes_list);
            routesButton = rootView.findViewById(R.id.app38_routes_button);
            // The routes button confirms the primary route and clears the alternatives and the
            // markers through resetRoute.
            routesButton.setOnClickListener(view -> {
                if(getWindow().isLocked()) {
                    return;
                }

                resetRoute();
            });

            // bindViews comes before initMap. Its updateButtons call needs the buttons bound, and
            // both methods use rootView.
            bindViews();
            // Init the actual map view
            initMap();

        } catch(Throwable e) {
            // Any Throwable during setup, including failures inside bindViews or initMap, replaces
            // the whole view with the missing Play services message.
            rootView = createMissingPlayView();
        }

        return rootView;
    }

    /**
     * Set by getContextMenu, so processContextMenu can update a label only after a menu has been
     * built.
     */
    private MenuItem unitsItem = null;
    private MenuItem mapTypeItem = null;

    @Override
    public void processContextMenu(MenuItem item) {

        // Unit system (metric, imperial)
        if(item.getId() == 1) {
            // The new unit system is saved at once. It affects only later route requests; routes
            // already drawn keep their old texts.
            units = units.equals("metric") ? "imperial" : "metric";
            item.setText(units.equals("metric") ?
                    getContext().getString(R.string.app_map_unit_metric) :
                    getContext().getString(R.string.app_map_unit_imperial));
            Prefs.getPreferences(getContext(), "General")
                    .edit()
                    .putString("APP38_UNITS", units)
                    .apply();
        }

        // Map Type
        if(item.getId() == 2){

            // The types cycle in the order normal, hybrid, terrain, satellite, normal. Any other
            // stored value is left unchanged.
            switch(mapType) {
                case GoogleMap.MAP_TYPE_NORMAL: mapType = GoogleMap.MAP_TYPE_HYBRID; break;
                case GoogleMap.MAP_TYPE_HYBRID: mapType = GoogleMap.MAP_TYPE_TERRAIN; break;
                case GoogleMap.MAP_TYPE_TERRAIN: mapType = GoogleMap.MAP_TYPE_SATELLITE; break;
                case GoogleMap.MAP_TYPE_SATELLITE: mapType = GoogleMap.MAP_TYPE_NORMAL; break;
            }

            // Before the map callback runs, googleMap is null, so the change only takes effect
            // through getView on the next build. The new value is still saved.
            try {
                googleMap.setMapType(mapType);
            } catch (Exception e) {
                FaLog.warn("Cannot change map type.", e);
            }

            // The label is set on the stored item and not on item, so the two must be the same
            // object from the latest getContextMenu.
            applyMapTypeLabel(mapTypeItem);
            Prefs.getPreferences(getContext(), "General")
                    .edit()
                    .putInt("APP38_MAPTYPE", mapType)
                    .apply();
        }
    }

    /**
     * Offer the given point as a start or destination marker.
     * @param lat double Lattitude.
     * @param lng double Longitude.
     */
    public void showDestination(double lat, double lng) {
        // Calls made before the map is ready are dropped silently. Once the map is ready the point
        // goes through the same start/destination dialog as a long press.
        if(googleMap != null) {
            showStartEndDialog(new LatLng(lat, lng));
        }
    }
}
