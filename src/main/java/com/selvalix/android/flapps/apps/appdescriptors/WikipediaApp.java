/*
 * Describes the WikipediaWindow floating app with a fixed id, a localized name, two icons and the
 * internal name "wikipedia", and returns a new WikipediaWindow from every createApp call. Its
 * permissions are a copy of the shared defaults, and isEnabled is left to AppDescriptor.
 */
package com.selvalix.android.flapps.apps.appdescriptors;

import android.content.Context;

import com.selvalix.android.flapps.AppDescriptor;
import com.selvalix.android.flapps.AppPermissions;
import com.selvalix.android.flapps.FloatingApp;
import com.selvalix.android.flapps.apps.WikipediaWindow;
import com.selvalix.android.flappsfull.R;

import java.util.LinkedList;
import java.util.List;

public class WikipediaApp extends AppDescriptor {

    public WikipediaApp(Context context) { super(context); }

    @Override
    public int getId() {
        return 16;
    }
    @Override
    public String getName() {
        return getContext().getString(R.string.app_wikipedia);
    }
    @Override
    public int getIcon() {
        return R.drawable.ico_wikipedia;
    }
    @Override
    public int getDesktopIcon() {
        return R.drawable.dico_wikipedia;
    }
    @Override
    public FloatingApp createApp() {
        // A fresh window per call; the descriptor keeps no reference to it.
        return new WikipediaWindow();
    }
    @Override
    public String getInternalName() {
        return "wikipedia";
    }
    @Override
    public List<String> getPermissions() {
        // A new LinkedList built from the defaults, so changes by the caller do not reach the
        // shared list.
        return new LinkedList<String>(AppPermissions.Defaults.getDefaultPermissions());
    }
}
