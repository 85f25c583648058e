package com.selvalix.android.flapps.apps.appdescriptors;

import android.content.Context;

import com.selvalix.android.flapps.AppDescriptor;
import com.selvalix.android.flapps.AppPermissions;
import com.selvalix.android.flapps.FloatingApp;
import com.selvalix.android.flapps.apps.ListsWindow;
import com.selvalix.android.flappsfull.R;

import java.util.LinkedList;
import java.util.List;

/**
 * Descriptor for ListsWindow; isEnabled returns false for it.
 */
public class ListsApp extends AppDescriptor {

    public ListsApp(Context context) { super(context); }

    @Override
    public int getId() {
        return 50;
    }
    @Override
    public String getName() {
        return getContext().getString(R.string.app_lists);
    }
    @Override
    public int getIcon() {
        return R.drawable.ico_todos;
    }
    @Override
    public int getDesktopIcon() {
        return R.drawable.dico_todos;
    }
    @Override
    public FloatingApp createApp() {
        return new ListsWindow();
    }
    @Override
    public String getInternalName() {
        return "todos";
    }
    @Override
    public List<String> getPermissions() {
        // A new list on each call, holding only the defaults.
        return new LinkedList<String>(AppPermissions.Defaults.getDefaultPermissions());
    }
    @Override
    public boolean isEnabled() {
        // Always false.
        return false;
    }

}
