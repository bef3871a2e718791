package com.zalrarex.styleos12.free;

import android.app.Application;

import io.realm.Realm;

/**
 * Starts Realm when the process starts: the system may start the process for a receiver or
 * MessageService alone, before any activity.
 */
public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // This must run before any Realm.getDefaultInstance in the process.
        Realm.init(this);
    }
}
