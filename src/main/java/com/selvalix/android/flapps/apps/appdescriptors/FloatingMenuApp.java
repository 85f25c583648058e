/*
 * Describes the floating menu's window with id 1, internal name "fmenu", a label and icons from
 * resources; it does not override getPermissions, so whatever AppDescriptor returns applies.
 */
package com.selvalix.android.flapps.apps.appdescriptors;

import android.content.Context;

import com.selvalix.android.flapps.AppDescriptor;
import com.selvalix.android.flapps.FloatingApp;
import com.selvalix.android.flapps.apps.FloatingMenuWindow;
import com.selvalix.android.flappsfull.R;

/**
 * Descriptor of the floating menu's window; the service opens it for its menu commands.
 */
public class FloatingMenuApp extends AppDescriptor {

    public FloatingMenuApp(Context context) { super(context); }

    @Override
    public int getId() {
        return 1;
    }
    @Override
    public String getName() {
        return getContext().getString(R.string.app_floating_menu);
    }
    @Override
    public int getIcon() {
        return R.drawable.ico_allapps;
    }
    @Override
    public int getDesktopIcon() {
        return R.drawable.dico_allapps;
    }
    @Override
    public FloatingApp createApp() {
        // Each call builds a new window; the class is imported because its simple name differs
        // from this descriptor's.
        return new FloatingMenuWindow();
    }
    @Override
    public String getInternalName() {
        return "fmenu";
    }
}
