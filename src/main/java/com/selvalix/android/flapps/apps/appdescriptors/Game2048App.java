/*
 * Describes the Game2048Window floating app with a fixed id, a localized name, two icons and the
 * internal name "game-2048", building a new Game2048Window for each createApp call. Permissions
 * are a copy of the shared defaults, and isEnabled is pinned to false.
 */
package com.selvalix.android.flapps.apps.appdescriptors;

import android.content.Context;

import com.selvalix.android.flapps.AppDescriptor;
import com.selvalix.android.flapps.AppPermissions;
import com.selvalix.android.flapps.FloatingApp;
import com.selvalix.android.flapps.apps.Game2048Window;
import com.selvalix.android.flappsfull.R;

import java.util.LinkedList;
import java.util.List;

public class Game2048App extends AppDescriptor {

    public Game2048App(Context context) { super(context); }

    @Override
    public int getId() {
        return 43;
    }
    @Override
    public String getName() {
        return getContext().getString(R.string.app_game_2048);
    }
    @Override
    public int getIcon() {
        return R.drawable.ico_g2048;
    }
    @Override
    public int getDesktopIcon() {
        return R.drawable.dico_g2048;
    }
    @Override
    public FloatingApp createApp() {
        return new Game2048Window();
    }
    @Override
    public String getInternalName() {
        // Uses a hyphen, unlike the underscore used in names such as "file_browser", so matches
        // must use this exact string.
        return "game-2048";
    }
    @Override
    public List<String> getPermissions() {
        return new LinkedList<String>(AppPermissions.Defaults.getDefaultPermissions());
    }
    @Override
    public boolean isEnabled() {
        return false;
    }

}
