/*
 * Shares a file named by the "file" extra through an ACTION_SEND intent. The type comes from the
 * "mime" extra or, failing that, from a lookup on the file's extension. UriHelper turns the path
 * into a Uri, and read access to it is granted to every activity that can take the share. Any
 * failure in that step shows a short error toast. The activity finishes in onStart and, like the
 * other activities here, routes its context, resources and menu inflater through SdkInit.
 */
package com.selvalix.android.flapps.activities;

import android.app.Activity;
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

import java.util.List;

import com.selvalix.android.flapps.apps.geohelpers.documents.UriHelper;
import com.selvalix.android.flappsfull.R;

import app.floating.base.setup.ActivitySetup;
import common.sdk.core.SdkInit;
import common.sdk.core.SdkParams;

/**
 * Shares the file passed in the "file" extra with other apps.
 */
public class QLShareFile extends Activity {

	private Resources cachedResources;
	private int cachedResourcesHash = 0;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivitySetup.Companion.attach(getApplication(), this);

        String filename = getIntent().getStringExtra("file");
        String mime = getIntent().getStringExtra("mime");
        if (filename == null) {
            // Nothing is shared without a file name, but onStart still closes the activity.
            return;
        }

        if (mime == null) {
            // Just get the default mime type
            MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
            String extension = "";
            // The extension is what follows the last dot, lowercased before lookup. "Report.PDF"
            // gives "pdf" and so application/pdf, and "backup.tar.gz" gives "gz". A name with no
            // dot leaves mime null.
            int i = filename.lastIndexOf(".");
            if (i != -1) {
                extension = filename.substring(i+1);
            } else {
                extension = null;
            }
            if (extension != null) {
                // Look the mime type up by the file extension
                mime = mimeTypeMap.getMimeTypeFromExtension(extension.toLowerCase());
            }
        }

        try {

            Uri u = UriHelper.Companion.fromPath(QLShareFile.this, filename);

            Intent share = new Intent(Intent.ACTION_SEND);
            // mime may still be null here if neither the extra nor the extension lookup supplied
            // one.
            share.setType(mime);
            share.putExtra(Intent.EXTRA_STREAM, u);
            share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            // Each activity that can receive the share is given read permission on the Uri
            // explicitly, on top of the FLAG_GRANT_READ_URI_PERMISSION flag on the intent.
            List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(share, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                grantUriPermission(packageName, u, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            startActivity(share);
        }
        catch (Exception e) {
            // Errors from building the Uri, granting the permissions or starting the share all end
            // here.
            e.printStackTrace();
            Toast.makeText(this, R.string.common_error, Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        finish();
    }


    private Resources wrapResources(final Resources res) {
        super.getResources();
        if (cachedResources == null || cachedResourcesHash != res.hashCode()) {
            // Re-wrapped only on first use or when the underlying resources' hashCode changes.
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
