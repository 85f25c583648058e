/*
 * Describes the VideoSelectorWindow floating app: a fixed id, the localized video player name, the
 * video icons and the internal name "video_selector", with createApp returning a new
 * VideoSelectorWindow each call. Permissions are a copy of the shared defaults.
 */
package com.selvalix.android.flapps.apps.appdescriptors;

import android.content.Context;

import com.selvalix.android.flapps.AppDescriptor;
import com.selvalix.android.flapps.AppPermissions;
import com.selvalix.android.flapps.FloatingApp;
import com.selvalix.android.flapps.apps.VideoSelectorWindow;
import com.selvalix.android.flappsfull.R;

import java.util.LinkedList;
import java.util.List;

public class VideoSelectorApp extends AppDescriptor {

    public VideoSelectorApp(Context context) { super(context); }

    @Override
    public int getId() {
        return 18;
    }
    @Override
    public String getName() {
        // Shown under the video player's name string, so it differs from VideoPlayerApp only by
        // internal name and the window it creates.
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
        return new VideoSelectorWindow();
    }
    @Override
    public String getInternalName() {
        return "video_selector";
    }
    @Override
    public List<String> getPermissions() {
        // The defaults, copied into a new list with nothing appended.
        return new LinkedList<String>(AppPermissions.Defaults.getDefaultPermissions());
    }

}
