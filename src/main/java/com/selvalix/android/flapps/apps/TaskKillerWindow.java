/*
 * Lists running background and empty app processes and kills one when its row is tapped. getView
 * asks getUserProcesses for the filtered list and wraps it in ProcessAdapter, which sorts the rows
 * by application label when it is built. Each row shows the app's label and icon; a tap calls
 * killBackgroundProcesses for that process and then replaces the adapter with a freshly queried
 * list. The adapter refers to the outer listView and activityManager, so both must be set before
 * rows are clicked or the adapter is built.
 */
package com.selvalix.android.flapps.apps;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvalix.android.flapps.AppSettings;
import com.selvalix.android.flapps.ContextMenu;
import com.selvalix.android.flapps.FloatingApp;
import com.selvalix.android.flappsfull.R;
import com.selvalix.tools.log.FaLog;

import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import org.json.JSONArray;

public class TaskKillerWindow extends FloatingApp {

    /**
     * Built in getView; ProcessAdapter scrolls it back to the top and swaps in new adapters after
     * each kill.
     */
    private ListView listView = null;
    private ActivityManager activityManager = null;

    @Override
    public void destroy() {

    }

    @Override
    public View getView() {

        final Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        activityManager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> pids = getUserProcesses(getContext());

        listView = new ListView(getContext());
        listView.setDivider(null);
        listView.setBackgroundColor(getTheme().getAppContent());

        ProcessAdapter adapter = new ProcessAdapter(getContext(), pids);
        listView.setAdapter(adapter);

        return listView;
    }

    /**
     * Reads a JSON array of strings into a set; a string that does not parse, including an empty
     * preference, yields an empty set rather than an error.
     */
    private Set<String> parseFavourites(String str) {

        JSONArray arr;
        Set<String> list = new HashSet<>();
        try {
            arr = new JSONArray(str);
            // Duplicate entries in the array collapse into one set element.
            for (int i=0; i<arr.length(); i++) {
                list.add(arr.getString(i));
            }
        } catch (Exception e) {
            list = new HashSet<>();
        }
        return list;
    }

    /**
     * Sorting happens once in the constructor through refreshList; rows keep that order until a
     * new adapter replaces this one.
     */
    private class ProcessAdapter extends ArrayAdapter<RunningAppProcessInfo> {



        public ProcessAdapter(Context context, List<RunningAppProcessInfo> objects) {
            super(context, android.R.layout.simple_list_item_1, objects);
            refreshList();
        }

        /**
         * Rebuilds the adapter's contents in label order by copying them through a TreeSet and
         * back.
         */
        private void refreshList() {

            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
            Set<String> fav_app_list = parseFavourites(preferences.getString("app10_favourite_apps", ""));

            // Compares application labels of the two process names; when a lookup fails it returns
            // 1. A TreeSet keeps only one of any two processes whose labels compare equal.
            TreeSet<RunningAppProcessInfo> list = new TreeSet<RunningAppProcessInfo>(new Comparator<RunningAppProcessInfo>() {
                @Override
                public int compare(RunningAppProcessInfo lhs, RunningAppProcessInfo rhs) {

                    try {
                        return getContext().getPackageManager().getApplicationLabel(getContext().getPackageManager().getApplicationInfo(lhs.processName, PackageManager.GET_META_DATA)).toString()
                                .compareTo(
                                        getContext().getPackageManager().getApplicationLabel(getContext().getPackageManager().getApplicationInfo(rhs.processName, PackageManager.GET_META_DATA)).toString()
                                );
                    } catch (Exception e) {

                    }
                    return 1;

                }
            });

            for (int i=0; i<getCount(); i++) {
                list.add(getItem(i));
            }

            this.notifyDataSetChanged();
            // The items are removed only after they have been copied into the sorted set, then
            // re-added in sorted order.
            this.clear();
            for (RunningAppProcessInfo e : list) {
                this.add(e);
            }

            this.notifyDataSetInvalidated();
            // Resets the scroll position so a refreshed list starts at its first row.
            listView.setSelection(0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Reuses recycled rows and inflates the row layout only when none is passed in.
            if (convertView == null) {
                convertView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.app_13_taskkiller_oneapp, null);
            }

            final RunningAppProcessInfo process = getItem(position);
            // A fresh listener is set on every bind so a recycled row always acts on the process
            // it now shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FaLog.info("KILL: {}", process.processName);

                    try {
                        activityManager.killBackgroundProcesses(process.processName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Queries the processes again and installs a new adapter, so a killed process
                    // drops out of the list if it is no longer reported.
                    ProcessAdapter la = new ProcessAdapter(getContext(), getUserProcesses(getContext()));
                    listView.setAdapter(la);
                }
            });

            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
            Set<String> fav_app_list = parseFavourites(preferences.getString("app10_favourite_apps", ""));

            ImageView iconView = (ImageView) convertView.findViewById(R.id.app13_iconView);
            TextView nameView = (TextView) convertView.findViewById(R.id.app13_nameView);
            nameView.setClickable(false);

            // If the label or icon lookup fails, the row keeps whatever text and icon it had
            // before.
            try {


                nameView.setText(getContext().getPackageManager().getApplicationLabel(getContext().getPackageManager().getApplicationInfo(process.processName, PackageManager.GET_META_DATA)));
                iconView.setImageDrawable(getContext().getPackageManager().getApplicationIcon(process.processName));

            } catch (Exception e) {
                e.printStackTrace();
            }

            return convertView;
        }
    }

    @Override
    public ContextMenu getContextMenu() {

        ContextMenu menu = new ContextMenu(getContext(), this);
        menu.setShowDefaultItems(true);

        return menu;

    }

    /**
     * Keeps only processes with a non-blank application label that are not this app's own
     * packages, and of those only the ones at background or empty importance.
     */
    private List<RunningAppProcessInfo> getUserProcesses(Context context) {
        Vector<RunningAppProcessInfo> pids = new Vector<RunningAppProcessInfo>();
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> infos = am.getRunningAppProcesses();
        for(RunningAppProcessInfo info : infos) {
            // Starts as true so a process whose label lookup throws is treated as blank and left
            // out.
            boolean blankLabel = true;

            try {
                blankLabel = context.getPackageManager().getApplicationLabel(
                        context.getPackageManager().getApplicationInfo(info.processName,
                                PackageManager.GET_META_DATA)).toString().trim().length() == 0;
            } catch (final Exception e) {
                // Ok, nothing
            }

            // The name prefix check also excludes any other package whose name starts with the
            // same prefix.
            if (!blankLabel && !info.processName.startsWith("com.selvalix.android.flap")) {

                if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) { // 400
                    pids.add(info);
                }
                if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_EMPTY) { // 500
                    pids.add(info);
                }

            }

        }
        return pids;
    }

    @Override
    public AppSettings getSettings() {
        return new AppSettings(true);
    }


}
