/*
 * On a background thread, queries MediaStore for the DATA column of external images, sorted by
 * DATE_ADDED descending. It collects the non-null paths, and onPostExecute hands the list to the
 * callback on the main thread.
 */
package com.zalrarex.styleos12.free.until;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import java.util.ArrayList;

/**
 * Reads the paths of the gallery's images, newest first, off the main thread and hands them to
 * ReadGalleryComplete.
 */
public class AsyncTaskReadGallery extends AsyncTask<Void, Void, ArrayList<String>> {
    @SuppressLint("StaticFieldLeak")
    private Context context;
    private ReadGalleryComplete readGalleryComplete;

    public AsyncTaskReadGallery(Context context, ReadGalleryComplete readGalleryComplete) {
        // Only the application context is kept, so a running task holds no Activity; this is why
        // the lint warning is suppressed.
        this.context = context.getApplicationContext();
        this.readGalleryComplete = readGalleryComplete;
    }

    @Override
    protected ArrayList<String> doInBackground(Void... voids) {
        ArrayList<String> paths = new ArrayList<>();
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor yields an empty list, which is still delivered.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows without a path are skipped, so the list can be shorter than the row count.
                if (path != null) paths.add(path);
            }
            cursor.close();
        }
        return paths;
    }

    @Override
    protected void onPostExecute(ArrayList<String> paths) {
        // A null callback means the result is dropped.
        if (readGalleryComplete != null) readGalleryComplete.loadComplete(paths);
    }

    public interface ReadGalleryComplete {
        void loadComplete(ArrayList<String> stringArrayList);
    }
}
