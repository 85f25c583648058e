/*
 * Describes the ImageViewerWindow floating app with a fixed id, the localized image viewer name,
 * the image icons and the internal name "image_viewer", and builds a new ImageViewerWindow on each
 * createApp call. Permissions are a copy of the shared defaults.
 */
package com.selvalix.android.flapps.apps.appdescriptors;

import android.content.Context;

import com.selvalix.android.flapps.AppDescriptor;
import com.selvalix.android.flapps.AppPermissions;
import com.selvalix.android.flapps.FloatingApp;
import com.selvalix.android.flapps.apps.ImageViewerWindow;
import com.selvalix.android.flappsfull.R;

import java.util.LinkedList;
import java.util.List;

public class ImageViewerApp extends AppDescriptor {

    public ImageViewerApp(Context context) { super(context); }

    @Override
    public int getId() {
        return 19;
    }
    @Override
    public String getName() {
        return getContext().getString(R.string.app_imageviewer);
    }
    @Override
    public int getIcon() {
        return R.drawable.ico_image;
    }
    @Override
    public int getDesktopIcon() {
        return R.drawable.dico_image;
    }
    @Override
    public FloatingApp createApp() {
        return new ImageViewerWindow();
    }
    @Override
    public String getInternalName() {
        // The internal name "image_viewer" is what distinguishes this descriptor from the image
        // selector, which returns "image_selector".
        return "image_viewer";
    }
    @Override
    public List<String> getPermissions() {
        // The list is copied, so edits by the caller stay local.
        return new LinkedList<String>(AppPermissions.Defaults.getDefaultPermissions());
    }

}
