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
import h.d.a.d;
import h.d.a.f_2;

/**
 * Starts the floating application given by the "APPID" and "APPDATA" extras.
 */
public class QLShortcut extends Activity {

	private Resources cachedResources;
	private int cachedResourcesHash = 0;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        ActivitySetup.Companion.attach(getApplication(), this);

        try {
            final Intent s = new Intent(this, FloatingService.class);
            s.putExtra("APPID", getIntent().getStringExtra("APPID"));
            if (getIntent().getStringExtra("APPDATA") != null) {
                s.putExtra("APPDATA", getIntent().getStringExtra("APPDATA"));
            }
            ServiceStarter.start(this, s);
        }
        catch (Exception e) {
            // ignored
        }

        finish();
    }


    private Resources wrapResources(final Resources res) {
        super.getResources();
        if (cachedResources == null || cachedResourcesHash != res.hashCode()) {
            cachedResources = h.d.a.d.A(res);
            cachedResourcesHash = res.hashCode();
        }
        return cachedResources;
    }


    @Override
    protected void attachBaseContext(final Context newBase) {
        d.t(86400000, 14400000, 86400000, 14400000, 0, 300000, 4096, 262144, false, false);
        d.r(newBase, f_2.q(), "API_KEY_PLACEHOLDER", "f:gp f:full b:release");
        super.attachBaseContext(h.d.a.d.y(newBase, this));
    }

    @Override
    public MenuInflater getMenuInflater() {
        return h.d.a.d.z(this, super.getMenuInflater());
    }

    @Override
    public Resources getResources() {
        return wrapResources(super.getResources());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        h.d.a.d.x(this);
    }

}
