/*
 * Describes an address search window bound to one DirectionsMapApp: the constructor stores the
 * map, and each createApp call wraps it in a new AddressSearchApp. It uses id 2008, the common
 * search string as its name, the map icons and the "map" internal name, and asks for the defaults
 * plus both location permissions.
 */
package com.selvalix.android.flapps.apps.appdescriptors;

import android.Manifest;
import android.content.Context;

import com.selvalix.android.flapps.AppDescriptor;
import com.selvalix.android.flapps.AppPermissions;
import com.selvalix.android.flapps.FloatingApp;
import com.selvalix.android.flapps.apps.DirectionsMapApp;
import com.selvalix.android.flapps.apps.support.AddressSearchApp;
import com.selvalix.android.flappsfull.R;

import java.util.LinkedList;
import java.util.List;

public class SearchApp extends AppDescriptor {

    /**
     * Holds the map passed at construction; it is read only by createApp, so every
     * AddressSearchApp built shares this one map.
     */
    private DirectionsMapApp mapWindow = null;

    /**
     * Stores mapWindow exactly as passed; nothing here checks it for null.
     */
    public SearchApp(Context context, DirectionsMapApp mapWindow) {
        super(context);
        this.mapWindow = mapWindow;
    }

    @Override
    public int getId() { return 2008; }
    @Override
    public String getName() {
        // The name comes from the shared common_search string rather than an app-specific one.
        return getContext().getString(R.string.common_search);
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
        return new AddressSearchApp(mapWindow);
    }
    @Override
    public String getInternalName() {
        return "map";
    }
    @Override
    public List<String> getPermissions() {
        // The result is the defaults, then ACCESS_FINE_LOCATION, then ACCESS_COARSE_LOCATION, in a
        // new list the caller owns.
        List<String> perms = new LinkedList<>(AppPermissions.Defaults.getDefaultPermissions());
        perms.add(Manifest.permission.ACCESS_FINE_LOCATION);
        perms.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        return perms;
    }
}
