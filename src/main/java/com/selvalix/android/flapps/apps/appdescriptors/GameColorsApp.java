/*
 * Describes the GameColorsWindow floating app: fixed id, localized name, the gcolors icons and the
 * internal name "game-colors", with createApp returning a new GameColorsWindow each time.
 * Permissions are a copy of the shared defaults and isEnabled is fixed at false.
 */
package com.selvalix.android.flapps.apps.appdescriptors;

import android.content.Context;

import com.selvalix.android.flapps.AppDescriptor;
import com.selvalix.android.flapps.AppPermissions;
import com.selvalix.android.flapps.FloatingApp;
import com.selvalix.android.flapps.apps.GameColorsWindow;
import com.selvalix.android.flappsfull.R;

import java.util.LinkedList;
import java.util.List;

public class GameColorsApp extends AppDescriptor {

    public GameColorsApp(Context context) { super(context); }

    @Override
    public int getId() {
        return 42;
    }
    @Override
    public String getName() {
        return getContext().getString(R.string.app_game_colors);
    }
    @Override
    public int getIcon() {
        return R.drawable.ico_gcolors;
    }
    @Override
    public int getDesktopIcon() {
        return R.drawable.dico_gcolors;
    }
    @Override
    public FloatingApp createApp() {
        return new GameColorsWindow();
    }
    @Override
    public String getInternalName() {
        return "game-colors";
    }
    @Override
    public List<String> getPermissions() {
        // Returns the defaults unchanged, in a new list owned by the caller.
        return new LinkedList<String>(AppPermissions.Defaults.getDefaultPermissions());
    }
    @Override
    public boolean isEnabled() {
        return false;
    }

}
