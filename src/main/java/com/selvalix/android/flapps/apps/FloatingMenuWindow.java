/*
 * Loads the FmenuItem list, keeps only the enabled entries, and shows them in a ListView whose
 * rows call choose and then close this window. choose dispatches on the item type: 0 starts
 * FloatingService with the id as APPID, 1 runs one of the special actions, and any other type
 * launches an activity or a saved shortcut. runAction and showActions are static and take their
 * context as an argument. showActions builds a throwaway FloatingMenuWindow only to serve as the
 * owner its ContextMenu needs.
 */
package com.selvalix.android.flapps.apps;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvalix.android.flapps.AppList;
import com.selvalix.android.flapps.AppSettings;
import com.selvalix.android.flapps.ContextMenu;
import com.selvalix.android.flapps.FloatingApp;
import com.selvalix.android.flapps.FloatingService;
import com.selvalix.android.flapps.FloatingWindow;
import com.selvalix.android.flapps.MenuItem;
import com.selvalix.android.flapps.common.FmenuItem;
import com.selvalix.android.flapps.common.StorageHelper;
import com.selvalix.android.flappsfull.R;
import com.selvalix.tools.log.FaLog;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import app.floating.base.launch.ServiceStarter;

/**
 * The floating menu: the enabled entries ActivityFmenuConfig configures, in its order. A tap
 * opens an app, starts a user-added app or shortcut, or runs an action, then closes the menu.
 */
public class FloatingMenuWindow extends FloatingApp {

    /**
     * Enabled entries only, in stored order; the adapter reads this list.
     */
    private final List<FmenuItem> items = new ArrayList<>();
    private BaseAdapter adapter = null;

    /**
     * Requires getView to have created the adapter.
     */
    public void reload() {
        items.clear();
        for (FmenuItem item : FmenuItem.loadAll(getContext())) {
            if (item.isEnabled()) items.add(item);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public AppSettings getSettings() {
        return new AppSettings(200, 320, true);
    }

    @Override
    public View getView() {
        ListView list = new ListView(getContext());
        list.setDivider(null);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() { return items.size(); }

            @Override
            public Object getItem(int position) { return items.get(position); }

            @Override
            public long getItemId(int position) { return position; }

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                if (view == null) {
                    view = LayoutInflater.from(getContext()).inflate(R.layout.fmenu_config_app_item, parent, false);
                }
                FmenuItem item = items.get(position);
                ImageView icon = view.findViewById(R.id.icon);
                icon.setImageDrawable(item.getIcon());
                // Only type 0 icons without the untinted flag get the accent tint. Every other row
                // clears the filter, because a recycled row may still carry the tint of an earlier
                // one.
                if (item.getType() == 0 && !item.hasUntintedIcon()) {
                    icon.setColorFilter(getTheme().getAppAccent(), PorterDuff.Mode.SRC_IN);
                } else {
                    icon.clearColorFilter();
                }
                ((TextView) view.findViewById(R.id.name)).setText(item.getName());
                view.setOnClickListener(v -> {
                    choose(item);
                    // The menu closes after every choice, also when starting the item failed and
                    // was only logged.
                    closeWindow();
                });
                return view;
            }
        };
        list.setAdapter(adapter);
        reload();
        return list;
    }

    private void choose(FmenuItem item) {
        Context context = getContext();
        if (item.getType() == 0) {
            ServiceStarter.start(context, new Intent(context, FloatingService.class).putExtra("APPID", item.getId()));
        } else if (item.getType() == 1) {
            runAction(context, this, item.getId());
        } else {
            // These ids are "special_app_" followed by two parts joined by "&&". For example,
            // "special_app_pkg&&pkg.Main" gives data[0]="pkg" and data[1]="pkg.Main". An id
            // without "&&" leaves one element, and reading data[1] then throws into the catch
            // below.
            String[] data = item.getId().substring("special_app_".length()).split("\\&\\&");
            try {
                Intent intent;
                // When the first part is "fa_shortcut", the second part is a file name in the
                // shortcuts folder.
                if (data[0].equals("fa_shortcut")) {
                    // the shortcut file: name, then the intent as text
                    try (DataInputStream in = new DataInputStream(new FileInputStream(StorageHelper.getFile(context, "shortcuts", data[1])))) {
                        // The stored name is read only to step past it to the intent string.
                        in.readUTF();
                        intent = Intent.parseUri(in.readUTF(), 0);
                    }
                } else {
                    intent = new Intent(Intent.ACTION_MAIN).setComponent(new ComponentName(data[0], data[1]));
                }
                // The flag lets startActivity work from a context that is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e) {
                // A missing file, bad intent text or missing activity all end here and are only
                // logged.
                FaLog.warn("Cannot start " + item.getId(), e);
            }
        }
    }

    /**
     * The menu's actions: the active windows, the apps opened last, closing every window.
     */
    public static void runAction(Context context, FloatingApp owner, String id) {
        // An id matching none of the three branches does nothing.
        if (id.equals("special_actives")) {
            ServiceStarter.start(context, new Intent(context, FloatingService.class).putExtra("APPID", "actives"));
        } else if (id.equals("special_recent")) {
            ContextMenu menu = new ContextMenu(context, owner, false);
            List<String> recent = FloatingService.getRecentApps();
            for (int i = 0; i < recent.size(); i++) {
                // Every item has type 0 and so the same id, so the tag, which is the index into
                // recent, is what tells the items apart when one is chosen.
                MenuItem item = new MenuItem(0, AppList.get(context, recent.get(i)).getName());
                item.setTag(i);
                menu.addItem(item);
            }
            menu.setOnItemSelectedListener(item -> ServiceStarter.start(context,
                    new Intent(context, FloatingService.class).putExtra("APPID", recent.get(item.getTag()))));
            showCentered(context, menu);
        } else if (id.equals("special_close")) {
            // Calls close on each registered window.
            WindowRegistry.forEachWindow(FloatingWindow::close);
        }
    }

    /**
     * The three actions as a menu (QLQuickActions).
     */
    public static void showActions(Context context) {
        // Serves only as the owner the ContextMenu needs; no view of it is built here.
        FloatingApp owner = new FloatingMenuWindow();
        ContextMenu menu = new ContextMenu(context, owner, false);
        // ids and names are parallel arrays, and the tag is their shared index; for example, tag 2
        // picks "special_close".
        String[] ids = {"special_actives", "special_recent", "special_close"};
        int[] names = {R.string.fm_show_actives, R.string.fm_show_recents, R.string.fm_show_close};
        for (int i = 0; i < ids.length; i++) {
            MenuItem item = new MenuItem(0, context.getString(names[i]));
            item.setTag(i);
            menu.addItem(item);
        }
        menu.setOnItemSelectedListener(item -> runAction(context, owner, ids[item.getTag()]));
        showCentered(context, menu);
    }

    private static void showCentered(Context context, ContextMenu menu) {
        float density = context.getResources().getDisplayMetrics().density;
        // The dp sizes become pixels; at density 2.0, 40, 120 and 220 become 80, 240 and 440.
        menu.show((int) (40 * density), (int) (120 * density), (int) (220 * density));
    }
}
