/*
 * Refreshes all contact data held in Realm whenever an observed provider reports a change.
 */
package com.zalrarex.styleos12.free.broadcast;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;

import com.zalrarex.styleos12.free.item.ThreadHelper;

import io.realm.Realm;

public class MyContentObserver extends ContentObserver {
    private Context mContext;

    public MyContentObserver(Context context) {
        // No Handler is given, so onChange runs on the thread that delivers the notification; each
        // call opens and closes its own Realm instance there.
        super(null);
        mContext = context;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange, uri);

        Realm realm = Realm.getDefaultInstance();
        ThreadHelper.updateAllContact(realm, mContext);
        realm.close();
    }
}
