/*
 * Stand-in for the phone's media store (authority media), which Robolectric does not have: the
 * gallery's images, each a file path and the time it was added, as the camera app would insert them.
 * Register it with Robolectric.setupContentProvider(PhoneGalleryProvider.class, MediaStore.AUTHORITY).
 */
package com.zalrarex.styleos12.free.phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The gallery's images (MediaStore.Images.Media: _data and date_added); a query lists the asked
 * columns, newest first when sorted by date_added DESC.
 */
public class PhoneGalleryProvider extends ContentProvider {
    private final List<ContentValues> images = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        images.add(new ContentValues(values));
        return ContentUris.withAppendedId(uri, images.size());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Selection is ignored and only date_added DESC sorts, while the media store applies both.
        List<ContentValues> rows = new ArrayList<>(images);
        if ((MediaStore.Images.Media.DATE_ADDED + " DESC").equals(sortOrder)) {
            Collections.sort(rows, new Comparator<ContentValues>() {
                @Override
                public int compare(ContentValues a, ContentValues b) {
                    return Long.compare(b.getAsLong(MediaStore.Images.Media.DATE_ADDED),
                            a.getAsLong(MediaStore.Images.Media.DATE_ADDED));
                }
            });
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        for (ContentValues row : rows) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) values[i] = row.get(projection[i]);
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Deletes nothing, unlike the media store.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
