/*
 * Builds the fixed set of app descriptors and looks them up. Every call to all creates new
 * descriptor instances, so getApps and get hand out fresh objects each time rather than shared
 * ones. Both scan the list in the order it is built.
 */
package com.selvalix.android.flapps;

import android.content.Context;

import com.selvalix.android.flapps.apps.appdescriptors.ActivesApp;
import com.selvalix.android.flapps.apps.appdescriptors.ClockApp;
import com.selvalix.android.flapps.apps.appdescriptors.CompassApp;
import com.selvalix.android.flapps.apps.appdescriptors.ContactApp;
import com.selvalix.android.flapps.apps.appdescriptors.ContactsApp;
import com.selvalix.android.flapps.apps.appdescriptors.CounterApp;
import com.selvalix.android.flapps.apps.appdescriptors.CounterListApp;
import com.selvalix.android.flapps.apps.appdescriptors.DocsViewerApp;
import com.selvalix.android.flapps.apps.appdescriptors.FacebookApp;
import com.selvalix.android.flapps.apps.appdescriptors.ImageViewerApp;
import com.selvalix.android.flapps.apps.appdescriptors.MapApp;
import com.selvalix.android.flapps.apps.appdescriptors.TaskKillerApp;
import com.selvalix.android.flapps.apps.appdescriptors.VideoPlayerApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The registered apps, found by their internal names.
 */
public class AppList {

    /**
     * Creates thirteen new descriptors on each call, all bound to the given context. Arrays.asList
     * gives a fixed-size list, so nothing may be added to it; getApps copies the kept entries into
     * its own ArrayList.
     */
    private static List<AppDescriptor> all(Context context) {
        return Arrays.asList(
                new ActivesApp(context),
                new ClockApp(context),
                new CompassApp(context),
                new TaskKillerApp(context),
                new ImageViewerApp(context),
                new VideoPlayerApp(context),
                new DocsViewerApp(context),
                new ContactApp(context),
                new ContactsApp(context),
                new CounterApp(context),
                new CounterListApp(context),
                new FacebookApp(context),
                new MapApp(context));
    }

    /**
     * The apps in registration order, or by name when sorted; disabled ones only when asked for.
     */
    public static List<AppDescriptor> getApps(Context context, boolean includeDisabled, boolean sorted) {
        List<AppDescriptor> apps = new ArrayList<>();
        for (AppDescriptor app : all(context)) {
            if (includeDisabled || app.isEnabled()) apps.add(app);
        }
        if (sorted) {
            // The comparison ignores case, so "clock" sorts before "Compass". Collections.sort is
            // stable, so names equal apart from case keep registration order.
            Collections.sort(apps, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));
        }
        return apps;
    }

    /**
     * A linear search by exact, case-sensitive internal name; the first match wins and null comes
     * back when none matches, including for a null name. Disabled apps are found too, since
     * isEnabled is not checked here.
     */
    public static AppDescriptor get(Context context, String internalName) {
        for (AppDescriptor app : all(context)) {
            if (app.getInternalName().equals(internalName)) return app;
        }
        return null;
    }
}
