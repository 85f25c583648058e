/*
 * Describes the TaskKillerWindow floating app with a fixed id, a localized name, the task icons
 * and the internal name "taskkiller", returning a new TaskKillerWindow per createApp call.
 * getPermissions and isEnabled are not overridden, so both keep AppDescriptor's behavior.
 */
package com.selvalix.android.flapps.apps.appdescriptors;

import android.content.Context;

import com.selvalix.android.flapps.AppDescriptor;
import com.selvalix.android.flapps.FloatingApp;
import com.selvalix.android.flapps.apps.TaskKillerWindow;
import com.selvalix.android.flappsfull.R;

public class TaskKillerApp extends AppDescriptor {

    public TaskKillerApp(Context context) { super(context); }

    @Override
    public int getId() {
        return 13;
    }
    @Override
    public String getName() {
        return getContext().getString(R.string.app_taskkiller);
    }
    @Override
    public int getIcon() {
        return R.drawable.ico_task;
    }
    @Override
    public int getDesktopIcon() {
        return R.drawable.dico_task;
    }
    @Override
    public FloatingApp createApp() {
        // The window is built fresh; the descriptor holds no reference to it.
        return new TaskKillerWindow();
    }
    @Override
    public String getInternalName() {
        return "taskkiller";
    }

}
