/*
 * Reads the whole file at APPDATA, resolved by ImageViewerWindow.uriOf, as UTF-8 text into a
 * selectable TextView inside a ScrollView. A failed read is logged and leaves the text empty. The
 * description is the last path segment of APPDATA.
 */
package com.selvalix.android.flapps.apps;

import android.net.Uri;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selvalix.android.flapps.FloatingApp;
import com.selvalix.tools.log.FaLog;

import org.apache.commons.io.IOUtils;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Shows the text of the file that APPDATA names.
 */
public class DocsViewerWindow extends FloatingApp {

    @Override
    public View getView() {
        TextView text = new TextView(getContext());
        text.setTextColor(getTheme().getAppText());
        text.setTextIsSelectable(true);
        // Padding is in raw pixels, not scaled by density.
        text.setPadding(12, 12, 12, 12);
        String appData = getWindowSettings().appData;
        if (appData != null) {
            try (InputStream in = getContext().getContentResolver().openInputStream(ImageViewerWindow.uriOf(appData))) {
                // The whole document is read into one string before the view is returned.
                text.setText(IOUtils.toString(in, StandardCharsets.UTF_8));
            } catch (Exception e) {
                FaLog.warn("Cannot read document.", e);
            }
        }
        ScrollView scroll = new ScrollView(getContext());
        scroll.addView(text);
        return scroll;
    }

    @Override
    public String getCurrentDescription() {
        String appData = getWindowSettings().appData;
        return appData == null ? null : Uri.parse(appData).getLastPathSegment();
    }
}
