/*
 * Builds the floating menu's entries and keeps each entry's enabled and untinted flags in a
 * preference file, under keys made from the entry's id. loadAll gathers the installed apps first,
 * then the user-added entries parsed from the FLOATMAPPS string, then three fixed actions. It
 * finally moves the entries named in FLOATMSORT to the front in that order, and the rest follow in
 * load order.
 */
package com.selvalix.android.flapps.common;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.selvalix.android.flapps.AppDescriptor;
import com.selvalix.android.flapps.AppList;
import com.selvalix.android.flappsfull.R;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * An entry of the floating menu: an app (type 0), an action (type 1), or a user-added app or
 * shortcut (type 2). Whether it is enabled is kept in the given preferences.
 */
public class FmenuItem {

    /**
     * Null for every entry built here except type 0, which is what hasColoredIcon relies on.
     */
    private final AppDescriptor app;
    /**
     * Key of the entry's preferences and saved position; for a type 2 entry it is "special_app_"
     * plus the trimmed entry text, so a changed entry string gets a new id and loses its flags and
     * place.
     */
    private final String id;
    private final String name;
    private final SharedPreferences preferences;
    private final Drawable icon;
    private final int type;

    public FmenuItem(AppDescriptor app, String id, String name, SharedPreferences preferences, Drawable icon, int type) {
        this.app = app;
        this.id = id;
        this.name = name;
        this.preferences = preferences;
        this.icon = icon;
        this.type = type;
    }

    public AppDescriptor getApp() { return app; }

    public String getId() { return id; }

    public String getName() { return name; }

    public Drawable getIcon() { return icon; }

    public int getType() { return type; }

    public boolean isEnabled() {
        // An entry with no stored flag counts as enabled.
        return preferences.getBoolean("FLOATMENABLED_" + id, true);
    }

    public void setEnabled(boolean enabled) {
        // commit writes the change before returning, so a following read sees it.
        preferences.edit().putBoolean("FLOATMENABLED_" + id, enabled).commit();
    }

    /**
     * Icons of other apps keep their own colours.
     */
    public boolean hasColoredIcon() {
        return app == null;
    }

    /**
     * An app icon the user asked to show without the menu's tint.
     */
    public boolean hasUntintedIcon() {
        return preferences.getBoolean("ALLAPPS_UNTINTED_" + id, false);
    }

    /**
     * The floating menu's entries in their saved order, as ActivityFmenuConfig lists them.
     * Built from the installed app list, the user-added apps and shortcuts in FLOATMAPPS,
     * and three fixed actions. It then applies the saved order.
     */
    public static Vector<FmenuItem> loadAll(Context context){
        SharedPreferences preferences = Prefs.getPreferences(context, "General");

        Vector<FmenuItem> loadedItems = new Vector<FmenuItem>();

        // item types: 0 = application, 1 = action, 2 = user-added app or shortcut
        List<AppDescriptor> list = AppList.getApps(context, false, true);
        for(AppDescriptor app : list) {
            FmenuItem item = new FmenuItem(app, app.getInternalName(), app.getName(), preferences, context.getResources().getDrawable(app.getIcon()), 0);
            loadedItems.add(item);
        }

        // Entries in this string are separated by "~~~", and each entry's fields by "&&".
        String special = preferences.getString("FLOATMAPPS", null);
        if(special != null){
            String[] specialApps = special.split("\\~\\~\\~");
            for(String specialApp : specialApps){
                specialApp = specialApp.trim();
                if(specialApp.length() == 0)
                    continue;
                try {
                    String[] data = specialApp.split("\\&\\&");
                    // A shortcut entry names its file in the "shortcuts" folder; the file holds a
                    // UTF name, a UTF intent, a flag for an embedded image, then either a
                    // length-prefixed image or a package and a drawable resource name.
                    if(data[0].equals("fa_shortcut")){
                        DataInputStream is = null;
                        try {
                            File path = StorageHelper.getFile(context, "shortcuts", data[1]);
                            is = new DataInputStream(new FileInputStream(path));

                            String name = is.readUTF();
                            // skip the stored intent
                            is.readUTF();
                            boolean img = is.readBoolean();
                            Drawable drawable = null;
                            if(img){
                                org.apache.commons.io.output.ByteArrayOutputStream out = new org.apache.commons.io.output.ByteArrayOutputStream();
                                byte[] buffer = new byte[4096];
                                int size;
                                // rem is the stored image length; reads are capped by it and the
                                // loop stops at 0 or at the stream's end, e.g. 10000 bytes come in
                                // as 4096, 4096 and 1808.
                                int rem = is.readInt();
                                while ((size = is.read(buffer, 0, Math.min(buffer.length, rem))) != -1){
                                    out.write(buffer, 0, size);
                                    rem -= size;
                                    if(rem == 0)
                                        break;
                                }
                                Bitmap bitmap = BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size());
                                drawable = new BitmapDrawable(context.getResources(), bitmap);
                            } else {
                                String packageName = is.readUTF();
                                String resourceName = is.readUTF();
                                // Without an embedded image the icon is looked up by name among
                                // the drawables of the named package.
                                Resources res = context.getPackageManager().getResourcesForApplication(packageName);
                                int resId = res.getIdentifier(resourceName, "drawable", packageName);
                                drawable = res.getDrawable(resId);
                            }

                            is.close();

                            FmenuItem item = new FmenuItem(null, "special_app_" + specialApp, name, preferences, drawable, 2);
                            loadedItems.add(item);

                        } catch (Exception ex){
                            // A shortcut whose file cannot be read or parsed is printed and left
                            // out of the menu.
                            System.out.println("EXCEPTION!!!: " + ex.getMessage());
                            ex.printStackTrace();
                        } finally {
                            // Also closes the stream when an exception came before the close
                            // above; closing twice does no harm here.
                            org.apache.commons.io.IOUtils.closeQuietly(is);
                        }
                    } else {
                        // Any other entry is a package name and an activity class name; label and
                        // icon come from the package manager.
                        ComponentName cn = new ComponentName(data[0], data[1]);
                        ActivityInfo info = context.getPackageManager().getActivityInfo(cn, 0);

                        // An activity that cannot be found, or an entry with fewer than two
                        // fields, throws here and the outer catch drops the entry silently.
                        FmenuItem item = new FmenuItem(null, "special_app_" + specialApp, info.loadLabel(context.getPackageManager()).toString(), preferences, info.loadIcon(context.getPackageManager()), 2);
                        loadedItems.add(item);
                    }
                } catch (Exception e) {
                }
            }
        }

        // The three actions are always added, after all user-added entries, and carry no icon.
        loadedItems.add(new FmenuItem(null, "special_actives", context.getString(R.string.fm_show_actives), preferences, null, 1));
        loadedItems.add(new FmenuItem(null, "special_recent", context.getString(R.string.fm_show_recents), preferences, null, 1));
        loadedItems.add(new FmenuItem(null, "special_close", context.getString(R.string.fm_show_close), preferences, null, 1));

        String order = preferences.getString("FLOATMSORT", null);

        Vector<FmenuItem> items = new Vector<FmenuItem>();

        if(order != null){
            // FLOATMSORT holds entry ids separated by "|".
            String[] sort = order.split("\\|");
            for(String i: sort){

                // Each entry with a matching id is moved out of loadedItems, so an id listed twice
                // places nothing the second time, and an id with no entry is skipped. For example,
                // "special_close|tally-counter" puts the close action first, the tally counter
                // second, and everything else after them.
                for(Iterator<FmenuItem> it = loadedItems.iterator(); it.hasNext();){
                    FmenuItem item = it.next();
                    if(item.getId().equals(i)) {
                        items.add(item);
                        it.remove();
                    }
                }
            }
        }

        // Entries not named in the saved order, such as newly added apps, are appended in load
        // order.
        for(Iterator<FmenuItem> it = loadedItems.iterator(); it.hasNext();) {
            items.add(it.next());
            it.remove();
        }

        return items;
    }
}
