/*
 * Sends FloatingService a start intent with APPID "actions" and finishes in onCreate, so the
 * activity never shows anything. Around that single step, attachBaseContext configures and
 * initializes SdkInit and installs its wrapped context. getResources and getMenuInflater return
 * SdkInit wrappers, and onDestroy releases SdkInit.
 */
package com.selvalix.android.flapps.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MenuInflater;

import com.selvalix.android.flapps.FloatingService;

import app.floating.base.launch.ServiceStarter;
import app.floating.base.setup.ActivitySetup;
import common.sdk.core.SdkInit;
import common.sdk.core.SdkParams;

/**
 * Asks the FloatingService to show the quick actions.
 */
public class QLQuickActions extends Activity {

	/**
	 * Hold the last SdkInit-wrapped resources and the hashCode of the resources they wrap, so
	 * repeated getResources calls reuse one wrapper.
	 */
	private Resources cachedResources;
	private int cachedResourcesHash = 0;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        ActivitySetup.Companion.attach(getApplication(), this);

        final Intent serviceIntent = new Intent(this, FloatingService.class);
        serviceIntent.putExtra("APPID", "actions");
        ServiceStarter.start(this, serviceIntent);

        // finish is called in onCreate rather than onStart, right after the start request is
        // issued.
        finish();
    }


    private Resources wrapResources(final Resources res) {
        super.getResources();
        // cachedResources starts null, so the first call always wraps; after that a new wrapper is
        // made only when the hash changes.
        if (cachedResources == null || cachedResourcesHash != res.hashCode()) {
            cachedResources = SdkInit.wrapResources(res);
            cachedResourcesHash = res.hashCode();
        }
        return cachedResources;
    }


    @Override
    protected void attachBaseContext(final Context newBase) {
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
