package com.selvalix.android.flapps;

import android.content.Context;

import java.util.LinkedList;
import java.util.List;

/**
 * Describes one floating app: its names, icons, permissions, and the window app it creates.
 */
public abstract class AppDescriptor {

    private final Context context;

    public AppDescriptor(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public abstract int getId();

    public abstract String getName();

    public abstract int getIcon();

    public abstract int getDesktopIcon();

    public abstract FloatingApp createApp();

    public abstract String getInternalName();

    public List<String> getPermissions() {
        return new LinkedList<>(AppPermissions.Defaults.getDefaultPermissions());
    }

    /**
     * A disabled app is left out of the lists that offer apps; it still opens by its name.
     */
    public boolean isEnabled() {
        return true;
    }
}
