package com.selvalix.android.flapps.activities;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MenuInflater;

import app.floating.base.launch.IntentOpener;
import app.floating.base.setup.ActivitySetup;
import h.d.a.d;
import h.d.a.f_2;

/**
 * Hands the incoming intent over to the floating paint app.
 */
public class QLViewFAP extends Activity {

	private Resources cachedResources;
	private int cachedResourcesHash = 0;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivitySetup.Companion.attach(getApplication(), this);

        IntentOpener.open(this, getIntent(), "paint");
    }


    @Override
    protected void onStart() {
        super.onStart();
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
