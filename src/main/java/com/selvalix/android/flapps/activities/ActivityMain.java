/*
 * Builds the launcher screen and wires its two buttons to the settings screens. It then either
 * sends the user to QLPermission for the overlay permission, or starts FloatingService twice, with
 * APPID "start" and then "fmenu". Last, it shows the push dialog stored in the "Cloud"
 * preferences, at most once per stored message.
 */
package com.selvalix.android.flapps.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.selvalix.android.flapps.FloatingService;
import com.selvalix.android.flapps.common.Prefs;
import com.selvalix.android.flappsfull.R;

import app.floating.base.launch.ServiceStarter;
import app.floating.base.setup.ActivitySetup;

/**
 * The launcher's entry: gets the overlay permission through QLPermission, starts the service with
 * the floating menu, and shows the pushed message ReceiverGcmBroadcast stored. Its buttons open the
 * floating menu settings and the hidden apps.
 */
public class ActivityMain extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivitySetup.Companion.attach(getApplication(), this);
        setContentView(R.layout.activity_main);
        findViewById(R.id.main_fmenu_settings).setOnClickListener(v -> ActivityFmenuConfig.start(this));
        findViewById(R.id.main_hidden_apps).setOnClickListener(v -> ActivityHiddenAppsConfig.startIfConnected(this));

        // Before Android M the check is skipped. Without the permission the service is not started
        // here; only the permission screen opens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            Intent permission = new Intent(this, QLPermission.class);
            permission.putExtra("PERMISSION", "PermissionOverlay");
            startActivity(permission);
        } else {
            // Two separate intents go to the same service in this order: "start" first, then
            // "fmenu".
            ServiceStarter.start(this, new Intent(this, FloatingService.class).putExtra("APPID", "start"));
            ServiceStarter.start(this, new Intent(this, FloatingService.class).putExtra("APPID", "fmenu"));
        }

        showPushMessage();
    }

    private void showPushMessage() {
        SharedPreferences settings = Prefs.getPreferences(this, "Cloud");
        // When the flag is missing or false, nothing else is read and no dialog shows.
        if (!settings.getBoolean("pushDialogShow", false)) {
            return;
        }
        // "-" marks a missing value. A missing button label falls back to the common OK string,
        // and a missing URL makes the button only close the dialog.
        final String url = settings.getString("pushDialogUrl", "-");
        String button = settings.getString("pushDialogButton", "-");
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialog);
        builder.setTitle(settings.getString("pushDialogTitle", ""));
        builder.setMessage(settings.getString("pushDialogSubtitleLong", ""));
        builder.setPositiveButton(button.equals("-") ? getString(R.string.common_ok) : button, (dialog, which) -> {
            if (!url.equals("-")) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });
        builder.show();
        // The flag is cleared as soon as the dialog is shown, not when a button is pressed, so the
        // dialog does not come back on the next onCreate however it was dismissed.
        settings.edit().putBoolean("pushDialogShow", false).apply();
    }
}
