/*
 * Describes the FileBrowserWindow floating app with a fixed id, a localized name, the file manager
 * icons and the internal name "file_browser". createApp returns a new FileBrowserWindow on each
 * call. Permissions are a copy of the shared defaults, and isEnabled is left to AppDescriptor.
 */
package com.selvalix.android.flapps.apps.appdescriptors;

import android.content.Context;

import com.selvalix.android.flapps.AppDescriptor;
import com.selvalix.android.flapps.AppPermissions;
import com.selvalix.android.flapps.FloatingApp;
import com.selvalix.android.flapps.apps.FileBrowserWindow;
import com.selvalix.android.flappsfull.R;

import java.util.LinkedList;
import java.util.List;

public class FileBrowserApp extends AppDescriptor {

    public FileBrowserApp(Context context) { super(context); }

    @Override
    public int getId() {
        return 22;
    }
    @Override
    public String getName() {
        return getContext().getString(R.string.app_filebrowser);
    }
    @Override
    public int getIcon() {
        return R.drawable.ico_filemgr;
    }
    @Override
    public int getDesktopIcon() {
        return R.drawable.dico_filemgr;
    }
    @Override
    public FloatingApp createApp() {
        return new FileBrowserWindow();
    }
    @Override
    public String getInternalName() {
        return "file_browser";
    }
    @Override
    public List<String> getPermissions() {
        // A new LinkedList is built per call from the defaults, so the returned list is
        // independent of the defaults' own list.
        return new LinkedList<String>(AppPermissions.Defaults.getDefaultPermissions());
    }

}
