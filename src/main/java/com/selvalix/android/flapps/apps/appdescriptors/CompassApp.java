/*
 * Describes the compass floating app: fixed id, localized name, two icons and the internal name
 * "compass", with createApp building the window class of the same simple name. Its permissions are
 * only the two location permissions, and isEnabled is pinned to false.
 */
package com.selvalix.android.flapps.apps.appdescriptors;

import android.Manifest;
import android.content.Context;

import com.selvalix.android.flapps.AppDescriptor;
import com.selvalix.android.flapps.FloatingApp;
import com.selvalix.android.flappsfull.R;

import java.util.LinkedList;
import java.util.List;

public class CompassApp extends AppDescriptor {

    public CompassApp(Context context) { super(context); }

    @Override
    public int getId() {
        return 41;
    }
    @Override
    public String getName() {
        return getContext().getString(R.string.app_compass);
    }
    @Override
    public int getIcon() {
        return R.drawable.ico_compass;
    }
    @Override
    public int getDesktopIcon() {
        return R.drawable.dico_compass;
    }
    @Override
    public FloatingApp createApp() {
        // The window class is fully qualified because this descriptor's own simple name,
        // CompassApp, would otherwise shadow it.
        return new com.selvalix.android.flapps.apps.CompassApp();
    }
    @Override
    public String getInternalName() {
        return "compass";
    }
    @Override
    public List<String> getPermissions() {
        // Starts from an empty list rather than the shared defaults, unlike most descriptors here,
        // so exactly two entries are returned: fine location, then coarse location.
        List<String> perms = new LinkedList<>();
        perms.add(Manifest.permission.ACCESS_FINE_LOCATION);
        perms.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        return perms;
    }
    @Override
    public boolean isEnabled() {
        return false;
    }
}
