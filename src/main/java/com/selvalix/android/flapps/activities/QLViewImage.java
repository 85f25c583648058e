/*
 * Passes its launch intent to IntentOpener with the key "image_viewer" and finishes itself in
 * onStart, so it never shows a screen of its own. Its context, resources and menu inflater go
 * through SdkInit, which is set up in attachBaseContext and released in onDestroy.
 */
package com.selvalix.android.flapps.activities;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MenuInflater;

import common.sdk.core.SdkInit;
import common.sdk.core.SdkParams;
import app.floating.base.launch.IntentOpener;
import app.floating.base.setup.ActivitySetup;

public class QLViewImage extends Activity {

    private Resources cachedResources = null;
    private int resourcesHash = 0;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        ActivitySetup.Companion.attach(getApplication(), QLViewImage.this);


        // The whole incoming intent is forwarded unchanged with the "image_viewer" key.
        IntentOpener.open(QLViewImage.this, getIntent(), "image_viewer");
    }



    @Override
    protected void onStart() {
        super.onStart();

        // onStart runs after onCreate, so the intent is already handed off when the activity
        // closes.
        finish();

    }

    private Resources wrapResources(Resources original) {
        super.getResources();
        // Reuses the wrapped Resources until the original's hash code differs from the one
        // recorded at the last wrap.
        if (cachedResources == null || resourcesHash != original.hashCode()) {
            cachedResources = SdkInit.wrapResources(original);
            resourcesHash = original.hashCode();
        }
        return cachedResources;
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        SdkInit.configure(24 * 60 * 60 * 1000, 4 * 60 * 60 * 1000, 24 * 60 * 60 * 1000, 4 * 60 * 60 * 1000, 0, 5 * 60 * 1000, 4 * 1024, 256 * 1024, false, false);
        SdkInit.initialize(newBase, SdkParams.defaults(), "YOUR_SDK_KEY", "f:gp f:full b:release");
        // The wrapped context is attached only after configure and initialize have run.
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
