/*
 * Lets the user keep a list of launcher activities in which quick launch is turned off, stored as
 * one delimited string under the key APPS in the Accessibility preferences. onCreate parses that
 * string into hiddenApps and builds a sorted, filterable list over it. The floating button opens a
 * picker that lists launcher activities, which are queried on a background task. Picking an app
 * appends it to the string, and deleting one cuts it out. Both then rebuild the list from
 * preferences and start ServiceAccessibility with a refresh extra so it re-reads the same key.
 * startIfConnected is the entry point that first checks the CONNECTED flag that service writes.
 */
package com.selvalix.android.flapps.activities;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selvalix.android.flapps.common.ActivityTracker;
import com.selvalix.android.flapps.common.FmenuItem;
import com.selvalix.android.flapps.common.Prefs;
import com.selvalix.android.flappsfull.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Settings activity for hidden apps (apps in which quick launch is disabled).
 */
public class ActivityHiddenAppsConfig extends AppCompatActivity {

    /**
     * Backing list of hiddenAdapter, because ArrayAdapter keeps the list it is given.
     * loadHiddenApps therefore clears and refills this same Vector instead of replacing it, and
     * the adapter's clear and add calls reorder it in place.
     */
    private Vector<FmenuItem> hiddenApps = new Vector<FmenuItem>();
    /**
     * Root of the page's list layout, set by buildDialogView. refresh and updateEmptyState look up
     * views inside it, so neither may run before buildDialogView.
     */
    private View dialogView = null;
    private HiddenAppsAdapter hiddenAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityTracker.getInstance().register(this);

        this.setContentView(R.layout.main_fmenu_dialog);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setElevation(15f);
        actionBar.setTitle(R.string.settings_happs_title);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Runs before buildDialogView so the adapter is built over a filled list; the adapter
        // sorts and takes its filter snapshot in its constructor.
        loadHiddenApps();

        FrameLayout content = (FrameLayout) findViewById(R.id.content);
        content.addView(buildDialogView());
        // Runs after the view is built, since it looks up the empty and content views inside
        // dialogView.
        updateEmptyState();

        findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityHiddenAppsConfig.this.showAddAppDialog();
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Called after every add and delete: it re-reads the string into hiddenApps, redraws the rows
     * and switches between the list and the placeholder.
     */
    private void refresh() {
        loadHiddenApps();
        ((ListView)this.dialogView.findViewById(R.id.list)).invalidateViews();
        ((ListView)this.dialogView.findViewById(R.id.list)).invalidate();
        updateEmptyState();
        if (hiddenAdapter != null) {
            hiddenAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Decides from the in-memory list, so it reflects the last loadHiddenApps call rather than the
     * stored string directly.
     */
    private void updateEmptyState() {
        if (this.hiddenApps.size() == 0) {
            this.dialogView.findViewById(R.id.content).setVisibility(View.GONE);
            this.dialogView.findViewById(R.id.empty).setVisibility(View.VISIBLE);
        } else {
            this.dialogView.findViewById(R.id.content).setVisibility(View.VISIBLE);
            this.dialogView.findViewById(R.id.empty).setVisibility(View.GONE);
        }
    }

    /**
     * For a stored value of "a&&A~~~b&&B", it splits on ~~~ into two entries and each entry on &&
     * into package and activity class. It then asks the package manager for that activity's label
     * and icon.
     */
    private void loadHiddenApps() {

        final SharedPreferences preferences = Prefs.getPreferences(this, "Accessibility");
        this.hiddenApps.clear();

        // Entries are stored as "package&&activity", separated by "~~~".
        String apps = preferences.getString("APPS", null);
        if (apps != null) {
            String[] appsList = apps.split("\\~\\~\\~");
            for (String app : appsList) {
                app = app.trim();
                // Blank pieces, such as those from a doubled or trailing separator, are skipped.
                if (app.length() == 0) continue;

                // An entry with no && fails on appData[1], and an activity that is no longer
                // installed fails in getActivityInfo. Either entry is left out of the list, but it
                // stays in the stored string.
                try {
                    String[] appData = app.split("\\&\\&");
                    ComponentName cnapp = new ComponentName(appData[0], appData[1]);
                    ActivityInfo activityInfo = getPackageManager().getActivityInfo(cnapp, 0);

                    // The id is the raw stored entry plus a prefix, so delete can strip the prefix
                    // and get back the exact text to cut from APPS.
                    FmenuItem fitem = new FmenuItem(null, "special_app_" + app, activityInfo.loadLabel(getPackageManager()).toString(), preferences, activityInfo.loadIcon(getPackageManager()), 2);
                    this.hiddenApps.add(fitem);
                } catch (Exception e) {
                    // Do nothing, capture exception to prevent it jumping out.
                }
            }
        }

        if (hiddenAdapter != null) {
            hiddenAdapter.notifyDataSetChanged();
        }

    }

    /**
     * The dialog is shown at once with a spinner; its list is filled only when the background
     * launcher query finishes.
     */
    private void showAddAppDialog() {

        final SharedPreferences preferences = Prefs.getPreferences(this, "Accessibility");

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialog);
        builder.setTitle(getString(R.string.fm_add_app));

        builder.setNegativeButton(R.string.common_close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        final ProgressBar progress = new ProgressBar(this);
        progress.setIndeterminate(true);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.fmenu_config_app_dialog, null);
        // The spinner is visible and the list is hidden until onPostExecute swaps them.
        view.findViewById(R.id.content).setVisibility(View.GONE);
        view.findViewById(R.id.progress).setVisibility(View.VISIBLE);
        ((LinearLayout)view.findViewById(R.id.progress)).addView(progress);
        builder.setView(view);

        // The dialog is created before the click listener is attached so that the listener can
        // capture d and dismiss it.
        final Dialog d = builder.create();
        d.show();

        ((ListView)view.findViewById(R.id.list)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                d.dismiss();

                ResolveInfo info = (ResolveInfo)adapterView.getItemAtPosition(i);

                String apps = preferences.getString("APPS", "");
                // Whole-entry check between separators, so an entry already present is not appended
                // twice. With "a&&A" stored, picking b/B stores "a&&A~~~b&&B".
                if (!("~~~" + apps + "~~~").contains("~~~" + info.activityInfo.applicationInfo.packageName + "&&" + info.activityInfo.name + "~~~")) {
                    // No separator is added before the first entry, so an empty string becomes
                    // just "pkg&&Activity".
                    if (apps.length() > 0) {
                        apps += "~~~";
                    }
                    apps += info.activityInfo.applicationInfo.packageName + "&&" + info.activityInfo.name;
                    // commit writes synchronously, so the new string is saved before the service
                    // below is told to reload it.
                    preferences.edit().putString("APPS", apps).commit();
                }

                // The refresh extra makes ServiceAccessibility re-parse APPS. It is sent even when
                // the picked entry was already stored.
                Intent intent = new Intent(ActivityHiddenAppsConfig.this, ServiceAccessibility.class);
                intent.putExtra("refresh", true);
                startService(intent);

                refresh();


            }
        });

        // The launcher activities are queried and the adapter is built off the UI thread. The
        // adapter's constructor sorts by loading every app's label, which is package manager work.
        AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>() {

            private AppPickerAdapter adapter = null;

            @Override
            protected Object doInBackground(Object[] objects) {

                // MAIN plus LAUNCHER matches the activities a home screen shows, so only those are
                // offered.
                Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
                mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

                List<ResolveInfo> appList = getPackageManager().queryIntentActivities(mainIntent, 0);
                adapter = new AppPickerAdapter(ActivityHiddenAppsConfig.this, appList);

                return appList;
            }

            @Override
            protected void onPostExecute(Object item) {
                super.onPostExecute(item);

                // The filter must exist before the text watcher below calls getFilter, which
                // returns null until createFilter runs.
                adapter.createFilter();
                ((ListView) view.findViewById(R.id.list)).setAdapter(adapter);

                view.findViewById(R.id.content).setVisibility(View.VISIBLE);
                view.findViewById(R.id.progress).setVisibility(View.GONE);

                ((EditText) view.findViewById(R.id.filter)).addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        adapter.getFilter().filter(editable);
                    }
                });

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }


            }
        };
        task.execute();

    }

    /**
     * Inflates the same layout as the picker and uses it as the page body, with the list bound to
     * a HiddenAppsAdapter over hiddenApps. Nothing loads in the background here, so the spinner is
     * added and then hidden again within this method.
     */
    private View buildDialogView() {

        Prefs.getPreferences(this, "Accessibility");

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ProgressBar progress = new ProgressBar(this);
        progress.setIndeterminate(true);

        dialogView = inflater.inflate(R.layout.fmenu_config_app_dialog, null);
        dialogView.findViewById(R.id.content).setVisibility(View.GONE);
        dialogView.findViewById(R.id.progress).setVisibility(View.VISIBLE);
        // The search box is hidden on this page; only the picker dialog shows it.
        dialogView.findViewById(R.id.filter).setVisibility(View.GONE);
        ((LinearLayout) dialogView.findViewById(R.id.progress)).addView(progress);

        hiddenAdapter = new HiddenAppsAdapter(this, hiddenApps);
        hiddenAdapter.createFilter();
        ((ListView) dialogView.findViewById(R.id.list)).setAdapter(hiddenAdapter);

        dialogView.findViewById(R.id.content).setVisibility(View.VISIBLE);
        dialogView.findViewById(R.id.progress).setVisibility(View.GONE);

        ((EditText) dialogView.findViewById(R.id.filter)).addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                hiddenAdapter.getFilter().filter(editable);
            }
        });


        return dialogView;
    }



    /**
     * Shows hidden-app items sorted by name, then id. It keeps a separate copy in allItems that
     * filtering draws from.
     */
    private class HiddenAppsAdapter extends ArrayAdapter<FmenuItem> {

        private List<FmenuItem> allItems = null;

        private HiddenAppsFilter listFilter = null;

        public HiddenAppsAdapter(Context context, List<FmenuItem> items) {
            super(context, android.R.layout.simple_list_item_1, items);

            if (allItems == null) {
                // The copy is taken before sorting, so it is in stored order. This is why
                // publishResults sorts again.
                allItems = new ArrayList<FmenuItem>(items);
            }
            sortItems();
        }

        /**
         * Must be called before the filter is used; until then getFilter returns null.
         */
        public void createFilter() {
            listFilter = new HiddenAppsFilter();
        }


        @Override
        public Filter getFilter() {
            return this.listFilter;
        }

        /**
         * A recycled row is reused when one is given. The delete listener is set again on every
         * bind, so it always refers to this position's item.
         */
        @Override
        public View getView(int position, View v, ViewGroup parent) {

            if (v == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(R.layout.fmenu_config_app_item_deletable, null);
            }

            final FmenuItem item = getItem(position);

            ImageView icon = (ImageView)v.findViewById(R.id.icon);
            TextView text = (TextView)v.findViewById(R.id.name);
            text.setText(item.getName());
            icon.setImageDrawable(item.getIcon());

            // Delete edits the APPS string, drops the item from the in-memory list, rebuilds the
            // page and tells the service to reload.
            v.findViewById(R.id.kill).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    SharedPreferences preferences = Prefs.getPreferences(ActivityHiddenAppsConfig.this, "Accessibility");
                    String apps = preferences.getString("APPS", null);

                    if (apps != null) {

                        // Removes the whole stored entry between its separators, then repairs the
                        // ends. Removing b&&B from "a&&A~~~b&&B~~~c&&C" leaves "a&&A~~~c&&C"; a
                        // longer entry such as b&&B2 stays. Removing the only entry leaves "".
                        apps = ("~~~" + apps + "~~~").replace("~~~" + item.getId().replace("special_app_", "") + "~~~", "~~~");
                        // When the stored value is "", wrapping gives "~~~~~~". This folds it to a
                        // single "~~~", which the next lines reduce to "".
                        apps = apps.replace("~~~~~~", "~~~").trim();
                        if (apps.startsWith("~~~")) apps = apps.substring(3);
                        if (apps.endsWith("~~~")) {
                            apps = apps.substring(0, apps.length() - 3);
                        }
                        if (apps.equals("~~~")) apps = "";

                        preferences.edit().putString("APPS", apps).commit();

                    }

                    // Removes every item with this id from hiddenApps. refresh below then rebuilds
                    // the list from the updated string.
                    Iterator<FmenuItem> iter = hiddenApps.iterator();
                    while (iter.hasNext()) {
                        if (iter.next().getId().equals(item.getId())) {
                            iter.remove();
                        }
                    }

                    refresh();

                    Intent intent = new Intent(ActivityHiddenAppsConfig.this, ServiceAccessibility.class);
                    intent.putExtra("refresh", true);
                    startService(intent);
                }
            });

            return v;

        }

        /**
         * Sorting function. It sorts Items based on Label, then on Id.
         */
        private void sortItems() {

            // The TreeSet both orders the items and merges any two that compare equal, meaning the
            // same name and the same id. For example, "Camera" sorts before "Maps".
            TreeSet<FmenuItem> sortedItems = new TreeSet<FmenuItem>(new Comparator<FmenuItem>() {

                @Override
                public int compare(FmenuItem lhs, FmenuItem rhs) {
                    return compareItems(lhs, rhs);
                }

                public int compareItems(FmenuItem lhs, FmenuItem rhs) {
                    int res = lhs.getName().compareTo(rhs.getName());
                    if (res == 0) {
                        res = lhs.getName().compareTo(rhs.getName());
                        if (res == 0) {
                            res = lhs.getId().compareTo(rhs.getId());
                        }
                    }
                    return res;
                }
            });

            // Items are read out through getItem and written back with clear and add, so the
            // backing list itself ends up in sorted order.
            for (int i = 0; i < this.getCount(); i++) {
                sortedItems.add(this.getItem(i));
            }
            this.clear();
            for (FmenuItem item : sortedItems) {
                this.add(item);
            }
            this.notifyDataSetChanged();
        }

        /**
         * Filter used whenever filtering is being applied.
         */
        private class HiddenAppsFilter extends Filter {

            /**
             * Runs on the filter's worker thread. For a non-blank query it keeps items from
             * allItems whose lowercased name contains the lowercased, trimmed query. The query
             * "ma" keeps both "Maps" and "Camera". A null or blank query returns all of allItems.
             */
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                if (charSequence == null) charSequence = "";

                charSequence = charSequence.toString().toLowerCase().trim();

                FilterResults result = new FilterResults();

                if (charSequence != null && charSequence.length() > 0) {

                    ArrayList<FmenuItem> filterResults = new ArrayList<FmenuItem>();
                    for (FmenuItem item : allItems) {
                        String text = item.getName();
                        if (text != null && text.toLowerCase().contains(charSequence)) filterResults.add(item);
                    }

                    result.count = filterResults.size();
                    result.values = new ArrayList<FmenuItem>(filterResults);

                } else {
                    result.count = allItems.size();
                    result.values = new ArrayList<FmenuItem>(allItems);
                }

                return result;
            }

            /**
             * Runs on the UI thread. It replaces the shown rows with the result, then sorts them,
             * because allItems is in stored order.
             */
            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {

                HiddenAppsAdapter.this.clear();
                for (FmenuItem item : ((ArrayList<FmenuItem>)filterResults.values)) {
                    HiddenAppsAdapter.this.add(item);
                }
                sortItems();
                HiddenAppsAdapter.this.notifyDataSetChanged();

            }
        }


    }


    /**
     * Works like HiddenAppsAdapter, but over ResolveInfo rows from the launcher query; the label
     * and icon come from the package manager rather than from stored items.
     */
    private class AppPickerAdapter extends ArrayAdapter<ResolveInfo> {

        private List<ResolveInfo> allApps = null;

        private AppPickerFilter listFilter = null;

        public AppPickerAdapter(Context context, List<ResolveInfo> items) {
            super(context, android.R.layout.simple_list_item_1, items);

            if (allApps == null) {
                allApps = new ArrayList<ResolveInfo>(items);
            }
            sortItems();
        }

        public void createFilter() {
            listFilter = new AppPickerFilter();
        }


        @Override
        public Filter getFilter() {
            return this.listFilter;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {

            if (v == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(R.layout.fmenu_config_app_item, null);
            }

            ResolveInfo item = getItem(position);

            ImageView icon = (ImageView)v.findViewById(R.id.icon);
            TextView text = (TextView)v.findViewById(R.id.name);
            // The label and icon are loaded from the package manager every time a row is bound;
            // nothing here caches them.
            text.setText(item.loadLabel(getContext().getPackageManager()).toString());
            icon.setImageDrawable(item.loadIcon(getContext().getPackageManager()));

            return v;

        }

        /**
         * Sorting function. It sorts Items based on Label, Activity and Package Name.
         */
        private void sortItems() {

            // If two labels are equal, the order falls back to activity class name and then
            // package. Two rows equal on all three collapse into one.
            TreeSet<ResolveInfo> sortedItems = new TreeSet<ResolveInfo>(new Comparator<ResolveInfo>() {

                @Override
                public int compare(ResolveInfo lhs, ResolveInfo rhs) {
                    return compareItems(lhs, rhs);
                }

                public int compareItems(ResolveInfo lhs, ResolveInfo rhs) {
                    // Each comparison loads both labels from the package manager, so sorting does
                    // package manager work for every comparison.
                    int res = lhs.loadLabel(AppPickerAdapter.this.getContext().getPackageManager()).toString().compareTo(rhs.loadLabel(AppPickerAdapter.this.getContext().getPackageManager()).toString());
                    if (res == 0) {
                        res = lhs.activityInfo.name.compareTo(rhs.activityInfo.name);
                        if (res == 0) {
                            res = lhs.activityInfo.packageName.compareTo(rhs.activityInfo.packageName);
                        }
                    }
                    return res;
                }
            });

            for (int i = 0; i < this.getCount(); i++) {
                sortedItems.add(this.getItem(i));
            }
            this.clear();
            for (ResolveInfo item : sortedItems) {
                this.add(item);
            }
            this.notifyDataSetChanged();
        }

        /**
         * Filter used whenever filtering is being applied.
         */
        private class AppPickerFilter extends Filter {

            /**
             * Matches the query against each app's loaded label, ignoring case. A null or blank
             * query restores the full allApps list.
             */
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                if (charSequence == null) charSequence = "";
                // Matching is case-insensitive.
                charSequence = charSequence.toString().toLowerCase().trim();

                FilterResults result = new FilterResults();

                if (charSequence != null && charSequence.length() > 0) {

                    ArrayList<ResolveInfo> filterResults = new ArrayList<ResolveInfo>();
                    for (ResolveInfo item : allApps) {
                        String text = item.loadLabel(getContext().getPackageManager()).toString();
                        if (text != null && text.toLowerCase().contains(charSequence)) filterResults.add(item);
                    }

                    result.count = filterResults.size();
                    result.values = new ArrayList<ResolveInfo>(filterResults);

                } else {
                    result.count = allApps.size();
                    result.values = new ArrayList<ResolveInfo>(allApps);
                }

                return result;
            }

            /**
             * Replaces the shown rows with the filtered ones and sorts them again by label,
             * activity and package.
             */
            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {

                AppPickerAdapter.this.clear();
                for (ResolveInfo item : ((ArrayList<ResolveInfo>)filterResults.values)) {
                    AppPickerAdapter.this.add(item);
                }
                sortItems();
                AppPickerAdapter.this.notifyDataSetChanged();

            }
        }


    }

    /**
     * When the service has recorded CONNECTED, this opens the settings page directly. Otherwise it
     * first shows a dialog that offers to continue anyway or to open the system accessibility
     * settings.
     */
    public static void startIfConnected(final Context context) {
        SharedPreferences preferences = Prefs.getPreferences(context, "Accessibility");
        // ServiceAccessibility sets CONNECTED true in onServiceConnected and false in onDestroy.
        // The default of false covers a service that has never run.
        if (!preferences.getBoolean("CONNECTED", false)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyDialog);
            builder.setTitle(R.string.settings_happs_noaccess_title);
            builder.setMessage(R.string.settings_happs_noaccess_text);
            builder.setNegativeButton(R.string.settings_happs_noaccess_continue, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    Intent intent = new Intent(context, ActivityHiddenAppsConfig.class);
                    context.startActivity(intent);
                }
            });
            builder.setPositiveButton(R.string.settings_happs_noaccess_set, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    Intent accessibilitySettings = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                    // NEW_TASK lets the settings screen start when context is not an activity.
                    accessibilitySettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(accessibilitySettings);
                }
            });
            builder.show();

        } else {
            Intent intent = new Intent(context, ActivityHiddenAppsConfig.class);
            context.startActivity(intent);
        }
    }



}
