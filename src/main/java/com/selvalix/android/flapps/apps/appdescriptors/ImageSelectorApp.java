/*
 * Describes the ImageSelectorWindow floating app with a fixed id, the localized image viewer name,
 * the image icons and the internal name "image_selector", returning a new ImageSelectorWindow per
 * createApp call. Permissions are a copy of the shared defaults.
 */
package com.selvalix.android.flapps.apps.appdescriptors;

import android.content.Context;

import com.selvalix.android.flapps.AppDescriptor;
import com.selvalix.android.flapps.AppPermissions;
import com.selvalix.android.flapps.FloatingApp;
import com.selvalix.android.flapps.apps.ImageSelectorWindow;
import com.selvalix.android.flappsfull.R;

import java.util.LinkedList;
import java.util.List;

public class ImageSelectorApp extends AppDescriptor {

    public ImageSelectorApp(Context context) { super(context); }

    @Override
    public int getId() {
        return 19;
    }
    @Override
    public String getName() {
        // The display name comes from the app_imageviewer string, so the selector is shown under
        // the image viewer's name.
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
        return new ImageSelectorWindow();
    }
    @Override
    public String getInternalName() {
        return "image_selector";
    }
    @Override
    public List<String> getPermissions() {
        // A new LinkedList copied from the defaults, with no extra permissions.
        return new LinkedList<String>(AppPermissions.Defaults.getDefaultPermissions());
    }

}
