/*
 * Describes the DocsViewerWindow floating app with a fixed id, a localized name, the docs icons
 * and the internal name "textviewer", and returns a fresh DocsViewerWindow from each createApp
 * call. Its permissions are a copy of the shared defaults with nothing added.
 */
package com.selvalix.android.flapps.apps.appdescriptors;

import android.content.Context;

import com.selvalix.android.flapps.AppDescriptor;
import com.selvalix.android.flapps.AppPermissions;
import com.selvalix.android.flapps.FloatingApp;
import com.selvalix.android.flapps.apps.DocsViewerWindow;
import com.selvalix.android.flappsfull.R;

import java.util.LinkedList;
import java.util.List;

public class DocsViewerApp extends AppDescriptor {

    public DocsViewerApp(Context context) { super(context); }

    @Override
    public int getId() {
        return 47;
    }
    @Override
    public String getName() {
        return getContext().getString(R.string.app_docsviewer);
    }
    @Override
    public int getIcon() {
        return R.drawable.ico_docs;
    }
    @Override
    public int getDesktopIcon() {
        return R.drawable.dico_docs;
    }
    @Override
    public FloatingApp createApp() {
        return new DocsViewerWindow();
    }
    @Override
    public String getInternalName() {
        // The internal name does not follow the class name, so code that matches on
        // getInternalName must use "textviewer".
        return "textviewer";
    }
    @Override
    public List<String> getPermissions() {
        // Returns a new LinkedList holding the defaults, so a caller that edits it leaves the
        // shared defaults list unchanged.
        return new LinkedList<String>(AppPermissions.Defaults.getDefaultPermissions());
    }

}
