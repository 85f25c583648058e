/*
 * Supplies a fixed id, a localized name, two icon resources and the internal name "facebook" for
 * its window class, building a new instance of that class on every createApp call. The permissions
 * are a copy of the shared defaults, and isEnabled is not overridden.
 */
package com.selvalix.android.flapps.apps.appdescriptors;

import android.content.Context;

import com.selvalix.android.flapps.AppDescriptor;
import com.selvalix.android.flapps.AppPermissions;
import com.selvalix.android.flapps.FloatingApp;
import com.selvalix.android.flappsfull.R;

import java.util.LinkedList;
import java.util.List;

/**
 * Descriptor for the window class of the same simple name in com.selvalix.android.flapps.apps.
 */
public class FacebookApp extends AppDescriptor {

    public FacebookApp(Context context) { super(context); }

    @Override
    public int getId() {
        return 14;
    }
    @Override
    public String getName() {
        return getContext().getString(R.string.app_facebook);
    }
    @Override
    public int getIcon() {
        return R.drawable.ico_facebook;
    }
    @Override
    public int getDesktopIcon() {
        return R.drawable.dico_facebook;
    }
    @Override
    public FloatingApp createApp() {
        // Written fully qualified because the descriptor and the window share the simple name
        // FacebookApp, and the unqualified name would refer to this descriptor.
        return new com.selvalix.android.flapps.apps.FacebookApp();
    }
    @Override
    public String getInternalName() {
        return "facebook";
    }
    @Override
    public List<String> getPermissions() {
        // A fresh copy is returned on each call, so callers can add to it without touching the
        // defaults.
        return new LinkedList<String>(AppPermissions.Defaults.getDefaultPermissions());
    }
}
