/*
 * Runs as a foreground service that takes launch requests and owns two overlays that are not app
 * windows: the quick-launch button and the floating menu window. onStartCommand passes each APPID
 * to handle. handle either runs a command, or looks the name up in AppList, defers to the
 * permission screen when something is missing, and opens a window. The static instance lets
 * openApp and getRecentApps reach the running service; while none runs they return null or an
 * empty list. The service also keeps the list of recent apps.
 */
package com.selvalix.android.flapps;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.selvalix.android.flapps.activities.ActivityMain;
import com.selvalix.android.flapps.activities.QLPermission;
import com.selvalix.android.flapps.apps.FloatingMenuWindow;
import com.selvalix.android.flapps.apps.WindowRegistry;
import com.selvalix.android.flapps.apps.appdescriptors.FloatingMenuApp;
import com.selvalix.android.flappsfull.R;
import com.selvalix.tools.log.FaLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs in the foreground and opens the floating windows. Every request is an Intent whose APPID
 * extra is a command or the internal name of an app, and whose APPDATA extra is the app's input.
 */
public class FloatingService extends Service {

    /**
     * Set in onCreate and cleared in onDestroy; static callers check it for null instead of
     * holding the service.
     */
    private static FloatingService instance = null;
    /**
     * Internal names, newest first, without duplicates and at most eight. The list is kept only in
     * memory, so it starts empty each time the service is created.
     */
    private final List<String> recentApps = new ArrayList<>();

    /**
     * Starts true with each new service, so "start" shows the button again after the service is
     * recreated, even after an earlier disable_qlaunch.
     */
    private boolean quickLaunchEnabled = true;
    private View quickLaunch = null;
    private FloatingWindow menuWindow = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on every start, before any request is handled, as startForegroundService in
        // ServiceStarter requires on Android O and later.
        startForeground(1, buildNotification());
        // A null intent, as START_STICKY delivers on a restart, counts as "start". An intent
        // without APPID does nothing.
        String appId = intent == null ? "start" : intent.getStringExtra("APPID");
        if (appId != null) {
            handle(appId, intent == null ? null : intent.getStringExtra("APPDATA"));
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        hideQuickLaunch();
        // Closes the registered windows so none stays on screen once the service is gone.
        WindowRegistry.forEachWindow(FloatingWindow::close);
        instance = null;
        super.onDestroy();
    }

    @SuppressWarnings("deprecation")
    private Notification buildNotification() {
        Intent main = new Intent(this, ActivityMain.class);
        // Tapping the notification opens ActivityMain. Android 12 and later require FLAG_IMMUTABLE
        // or FLAG_MUTABLE on a PendingIntent.
        return new Notification.Builder(this)
                .setSmallIcon(R.drawable.ai_main_bw)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.service_running))
                .setContentIntent(PendingIntent.getActivity(this, 0, main, PendingIntent.FLAG_IMMUTABLE))
                .build();
    }

    private void handle(String appId, String appData) {
        // Commands are matched first. An APPID equal to a command word runs the command and is
        // never looked up as an app.
        switch (appId) {
            case "start":
                if (quickLaunchEnabled) showQuickLaunch();
                return;
            case "enable_qlaunch":
                quickLaunchEnabled = true;
                showQuickLaunch();
                return;
            case "disable_qlaunch":
                quickLaunchEnabled = false;
                hideQuickLaunch();
                return;
            case "fmenu":
            case "enable_fmenu":
            case "refresh_fmenu":
                showMenu();
                return;
            case "refresh_fmenu_noshow":
                // Reloads an open menu without bringing it forward. The cast holds because
                // menuWindow is only set by showMenu, with FloatingMenuApp.
                if (isOpen(menuWindow)) ((FloatingMenuWindow) menuWindow.info.app).reload();
                return;
            case "actions":
                if (canDraw()) FloatingMenuWindow.showActions(this);
                return;
        }
        AppDescriptor app = AppList.get(this, appId);
        if (app == null) {
            FaLog.info("No app named {}", appId);
            return;
        }
        // When a permission is missing, nothing opens now and the app is not recorded as recent;
        // QLPermission receives its name and data instead.
        if (needsPermission(app, appData)) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("APPDATA", appData);
        openApp(app, bundle);
        // Moves the name to the front. Reopening "clock" when the list is [map, clock] gives
        // [clock, map]. With nine entries, the ninth, at index 8, is dropped.
        recentApps.remove(appId);
        recentApps.add(0, appId);
        if (recentApps.size() > 8) recentApps.remove(8);
    }

    /**
     * Internal names of the apps opened last, the newest first.
     */
    public static List<String> getRecentApps() {
        // A copy, so callers cannot change the service's list.
        return instance == null ? new ArrayList<>() : new ArrayList<>(instance.recentApps);
    }

    private boolean canDraw() {
        // Before Android M, drawing overlays needs no runtime grant.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this);
    }

    private static boolean isOpen(FloatingWindow window) {
        // After a close, the window is out of the registry, so it counts as not open even though
        // menuWindow still refers to it.
        return window != null && WindowRegistry.getWindows().contains(window);
    }

    /**
     * Opens the floating menu, or brings it to the front with its entries read again.
     */
    private void showMenu() {
        if (!canDraw()) return;
        if (isOpen(menuWindow)) {
            ((FloatingMenuWindow) menuWindow.info.app).reload();
            menuWindow.bringToFront();
        } else {
            // A new Bundle holds no APPDATA, so the menu's WindowSettings get null data.
            menuWindow = openApp(new FloatingMenuApp(this), new Bundle());
        }
    }

    /**
     * The quick launch: a small button over other apps that opens the floating menu.
     */
    private void showQuickLaunch() {
        // At most one button: a second call while it is shown does nothing, and nothing is shown
        // without overlay permission.
        if (quickLaunch != null || !canDraw()) return;
        ImageView button = new ImageView(this);
        button.setImageResource(R.drawable.ai_main);
        button.setContentDescription(getString(R.string.app_floating_menu));
        button.setOnClickListener(v -> showMenu());
        // A 48 dp square, 144 px at density 3.0. It sits at the right edge, vertically centred,
        // and is not focusable, so typing in other apps is unaffected.
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        WindowManager.LayoutParams params = FloatingWindow.overlayParams(size, size, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        ((WindowManager) getSystemService(WINDOW_SERVICE)).addView(button, params);
        quickLaunch = button;
    }

    private void hideQuickLaunch() {
        if (quickLaunch == null) return;
        ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(quickLaunch);
        quickLaunch = null;
    }


    /**
     * Hands the app over to QLPermission when the overlay permission or one of the app's runtime
     * permissions is missing; QLPermission opens it once they are granted.
     */
    private boolean needsPermission(AppDescriptor app, String appData) {
        // The intent is built first so that both branches carry the app name and data to
        // QLPermission.
        Intent permission = new Intent(this, QLPermission.class);
        permission.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        permission.putExtra("APPID", app.getInternalName());
        permission.putExtra("APPDATA", appData);
        // Overlay permission is checked before the runtime permissions. When both are missing,
        // only the overlay request goes out now.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            permission.putExtra("PERMISSION", "PermissionOverlay");
            startActivity(permission);
            return true;
        }
        List<String> missing = new ArrayList<>();
        for (String p : app.getPermissions()) {
            // Only permissions not yet granted are collected, so QLPermission asks just for those.
            // From Android 13 on the default list is empty, so apps that keep it pass here.
            if (ContextCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) missing.add(p);
        }
        if (missing.isEmpty()) {
            return false;
        }
        permission.putExtra("PERMISSION", "PermissionDangerous");
        permission.putExtra("PERMISSIONS", missing.toArray(new String[0]));
        startActivity(permission);
        return true;
    }

    /**
     * Opens a window of the app with the APPDATA of the bundle; null while the service is not
     * running.
     */
    public static FloatingWindow openApp(AppDescriptor app, Bundle bundle) {
        // Returns null without a running service. Otherwise the window is built on the service's
        // context.
        if (instance == null) {
            return null;
        }
        // createApp is called for each window opened, and the app's data comes from the bundle's
        // APPDATA.
        FloatingWindow window = new FloatingWindow(instance, app, app.createApp(), new WindowSettings(bundle.getString("APPDATA")));
        window.show();
        return window;
    }
}
