package com.selvalix.android.flapps.apps.appdescriptors;

import android.content.Context;

import com.selvalix.android.flapps.AppDescriptor;
import com.selvalix.android.flapps.AppPermissions;
import com.selvalix.android.flapps.FloatingApp;
import com.selvalix.android.flapps.apps.TodoListWindow;
import com.selvalix.android.flappsfull.R;

import java.util.LinkedList;
import java.util.List;

public class TodoListApp extends AppDescriptor {

    public TodoListApp(Context context) { super(context); }

    @Override
    public int getId() {
        return 51;
    }
    @Override
    public String getName() {
        return getContext().getString(R.string.app_list);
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
        return new TodoListWindow();
    }
    @Override
    public String getInternalName() {
        return "todo";
    }
    @Override
    public List<String> getPermissions() {
        // Returns the defaults in a new list that callers may change.
        return new LinkedList<String>(AppPermissions.Defaults.getDefaultPermissions());
    }

}
