/*
 * Stand-in for the phone's contacts provider (authority com.android.contacts), which Robolectric
 * does not have: one SQLite table of phone numbers with their contact's name and photo, serving
 * ContactsContract.CommonDataKinds.Phone.CONTENT_URI (query, insert) and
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
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.HashMap;

/**
 * The phone's contacts, one row per number, in Phone's columns (number is data1, type data2, label
 * data3, normalized number data4). A lookup answers PhoneLookup's columns and matches a number on
 * its last seven digits, so formatting and country prefixes do not matter.
 */
public class PhoneContactsProvider extends ContentProvider {
    private static final int PHONES = 1, PHONE_LOOKUP = 2;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
        MATCHER.addURI(ContactsContract.AUTHORITY, "phone_lookup/*", PHONE_LOOKUP);
    }

    private static final HashMap<String, String> LOOKUP_COLUMNS = new HashMap<>();

    static {
        for (String column : new String[]{"_id", "display_name", "photo_uri", "photo_thumb_uri"}) {
            LOOKUP_COLUMNS.put(column, column);
        }
        LOOKUP_COLUMNS.put("number", "data1 AS number");
        LOOKUP_COLUMNS.put("type", "data2 AS type");
        LOOKUP_COLUMNS.put("label", "data3 AS label");
        LOOKUP_COLUMNS.put("normalized_number", "data4 AS normalized_number");
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "contacts2.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT,"
                        + " data1 TEXT, data2 INTEGER DEFAULT 2, data3 TEXT, data4 TEXT,"
                        + " photo_uri TEXT, photo_thumb_uri TEXT, min_match TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** The last seven digits of a number. */
    private static String minMatch(String number) {
        String digits = number == null ? "" : number.replaceAll("[^0-9]", "");
        return digits.length() > 7 ? digits.substring(digits.length() - 7) : digits;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = helper.getReadableDatabase();
        switch (MATCHER.match(uri)) {
            case PHONES:
                return db.query("phones", projection, selection, selectionArgs, null, null, sortOrder);
            case PHONE_LOOKUP:
                SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
                builder.setTables("phones");
                builder.setProjectionMap(LOOKUP_COLUMNS);
                return builder.query(db, projection, "min_match=?",
                        new String[]{minMatch(uri.getLastPathSegment())}, null, null, sortOrder);
        }
        return null;
    }

    /** Adds a number (Phone.DISPLAY_NAME, Phone.NUMBER, optional Phone.PHOTO_URI) to Phone.CONTENT_URI. */
    @Override
    public Uri insert(Uri uri, ContentValues initial) {
        if (MATCHER.match(uri) != PHONES) return null;
        ContentValues values = new ContentValues(initial);
        String number = values.getAsString(Phone.NUMBER);
        values.put(Phone.NORMALIZED_NUMBER, number == null ? null : number.replaceAll("[^0-9+]", ""));
        values.put("min_match", minMatch(number));
        long id = helper.getWritableDatabase().insert("phones", null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
