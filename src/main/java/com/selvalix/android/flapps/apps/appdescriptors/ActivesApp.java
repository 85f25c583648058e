/*
 * Supplies AppDescriptor with the fixed id, localized display name, list and desktop icon
 * resources and internal name for the ActivesWindow floating app, and builds a new ActivesWindow
 * on every createApp call; permissions are not overridden and isEnabled is pinned to false.
 */
package com.selvalix.android.flapps.apps.appdescriptors;

import android.content.Context;

import com.selvalix.android.flapps.AppDescriptor;
import com.selvalix.android.flapps.FloatingApp;
import com.selvalix.android.flapps.apps.ActivesWindow;
import com.selvalix.android.flappsfull.R;

public class ActivesApp extends AppDescriptor {

    public ActivesApp(Context context) { super(context); }

    @Override
    public int getId() {
        return 21;
    }
    @Override
    public String getName() {
        return getContext().getString(R.string.app_actives);
    }
    @Override
    public int getIcon() {
        return R.drawable.ico_actives;
    }
    @Override
    public int getDesktopIcon() {
        return R.drawable.dico_actives;
    }
    @Override
    public FloatingApp createApp() {
        return new ActivesWindow();
    }
    @Override
    public String getInternalName() {
        return "actives";
    }
    @Override
    public boolean isEnabled() {
        return false;
    }
}
