/*
 * Opens the URL from the "URL" extra with an ACTION_VIEW intent in a new task, and falls back to a
 * chooser if the direct start fails. The activity finishes in onStart. SdkInit is wired as in the
 * other activities here: it is configured in attachBaseContext, resources and menu inflaters go
 * through it, and it is released in onDestroy.
 */
package com.selvalix.android.flapps.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuInflater;

import com.selvalix.android.flappsfull.R;
import com.selvalix.tools.log.FaLog;

import app.floating.base.setup.ActivitySetup;
import common.sdk.core.SdkInit;
import common.sdk.core.SdkParams;

/**
 * Opens the URL passed in the "URL" extra in an external app.
 */
public class QLOpenURL extends Activity {

	private Resources cachedResources;
	private int cachedResourcesHash = 0;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivitySetup.Companion.attach(getApplication(), this);


        String url = getIntent().getStringExtra("URL");
        if (url == null)
            url = "http://";

        // Ignore file:// URIs
        if ( url.startsWith("file://") ) {
            // Returning here starts nothing, but onStart still finishes the activity.
            return;
        }

        FaLog.info("URL: {}", url);

        boolean status = true;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Any failure of the direct start, such as no app handling the URI, is caught and only
        // recorded in status.
        try {
            startActivity(intent);
        } catch (Exception e) {
            status = false;
        }

        if (status == false) {
            // The chooser start is not wrapped in a try, so a failure here propagates out of
            // onCreate.
            startActivity(Intent.createChooser(intent, getString(R.string.common_openwith)));
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        finish();
    }


    private Resources wrapResources(final Resources res) {
        super.getResources();
        // Wraps on the first call, and afterwards only when the resources' hashCode differs from
        // the one stored with the cached wrapper.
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
