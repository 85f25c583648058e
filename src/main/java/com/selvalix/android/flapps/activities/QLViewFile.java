/*
 * Opens a file path given in the "file" extra in whatever external app handles it, then closes
 * itself without showing a screen. onCreate fills in a MIME type from the extension when the
 * "mime" extra is absent, builds a view intent that grants read access to every matching app, and
 * shows a toast on failure; onStart then calls finish. attachBaseContext, getResources and
 * getMenuInflater route the context, resources and menu inflater through SdkInit, and onDestroy
 * releases it.
 */
package com.selvalix.android.flapps.activities;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuInflater;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.selvalix.android.flapps.apps.geohelpers.documents.UriHelper;
import com.selvalix.android.flappsfull.R;

import common.sdk.core.SdkInit;
import common.sdk.core.SdkParams;
import app.floating.base.setup.ActivitySetup;

public class QLViewFile extends Activity {

    /**
     * The last wrapped Resources, paired with resourcesHash, the hash code of the original it was
     * built from.
     */
    private Resources cachedResources = null;
    private int resourcesHash = 0;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        ActivitySetup.Companion.attach(getApplication(), QLViewFile.this);


        // Without a "file" extra nothing is opened, but onStart still finishes the activity.
        final String file = getIntent().getStringExtra("file");
        String mime = getIntent().getStringExtra("mime");

        if (file == null) {
            return;
        }

        // Guess the MIME type from the file extension when none was given
        if (mime == null) {
            MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
            final int lastDotPos = file.lastIndexOf(".");
            String ext = null;
            if (lastDotPos != -1) {
                // For "Report.PDF" the extension is "PDF", lowercased to "pdf" before the lookup;
                // with no dot, or an extension the map doesn't know, mime stays null and the
                // intent carries no type.
                ext = file.substring(lastDotPos+1);
                mime = mimeTypeMap.getMimeTypeFromExtension(ext.toLowerCase());
            }
        }

        try {
                Uri uri = UriHelper.Companion.fromPath(QLViewFile.this, file);

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, mime);
                // The clip data holds the same URI, so the read-grant flag covers it as well as
                // the data field.
                intent.setClipData(ClipData.newUri(QLViewFile.this.getContentResolver(), "Content", uri));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Grants read access to each package that resolves the intent, since the user may
                // pick any of them.
                for (ResolveInfo resolveInfo : getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY))
                    grantUriPermission(resolveInfo.activityInfo.packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.common_error, Toast.LENGTH_SHORT).show();
        }

    }


    @Override
    protected void onStart() {
        super.onStart();

        // Finishing here closes the activity right after onCreate has handed the file off.
        finish();

    }

    private Resources wrapResources(Resources original) {
        super.getResources();
        // The wrapper is rebuilt only when none exists yet or the original's hash code has
        // changed; otherwise the cached one is returned.
        if (cachedResources == null || resourcesHash != original.hashCode()) {
            cachedResources = SdkInit.wrapResources(original);
            resourcesHash = original.hashCode();
        }
        return cachedResources;
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // SdkInit is configured and initialized before the wrapped context is attached, so the
        // activity's base context is the wrapped one from the start; the first argument works out
        // to 24*60*60*1000 = 86,400,000.
        SdkInit.configure(24 * 60 * 60 * 1000, 4 * 60 * 60 * 1000, 24 * 60 * 60 * 1000, 4 * 60 * 60 * 1000, 0, 5 * 60 * 1000, 4 * 1024, 256 * 1024, false, false);
        SdkInit.initialize(newBase, SdkParams.defaults(), "YOUR_SDK_KEY", "f:gp f:full b:release");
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

        // Released after super.onDestroy, pairing with the setup done in attachBaseContext.
        SdkInit.release(this);
    }
}
