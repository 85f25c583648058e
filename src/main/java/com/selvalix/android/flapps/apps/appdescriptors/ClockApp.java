/*
 * Describes the ClockWindow floating app with a fixed id, a localized name, two icons and the
 * internal name "clock", and returns a new ClockWindow from each createApp call. getPermissions
 * and isEnabled are not overridden, so both keep AppDescriptor's behavior.
 */
package com.selvalix.android.flapps.apps.appdescriptors;

import android.content.Context;

import com.selvalix.android.flapps.AppDescriptor;
import com.selvalix.android.flapps.FloatingApp;
import com.selvalix.android.flapps.apps.ClockWindow;
import com.selvalix.android.flappsfull.R;

public class ClockApp extends AppDescriptor {

    public ClockApp(Context context) { super(context); }

    @Override
    public int getId() {
        return 40;
    }
    @Override
    public String getName() {
        return getContext().getString(R.string.app_clock);
    }
    @Override
    public int getIcon() {
        return R.drawable.ico_clock;
    }
    @Override
    public int getDesktopIcon() {
        return R.drawable.dico_clock;
    }
    @Override
    public FloatingApp createApp() {
        // A new window is built on each call; no instance is cached in this descriptor.
        return new ClockWindow();
    }
    @Override
    public String getInternalName() {
        return "clock";
    }
}
