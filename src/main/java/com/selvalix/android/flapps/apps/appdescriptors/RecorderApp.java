/*
 * Describes the RecorderWindow floating app with a fixed id, a localized name, the recorder icons
 * and the internal name "recorder", returning a new RecorderWindow from each createApp call. Its
 * permissions are the shared defaults plus audio recording; isEnabled is not overridden.
 */
package com.selvalix.android.flapps.apps.appdescriptors;

import android.Manifest;
import android.content.Context;

import com.selvalix.android.flapps.AppDescriptor;
import com.selvalix.android.flapps.AppPermissions;
import com.selvalix.android.flapps.FloatingApp;
import com.selvalix.android.flapps.apps.RecorderWindow;
import com.selvalix.android.flappsfull.R;

import java.util.LinkedList;
import java.util.List;

public class RecorderApp extends AppDescriptor {

    public RecorderApp(Context context) { super(context); }

    @Override
    public int getId() {
        return 45;
    }
    @Override
    public String getName() {
        return getContext().getString(R.string.app_recorder);
    }
    @Override
    public int getIcon() {
        return R.drawable.ico_recorder;
    }
    @Override
    public int getDesktopIcon() {
        return R.drawable.dico_recorder;
    }
    @Override
    public FloatingApp createApp() {
        return new RecorderWindow();
    }
    @Override
    public String getInternalName() {
        return "recorder";
    }
    @Override
    public List<String> getPermissions() {
        // Copies the defaults so the append below does not alter the shared list; the result is
        // the defaults followed by RECORD_AUDIO, without any duplicate check.
        List<String> perms = new LinkedList<>(AppPermissions.Defaults.getDefaultPermissions());
        perms.add(Manifest.permission.RECORD_AUDIO);
        return perms;
    }

}
