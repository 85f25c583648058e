package com.selvalix.android.flapps.apps.appdescriptors;

import android.content.Context;

import com.selvalix.android.flapps.AppDescriptor;
import com.selvalix.android.flapps.FloatingApp;
import com.selvalix.android.flappsfull.R;

/**
 * Descriptor for the list of tally counters, the window of the same simple name in
 * com.selvalix.android.flapps.apps.
 */
public class CounterListApp extends AppDescriptor {

    public CounterListApp(Context context) { super(context); }

    @Override
    public int getId() {
        return 43;
    }
    @Override
    public String getName() {
        return getContext().getString(R.string.app_tallycounters);
    }
    @Override
    public int getIcon() {
        return R.drawable.ico_tallycounter;
    }
    @Override
    public int getDesktopIcon() {
        return R.drawable.dico_tallycounter;
    }
    @Override
    public FloatingApp createApp() {
        // The qualified name is needed because CounterListApp here means this descriptor.
        return new com.selvalix.android.flapps.apps.CounterListApp();
    }
    @Override
    public String getInternalName() {
        return "tally-counters";
    }
}
