/*
 * Describes the video player floating app, whose createApp returns a new AppHost, the same type
 * SubtitleApp takes as its host. It supplies a fixed id, the localized video player name, the
 * video icons and the internal name "video_player", with permissions copied from the shared
 * defaults.
 */
package com.selvalix.android.flapps.apps.appdescriptors;

import android.content.Context;

import com.selvalix.android.flapps.AppDescriptor;
import com.selvalix.android.flapps.AppPermissions;
import com.selvalix.android.flapps.FloatingApp;
import com.selvalix.android.flapps.apps.AppHost;
import com.selvalix.android.flappsfull.R;

import java.util.LinkedList;
import java.util.List;

public class VideoPlayerApp extends AppDescriptor {

    public VideoPlayerApp(Context context) { super(context); }

    @Override
    public int getId() {
        return 18;
    }
    @Override
    public String getName() {
        return getContext().getString(R.string.app_videoplayer);
    }
    @Override
    public int getIcon() {
        return R.drawable.ico_video;
    }
    @Override
    public int getDesktopIcon() {
        return R.drawable.dico_video;
    }
    @Override
    public FloatingApp createApp() {
        // A bare AppHost is built with no arguments, so any state it needs is set up after
        // creation rather than passed in from here.
        return new AppHost();
    }
    @Override
    public String getInternalName() {
        return "video_player";
    }
    @Override
    public List<String> getPermissions() {
        // Copied, so the caller owns the returned list.
        return new LinkedList<String>(AppPermissions.Defaults.getDefaultPermissions());
    }

}
