/*
 * These tests exercise the add-contact and find-contact floating windows against the provider
 * installed by ContactsHost, with contact read and write permissions granted before each test.
 * Contacts are written either through the add window's rows and save button or directly as
 * raw-contact and data rows. The find window is opened through openFind, which answers the
 * CALL_PHONE request that sending "findcontact" raises and then waits for the contact list to
 * become visible. The tests read the visible texts from list adapters, press buttons and menu
 * items, and check the resulting intents, clipboard, toasts and stored data rows.
 */
package com.selvalix.android.flapps.apps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.selvalix.android.flapps.ContactsHost;
import com.selvalix.android.flapps.FloatingWindow;
import com.selvalix.android.flapps.Host;
import com.selvalix.android.flapps.MenuItem;
import com.selvalix.android.flapps.activities.QLShareVCF;
import com.selvalix.android.flappsfull.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    private final Host host = Host.withOverlay();

    @Before
    public void setUp() {
        // The provider must be in place before any helper or window queries contacts.
        ContactsHost.install();
        shadowOf(host.app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
    }

    @After
    public void tearDown() {
        host.shutdown();
    }

    /**
     * The helper inserts an empty raw contact, takes its id from the returned URI and adds a name
     * row. It adds one more data row only when mime is non-null, so contact("adam", null, null, 0)
     * gives a contact with a name only.
     */
    private void contact(String name, String mime, String value, int type) {
        long raw = ContentUris.parseId(host.app.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
        data(raw, StructuredName.CONTENT_ITEM_TYPE, name, 0);
        if (mime != null) data(raw, mime, value, type);
    }

    /**
     * The helper writes one Data row with value as data1 and type as data2, and name rows are
     * given type 0.
     */
    private void data(long raw, String mime, String value, int type) {
        ContentValues v = new ContentValues();
        v.put("raw_contact_id", raw);
        v.put("mimetype", mime);
        v.put("data1", value);
        v.put("data2", type);
        host.app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, v);
    }

    /**
     * The helper polls up to 200 times, sleeping 10 ms and idling the main looper on each pass,
     * until the view is VISIBLE. If about 2 s pass without that, the final assert fails the test.
     */
    private static void waitFor(View view, int id) throws InterruptedException {
        for (int i = 0; i < 200 && view.findViewById(id).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(View.VISIBLE, view.findViewById(id).getVisibility());
    }

    /**
     * Sending "findcontact" first starts a permission activity, the newest in host.activities,
     * which must ask for CALL_PHONE alone. The helper grants it, answers with request code 18 and
     * delivers, then waits for the contacts layout, which becomes visible only after loading.
     */
    private FloatingWindow openFind() throws InterruptedException {
        host.send("findcontact", null);
        String[] call = {Manifest.permission.CALL_PHONE};
        Activity asking = host.activities.get(host.activities.size() - 1);
        assertArrayEquals(call, asking.getIntent().getStringArrayExtra("PERMISSIONS"));
        shadowOf(host.app).grantPermissions(call);
        asking.onRequestPermissionsResult(18, call, new int[]{PackageManager.PERMISSION_GRANTED});
        host.deliver();
        FloatingWindow find = Host.window("findcontact");
        waitFor(find.getRootView(), R.id.app5_contactsLayout);
        return find;
    }

    /**
     * The helper inflates each adapter item with no view to reuse and gathers its texts in order.
     * One item can therefore add several strings: an entry adds its value and then its type label.
     */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.addAll(Host.texts(list.getAdapter().getView(i, null, list)));
        return rows;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aSavedContactIsFoundWithItsRowsAndCalled() throws Exception {
        // The number passed in becomes row 0 of the add window, which is later listed as "Phone,
        // mobile".
        host.send("addcontact", "+1 555 0100");
        FloatingWindow add = Host.window("addcontact");
        View root = add.getRootView();
        ((EditText) root.findViewById(R.id.contact_name)).setText("Ann Smith");
        // The window's description follows the name as it is typed.
        assertEquals("Ann Smith", add.info.app.getCurrentDescription());

        root.findViewById(R.id.contact_add).performClick();
        // Row 1 is the row contact_add just appended. Its type button opens the contact_typer
        // picker, which picking a type hides again.
        ViewGroupRows rows = new ViewGroupRows(root.findViewById(R.id.contact_list));
        rows.row(1).findViewById(R.id.contact_type).performClick();
        root.findViewById(R.id.contact_type_email_work).performClick();
        assertEquals(View.GONE, root.findViewById(R.id.contact_typer).getVisibility());
        ((EditText) rows.row(1).findViewById(R.id.contact_value)).setText("ann@example.org");
        root.findViewById(R.id.contact_save).performClick();
        // A visible contact_done marks a save that went through.
        assertEquals(View.VISIBLE, root.findViewById(R.id.contact_done).getVisibility());

        FloatingWindow find = openFind();
        ListView list = find.getRootView().findViewById(R.id.app5_contactsView);
        assertEquals(Arrays.asList("Ann Smith"), rows(list));
        list.performItemClick(null, 0, 0);
        ListView entries = find.getRootView().findViewById(R.id.app5_entriesView);
        // Each value is followed by its type label, with the phone before the e-mail.
        assertEquals(Arrays.asList("+1 555 0100", "Phone, mobile", "ann@example.org", "E-mail, work"), rows(entries));
        assertEquals("Ann Smith", find.info.app.getCurrentDescription());
        ShadowLooper.idleMainLooper();
        // Idling first lets layout run, so the check sees the title and the name as laid out.
        assertTrue(Host.shownWhole(find.getRootView(), "Contacts") && Host.shownWhole(find.getRootView(), "Ann Smith"));

        // Tapping an entry opens its actions. "Call" must start ACTION_CALL with a tel: URI that
        // keeps the number's spaces.
        entries.getAdapter().getView(0, null, entries).performClick();
        Host.tap(find.getRootView().findViewById(R.id.app5_actionsLayout), "Call");
        Intent call = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+1 555 0100", call.getDataString());

        // 2.6 s after the save, once the looper has run, the add window must be gone.
        Thread.sleep(2600);
        ShadowLooper.idleMainLooper();
        assertNull(Host.window("addcontact"));
    }

    /** Rows of a LinearLayout. */
    private static class ViewGroupRows {
        private final android.view.ViewGroup group;
        ViewGroupRows(View group) { this.group = (android.view.ViewGroup) group; }
        View row(int i) { return group.getChildAt(i); }
    }

    @Test
    public void eachTypeOfTheAddWindowIsSavedWithItsKindAndAnEmptyNameSaves() {
        // Without a number the list starts empty, so row i is the one appended on loop pass i.
        host.send("addcontact", null);
        View root = Host.window("addcontact").getRootView();
        int[] buttons = {R.id.contact_type_phone_home, R.id.contact_type_phone_mobile, R.id.contact_type_phone_work,
                R.id.contact_type_email_home, R.id.contact_type_email_mobile, R.id.contact_type_email_work,
                R.id.contact_type_web_home, R.id.contact_type_web_blog, R.id.contact_type_web_work};
        android.view.ViewGroup list = root.findViewById(R.id.contact_list);
        // Nine rows are added, one per type button in phone, e-mail and web order, with values v0
        // to v8 so that each stored row can be matched to its button.
        for (int i = 0; i < buttons.length; i++) {
            root.findViewById(R.id.contact_add).performClick();
            list.getChildAt(i).findViewById(R.id.contact_type).performClick();
            root.findViewById(buttons[i]).performClick();
            ((EditText) list.getChildAt(i).findViewById(R.id.contact_value)).setText("v" + i);
        }
        // a refused save is told, and the window stays with its rows for another try
        shadowOf(host.app).denyPermissions(Manifest.permission.WRITE_CONTACTS);
        root.findViewById(R.id.contact_save).performClick();
        assertEquals("This action cannot be done.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, root.findViewById(R.id.contact_done).getVisibility());
        // With the permission back, the second save must leave exactly these rows. Anything kept
        // from the refused try would show up as extra rows in the check below.
        shadowOf(host.app).grantPermissions(Manifest.permission.WRITE_CONTACTS);
        root.findViewById(R.id.contact_save).performClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.contact_done).getVisibility());

        // Rows are read in _id order, and only the part of the mimetype after the last slash is
        // kept. The unnamed contact's name row comes first as "name  null": an empty data1, then a
        // null data2, joined by spaces.
        Cursor c = host.app.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[]{"mimetype", "data1", "data2"}, null, null, "_id");
        List<String> saved = new ArrayList<>();
        while (c.moveToNext()) saved.add(c.getString(0).replaceAll(".*/", "") + " " + c.getString(1) + " " + c.getString(2));
        c.close();
        assertEquals(Arrays.asList("name  null",
                "phone_v2 v0 " + Phone.TYPE_HOME, "phone_v2 v1 " + Phone.TYPE_MOBILE, "phone_v2 v2 " + Phone.TYPE_WORK,
                "email_v2 v3 " + Email.TYPE_HOME, "email_v2 v4 " + Email.TYPE_MOBILE, "email_v2 v5 " + Email.TYPE_WORK,
                "website v6 " + Website.TYPE_HOMEPAGE, "website v7 " + Website.TYPE_BLOG, "website v8 " + Website.TYPE_WORK), saved);
    }

    @Test
    public void findListsSortedWithoutDuplicatesFiltersSharesAndGoesBack() throws Exception {
        contact("Zoe", Phone.CONTENT_ITEM_TYPE, "2", Phone.TYPE_HOME);
        contact("Émile", Email.CONTENT_ITEM_TYPE, "e@example.org", Email.TYPE_HOME);
        contact("adam", null, null, 0);
        // Bob's phone "7" is stored twice and "5" comes after it, so the entries must drop the
        // copy and sort the values.
        long raw = ContentUris.parseId(host.app.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
        data(raw, StructuredName.CONTENT_ITEM_TYPE, "Bob", 0);
        data(raw, Email.CONTENT_ITEM_TYPE, "b@example.org", Email.TYPE_WORK);
        data(raw, Phone.CONTENT_ITEM_TYPE, "7", Phone.TYPE_MOBILE);
        data(raw, Phone.CONTENT_ITEM_TYPE, "7", Phone.TYPE_MOBILE);
        data(raw, Phone.CONTENT_ITEM_TYPE, "5", Phone.TYPE_MOBILE);

        FloatingWindow find = openFind();
        View root = find.getRootView();
        ListView list = root.findViewById(R.id.app5_contactsView);
        // The names are ordered by letter regardless of case and accent. Plain code-point order
        // would put "Émile" after "Zoe" and "adam" last.
        assertEquals(Arrays.asList("adam", "Bob", "Émile", "Zoe"), rows(list));

        ((EditText) root.findViewById(R.id.app5_filter)).setText(" O ");
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("Bob", "Zoe"), rows(list));

        // In the filtered list, position 0 is Bob.
        list.performItemClick(null, 0, 0);
        ListView entries = root.findViewById(R.id.app5_entriesView);
        // "7" appears once, and "5" sorts before it, ahead of the e-mail.
        assertEquals(Arrays.asList("5", "Phone, mobile", "7", "Phone, mobile", "b@example.org", "E-mail, work"), rows(entries));
        entries.getAdapter().getView(0, null, entries).performClick();
        // Tapping an entry shows the dialog layout holding the actions, and "Copy" puts the value
        // on the clipboard.
        assertEquals(View.VISIBLE, root.findViewById(R.id.app5_dialogLayout).getVisibility());
        Host.tap(root.findViewById(R.id.app5_actionsLayout), "Copy");
        ClipboardManager clipboard = (ClipboardManager) host.app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("5", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // While a contact is open, menu item 1 is "Share contact". It must start QLShareVCF with
        // the name followed by one "label: value" line per entry in the shown order, and must hide
        // the find window.
        List<MenuItem> menu = find.info.app.getContextMenu().getItems();
        assertEquals("Share contact", menu.get(1).getText());
        find.info.app.processContextMenu(menu.get(1));
        Intent share = shadowOf(host.app).getNextStartedActivity();
        assertEquals(QLShareVCF.class.getName(), share.getComponent().getClassName());
        assertEquals("Bob\nPhone, mobile: 5\nPhone, mobile: 7\nE-mail, work: b@example.org\n", share.getStringExtra("VCF"));
        assertFalse(host.shown(find));

        // Back returns to the list, clears the description and turns menu item 1 back into
        // "Minimize".
        root.findViewById(R.id.app5_backButton).performClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.app5_contactsLayout).getVisibility());
        assertNull(find.info.app.getCurrentDescription());
        assertTrue(find.info.app.getContextMenu().getItems().get(1).getText().equals("Minimize"));

        // Menu item 0 must open the add window and close the find window.
        find.info.app.processContextMenu(find.info.app.getContextMenu().getItems().get(0));
        host.deliver();
        assertNotNull(Host.window("addcontact"));
        assertNull(Host.window("findcontact"));
    }

    @Test
    public void aFailedContactsQueryIsToldAndLeavesAnEmptyListToFilter() throws Exception {
        // a contacts provider that answers no cursor
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, null);
        // Even with no cursor the window opens, a toast reports the failure, and filtering works
        // on an empty list.
        FloatingWindow find = openFind();
        ShadowLooper.idleMainLooper();
        assertEquals("This action cannot be done.", ShadowToast.getTextOfLatestToast());
        ListView list = find.getRootView().findViewById(R.id.app5_contactsView);
        ((EditText) find.getRootView().findViewById(R.id.app5_filter)).setText("a");
        ShadowLooper.idleMainLooper();
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void theTextFieldMenuPastesCopiesClearsAndSearches() {
        host.send("addcontact", null);
        EditText name = Host.window("addcontact").getRootView().findViewById(R.id.contact_name);
        ClipboardManager clipboard = (ClipboardManager) host.app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard holds "Ann" for the Paste item.
        clipboard.setPrimaryClip(android.content.ClipData.newPlainText("", "Ann"));

        name.performLongClick();
        // The long-press menu is the newest overlay view and offers exactly these four items in
        // this order.
        View menu = host.overlayViews().get(host.overlayViews().size() - 1);
        assertEquals(Arrays.asList("Paste", "Copy all", "Clear", "Search on the web"), Host.texts(menu));
        Host.tap(menu, "Paste");
        assertEquals("Ann", name.getText().toString());

        name.performLongClick();
        Host.tap(host.overlayViews().get(host.overlayViews().size() - 1), "Search on the web");
        Intent search = shadowOf(host.app).getNextStartedService();
        assertEquals("browser", search.getStringExtra("APPID"));
        // Searching starts the "browser" app through a service intent whose APPDATA is a Google
        // search URL for the field's text.
        assertEquals("https://www.google.com/search?q=Ann", search.getStringExtra("APPDATA"));

        name.performLongClick();
        Host.tap(host.overlayViews().get(host.overlayViews().size() - 1), "Clear");
        assertEquals("", name.getText().toString());
        name.performLongClick();
        menu = host.overlayViews().get(host.overlayViews().size() - 1);
        // On an empty field, "Copy all" leaves the menu among the overlay views.
        Host.tap(menu, "Copy all");
        assertTrue(host.overlayViews().contains(menu));
    }
}
