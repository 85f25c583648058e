/*
 * Shows the device's contacts in a floating window: getView returns a layout at once, loads every
 * contact on a background task, and only then wires up the list, filter, detail and action views.
 * Loaded contacts pass through sortAndDedupe into a ContactAdapter, whose ContactFilter narrows
 * the list as the filter field changes. Picking a contact queries its data rows, lists them, and
 * builds the name and share text that processContextMenu later sends on. The fields description,
 * contactName, vcfText, detailShown and shareMenuItem carry this state between the click handlers
 * and the menu methods. The click handlers rely on getContextMenu having already created
 * shareMenuItem.
 */
package com.selvalix.android.flapps.apps;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selvalix.android.flapps.AppSettings;
import com.selvalix.android.flapps.ContextMenu;
import com.selvalix.android.flapps.FloatingApp;
import com.selvalix.android.flapps.FloatingService;
import com.selvalix.android.flapps.MenuItem;
import com.selvalix.android.flapps.activities.QLShareVCF;
import com.selvalix.android.flapps.apps.support.ContactRow;
import com.selvalix.android.flapps.apps.support.TextContextMenu;
import com.selvalix.android.flappsfull.R;

import app.floating.base.launch.ServiceStarter;

import fa.FaButtonDark;
import fa.FaButtonLight;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Contacts App
 */
public class ContactsApp extends FloatingApp {

    /**
     * MenuItem related to sharing
     */
    private MenuItem shareMenuItem = null;

    /**
     * VCF with all contact details
     */
    private String vcfText = null;

    /**
     * String with a contact name
     */
    private String contactName = null;

    /**
     * Is contact's detail shown?
     */
    private boolean detailShown = false;

    /**
     * Description for current App view
     */
    private String description = null;

    /**
     * Root view
     */
    private View rootView = null;

    /**
     * Contact's Listview adapter
     */
    private ContactAdapter adapter = null;

    /**
     * Copy string to a clipboard
     *
     * @param copyString String
     * @param context Context
     */
    private void copyToClipboard(String copyString, Context context)  {
        // Uses the older text ClipboardManager. Any exception thrown while getting the service or
        // setting the text leads to the error toast, so the success toast appears only after the
        // text was set.
        try  {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(copyString);
            Toast.makeText(context, context.getResources().getString(R.string.app_contacts_successfully_copied), Toast.LENGTH_LONG).show();
        }
        catch (Exception e)  {
            Toast.makeText(context, context.getResources().getString(R.string.app_contacts_error_action), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * Creates Action Button
     *
     * @param ctx Context
     * @param text Button's text
     * @param icon Button's icon
     * @param isDark Is button dark?
     * @return Button
     */
    private Button createActionButton(Context ctx, String text, int icon, boolean isDark)  {

        // Converts 10dp to pixels for the current screen density, e.g. 20px at density 2.0; the
        // cast drops any fraction.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, ctx.getResources().getDisplayMetrics());

        Button b;
        if (isDark)  {
            b = new FaButtonDark(ctx);
        }
        else  {
            b = new FaButtonLight(ctx);
        }

        b.setText(text);
        // An icon id of 0 means no icon, so the padding and tint are applied only when a drawable
        // is actually set on the left.
        if (icon > 0)  {
            b.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
            b.setCompoundDrawablePadding(px);
            tintButtonDrawables(b);
        }

        // Zero height with weight 1 makes buttons in a vertical LinearLayout share its height
        // evenly, e.g. four buttons each get a quarter.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        lp.weight = 1;
        b.setLayoutParams(lp);
        return b;
    }

    /**
     * Tints the button's compound drawables with the theme's text color
     *
     * @param b Button
     */
    private void tintButtonDrawables(Button b) {
        // The array holds the left, top, right and bottom drawables; empty slots are null and
        // skipped. SRC_IN replaces each drawable's colour with the theme text colour while keeping
        // its alpha shape.
        final Drawable[] drawables = b.getCompoundDrawables();
        if (drawables != null) {
            for (int i = 0; i < drawables.length; i++) {
                if (drawables[i] != null) {
                    drawables[i].setColorFilter(getTheme().getAppText(), PorterDuff.Mode.SRC_IN);
                }
            }
        }
    }

    /**
     * Sorts and removes duplicates
     *
     * @param list List with contacts
     * @return List with contacts
     */
    private List<Contact> sortAndDedupe(List<Contact> list)  {
        // The TreeSet uses this comparator both for order and for duplicates: two contacts count
        // as the same exactly when it returns 0. Names are lowercased and stripped of accents, so
        // "Émile" and "emile" tie, and ties fall back to the ids as strings, e.g. ids "10" and "9"
        // order "10" first. Two rows with the same name and the same id collapse into one. When
        // either name is null, only the ids are compared.
        Set<Contact> set = new TreeSet<>(new Comparator<Contact>() {
            @Override
            public int compare(Contact p1, Contact p2) {
                int i = 0;
                if (p1.displayName != null && p2.displayName != null)  {
                    i = Normalizer.normalize(p1.displayName.toLowerCase(), Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "").compareTo(Normalizer.normalize(p2.displayName.toLowerCase(), Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", ""));
                }
                if (i == 0)  {
                    if (p1.id != null && p2.id != null)  {
                        i = p1.id.compareTo(p2.id);
                    }
                }
                return i;
            }
        });
        set.addAll(list);
        // Copies the set in its sorted order, so the adapter starts out alphabetical.
        List <Contact> results = new Vector();
        results.addAll(set);
        return results;
    }

    @Override
    public ContextMenu getContextMenu() {
        // Item ids 9 (add contact) and 5 (share contact) are the ids processContextMenu dispatches
        // on. The share item is kept in a field so the list and back-button handlers can show or
        // hide it, and it starts hidden unless a contact's details are on screen.
        ContextMenu cm = new ContextMenu(getContext(), this);
        cm.addItem(new MenuItem(9, getContext().getString(R.string.app_contacts_add_contact)));
        shareMenuItem = new MenuItem(5, getContext().getString(R.string.app_contacts_share_contact));
        shareMenuItem.setHidden(!detailShown);
        cm.addItem(shareMenuItem);
        cm.setShowDefaultItems(true);
        return cm;
    }

    @Override
    public String getCurrentDescription() {
        // Null or blank descriptions both report as null. description holds the selected contact's
        // name and is cleared by the back button.
        if (description == null) {
            return null;
        }
        if (description.trim().length() == 0) {
            return null;
        }
        return description;
    }

    @Override
    public AppSettings getSettings() {
        AppSettings as = new AppSettings(200, 300, true);
        return as;
    }

    @Override
    public View getView() {

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent and returned before the contacts finish loading; the progress
        // view in this layout stays visible until onPostExecute hides it.
        rootView = inflater.inflate(R.layout.app_05_contacts_view, null);

        // doInBackground runs the contacts query off the main thread and builds the adapter there;
        // onPostExecute then runs on the main thread, where it can bind that adapter to views.
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                List<Contact> list = new ArrayList<Contact>();
                try  {
                    ContentResolver cr = getContext().getContentResolver();
                    // All columns, no selection and the provider's default order; the final order
                    // comes from sortAndDedupe.
                    Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
                    while (cur.moveToNext()) {
                        String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                        String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                        Contact contact = new Contact(id);
                        // A missing name becomes "", so the comparator and the filter always see a
                        // string, and such contacts sort first.
                        contact.displayName = name != null ? name : "";
                        list.add(contact);
                    }
                    cur.close();
                    // The cursor is closed before sorting, and the adapter is assigned only after
                    // sortAndDedupe finishes.
                    adapter = new ContactAdapter(getContext(), sortAndDedupe(list));
                }
                catch (Exception e)  {
                    // A failed query, e.g. a null cursor, leaves an empty list that can still be
                    // filtered, and the user is told.
                    e.printStackTrace();
                    adapter = new ContactAdapter(getContext(), new ArrayList<Contact>());
                    // A Toast has to be shown from the main thread, so it is posted through
                    // rootView instead of being shown from the background thread.
                    rootView.post(() -> Toast.makeText(getContext(), R.string.app_contacts_error_action, Toast.LENGTH_LONG).show());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {

                // These views are found once after loading and then captured by all the nested
                // listeners below, which share them to move between the list, detail and action
                // views.
                final LinearLayout contactsLayout = rootView.findViewById(R.id.app5_contactsLayout);
                final LinearLayout entriesLayout = rootView.findViewById(R.id.app5_entriesLayout);
                final LinearLayout actionsLayout = rootView.findViewById(R.id.app5_actionsLayout);
                final FrameLayout dialogLayout = rootView.findViewById(R.id.app5_dialogLayout);
                final ListView contactsView = rootView.findViewById(R.id.app5_contactsView);
                final EditText filterField = rootView.findViewById(R.id.app5_filter);
                final TextView nameView = rootView.findViewById(R.id.app5_nameView);
                ImageButton backButton = rootView.findViewById(R.id.app5_backButton);
                ListView entriesView = rootView.findViewById(R.id.app5_entriesView);
                // The progress view is swapped for the contact list only here, once the adapter
                // exists, so the list is never shown empty while still loading.
                rootView.findViewById(R.id.app5_progress).setVisibility(View.GONE);
                contactsLayout.setVisibility(View.VISIBLE);

                TextContextMenu.attachContextMenu(filterField, ContactsApp.this, getContext());
                filterField.addTextChangedListener(new TextWatcher() {

                    public void afterTextChanged(Editable s) {
                        // Every edit re-runs the adapter's filter. Filter does its work on a
                        // worker thread and passes the results to publishResults on the main
                        // thread.
                        adapter.getFilter().filter(s);
                    }

                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {
                    }

                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {
                    }
                });

                // Setting the text to "" fires afterTextChanged with an empty string, which brings
                // back the full list.
                rootView.findViewById(R.id.app5_filter_clear).setOnClickListener(v -> filterField.setText(""));

                contactsView.setAdapter(adapter);
                contactsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View convertView, int position, long id) {

                        // The keyboard opened for the filter field is hidden before switching to
                        // the detail view.
                        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(filterField.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                        StringBuffer vcfStringBuffer = new StringBuffer();
                        // getItem reads the adapter's current, possibly filtered, contents, so the
                        // position matches the row that was tapped.
                        final Contact contact = adapter.getItem(position);
                        contact.displayName = contact.displayName != null ? contact.displayName : "";
                        nameView.setText(contact.displayName);
                        // The share text starts with the name, then gets one "label: value" line
                        // per entry, e.g. name Ana with one entry labelled Phone and value 555
                        // gives "Ana\nPhone: 555\n".
                        vcfStringBuffer.append(contact.displayName + "\n");
                        contactName = contact.displayName;
                        description = contact.displayName;
                        // Runs after description has been updated, so any refresh reads the new
                        // name.
                        ActivesWindow.refreshDescriptions(true);
                        final ArrayList<ContactRow> entries = new ArrayList<>();

                        // Fetches every Data row whose CONTACT_ID matches the selected contact,
                        // with the id passed as a bound argument instead of being pasted into the
                        // selection string.
                        Cursor cursor = getContext().getContentResolver().query(
                                ContactsContract.Data.CONTENT_URI,
                                null,
                                ContactsContract.Data.CONTACT_ID + " = ?",
                                new String[] { contact.id },
                                null);
                        while (cursor.moveToNext()) {
                            int columnIndex = cursor.getColumnIndex(ContactsContract.Data.MIMETYPE);
                            // Rows without a MIMETYPE column are skipped. isNewEntry checks each
                            // parsed row against those already kept, so repeated details are added
                            // once.
                            if (columnIndex != -1) {
                                ContactRow row = new ContactRow(getContext(), cursor);
                                row.parse(cursor.getString(columnIndex));
                                if (row.isNewEntry(entries)) {
                                    entries.add(row);
                                }
                            }
                        }
                        cursor.close();

                        // Sorting happens before the share text is built, so the text lists
                        // entries in the same order as the screen.
                        Collections.sort(entries, new Comparator<ContactRow>() {
                            @Override
                            public int compare(ContactRow contactRow1, ContactRow contactRow2) {
                                return ContactRow.compareContacts(contactRow1, contactRow2);
                            }
                        });
                        for (ContactRow row : entries) {
                            vcfStringBuffer.append(row.getLabel() + ": " + row.getValue() + "\n");
                        }

                        // The adapter reads the final entries list built above; ids are just
                        // positions.
                        entriesView.setAdapter(new BaseAdapter() {

                            @Override
                            public int getCount() {
                                return entries.size();
                            }

                            @Override
                            public Object getItem(int position) {
                                return entries.get(position);
                            }

                            @Override
                            public long getItemId(int position) {
                                return position;
                            }

                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                // Recycled row views are reused, and a new one is inflated only
                                // when none is passed in.
                                if (convertView == null) {
                                    convertView = inflater.inflate(R.layout.app_05_contacts_detail_item, null);
                                }

                                final ContactRow entry = entries.get(position);

                                TextView textView = convertView.findViewById(R.id.text1);
                                TextView labelView = convertView.findViewById(R.id.text2);
                                textView.setText(entry.getValue());
                                labelView.setText(entry.getLabel());

                                // The listener is set each time a row is bound, so a recycled view
                                // always acts on the entry it currently shows.
                                convertView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        final ContactRow selected = entry;
                                        // Reset what might be on the top
                                        actionsLayout.removeAllViews();
                                        // Emails, phones and websites get extra action buttons
                                        // first; rows with any other label get only the copy and
                                        // cancel buttons added after the switch.
                                        switch (selected.getLabelResId())  {

                                            // Emails

                                            case R.string.app_contacts_main_email:
                                                // Every action button first hides the dialog. On
                                                // success the window closes, and on any exception a
                                                // toast is shown and the window stays open.
                                                Button emailButton = createActionButton(getContext(), getContext().getResources().getString(R.string.app_contacts_write_email), R.drawable.icon_email, false);
                                                emailButton.setTextColor(getTheme().getAppButtonLightText());
                                                emailButton.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        dialogLayout.setVisibility(View.GONE);
                                                        try  {
                                                            // FLAG_ACTIVITY_NEW_TASK allows startActivity to be
                                                            // called from a Context that is not an Activity.
                                                            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + selected.getValue()));
                                                            emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                            getContext().startActivity(emailIntent);
                                                            closeWindow();
                                                        }
                                                        catch (Exception e)  {
                                                            String errorMessage = getContext().getResources().getString(R.string.app_contacts_error_action);
                                                            Toast.makeText(getContext(), errorMessage, Toast.LENGTH_LONG).show();
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                });
                                                actionsLayout.addView(emailButton);
                                                break;

                                            // Phones

                                            case R.string.app_contacts_main_phone:
                                                Button smsButton;
                                                // ACTION_CALL places the call at once and needs the
                                                // call permission; the lint warning for that is
                                                // suppressed, and a refused call ends in the catch
                                                // block's toast.
                                                Button callButton = createActionButton(getContext(), getContext().getResources().getString(R.string.app_contacts_call), R.drawable.icon_call, false);
                                                callButton.setText(getContext().getResources().getString(R.string.app_contacts_call));
                                                callButton.setTextColor(getTheme().getAppButtonLightText());
                                                callButton.setOnClickListener(new View.OnClickListener() {
                                                    @SuppressLint("MissingPermission")
                                                    @Override
                                                    public void onClick(View view) {
                                                        dialogLayout.setVisibility(View.GONE);
                                                        try  {
                                                            Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + selected.getValue()));
                                                            callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                            getContext().startActivity(callIntent);
                                                            closeWindow();
                                                        } catch (Exception e) {
                                                            String errorMessage = getContext().getResources().getString(R.string.app_contacts_error_action);
                                                            Toast.makeText(getContext(), errorMessage, Toast.LENGTH_LONG).show();
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                });
                                                actionsLayout.addView(callButton);

                                                smsButton = createActionButton(getContext(), getContext().getResources().getString(R.string.app_contacts_sms), R.drawable.icon_email, false);
                                                smsButton.setTextColor(getTheme().getAppButtonLightText());
                                                smsButton.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        dialogLayout.setVisibility(View.GONE);
                                                        try  {
                                                            // An sms: URI with ACTION_VIEW opens a messaging app
                                                            // addressed to this number.
                                                            Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + selected.getValue()));
                                                            smsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                            getContext().startActivity(smsIntent);
                                                            closeWindow();
                                                        } catch (Exception e) {
                                                            String errorMessage = getContext().getResources().getString(R.string.app_contacts_error_action);
                                                            Toast.makeText(getContext(), errorMessage, Toast.LENGTH_LONG).show();
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                });
                                                actionsLayout.addView(smsButton);
                                                break;

                                            // Websites

                                            case R.string.app_contacts_main_website:
                                                Button webButton = createActionButton(getContext(), getContext().getResources().getString(R.string.app_contacts_open_web), R.drawable.icon_globe, false);
                                                webButton.setTextColor(getTheme().getAppButtonLightText());
                                                webButton.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        dialogLayout.setVisibility(View.GONE);
                                                        try  {
                                                            String urlString = selected.getValue();
                                                            urlString = urlString.startsWith("http://") || urlString.startsWith("https://") ? urlString : "http://" + urlString;
                                                            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
                                                            webIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                            getContext().startActivity(webIntent);
                                                            closeWindow();
                                                        } catch (Exception e) {
                                                            String errorMessage = getContext().getResources().getString(R.string.app_contacts_error_action);
                                                            Toast.makeText(getContext(), errorMessage, Toast.LENGTH_LONG).show();
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                });
                                                actionsLayout.addView(webButton);
                                                break;
                                        }
                                        // Copy and cancel are added after the switch for every
                                        // entry, so they always come last in the dialog.
                                        Button copyButton = createActionButton(getContext(), getContext().getResources().getString(R.string.app_contacts_copy), R.drawable.icon_copy, false);
                                        copyButton.setTextColor(getTheme().getAppButtonLightText());
                                        copyButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                dialogLayout.setVisibility(View.GONE);
                                                copyToClipboard(selected.getValue(), getContext());
                                            }
                                        });
                                        actionsLayout.addView(copyButton);
                                        // The only dark button; cancel hides the dialog and does
                                        // nothing else.
                                        Button cancelButton = createActionButton(getContext(), getContext().getResources().getString(R.string.common_cancel), R.drawable.icon_arrow_left, true);
                                        cancelButton.setTextColor(getTheme().getAppButtonLightText());
                                        cancelButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                dialogLayout.setVisibility(View.GONE);
                                            }
                                        });
                                        actionsLayout.addView(cancelButton);
                                        // The dialog is made visible only after all its buttons
                                        // have been added.
                                        dialogLayout.setVisibility(View.VISIBLE);
                                    }
                                });

                                return convertView;
                            }
                        });
                        // Switching to the detail view also stores the share text and shows the
                        // share item, which is what processContextMenu item 5 sends on.
                        contactsLayout.setVisibility(View.INVISIBLE);
                        entriesLayout.setVisibility(View.VISIBLE);
                        vcfText = vcfStringBuffer.toString();
                        shareMenuItem.setHidden(false);
                        detailShown = true;
                    }
                });

                // Back restores the contact list and clears the detail state, so
                // getCurrentDescription returns null again and the share item is hidden. The
                // filter text and filtered list are left as they were.
                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        contactsLayout.setVisibility(View.VISIBLE);
                        dialogLayout.setVisibility(View.INVISIBLE);
                        entriesLayout.setVisibility(View.INVISIBLE);
                        shareMenuItem.setHidden(true);
                        detailShown = false;
                        description = null;
                        ActivesWindow.refreshDescriptions(true);
                    }
                });
            }
        };
        // The method returns before loading finishes; the views are wired later in onPostExecute.
        task.execute();

        return rootView;
    }

    @Override
    public void processContextMenu(MenuItem item) {
        // Item 9 opens the add-contact floating app through FloatingService and then closes this
        // window.
        if (item.getId() == 9) {
            Intent i = new Intent(getContext(), FloatingService.class);
            i.putExtra("APPID", "addcontact");
            ServiceStarter.start(getContext(), i);
            closeWindow();
        }
        // Item 5 sends the name and text built when a contact was picked. The window is minimized
        // rather than closed, so the selected contact is still shown on return.
        if (item.getId() == 5) {
            Intent intent = new Intent(getContext(), QLShareVCF.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("NAME", contactName);
            intent.putExtra("VCF", vcfText);
            getContext().startActivity(intent);
            getWindow().minimize();
        }
    }

    /**
     * Nothing is released here; both cursors are closed right after they are read.
     */
    @Override
    public void destroy() {
    }

    /**
     * Contact
     */
    private class Contact {

        /**
         * ID
         */
        public String id;

        /**
         * Display Name
         */
        public String displayName;

        /**
         * Constructor
         *
         * @param id String
         */
        public Contact(String id) {
            this.id = id;
        }

        @Override
        public String toString() {
            // ArrayAdapter's default row view shows each item's toString, so this is the text each
            // list row shows.
            return displayName;
        }
    }

    /**
     * Contact Adapter
     */
    private class ContactAdapter extends ArrayAdapter<Contact> implements Filterable {

        /**
         * List with contacts
         */
        private List<Contact> contacts;

        /**
         * Filter
         */
        private ContactFilter filter = null;

        /**
         * Constructor
         *
         * @param context Context
         * @param objects List with contacts
         */
        public ContactAdapter(Context context, List<Contact> objects) {
            // The passed list becomes the adapter's live list, which clear and add in
            // publishResults change. contacts keeps a separate full copy, so every filter pass
            // searches all contacts and not just the current matches.
            super(context, R.layout.app_05_contacts_item, objects);
            this.contacts = new ArrayList<>(objects);
        }

        @Override
        public Filter getFilter() {
            // Created once and reused, so every filter request goes to the same Filter.
            if (filter == null)  {
                filter = new ContactFilter();
            }
            return filter;
        }

        /**
         * ContactFilter
         */
        private class ContactFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // The query is lowercased and trimmed, e.g. "  An " becomes "an". It is then
                // matched as a substring of the lowercased name, without removing accents the way
                // the sort does.
                constraint = constraint.toString().toLowerCase().trim();
                FilterResults result = new FilterResults();

                // An empty query gives back a copy of every contact.
                if (constraint != null && constraint.length() > 0) {

                    List<Contact> founded = new ArrayList<>();
                    for (Contact c: contacts) {
                        if (c.displayName != null && c.displayName.toLowerCase().contains(constraint))  {
                            founded.add(c);
                        }
                    }
                    result.count = founded.size();
                    // Results are copied so the published list never shares storage with contacts.
                    result.values = new ArrayList<>(founded);
                }
                else {
                    result.count = contacts.size();
                    result.values = new ArrayList<>(contacts);
                }
                return result;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the main thread. It replaces the adapter's contents with the results,
                // which keep the sorted order of the full list.
                notifyDataSetChanged();
                clear();
                for (Contact c : (ArrayList<Contact>)results.values) {
                    add(c);
                }
                notifyDataSetInvalidated();
            }
        }
    }
}
