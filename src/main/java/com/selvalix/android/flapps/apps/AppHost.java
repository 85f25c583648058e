/*
 * Creates a VideoView and, when APPDATA is set, loads the URI that ImageViewerWindow.uriOf derives
 * from it. Playback starts once the player is prepared, and destroy stops it. The description is
 * the last path segment of APPDATA.
 */
package com.selvalix.android.flapps.apps;

import android.net.Uri;
import android.view.View;
import android.widget.VideoView;

import com.selvalix.android.flapps.FloatingApp;

/**
 * Plays the video that APPDATA names.
 */
public class AppHost extends FloatingApp {

    private VideoView video = null;

    @Override
    public View getView() {
        video = new VideoView(getContext());
        String appData = getWindowSettings().appData;
        if (appData != null) {
            video.setVideoURI(ImageViewerWindow.uriOf(appData));
            video.setOnPreparedListener(player -> video.start());
        }
        return video;
    }

    @Override
    public void destroy() {
        video.stopPlayback();
    }

    @Override
    public String getCurrentDescription() {
        String appData = getWindowSettings().appData;
        return appData == null ? null : Uri.parse(appData).getLastPathSegment();
    }
}
