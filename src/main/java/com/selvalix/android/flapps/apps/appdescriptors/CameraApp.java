/*
 * Describes the CameraWindow floating app: a fixed id, a localized name, two drawable icons and
 * the internal name "camera", with createApp making a new CameraWindow on each call. Its
 * permission list is the shared defaults extended with camera and audio recording, and isEnabled
 * is pinned to false.
 */
package com.selvalix.android.flapps.apps.appdescriptors;

import android.Manifest;
import android.content.Context;

import com.selvalix.android.flapps.AppDescriptor;
import com.selvalix.android.flapps.AppPermissions;
import com.selvalix.android.flapps.FloatingApp;
import com.selvalix.android.flapps.apps.CameraWindow;
import com.selvalix.android.flappsfull.R;

import java.util.LinkedList;
import java.util.List;

public class CameraApp extends AppDescriptor {

    public CameraApp(Context context) { super(context); }

    @Override
    public int getId() {
        return 52;
    }
    @Override
    public String getName() {
        return getContext().getString(R.string.app_camera);
    }
    @Override
    public int getIcon() {
        return R.drawable.ico_camera;
    }
    @Override
    public int getDesktopIcon() {
        return R.drawable.dico_camera;
    }
    @Override
    public FloatingApp createApp() {
        return new CameraWindow();
    }
    @Override
    public String getInternalName() {
        return "camera";
    }
    @Override
    public List<String> getPermissions() {
        // Copies the defaults into a new LinkedList, so the appends below change only the returned
        // list. The result is the defaults in their order, then CAMERA, then RECORD_AUDIO; add
        // does not check for duplicates, so a permission already among the defaults would appear
        // twice.
        List<String> perms = new LinkedList<>(AppPermissions.Defaults.getDefaultPermissions());
        perms.add(Manifest.permission.CAMERA);
        perms.add(Manifest.permission.RECORD_AUDIO);
        return perms;
    }
    @Override
    public boolean isEnabled() {
        return false;
    }
}
