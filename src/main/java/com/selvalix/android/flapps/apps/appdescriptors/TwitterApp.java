/*
 * Describes the TwitterWindow floating app with a fixed id, a localized name, two icons and the
 * internal name "twitter", building a new TwitterWindow each time createApp runs. Permissions are
 * a copy of the shared defaults, and isEnabled is not overridden.
 */
package com.selvalix.android.flapps.apps.appdescriptors;

import android.content.Context;

import com.selvalix.android.flapps.AppDescriptor;
import com.selvalix.android.flapps.AppPermissions;
import com.selvalix.android.flapps.FloatingApp;
import com.selvalix.android.flapps.apps.TwitterWindow;
import com.selvalix.android.flappsfull.R;

import java.util.LinkedList;
import java.util.List;

public class TwitterApp extends AppDescriptor {

    public TwitterApp(Context context) { super(context); }

    @Override
    public int getId() {
        return 15;
    }
    @Override
    public String getName() {
        return getContext().getString(R.string.app_twitter);
    }
    @Override
    public int getIcon() {
        return R.drawable.ico_twitter;
    }
    @Override
    public int getDesktopIcon() {
        return R.drawable.dico_twitter;
    }
    @Override
    public FloatingApp createApp() {
        // Each call yields a separate TwitterWindow instance.
        return new TwitterWindow();
    }
    @Override
    public String getInternalName() {
        return "twitter";
    }
    @Override
    public List<String> getPermissions() {
        // The defaults, unchanged, in a fresh LinkedList.
        return new LinkedList<String>(AppPermissions.Defaults.getDefaultPermissions());
    }
}
