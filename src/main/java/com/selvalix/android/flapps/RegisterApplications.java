/*
 * Builds the catalogue of launchable mini-applications and resolves entries by internal ID.
 * getApplications assembles a fixed list, either full or reduced by purchase flags in
 * "FLOAT_EXTRA" and optionally padded with FakeApplication placeholders, then appends user-created
 * widget entries read from "FLOAT_MYAPPS". getFloatApplications and getNotifyApplications filter
 * that combined list by per-ID boolean flags in the "FLOAT" preferences, and getApplicationByID
 * resolves an ID through widget keys, a few special IDs, or a search of the list.
 * getIconByInternal maps internal IDs to drawables on its own. Each call creates new Application
 * instances, so no list is cached between calls.
 */
package com.selvalix.android.flapps;

import android.content.Context;
import android.content.SharedPreferences;

import com.selvalix.android.flapps.filechooser.FAUploadChooser;

import java.util.Vector;

public class RegisterApplications {

    /**
     * Matches the number of entries the full-version branch adds (31), so it has to be kept in
     * step with that list.
     */
    public static final int totalApplicationsCount = 31;
    /**
     * Public mutable static flag shared by all callers; when false, getApplications builds the
     * reduced, flag-gated list.
     */
    public static boolean fullVersion = true;

    /**
     * Returns entries in the order they are added; nullForBrandMyApp adds placeholders only in the
     * reduced list, and addMyApps appends stored widget entries after everything else.
     */
    public static Vector<AbstractApplication> getApplications(Context context, boolean nullForBrandMyApp, boolean addMyApps) {
        Vector<AbstractApplication> l = null;

        if (l == null) {
            // The full list has a fixed display order and ignores the purchase flags and
            // nullForBrandMyApp.
            if (fullVersion) {
                l = new Vector<AbstractApplication>();
                l.add(new com.selvalix.android.flapps.app1.Application());
                l.add(new com.selvalix.android.flapps.app21.Application());
                l.add(new com.selvalix.android.flapps.app28.Application());
                l.add(new com.selvalix.android.flapps.app26.Application());
                l.add(new com.selvalix.android.flapps.app24.Application());            
                l.add(new com.selvalix.android.flapps.app27.Application());
                l.add(new com.selvalix.android.flapps.app2.Application());
                l.add(new com.selvalix.android.flapps.app4.Application());
                l.add(new com.selvalix.android.flapps.app5.Application());
                l.add(new com.selvalix.android.flapps.app8.Application());
                l.add(new com.selvalix.android.flapps.app3.Application());
                l.add(new com.selvalix.android.flapps.app14.Application());
                l.add(new com.selvalix.android.flapps.app20.Application());            
                l.add(new com.selvalix.android.flapps.app12.Application());
                l.add(new com.selvalix.android.flapps.app22.Application());
                l.add(new com.selvalix.android.flapps.app19.Application());
                l.add(new com.selvalix.android.flapps.app10.Application());
                l.add(new com.selvalix.android.flapps.app33_music.Application());
                l.add(new com.selvalix.android.flapps.app25.Application());            
                l.add(new com.selvalix.android.flapps.app30_pdf.Application());
                l.add(new com.selvalix.android.flapps.app11.Application());
                l.add(new com.selvalix.android.flapps.app16.Application());
                l.add(new com.selvalix.android.flapps.app9.Application());
                l.add(new com.selvalix.android.flapps.app31_stats.Application());
                l.add(new com.selvalix.android.flapps.app13.Application());
                l.add(new com.selvalix.android.flapps.app17.Application());
                l.add(new com.selvalix.android.flapps.app15.Application());
                l.add(new com.selvalix.android.flapps.app18.Application());
                l.add(new com.selvalix.android.flapps.app35_vimeo.Application());
                l.add(new com.selvalix.android.flapps.app0.Application());
                l.add(new com.selvalix.android.flapps.app34_youtube.Application());
            }
            else {
                SharedPreferences prefs = context.getSharedPreferences("FLOAT_EXTRA", Context.MODE_PRIVATE);
                // user1 adds app4, app11 and app16 and drops the three placeholders passed 1;
                // user2 adds app18 and drops the placeholder passed 2. Example: user1 true and
                // user2 false give 10 base plus 3 entries, then 19 of the 22 placeholders.
                boolean user1 = prefs.getBoolean("PAID_BY_TWITTER", false);   
                boolean user2 = prefs.getBoolean("PAID_BY_FACEBOOK", false);

                l = new Vector<AbstractApplication>();            
                l.add(new com.selvalix.android.flapps.app1.Application());
                l.add(new com.selvalix.android.flapps.app21.Application());
                l.add(new com.selvalix.android.flapps.app28.Application());
                l.add(new com.selvalix.android.flapps.app27.Application());
                l.add(new com.selvalix.android.flapps.app2.Application());
                if (user1) l.add(new com.selvalix.android.flapps.app4.Application());            
                l.add(new com.selvalix.android.flapps.app3.Application());
                l.add(new com.selvalix.android.flapps.app12.Application());
                l.add(new com.selvalix.android.flapps.app10.Application());
                if (user1) l.add(new com.selvalix.android.flapps.app11.Application());
                if (user1) l.add(new com.selvalix.android.flapps.app16.Application());
                l.add(new com.selvalix.android.flapps.app31_stats.Application());
                l.add(new com.selvalix.android.flapps.app9.Application());
                if (user2) l.add(new com.selvalix.android.flapps.app18.Application());   
                // Each placeholder takes a label, an icon and an int; that int is 1 exactly for
                // the entries hidden when user1 is set and 2 for the one hidden when user2 is set.
                if (nullForBrandMyApp) {

                    l.add(new FakeApplication(context.getString(R.string.app_addcontact), R.drawable.ico_addcontact, 0));
                    l.add(new FakeApplication(context.getString(R.string.app_addnote), R.drawable.ico_note, 0));
                    if (user1 == false) l.add(new FakeApplication(context.getString(R.string.app_calculator), R.drawable.ico_calc, 1));
                    l.add(new FakeApplication(context.getString(R.string.app_contactlist), R.drawable.ico_findcontact, 0));
                    l.add(new FakeApplication(context.getString(R.string.app_countdown), R.drawable.ico_countdown, 0));
                    l.add(new FakeApplication(context.getString(R.string.app_facebook), R.drawable.ico_facebook, 0));
                    l.add(new FakeApplication(context.getString(R.string.app_filebrowser), R.drawable.ico_filemgr, 0));
                    l.add(new FakeApplication(context.getString(R.string.app_googleplus), R.drawable.ico_googleplus, 0));
                    l.add(new FakeApplication(context.getString(R.string.app_imageviewer), R.drawable.ico_image, 0));
                    l.add(new FakeApplication(context.getString(R.string.app_musicplayer), R.drawable.ico_music, 0));
                    l.add(new FakeApplication(context.getString(R.string.app_notes), R.drawable.ico_notes, 0));
                    l.add(new FakeApplication(context.getString(R.string.app_pdfviewer), R.drawable.file_pdf, 0));
                    if (user1 == false) l.add(new FakeApplication(context.getString(R.string.app_google), R.drawable.ico_google, 1));
                    if (user1 == false) l.add(new FakeApplication(context.getString(R.string.app_wikipedia), R.drawable.ico_wikipedia, 1));
                    l.add(new FakeApplication(context.getString(R.string.app_systeminfo), R.drawable.ico_system, 0));
                    l.add(new FakeApplication(context.getString(R.string.app_taskkiller), R.drawable.ico_task, 0));
                    l.add(new FakeApplication(context.getString(R.string.app_translate), R.drawable.ico_translate, 0));
                    l.add(new FakeApplication(context.getString(R.string.app_twitter), R.drawable.ico_twitter, 0));            
                    if (user2 == false) l.add(new FakeApplication(context.getString(R.string.app_videoplayer), R.drawable.ico_video, 2));
                    l.add(new FakeApplication(context.getString(R.string.app_vimeo), R.drawable.ico_vimeo, 0));
                    l.add(new FakeApplication(context.getString(R.string.app_wifimanager), R.drawable.ico_wifiman, 0));
                    l.add(new FakeApplication(context.getString(R.string.app_youtube), R.drawable.ico_youtube, 0));
                }        
            }
        }

        // INJECT IF EXISTS MY_APPs
        if (addMyApps) {
            // Widget entries go after the base list and keep its order ahead of them.
            Vector<AbstractApplication> l2 = new Vector<AbstractApplication>(l);
            SharedPreferences myApps = context.getSharedPreferences("FLOAT_MYAPPS", Context.MODE_MULTI_PROCESS);
            // The map from getAll gives no ordering guarantee, so the order of widget entries
            // among themselves is not fixed.
            for (String s : myApps.getAll().keySet()) {
                // A widget is stored as "MYID_<key>" plus attribute keys "MY_<key>_..."; the MYID_
                // key marks it, and substring(5) strips that five-character prefix, so "MYID_abc"
                // yields "abc" and then "MY_abc_LABEL" is read.
                if (s.startsWith("MYID_")) {
                    s = s.substring(5);
                    // Entries flagged _DELETE are skipped while their keys stay in the file.
                    if (myApps.getBoolean("MY_" + s + "_DELETE", false) == false) {
                        // Missing attributes fall back to appId 0, widget ID -1, a no-name label,
                        // icon 0, this app's own package and an empty class name.
                        int appId = myApps.getInt("MYID_" + s, 0);
                        int widgetId = myApps.getInt("MY_" + s + "_WID", -1);
                        String label = myApps.getString("MY_" + s + "_LABEL", context.getString(R.string.common_noname));
                        int icon = myApps.getInt("MY_" + s + "_ICON", 0);
                        String pkg = myApps.getString("MY_" + s + "_PACKAGE", context.getPackageName());
                        String cls = myApps.getString("MY_" + s + "_CLASS", "");

                        com.selvalix.android.flapps.app32_widget.Application a = new com.selvalix.android.flapps.app32_widget.Application(appId, widgetId, label, pkg, cls, icon);
                        l2.add(a);
                    }
                }
            }
            l = l2;
        }

        return l;
    }


    public static Vector<AbstractApplication> getFloatApplications(Context context) {
        Vector<AbstractApplication> result = new Vector<AbstractApplication>();

        SharedPreferences prefs = context.getSharedPreferences("FLOAT", Context.MODE_MULTI_PROCESS);
        
        // The three IDs default to true here, and writing them back makes the false-default lookup
        // below select them even before the user has configured anything.
        boolean allapps = prefs.getBoolean("FLOATM_allapps", true);
        boolean browser = prefs.getBoolean("FLOATM_browser", true);
        boolean calculator = prefs.getBoolean("FLOATM_calculator", true);
        
        prefs.edit().putBoolean("FLOATM_allapps", allapps).putBoolean("FLOATM_browser", browser).putBoolean("FLOATM_calculator", calculator).commit();

        // Candidates include widget entries but no placeholders, and the result keeps their list
        // order.
        Vector<AbstractApplication> allAppsVector = getApplications(context, false, true);
        for (AbstractApplication a : allAppsVector) {
            // Each flag is keyed "FLOATM_" plus the internal ID and defaults to false, so apps
            // never configured are not floated except the three written above.
            boolean isExisting = prefs.getBoolean("FLOATM_" + a.getInternal(), false);
            if (isExisting) {
                result.add(a);
            }
        }
        
        return result;
    }

    /**
     * Same filter with the "NOTIFY_" prefix and no seeded defaults, so the result stays empty
     * until some flag is set to true.
     */
    public static Vector<AbstractApplication> getNotifyApplications(Context context) {
        Vector<AbstractApplication> result = new Vector<AbstractApplication>();

        SharedPreferences prefs = context.getSharedPreferences("FLOAT", Context.MODE_MULTI_PROCESS);

        Vector<AbstractApplication> allAppsVector = getApplications(context, false, true);
        for (AbstractApplication a : allAppsVector) {
            boolean isExist = prefs.getBoolean("NOTIFY_" + a.getInternal(), false);
            if (isExist) {
                result.add(a);
            }
        }

        return result;
    }

    /**
     * Returns null when no rule matches; widget keys are tried first, then the special IDs, then
     * the list search.
     */
    public static AbstractApplication getApplicationByID(Context context, String id) {
        AbstractApplication result = null;

        if (id.startsWith("widget_")) {
            SharedPreferences prefs = context.getSharedPreferences("FLOAT_MYAPPS", Context.MODE_MULTI_PROCESS);
            // "widget_" is seven characters, so "widget_abc" reads "MYID_abc"; an appId of 0,
            // meaning nothing stored, falls through to the checks below.
            String widgetKey = id.substring(7);
            int appId = prefs.getInt("MYID_" + widgetKey, 0);
            if (appId != 0) {
                int widgetId = prefs.getInt("MY_" + widgetKey + "_WID", -1);
                String label = prefs.getString("MY_" + widgetKey + "_LABEL", context.getString(R.string.common_noname));
                int icon = prefs.getInt("MY_" + widgetKey + "_ICON", 0);
                String pkg = prefs.getString("MY_" + widgetKey + "_PACKAGE", context.getPackageName());
                String cls = prefs.getString("MY_" + widgetKey + "_CLASS", "");

                com.selvalix.android.flapps.app32_widget.Application a = new com.selvalix.android.flapps.app32_widget.Application(appId, widgetId, label, pkg, cls, icon);
                return a;
            }
        }
        // These IDs resolve to classes that getApplications never adds, so the list search would
        // not find them.
        if (id.equals("browser_wikipedia")) {
            result = new com.selvalix.android.flapps.app16a.Application();
        }
        else if (id.equals("video_player")) {
            result = new com.selvalix.android.flapps.app18a.Application();
        }
        else if (id.equals("image_viewer")) {
            result = new com.selvalix.android.flapps.app19a.Application();
        }
        else if (id.equals("pdfviewer")) {
            result = new com.selvalix.android.flapps.app30a_pdf.Application();
        }
        else if (id.equals("allapps2")) {
            result = new com.selvalix.android.flapps.app29.Application();
        }
        else if (id.equals("upload_file")) {
            result = new FAUploadChooser();
        }
        else {
            // The search leaves out widgets and placeholders and uses the same purchase flags, so
            // in the reduced list an ID for a locked app returns null; the first match wins.
            Vector<AbstractApplication> allApps = getApplications(context, false, false);
            for (AbstractApplication a : allApps) {
                if (a.getInternal().equals(id)) {
                    result = a;
                    break;
                }
            }
        }        
        return result;
    }

    /**
     * Exact comparisons in a fixed chain; "linkedin" and any unlisted string give dico_none,
     * "allapps" and "allapps2" share one icon, and a null argument throws NullPointerException.
     */
    public static int getIconByInternal(String internal) {
        return internal.equals("stopwatch") ? R.drawable.dico_stopwatch : 
            internal.equals("countdown") ? R.drawable.dico_countdown : 
                internal.equals("findcontact") ? R.drawable.dico_contacts : 
                    internal.equals("calculator") ? R.drawable.dico_calculator : 
                        internal.equals("music_player") ? R.drawable.dico_musicplayer : 
                            internal.equals("sysinfo") ? R.drawable.dico_sysinfo : 
                                internal.equals("pdf_selector") ? R.drawable.dico_pdfviewer : 
                                    internal.equals("dialer") ? R.drawable.dico_dialer : 
                                        internal.equals("allapps2") ? R.drawable.dico_allapps : 
                                            internal.equals("addbookmark") ? R.drawable.dico_addbookmark : 
                                                internal.equals("browser") ? R.drawable.dico_browser : 
                                                    internal.equals("bookmarks") ? R.drawable.dico_bookmarks : 
                                                        internal.equals("addcontact") ? R.drawable.dico_addcontext : 
                                                            internal.equals("notes") ? R.drawable.dico_notes : 
                                                                internal.equals("quicknote") ? R.drawable.dico_addnote : 
                                                                    internal.equals("linkedin") ? R.drawable.dico_none : 
                                                                        internal.equals("googleplus") ? R.drawable.dico_googleplus : 
                                                                            internal.equals("actives") ? R.drawable.dico_actives : 
                                                                                internal.equals("file_browser") ? R.drawable.dico_filemgr : 
                                                                                    internal.equals("image_selector") ? R.drawable.dico_imageviewer : 
                                                                                        internal.equals("video_selector") ? R.drawable.dico_videoplayer : 
                                                                                            internal.equals("translate") ? R.drawable.dico_translate : 
                                                                                                internal.equals("wikipedia") ? R.drawable.dico_wikipedia : 
                                                                                                    internal.equals("twitter") ? R.drawable.dico_twitter : 
                                                                                                        internal.equals("facebook") ? R.drawable.dico_facebook : 
                                                                                                            internal.equals("taskkiller") ? R.drawable.dico_taskkiller : 
                                                                                                                internal.equals("flashlight") ? R.drawable.dico_flashlight : 
                                                                                                                    internal.equals("google") ? R.drawable.dico_google : 
                                                                                                                        internal.equals("launcher") ? R.drawable.dico_launcher : 
                                                                                                                            internal.equals("allapps") ? R.drawable.dico_allapps : 
                                                                                                                                internal.equals("wifiman") ? R.drawable.dico_wifiman : 
                                                                                                                                    internal.equals("youtube") ? R.drawable.dico_youtube : 
                                                                                                                                        internal.equals("vimeo") ? R.drawable.dico_vimeo : 
                                                                                                                                            R.drawable.dico_none;	
    }

}
