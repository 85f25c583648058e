/*
 * Lets the user arrange the floating menu's entries in a list with drag handles and enable check
 * boxes, plus a remove button for type 2 entries. FmenuItem.loadAll fills one Vector, and the
 * drag-and-drop adapter shows that same Vector. The order and the added entries are written to the
 * "General" preferences. The order goes under FLOATMSORT as "|"-joined ids, and added entries go
 * under FLOATMAPPS as a "~~~"-separated list of "first&&second" pairs. The add button opens a
 * dialog that loads launcher activities and shortcut providers in the background. Picking an
 * activity appends it to FLOATMAPPS at once; picking a provider starts it for a result, which is
 * saved to its own file and appended as a "fa_shortcut" entry, after which refresh reloads the
 * Vector from storage.
 */
package com.selvalix.android.flapps.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selvalix.android.flapps.FloatingService;
import com.selvalix.android.flapps.common.ActivityTracker;
import com.selvalix.android.flapps.common.FmenuItem;
import com.selvalix.android.flapps.common.Prefs;
import com.selvalix.android.flapps.common.StorageHelper;
import com.selvalix.android.flappsfull.R;
import com.selvalix.tools.dragdrop.DragListView;
import com.selvalix.tools.dragdrop.DragNDropAdapter;
import com.selvalix.tools.log.FaLog;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.ByteArrayOutputStream;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;
import java.util.UUID;
import java.util.Vector;

/**
 * Screen behind the floating-menu settings. It handles two request codes: 8830 for shortcut
 * creation started from the add dialog, and 8820, which it passes on to ActivityResultHandler.
 */
public class ActivityFmenuConfig extends AppCompatActivity {


    /**
     * Backing list of the drag-and-drop adapter. loadItems clears and refills it in place and
     * never replaces it, so the adapter built in buildListView keeps showing it. Drops and
     * removals edit it directly.
     */
    private Vector<FmenuItem> items = new Vector<>();
    /**
     * Both this and adapter stay null until buildListView runs, which is why loadItems and refresh
     * check the adapter before notifying it.
     */
    private DragListView listView = null;
    private DragNDropAdapter adapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityTracker.getInstance().register(this);

        setContentView(R.layout.main_fmenu_dialog);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setElevation(15.0f);
        actionBar.setTitle(R.string.fm_configure_title);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        actionBar.setDisplayHomeAsUpEnabled(true);

        findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddAppDialog();
            }
        });

        // Items are loaded before the list is built, so the adapter is created over a filled
        // Vector. The adapter is still null here, so loadItems skips its notify.
        loadItems();

        ((FrameLayout)findViewById(R.id.content)).addView(buildListView());
    }

    /**
     * Reloads the entries from storage after FLOATMAPPS has changed. It then forces the list to
     * redraw, because rows that are already bound keep showing old data until they are
     * invalidated.
     */
    private void refresh(){

        loadItems();
        listView.invalidateViews();
        listView.invalidate();
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The toolbar's up arrow just closes this screen; it does not navigate to a parent.
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected (item);

        }
    }

    /**
     * Rebuilds items in place (the adapter shows this same Vector) from FmenuItem.loadAll.
     */
    private void loadItems(){
        items.clear();
        items.addAll(FmenuItem.loadAll(this));

        // Null on the first call from onCreate, because buildListView has not created the adapter
        // yet.
        if(adapter != null)
            adapter.notifyDataSetChanged();

    }

    private View buildListView(){

        // One preferences object is shared by every listener created below, for the order, the
        // added entries and the icon colors.
        final SharedPreferences preferences = Prefs.getPreferences(this, "General");

        listView = new DragListView(ActivityFmenuConfig.this);

        adapter = new DragNDropAdapter(ActivityFmenuConfig.this, R.layout.fmenu_config_row, items) {

            @Override
            public int getHandlerId() {
                return R.id.handler;
            }

            @Override
            public void onItemDrag(DragListView listView, View itemView, int id, long handlerId) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemDrop(DragListView listView, View dropView, int removeID, int addID, long handlerId) {

                // Moves the entry by removing it and then inserting it at the target index in the
                // shortened list. For items [A,B,C] with removeID 0 and addID 2, this gives [B,C]
                // and then [B,C,A].
                FmenuItem itemToAdd = items.get(removeID);
                items.removeElementAt(removeID);
                items.insertElementAt(itemToAdd, addID);

                listView.invalidateViews();

                // save new order
                StringBuffer sb = new StringBuffer();
                // For the order [B,C,A] the stored value is "idB|idC|idA": a separator is added
                // before every id except the first.
                for(FmenuItem item : items){
                    if(sb.length() > 0)
                        sb.append("|");
                    sb.append(item.getId());
                }
                // commit writes synchronously, so the new order is on disk before the list is
                // redrawn.
                preferences.edit().putString("FLOATMSORT", sb.toString()).commit();

                notifyDataSetChanged();
            }

            @Override
            public View getView(int id, View convertView, ViewGroup parent) {

                final FmenuItem item = items.get(id);

                // Rows are recycled. Every property below is set on both sides of each condition,
                // so a reused view never keeps another item's remove button, background, tint or
                // check state.
                if(convertView == null) {
                    LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = vi.inflate(R.layout.fmenu_config_row, null);
                }

                TextView txtTitle = (TextView) convertView.findViewById(R.id.text);
                txtTitle.setText(item.getName());

                // Only type 2 rows show the remove button; for every other type it is hidden.
                if(item.getType() == 2){
                    convertView.findViewById(R.id.kill).setVisibility(View.VISIBLE);
                    convertView.findViewById(R.id.kill).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // When nothing is stored the preferences stay untouched, but the row
                            // is still dropped from the shown list below.
                            String special = preferences.getString("FLOATMAPPS", null);
                            if(special != null){

                                // The stored entry is the id without its prefix. It is removed
                                // whole, between its separators, so a longer entry such as
                                // "c&&d2" stays. For example, dropping "c&&d" from
                                // "a&&b~~~c&&d~~~e&&f" gives "a&&b~~~e&&f". The separators added
                                // around the list are cut off below.
                                String name = item.getId().replace("special_app_", "");

                                special = ("~~~" + special + "~~~").replace("~~~" + name + "~~~", "~~~");
                                // Turns any six-tilde run into one separator. Removing the only
                                // entry "c&&d" turns "~~~c&&d~~~" into "~~~", and the prefix cut
                                // below then leaves an empty string.
                                special = special.replace("~~~~~~", "~~~").trim();

                                if(special.startsWith("~~~"))
                                    special = special.substring(3);

                                if(special.endsWith("~~~"))
                                    special = special.substring(0, special.length() - 3);

                                if(special.equals("~~~"))
                                    special = "";

                                preferences.edit().putString("FLOATMAPPS", special).commit();

                            }

                            // The row leaves the shown Vector at once, whether or not a matching
                            // preference entry was found.
                            items.remove(item);
                            notifyDataSetChanged();
                            listView.invalidateViews();
                        }
                    });
                } else {
                    convertView.findViewById(R.id.kill).setVisibility(View.GONE);
                }

                // Types 1 and 2 get a light grey row; all other types stay transparent.
                if(item.getType() == 1 || item.getType() == 2)
                    convertView.setBackgroundColor(0xFFeeeeee);
                else
                    convertView.setBackgroundColor(Color.TRANSPARENT);

                if(item.getIcon() == null){
                    ((ImageView) convertView.findViewById(R.id.image)).setVisibility(View.GONE);
                } else {
                    ((ImageView) convertView.findViewById(R.id.image)).setVisibility(View.VISIBLE);
                    ((ImageView) convertView.findViewById(R.id.image)).setImageDrawable(item.getIcon());
                    // Only type 0 icons can be tinted. Colored or untinted icons keep their own
                    // colors. The rest are drawn in the color stored under "ALLAPPS_COLOR_" plus
                    // the id, or in the built-in default when none is stored. For other types, any
                    // filter left on a recycled view is cleared.
                    if(item.getType() == 0) {
                        if (item.hasColoredIcon() || item.hasUntintedIcon())
                            ((ImageView) convertView.findViewById(R.id.image)).clearColorFilter();
                        else {
                            int icon = preferences.getInt("ALLAPPS_COLOR_" + item.getId(), -11355394);
                            ((ImageView) convertView.findViewById(R.id.image)).setColorFilter(icon, PorterDuff.Mode.SRC_IN);
                        }
                    } else {
                        ((ImageView) convertView.findViewById(R.id.image)).clearColorFilter();
                    }
                }

                CheckBox cb = (CheckBox) convertView.findViewById(R.id.enabler);
                // The listener is removed before setChecked. Otherwise a recycled row's old
                // listener would fire for its previous item while the box is set to this item's
                // state.
                cb.setOnCheckedChangeListener(null);
                cb.setChecked(item.isEnabled());
                cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Sets the flag on the item, then sends FloatingService the APPID
                        // "refresh_fmenu_noshow" so the menu is rebuilt.
                        item.setEnabled(isChecked);
                        Intent serviceIntent = new Intent(ActivityFmenuConfig.this, FloatingService.class);
                        serviceIntent.putExtra("APPID", "refresh_fmenu_noshow");
                        startService(serviceIntent);
                    }
                });

                return convertView;
            }
        };
        listView.setDragNDropAdapter(adapter);

        return listView;
    }

    /**
     * True when the activity was matched through a filter that lists the CREATE_SHORTCUT action.
     * ResolveInfo.filter is only filled when the query used GET_RESOLVED_FILTER, as both queries
     * in showAddAppDialog do. A missing filter gives false.
     */
    public boolean isShortcut(ResolveInfo app) {
        if(app.filter != null) {
            for (Iterator<String> it = app.filter.actionsIterator(); it.hasNext(); ) {
                String action = it.next();
                if (action.equals("android.intent.action.CREATE_SHORTCUT"))
                    return true;
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        FaLog.info("OnActivityResult: {}", requestCode);

        // 8820 goes on to ActivityResultHandler. 8830 is the answer of a shortcut provider started
        // from the add dialog. Any other code goes to the superclass.
        if(requestCode == 8820){
            ActivityResultHandler.handle(ActivityFmenuConfig.this, requestCode, resultCode, data);
        } else if(requestCode == 8830) {
            if(resultCode == Activity.RESULT_OK && data.getExtras() != null){

                // Store name, intent and icon of the shortcut in a shortcut file of our own
                // and add that shortcut to the menu.

                String name = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
                Intent intent = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);

                // An intent without an action gets ACTION_VIEW before it is turned into a URI
                // string, so the stored URI carries an action.
                if(intent.getAction() == null)
                    intent.setAction(Intent.ACTION_VIEW);

                String intentString = intent.toUri(0);

                Bitmap icon = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);

                byte[] imgArray = null;
                String packageName = null;
                String resource = null;
                // A bitmap icon is kept as PNG bytes. Without one, the icon is kept as a package
                // and resource name pair. If the result has neither, nothing is stored and the
                // list is not refreshed.
                if(icon != null){

                    ByteArrayOutputStream imgStream = new ByteArrayOutputStream();
                    icon.compress (Bitmap.CompressFormat.PNG, 100, imgStream);
                    imgArray = imgStream.toByteArray();

                } else {

                    Intent.ShortcutIconResource iconResource = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
                    if(iconResource != null){
                        packageName = iconResource.packageName;
                        resource = iconResource.resourceName;
                    }
                }

                if(icon != null || packageName != null || resource != null) {

                    // A random UUID names the file and also forms the FLOATMAPPS entry, so each
                    // added shortcut gets a file of its own.
                    String fileName = UUID.randomUUID().toString();

                    DataOutputStream os = null;
                    try {
                        File path = StorageHelper.getFile(this, "shortcuts", fileName);
                        path.getParentFile().mkdirs();
                        // Writes, in order: the name as UTF, the intent URI as UTF, a boolean for
                        // whether a bitmap follows, and then either an int byte count with the PNG
                        // bytes or two UTF strings, package then resource. Any reader must use the
                        // same order.
                        os = new DataOutputStream(new FileOutputStream(path));
                        os.writeUTF(name);
                        os.writeUTF(intentString);

                        // The flag is true exactly when imgArray was filled, so it also tells a
                        // reader which of the two branches below was written.
                        os.writeBoolean(icon != null);

                        if(imgArray != null) {
                            os.writeInt(imgArray.length);
                            os.write(imgArray);
                        } else {
                            os.writeUTF(packageName);
                            os.writeUTF(resource);
                        }
                        os.close();

                        SharedPreferences preferences = Prefs.getPreferences(this, "General");
                        String allString = preferences.getString("FLOATMAPPS", "");

                        // A separator is added only when the list already has entries. For an
                        // empty list the result is "fa_shortcut&&" plus the file name.
                        if(allString.length() > 0)
                            allString+="~~~";
                        allString += "fa_shortcut" + "&&" + fileName;

                        preferences.edit().putString("FLOATMAPPS", allString).commit();

                    } catch (Exception e) {
                        e.printStackTrace();
                        // No partial shortcut file is left behind, and the user is told.
                        IOUtils.closeQuietly(os);
                        StorageHelper.getFile(this, "shortcuts", fileName).delete();
                        Toast.makeText(this, R.string.common_error, Toast.LENGTH_SHORT).show();
                    }
                    // Runs after both success and failure, so the list is rebuilt from what is
                    // actually stored.
                    refresh();
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    private void showAddAppDialog(){

        final SharedPreferences preferences = Prefs.getPreferences(this, "General");


        // The dialog is shown at once with a spinner. The list content stays hidden until the
        // background task below fills it.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ActivityFmenuConfig.this, R.style.MyDialog);
        dialogBuilder.setTitle(getString(R.string.fm_add_app));
        dialogBuilder.setNegativeButton(R.string.common_close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        ProgressBar progressBar = new ProgressBar(this);
        progressBar.setIndeterminate(true);


        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View content = inflater.inflate(R.layout.fmenu_config_app_dialog, null);
        content.findViewById(R.id.content).setVisibility(View.GONE);
        content.findViewById(R.id.progress).setVisibility(View.VISIBLE);
        ((LinearLayout)content.findViewById(R.id.progress)).addView(progressBar);

        dialogBuilder.setView(content);
        final Dialog dialog = dialogBuilder.create();
        dialog.show();

        ((ListView)content.findViewById(R.id.list)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions map to the ResolveInfo objects of the AppAdapter that the task below
                // sets on this list, possibly filtered.
                ResolveInfo info = (ResolveInfo) parent.getItemAtPosition(position);

                dialog.dismiss();

                // A shortcut provider is started with an explicit component and CATEGORY_DEFAULT,
                // and its answer comes back to onActivityResult under 8830.
                if(isShortcut(info)) {

                    ComponentName shortcutName = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);

                    Intent shortcutIntent = new Intent("android.intent.action.CREATE_SHORTCUT");
                    shortcutIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    shortcutIntent.setComponent(shortcutName);

                    startActivityForResult(shortcutIntent, 8830);
                } else {

                    String special = preferences.getString("FLOATMAPPS", "");

                    // This skips adding an activity whose "package&&activity" entry is already
                    // present, so one activity is not listed twice.
                    if(!("~~~" + special + "~~~").contains("~~~" + info.activityInfo.applicationInfo.packageName + "&&" + info.activityInfo.name + "~~~")) {
                        if (special.length() > 0)
                            special += "~~~";

                        // The entry is the application package, then "&&", then the activity class
                        // name, the same form the duplicate check above looks for.
                        special += info.activityInfo.applicationInfo.packageName + "&&" + info.activityInfo.name;

                        preferences.edit().putString("FLOATMAPPS", special).commit();
                    }
                }
                // Called in both branches. For a shortcut it runs before the provider answers, and
                // onActivityResult refreshes again once the entry is stored.
                refresh();
            }
        });


        AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>() {

            // Created in doInBackground and used in onPostExecute, which runs after it on the main
            // thread.
            private AppAdapter appAdapter = null;

            @Override
            protected Object doInBackground(Object... params) {

                Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
                mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                // Both queries pass GET_RESOLVED_FILTER so that isShortcut can read each result's
                // filter. Launcher activities and shortcut providers are merged into one list.
                List<ResolveInfo> pkgAppsList = getPackageManager().queryIntentActivities( mainIntent, PackageManager.GET_RESOLVED_FILTER);

                Intent shortcutIntent = new Intent("android.intent.action.CREATE_SHORTCUT", null);
                List<ResolveInfo> shortcutApps = getPackageManager().queryIntentActivities(shortcutIntent, PackageManager.GET_RESOLVED_FILTER);
                pkgAppsList.addAll(shortcutApps);

                // The adapter, and with it the sort, is built on the worker thread, because
                // sorting loads the label of every entry.
                appAdapter = new AppAdapter(ActivityFmenuConfig.this, pkgAppsList);

                return pkgAppsList;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);

                // getFilter returns null until createFilter has run, so this call has to come
                // before the text watcher is attached.
                appAdapter.createFilter();

                ((ListView)content.findViewById(R.id.list)).setAdapter(appAdapter);
                content.findViewById(R.id.content).setVisibility(View.VISIBLE);
                content.findViewById(R.id.progress).setVisibility(View.GONE);

                ((EditText)content.findViewById(R.id.filter)).addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // The Filter computes results on its own worker thread and then hands them
                        // to publishResults.
                        appAdapter.getFilter().filter(s);
                    }
                });

                if(appAdapter != null) {
                    appAdapter.notifyDataSetChanged();
                }
            }
        };

        task.execute();

    }

    /**
     * Adapter for the add dialog. It keeps the full set of apps in allApps and shows a sorted,
     * possibly filtered subset of them.
     */
    private class AppAdapter extends ArrayAdapter<ResolveInfo> {
        private List<ResolveInfo> allApps = null;
        private AppFilter filter = null;

        public AppAdapter(Context context, List<ResolveInfo> objects) {
            super(context, android.R.layout.simple_list_item_1, objects);
            // allApps is copied before sortApps clears and refills the adapter, so the filter
            // keeps the full set to search.
            if(allApps == null) {
                allApps = new ArrayList<>(objects);
            }
            sortApps();
        }

        public void createFilter() {
            filter = new AppFilter();
        }

        @Override
        public Filter getFilter() {
            return filter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.fmenu_config_app_item, null);
            }

            ResolveInfo info = getItem(position);
            ImageView iv = (ImageView) convertView.findViewById(R.id.icon);
            TextView tv = (TextView) convertView.findViewById(R.id.name);

            // Shortcut providers are labelled through the fm_shortcut string, with the app label
            // as its argument.
            String name = info.loadLabel(getContext().getPackageManager()).toString();
            tv.setText(isShortcut(info) ? getString(R.string.fm_shortcut, name) : name);
            iv.setImageDrawable(info.loadIcon(getContext().getPackageManager()));

            return convertView;
        }


        private void sortApps() {
            // Sorts by passing the entries through a TreeSet, so entries the comparator calls
            // equal are kept only once. Apps come before shortcut providers, then entries are
            // ordered by label, activity name and package name. For example, an app labelled
            // "Zeta" still comes before a shortcut labelled "Alpha".
            TreeSet<ResolveInfo> ts = new TreeSet<>(new Comparator<ResolveInfo>() {
                @Override
                public int compare(ResolveInfo lhs, ResolveInfo rhs) {
                    return compareInfos(lhs, rhs);
                }

                public int compareInfos(final ResolveInfo item1, final ResolveInfo item2) {
                    int toReturn = 0;

                    // if one is an app and second a shortcut, the app is first

                    boolean is1Shortcut = isShortcut(item1);
                    boolean is2Shortcut = isShortcut(item2);

                    if (is1Shortcut && !is2Shortcut) {
                        toReturn = 1;
                    } else if (!is1Shortcut && is2Shortcut) {
                        toReturn = -1;
                    } else {

                        // String.compareTo is case-sensitive, so "Zeta" sorts before "alpha",
                        // because upper-case letters have lower codes.
                        toReturn = item1.loadLabel(getContext().getPackageManager()).toString().compareTo(item2.loadLabel(getContext().getPackageManager()).toString());
                        if (toReturn == 0) {
                            toReturn = item1.activityInfo.name.compareTo(item2.activityInfo.name);
                            if (toReturn == 0) {
                                toReturn = item1.activityInfo.packageName.compareTo(item2.activityInfo.packageName);
                            }
                        }
                    }

                    return toReturn;
                }
            });

            // The current items are copied out first, because clear() below empties the adapter.
            for (int i = 0; i < this.getCount(); i++) {
                ts.add(this.getItem(i));
            }

            clear();

            for (ResolveInfo item : ts) {
                add(item);
            }
            notifyDataSetChanged();
        }

        private class AppFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                // Null is treated like empty text. After trimming, an empty or blank query
                // restores every app from allApps.
                if (constraint == null)
                    constraint = "";

                constraint = constraint.toString().toLowerCase().trim();

                FilterResults results = new FilterResults();
                if (constraint != null && constraint.length() > 0) {

                    ArrayList<ResolveInfo> filteredItems = new ArrayList<>();

                    for (ResolveInfo item : allApps) {
                        String name = item.loadLabel(getContext().getPackageManager()).toString();

                        // Case-insensitive substring match on the label: "cam" matches "Camera".
                        if (name != null && name.toLowerCase().contains(constraint)) {
                            filteredItems.add(item);
                        }
                    }

                    results.count = filteredItems.size();
                    results.values = new ArrayList<>(filteredItems);

                } else {
                    results.count = allApps.size();
                    results.values = new ArrayList<>(allApps);
                }

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                // Replaces the shown items with the result and sorts again, because allApps and
                // the matches taken from it keep the unsorted query order.
                clear();

                for (ResolveInfo item : ((ArrayList<ResolveInfo>) results.values)) {
                    add(item);
                }
                sortApps();

                notifyDataSetChanged();
            }
        }



    }


    /* Public static stuff */

    public static void start(Context context){
        // Starts this screen with a plain explicit intent that carries no extras or flags.
        final Intent intent = new Intent(context, ActivityFmenuConfig.class);
        context.startActivity(intent);
    }

}
