/*
 * Describes a favourites window tied to one DirectionsMapApp: the map passed to the constructor is
 * handed to a new MapFavouritesApp on each createApp call. It reuses the map name, icons and "map"
 * internal name, uses id 2009, and asks for the defaults plus both location permissions.
 */
package com.selvalix.android.flapps.apps.appdescriptors;

import android.Manifest;
import android.content.Context;

import com.selvalix.android.flapps.AppDescriptor;
import com.selvalix.android.flapps.AppPermissions;
import com.selvalix.android.flapps.FloatingApp;
import com.selvalix.android.flapps.apps.DirectionsMapApp;
import com.selvalix.android.flapps.apps.support.MapFavouritesApp;
import com.selvalix.android.flappsfull.R;

import java.util.LinkedList;
import java.util.List;

public class MapDetailApp extends AppDescriptor {

    /**
     * Set once by the constructor and never reassigned here; every window createApp builds shares
     * this same map instance.
     */
    private DirectionsMapApp mapWindow = null;

    /**
     * The context goes to AppDescriptor; the map window is kept for createApp and is stored as
     * given, including null.
     */
    public MapDetailApp(Context context, DirectionsMapApp mapWindow) {
        super(context);
        this.mapWindow = mapWindow;
    }

    @Override
    public int getId() { return 2009; }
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
        // Each call makes a new MapFavouritesApp, but all of them receive the single mapWindow
        // stored in the constructor.
        return new MapFavouritesApp(mapWindow);
    }
    @Override
    public String getInternalName() {
        return "map";
    }
    @Override
    public List<String> getPermissions() {
        // The defaults come first in a fresh list, followed by fine then coarse location.
        List<String> perms = new LinkedList<>(AppPermissions.Defaults.getDefaultPermissions());
        perms.add(Manifest.permission.ACCESS_FINE_LOCATION);
        perms.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        return perms;
    }
}
