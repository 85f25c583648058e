/*
 * Shares the "VCF" extra as plain text with ACTION_SEND and retries through a chooser if the
 * direct start throws. The subject is built from a string resource and the "NAME" extra. The
 * activity closes in onStart, and its context, resources and menu inflater go through SdkInit as
 * in the other activities here.
 */
package com.selvalix.android.flapps.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MenuInflater;

import com.selvalix.android.flappsfull.R;

import app.floating.base.setup.ActivitySetup;
import common.sdk.core.SdkInit;
import common.sdk.core.SdkParams;

/**
 * Shares the vCard text passed in the "VCF" extra with other apps.
 */
public class QLShareVCF extends Activity {

	private Resources cachedResources;
	private int cachedResourcesHash = 0;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivitySetup.Companion.attach(getApplication(), this);

        String vcf = getIntent().getStringExtra("VCF");

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        // The subject is the resource text, then ": ", then the name; Java string concatenation
        // turns a missing NAME into the text "null".
        share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_contacts_share_vcf_details) + ": " + getIntent().getStringExtra("NAME"));
        share.putExtra(Intent.EXTRA_TEXT, vcf);

        share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        boolean status = true;
        // A failed direct start, for example when no app accepts the intent, only clears status so
        // the chooser can be tried.
        try {
            startActivity(share);
        } catch (Exception e) {
            status = false;
        }

        if (status == false) {
            // This second start has no try, so an exception from it leaves onCreate.
            startActivity(Intent.createChooser(share, getString(R.string.common_openwith)));
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        finish();
    }


    private Resources wrapResources(final Resources res) {
        super.getResources();
        // The first call or a changed resources hashCode creates a new wrapper; otherwise the
        // cached one is reused.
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
