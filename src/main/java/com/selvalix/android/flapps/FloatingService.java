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

import com.selvalix.android.flapps.activities.ActivityMain;
import com.selvalix.android.flapps.activities.QLPermission;
import com.selvalix.android.flapps.apps.WindowRegistry;
import com.selvalix.android.flappsfull.R;
import com.selvalix.tools.log.FaLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs in the foreground and opens the floating windows. Every request is an Intent whose APPID
 * extra is a command or the internal name of an app, and whose APPDATA extra is the app's input.
 */
public class FloatingService extends Service {

    private static FloatingService instance = null;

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
        startForeground(1, buildNotification());
        String appId = intent == null ? "start" : intent.getStringExtra("APPID");
        if (appId != null) {
            handle(appId, intent == null ? null : intent.getStringExtra("APPDATA"));
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        WindowRegistry.forEachWindow(FloatingWindow::close);
        instance = null;
        super.onDestroy();
    }

    @SuppressWarnings("deprecation")
    private Notification buildNotification() {
        Intent main = new Intent(this, ActivityMain.class);
        return new Notification.Builder(this)
                .setSmallIcon(R.drawable.ai_main_bw)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.service_running))
                .setContentIntent(PendingIntent.getActivity(this, 0, main, PendingIntent.FLAG_IMMUTABLE))
                .build();
    }

    private void handle(String appId, String appData) {
        if (appId.equals("start")) {
            return;
        }
        AppDescriptor app = AppList.get(this, appId);
        if (app == null) {
            FaLog.info("No app named {}", appId);
            return;
        }
        if (needsPermission(app, appData)) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("APPDATA", appData);
        openApp(app, bundle);
    }

    /**
     * Hands the app over to QLPermission when the overlay permission or one of the app's runtime
     * permissions is missing; QLPermission opens it once they are granted.
     */
    private boolean needsPermission(AppDescriptor app, String appData) {
        Intent permission = new Intent(this, QLPermission.class);
        permission.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        permission.putExtra("APPID", app.getInternalName());
        permission.putExtra("APPDATA", appData);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            permission.putExtra("PERMISSION", "PermissionOverlay");
            startActivity(permission);
            return true;
        }
        List<String> missing = new ArrayList<>();
        for (String p : app.getPermissions()) {
            if (checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) missing.add(p);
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
        if (instance == null) {
            return null;
        }
        FloatingWindow window = new FloatingWindow(instance, app, app.createApp(), new WindowSettings(bundle.getString("APPDATA")));
        window.show();
        return window;
    }
}
