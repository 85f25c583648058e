/*
 * Describes the FacebookLiteWindow floating app: id 1014, its own localized name string, and the
 * internal name "facebook_lite"; it reuses the ico_facebook and dico_facebook drawables. createApp
 * returns a new FacebookLiteWindow each time, and the permissions are a copy of the shared
 * defaults.
 */
package com.selvalix.android.flapps.apps.appdescriptors;

import android.content.Context;

import com.selvalix.android.flapps.AppDescriptor;
import com.selvalix.android.flapps.AppPermissions;
import com.selvalix.android.flapps.FloatingApp;
import com.selvalix.android.flapps.apps.FacebookLiteWindow;
import com.selvalix.android.flappsfull.R;

import java.util.LinkedList;
import java.util.List;

public class FacebookLiteApp extends AppDescriptor {

    public FacebookLiteApp(Context context) { super(context); }

    @Override
    public int getId() {
        // 1014 is a separate id from the 14 that FacebookApp returns, so both descriptors can
        // coexist while still sharing icons.
        return 1014;
    }
    @Override
    public String getName() {
        return getContext().getString(R.string.app_facebook_lite);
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
        return new FacebookLiteWindow();
    }
    @Override
    public String getInternalName() {
        return "facebook_lite";
    }
    @Override
    public List<String> getPermissions() {
        // Copies the defaults into a new list with no extra permissions.
        return new LinkedList<String>(AppPermissions.Defaults.getDefaultPermissions());
    }
}
