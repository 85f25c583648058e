/*
 * Describes the TranslateWindow floating app with a fixed id, a localized name, the translate
 * icons and the internal name "translate", and returns a new TranslateWindow from each createApp
 * call. Its permissions are a copy of the shared defaults with nothing added.
 */
package com.selvalix.android.flapps.apps.appdescriptors;

import android.content.Context;

import com.selvalix.android.flapps.AppDescriptor;
import com.selvalix.android.flapps.AppPermissions;
import com.selvalix.android.flapps.FloatingApp;
import com.selvalix.android.flapps.apps.TranslateWindow;
import com.selvalix.android.flappsfull.R;

import java.util.LinkedList;
import java.util.List;

public class TranslateApp extends AppDescriptor {

    public TranslateApp(Context context) { super(context); }

    @Override
    public int getId() {
        return 17;
    }
    @Override
    public String getName() {
        return getContext().getString(R.string.app_translate);
    }
    @Override
    public int getIcon() {
        return R.drawable.ico_translate;
    }
    @Override
    public int getDesktopIcon() {
        return R.drawable.dico_translate;
    }
    @Override
    public FloatingApp createApp() {
        // A new window per call; no instance is shared between launches from this descriptor.
        return new TranslateWindow();
    }
    @Override
    public String getInternalName() {
        return "translate";
    }
    @Override
    public List<String> getPermissions() {
        // Copies the defaults so that caller edits stay off the shared list.
        return new LinkedList<String>(AppPermissions.Defaults.getDefaultPermissions());
    }

}
