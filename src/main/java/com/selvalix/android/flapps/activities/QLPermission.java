/*
 * Runs one permission request for a floating app, then starts that app in FloatingService. On the
 * first onStart it stores the APPID and APPDATA extras and branches on the PERMISSION extra.
 * "PermissionOverlay" opens the overlay settings screen through a dialog, and onActivityResult
 * checks the outcome under request code 17. "PermissionDangerous" requests the runtime permissions
 * listed in PERMISSIONS, answered in onRequestPermissionsResult under request code 18. Both result
 * paths start the pending app only when permission was granted, and SdkInit is wired as in the
 * other activities here.
 */
package com.selvalix.android.flapps.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuInflater;

import android.support.v7.app.AlertDialog;
import android.support.v4.app.ActivityCompat;

import com.selvalix.android.flapps.FloatingService;
import com.selvalix.android.flappsfull.R;

import app.floating.base.launch.ServiceStarter;
import app.floating.base.setup.ActivitySetup;
import common.sdk.core.SdkInit;
import common.sdk.core.SdkParams;

/**
 * Asks the user for the overlay permission or for the requested runtime permissions,
 * then starts the pending floating application.
 */
public class QLPermission extends Activity {

	private Resources cachedResources;
	private int cachedResourcesHash = 0;

    /**
     * Guards onStart so the intent is read and a request made only once. onStart runs again each
     * time the activity returns to the foreground, for example after the settings screen closes.
     */
    private boolean firstStart = true;
    /**
     * Captured from the launching intent in onStart and read by both result callbacks to start the
     * app that needed the permission; a null id means nothing is started.
     */
    private String pendingAppId = null;
    private String pendingAppData = null;

    /**
     * onresultCheck is true only when called after a failed overlay check. It adds a negative
     * button that finishes the activity, while the first dialog offers only OK. Because the dialog
     * is not cancelable, the user must press one of its buttons.
     */
    private void showOverlayDialog(final boolean onresultCheck) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.MyDialog);
        alertDialogBuilder.setTitle(R.string.permission_title);
        alertDialogBuilder.setMessage(R.string.permission_draw_text);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                // Ask permission for 'overlaying'
                Intent settingsIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                try {
                    // The result comes back to onActivityResult with request code 17.
                    startActivityForResult(settingsIntent, 17);
                } catch (Exception e) {
                    // If the settings screen cannot be opened, an error dialog asks the user to
                    // enable the setting by hand; dismissing it leaves this activity open.
                    AlertDialog.Builder alertDialogError = new AlertDialog.Builder(QLPermission.this, R.style.MyDialog);
                    alertDialogError.setTitle("Internal Android Error!");
                    alertDialogError.setMessage("Internal Android error occured. Configuration screen 'Draw Over Other Apps' cannot be opened. Please open it manually and enable 'Draw Over Other Apps' for Floating Apps.");
                    alertDialogError.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.dismiss();
                        }
                    });
                    alertDialogError.show();
                }
            }
        });
        if (onresultCheck) {
            alertDialogBuilder.setNegativeButton(R.string.detector_huawei_not_now, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int id) {
                    finish();
                }
            });
        }
        alertDialogBuilder.show();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // The no-argument Handler is bound to the main thread that delivers this result, so the
        // check runs there 500 ms later, while super.onActivityResult below is called right away.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // Settings.canDrawOverlays exists only from API level M, hence the version check.
                // Other request codes, or older versions, do nothing.
                if (requestCode == 17 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Settings.canDrawOverlays(QLPermission.this)) {

                        // One intent is reused for three starts, with its APPID extra replaced
                        // before each, so the service is asked for enable_qlaunch, refresh_fmenu
                        // and enable_fmenu in that order.
                        final Intent serviceIntent = new Intent(QLPermission.this, FloatingService.class);
                        serviceIntent.putExtra("APPID", "enable_qlaunch");
                        ServiceStarter.start(QLPermission.this, serviceIntent);

                        serviceIntent.putExtra("APPID", "refresh_fmenu");
                        ServiceStarter.start(QLPermission.this, serviceIntent);

                        serviceIntent.putExtra("APPID", "enable_fmenu");
                        ServiceStarter.start(QLPermission.this, serviceIntent);

                        // Also, continue with whatever is necessary
                        if (pendingAppId != null) {
                            // A separate intent carries the pending app, with APPDATA added only
                            // when it was supplied.
                            final Intent appIntent = new Intent(QLPermission.this, FloatingService.class);
                            appIntent.putExtra("APPID", pendingAppId);
                            if (pendingAppData != null) {
                                appIntent.putExtra("APPDATA", pendingAppData);
                            }
                            ServiceStarter.start(QLPermission.this, appIntent);
                        }

                        finish();
                    }
                    else {
                        // Permission is still missing, so the dialog is shown again, this time
                        // with the button that lets the user give up and close the activity.
                        showOverlayDialog(true);
                    }
                }
            }
        }, 500);
        super.onActivityResult(requestCode, resultCode, data);

    }


    @Override
    public void onRequestPermissionsResult(final int requestCode, final String permissions[], final int[] grantResults) {

        if (requestCode == 18) {
            // Starting from length > 0 makes an empty result array count as denied, and every
            // entry must then be PERMISSION_GRANTED. Example: [GRANTED, DENIED] gives false, so
            // nothing is started.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) granted &= (result == PackageManager.PERMISSION_GRANTED);
            if (granted) {
                if (pendingAppId != null) {
                    final Intent appIntent = new Intent(QLPermission.this, FloatingService.class);
                    appIntent.putExtra("APPID", pendingAppId);
                    if (pendingAppData != null) {
                        appIntent.putExtra("APPDATA", pendingAppData);
                    }
                    ServiceStarter.start(this, appIntent);
                }
            }

            // The activity closes whether or not the permissions were granted; other request codes
            // leave it open.
            finish();
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        ActivitySetup.Companion.attach(getApplication(), this);

        if (firstStart) {
            firstStart = false;

            pendingAppId = getIntent().getStringExtra ("APPID");
            pendingAppData = getIntent().getStringExtra("APPDATA");


            String permission = getIntent().getStringExtra("PERMISSION");
            if (permission == null) {
                return;
            }

            if (permission.equals("PermissionOverlay")) {

                showOverlayDialog(false);
                return;
            }


            if (permission.equals("PermissionDangerous")) {

                // A null PERMISSIONS array makes this branch do nothing, leaving the activity
                // open.
                final String[] permissions = getIntent().getStringArrayExtra("PERMISSIONS");

                if (permissions != null) {

                    for (String x : permissions) {
                        Log.w("PERMISSION", "Permissions: " + x);
                    }

                    // The flags are ORed, so the explanation dialog appears if the platform wants
                    // a rationale for any one of the listed permissions.
                    boolean showRationale = false;
                    for (String x : permissions) {
                        showRationale |= ActivityCompat.shouldShowRequestPermissionRationale(this, x );
                    }

                    if (showRationale) {

                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.MyDialog);
                        alertDialogBuilder.setTitle(R.string.permission_title);
                        alertDialogBuilder.setMessage(R.string.permission_other_text);
                        alertDialogBuilder.setCancelable(false);
                        alertDialogBuilder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                // Ask permission for 'dangerous' permissions
                                ActivityCompat.requestPermissions(QLPermission.this, permissions, 18);
                            }
                        });
                        alertDialogBuilder.show();

                    }
                    else {
                        // Ask permission for 'dangerous' permissions
                        ActivityCompat.requestPermissions(QLPermission.this, permissions, 18);
                    }

                }
            }
            else {
                // Any PERMISSION value other than the two handled ones just closes the activity.
                finish();
            }
        }
    }


    private Resources wrapResources(final Resources res) {
        super.getResources();
        // The first call, or resources with a new hashCode, produce a new wrapper; otherwise the
        // cached one is returned.
        if (cachedResources == null || cachedResourcesHash != res.hashCode()) {
            cachedResources = SdkInit.wrapResources(res);
            cachedResourcesHash = res.hashCode();
        }
        return cachedResources;
    }


    @Override
    protected void attachBaseContext(final Context newBase) {
        // attachBaseContext runs before onCreate and onStart, so SdkInit is configured and
        // initialized, and the wrapped context installed, before any dialog or resource lookup in
        // this activity.
        SdkInit.configure(86400000, 14400000, 86400000, 14400000, 0, 300000, 4096, 262144, false, false);
        SdkInit.initialize(newBase, SdkParams.defaults(), "API_KEY_PLACEHOLDER", "f:gp f:full b:release");
        super.attachBaseContext(SdkInit.wrapContext(newBase, this));
    }

    @Override
    public MenuInflater getMenuInflater() {
        return SdkInit.wrapMenuInflater(this, super.getMenuInflater());
    }

    @Override
    public Resources getResources() {
        return wrapResources(super.getResources());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SdkInit.release(this);
    }

}
