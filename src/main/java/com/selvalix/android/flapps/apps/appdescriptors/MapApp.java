/*
 * Describes the map floating app, whose createApp builds a new DirectionsMapApp window, with a
 * fixed id, a localized name, the map icons and the internal name "map". Permissions are the
 * shared defaults plus fine and coarse location, and isEnabled is pinned to false.
 */
package com.selvalix.android.flapps.apps.appdescriptors;

import android.Manifest;
import android.content.Context;

import com.selvalix.android.flapps.AppDescriptor;
import com.selvalix.android.flapps.AppPermissions;
import com.selvalix.android.flapps.FloatingApp;
import com.selvalix.android.flapps.apps.DirectionsMapApp;
import com.selvalix.android.flappsfull.R;

import java.util.LinkedList;
import java.util.List;

public class MapApp extends AppDescriptor {

    public MapApp(Context context) { super(context); }

    @Override
    public int getId() {
        return 38;
    }
    @Override
    public String getName() {
        return getContext().getString(R.string.app_map);
    }
    @Override
    public int getIcon() {
        return R.drawable.ico_map;
    }
    @Override
    public int getDesktopIcon() {
        return R.drawable.dico_map;
    }
    @Override
    public FloatingApp createApp() {
        // The returned type is DirectionsMapApp, which the search and favourites descriptors also
        // take as their map window.
        return new DirectionsMapApp();
    }
    @Override
    public String getInternalName() {
        return "map";
    }
    @Override
    public List<String> getPermissions() {
        // Copies the defaults into a new list, then appends ACCESS_FINE_LOCATION and then
        // ACCESS_COARSE_LOCATION, so the result ends with those two in that order; add does not
        // de-duplicate.
        List<String> perms = new LinkedList<>(AppPermissions.Defaults.getDefaultPermissions());
        perms.add(Manifest.permission.ACCESS_FINE_LOCATION);
        perms.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        return perms;
    }
    @Override
    public boolean isEnabled() {
        return false;
    }

}
