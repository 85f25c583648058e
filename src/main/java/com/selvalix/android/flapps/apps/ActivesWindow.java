/*
 * Keeps a static list of every ActivesWindow whose view has been built, so the static refresh can
 * rebuild all of them at once. Each instance copies the registered windows, except its own, into a
 * list that backs its ListView adapter. getView creates the adapter before it calls reload, and
 * reload needs that adapter. destroy takes the instance out of the static list.
 */
package com.selvalix.android.flapps.apps;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvalix.android.flapps.FloatingApp;
import com.selvalix.android.flapps.FloatingWindow;
import com.selvalix.android.flappsfull.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the open windows with their names and descriptions: a tap brings one to the front (also
 * out of minimized), the cross closes it.
 */
public class ActivesWindow extends FloatingApp {

    /**
     * Instances whose getView has run and whose destroy has not; refreshDescriptions walks this
     * list.
     */
    private static final List<ActivesWindow> open = new ArrayList<>();

    /**
     * Snapshot of the registry taken by reload, read by the adapter.
     */
    private final List<FloatingWindow> windows = new ArrayList<>();
    private BaseAdapter adapter = null;

    /**
     * Updates the descriptions in every title bar and in the open lists; force rebuilds the lists
     * even when no description changed.
     */
    public static void refreshDescriptions(boolean force) {
        // |= does not short-circuit, so refreshDescription runs on every window even after one has
        // already reported a change. That way every title bar gets updated.
        boolean changed = force;
        for (FloatingWindow window : WindowRegistry.getWindows()) {
            changed |= window.refreshDescription();
        }
        if (changed) {
            // A copy of open is iterated, so the loop does not depend on open staying unchanged
            // while the lists reload.
            for (ActivesWindow actives : new ArrayList<>(open)) {
                actives.reload();
            }
        }
    }

    private void reload() {
        windows.clear();
        for (FloatingWindow window : WindowRegistry.getWindows()) {
            // An identity check against this app keeps the actives list from listing its own
            // window.
            if (window.info.app != this) windows.add(window);
        }
        // Relies on the adapter that getView creates before its first call here.
        adapter.notifyDataSetChanged();
    }

    @Override
    public View getView() {
        ListView listView = new ListView(getContext());
        listView.setDivider(null);
        listView.setBackgroundColor(getTheme().getAppContent());
        adapter = new BaseAdapter() {
            @Override
            public int getCount() { return windows.size(); }

            @Override
            public Object getItem(int position) { return windows.get(position); }

            @Override
            public long getItemId(int position) { return position; }

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                // Rows are recycled, so every text, visibility and listener below is set again for
                // each position and nothing carries over from the window shown there before.
                if (view == null) {
                    view = LayoutInflater.from(getContext()).inflate(R.layout.app_21_actives_oneapp, parent, false);
                }
                final FloatingWindow window = windows.get(position);
                ImageView icon = view.findViewById(R.id.app1_icon);
                icon.setImageResource(window.info.descriptor.getIcon());
                icon.setColorFilter(getTheme().getAppAccent(), PorterDuff.Mode.SRC_IN);
                String description = window.info.app.getCurrentDescription();
                ((TextView) view.findViewById(R.id.app1_name1)).setText(window.info.descriptor.getName());
                ((TextView) view.findViewById(R.id.app1_name2)).setText(window.info.descriptor.getName());
                ((TextView) view.findViewById(R.id.app1_desc)).setText(description);
                // A null description shows only app1_name1. Otherwise app1_name1 is hidden and the
                // app1_name2view group is shown instead.
                view.findViewById(R.id.app1_name1).setVisibility(description == null ? View.VISIBLE : View.GONE);
                view.findViewById(R.id.app1_name2view).setVisibility(description == null ? View.GONE : View.VISIBLE);
                view.setOnClickListener(v -> window.bringToFront());
                view.findViewById(R.id.app1_delete).setOnClickListener(v -> window.close());
                return view;
            }
        };
        listView.setAdapter(adapter);
        // Added to open before the first reload, so later refreshes reach this list.
        open.add(this);
        reload();
        return listView;
    }

    @Override
    public void destroy() {
        open.remove(this);
    }
}
