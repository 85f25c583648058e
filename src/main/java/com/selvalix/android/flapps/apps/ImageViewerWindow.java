/*
 * Decodes the image at APPDATA through the content resolver into an ImageView scaled to fit; a
 * failed read is logged and leaves the view empty. uriOf is also used by AppHost and
 * DocsViewerWindow to turn APPDATA into a Uri.
 */
package com.selvalix.android.flapps.apps;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.selvalix.android.flapps.FloatingApp;
import com.selvalix.tools.log.FaLog;

import java.io.File;
import java.io.InputStream;

/**
 * Shows the image that APPDATA names.
 */
public class ImageViewerWindow extends FloatingApp {

    @Override
    public View getView() {
        ImageView view = new ImageView(getContext());
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        String appData = getWindowSettings().appData;
        if (appData != null) {
            try (InputStream in = getContext().getContentResolver().openInputStream(uriOf(appData))) {
                // decodeStream returns null for data it cannot decode, which leaves the view empty
                // instead of throwing.
                view.setImageBitmap(BitmapFactory.decodeStream(in));
            } catch (Exception e) {
                FaLog.warn("Cannot read image.", e);
            }
        }
        return view;
    }

    /**
     * The URI an APPDATA names: a URI as it is, a plain path as a file URI.
     */
    static Uri uriOf(String appData) {
        return appData.contains("://") ? Uri.parse(appData) : Uri.fromFile(new File(appData));
    }

    @Override
    public String getCurrentDescription() {
        String appData = getWindowSettings().appData;
        // For a plain path such as "/sdcard/a.png", the last segment is still "a.png".
        return appData == null ? null : Uri.parse(appData).getLastPathSegment();
    }
}
