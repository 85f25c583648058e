package com.selvalix.android.flapps.apps.appdescriptors;

import android.content.Context;

import com.selvalix.android.flapps.AppDescriptor;
import com.selvalix.android.flapps.FloatingApp;
import com.selvalix.android.flappsfull.R;

/**
 * Descriptor for the tally counter window of the same simple name in com.selvalix.android.flapps.apps.
 */
public class CounterApp extends AppDescriptor {

    public CounterApp(Context context) { super(context); }

    @Override
    public int getId() {
        return 42;
    }
    @Override
    public String getName() {
        return getContext().getString(R.string.app_tallycounter);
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
        // The qualified name is needed because CounterApp here means this descriptor.
        return new com.selvalix.android.flapps.apps.CounterApp();
    }
    @Override
    public String getInternalName() {
        return "tally-counter";
    }
}
