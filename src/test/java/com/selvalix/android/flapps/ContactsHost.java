/*
 * Serves contact queries and inserts from an in-memory SQLite database, which install registers
 * under the contacts authority. Raw contacts and data rows live in two tables. A contacts query
 * reads each raw contact as a contact named by the data1 of its structured name row. Any other
 * path reads data rows, with raw_contact_id repeated as contact_id. Inserts need WRITE_CONTACTS,
 * while delete and update change nothing and return 0.
 */
package com.selvalix.android.flapps;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

/**
 * The device's contacts provider, for tests and the start: raw contacts with their data rows; a
 * contact is its raw contact, named by its structured name row. Writing needs WRITE_CONTACTS.
 */
public class ContactsHost extends ContentProvider {

    private SQLiteDatabase db;

    public static void install() {
        Robolectric.setupContentProvider(ContactsHost.class, ContactsContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        // A null path keeps the database in memory, so each provider instance starts empty.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, account_type TEXT, account_name TEXT)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype TEXT, data1 TEXT, data2 TEXT, data3 TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // Only the first path segment chooses the table. A raw contact with no structured name row
        // gets a null display_name.
        String table = uri.getPathSegments().get(0).equals("contacts")
                ? "(SELECT r._id AS _id, (SELECT data1 FROM data d WHERE d.raw_contact_id = r._id AND d.mimetype = '"
                        + ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "') AS display_name FROM raw_contacts r)"
                : "(SELECT *, raw_contact_id AS contact_id FROM data)";
        return db.query(table, projection, selection, args, null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (getContext().checkCallingOrSelfPermission(Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Writing contacts needs " + Manifest.permission.WRITE_CONTACTS);
        }
        String table = uri.getPathSegments().get(0).equals("raw_contacts") ? "raw_contacts" : "data";
        // Any path but raw_contacts inserts into data. The new row id is appended to the given
        // URI, and insertOrThrow raises an exception when the insert fails.
        return ContentUris.withAppendedId(uri, db.insertOrThrow(table, "_id", values));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
