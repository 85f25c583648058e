/*
 * Describes a subtitle selector bound to one AppHost: the host given to the constructor is passed
 * into a new SubtitleSelectorApp on every createApp call. It shows the video player's localized
 * name and video icons, uses id 2008 and the internal name "subtitle", and asks only for the
 * defaults.
 */
package com.selvalix.android.flapps.apps.appdescriptors;

import android.content.Context;

import com.selvalix.android.flapps.AppDescriptor;
import com.selvalix.android.flapps.AppPermissions;
import com.selvalix.android.flapps.FloatingApp;
import com.selvalix.android.flapps.apps.AppHost;
import com.selvalix.android.flapps.apps.support.SubtitleSelectorApp;
import com.selvalix.android.flappsfull.R;

import java.util.LinkedList;
import java.util.List;

public class SubtitleApp extends AppDescriptor {

    /**
     * Kept from the constructor and shared by every SubtitleSelectorApp that createApp builds.
     */
    private AppHost videoWindow = null;

    public SubtitleApp(Context context, AppHost videoWindow) {
        super(context);
        this.videoWindow = videoWindow;
    }

    @Override
    public int getId() {
        return 2008;
    }
    @Override
    public String getName() {
        // The name reuses app_videoplayer, so the selector is labelled as the video player.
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
        // A new selector each time, always bound to the same stored host.
        return new SubtitleSelectorApp(videoWindow);
    }
    @Override
    public String getInternalName() {
        return "subtitle";
    }
    @Override
    public List<String> getPermissions() {
        return new LinkedList<String>(AppPermissions.Defaults.getDefaultPermissions());
    }
}
