/*
 * Stand-in for the phone's contacts provider (authority com.android.contacts), which Robolectric
 * does not have: one in-memory SQLite table of phone numbers with their contact's name and photo,
 * serving ContactsContract.CommonDataKinds.Phone.CONTENT_URI (query, insert) and
 * ContactsContract.PhoneLookup.CONTENT_FILTER_URI/<number>. Register it with
 * Robolectric.setupContentProvider(PhoneContactsProvider.class, ContactsContract.AUTHORITY).
 */
package com.zalrarex.styleos12.free.phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

/**
 * The phone's contacts, one row per number, in the columns the app reads: Phone's display_name
 * and number (data1), and photo_uri. A lookup answers PhoneLookup's display_name and photo_uri and
 * matches a number on its last seven digits, so formatting and country prefixes do not matter.
 */
public class PhoneContactsProvider extends ContentProvider {
    private static final int PHONES = 1, PHONE_LOOKUP = 2;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
        MATCHER.addURI(ContactsContract.AUTHORITY, "phone_lookup/*", PHONE_LOOKUP);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT,"
                + " data1 TEXT, photo_uri TEXT, min_match TEXT)");
        return true;
    }

    /** The last seven digits of a number. */
    private static String minMatch(String number) {
        String digits = number == null ? "" : number.replaceAll("[^0-9]", "");
        return digits.length() > 7 ? digits.substring(digits.length() - 7) : digits;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (MATCHER.match(uri)) {
            case PHONES:
                return db.query("phones", projection, selection, selectionArgs, null, null, sortOrder);
            case PHONE_LOOKUP:
                return db.query("phones", projection, "min_match=?",
                        new String[]{minMatch(uri.getLastPathSegment())}, null, null, sortOrder);
        }
        return null;
    }

    /** Adds a number (Phone.DISPLAY_NAME, Phone.NUMBER, optional Phone.PHOTO_URI) to Phone.CONTENT_URI. */
    @Override
    public Uri insert(Uri uri, ContentValues initial) {
        if (MATCHER.match(uri) != PHONES) return null;
        ContentValues values = new ContentValues(initial);
        values.put("min_match", minMatch(values.getAsString(Phone.NUMBER)));
        long id = db.insert("phones", null, values);
        // MessageService watches the contacts to rename its threads.
        getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
        return ContentUris.withAppendedId(uri, id);
    }

    /**
     * Changes nothing and answers 0, while the phone's contacts provider updates the matching
     * rows.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * Deletes nothing and answers 0, while the phone's contacts provider removes the matching
     * rows.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
