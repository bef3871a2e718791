// Stand-in for io.realm.Realm of the Realm library (not served for the JVM): an in-memory store
// shared by every Realm instance of the process. Objects are stored by reference, queried by their
// public field names, and change listeners are told on the main thread after a commit.
package io.realm;

import android.app.ActivityThread;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.Closeable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A handle on the process-wide in-memory store. Writes (copyToRealm, deleteFromRealm, deleteAll and
 * changes to stored objects) belong between beginTransaction and commitTransaction.
 */
public class Realm implements Closeable {
    /** Guards the store and the bookkeeping below. */
    static final Object LOCK = new Object();
    /** Stored objects per model class, in insertion order. */
    private static final Map<Class<?>, List<RealmObject>> STORE = new HashMap<>();
    /** Write transactions open on any instance. */
    private static int openTransactions;
    /** Results that have change listeners. */
    private static final List<WeakReference<RealmResults<?>>> WATCHED = new ArrayList<>();
    private static Handler mainHandler;
    /** The application whose process has called init. */
    private static Context application;

    private boolean closed;
    private boolean inTransaction;

    private Realm() {
    }

    /**
     * Starts Realm in this process (the in-memory store needs no other setup).
     */
    public static void init(Context context) {
        application = context.getApplicationContext();
    }

    /**
     * Refuses, as Realm does, until init has run in this process, that is for its application.
     */
    public static Realm getDefaultInstance() {
        if (application == null || application != ActivityThread.currentApplication()) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        // Realm returns one cached, reference-counted instance per thread. This stub makes a new
        // handle on every call, and each handle is closed on its own.
        return new Realm();
    }

    /**
     * Closes this handle: its results stop receiving change notices. A transaction still open is
     * ended without a notice (the stand-in keeps no undo log, so its writes stay).
     */
    @Override
    public void close() {
        synchronized (LOCK) {
            if (inTransaction) {
                inTransaction = false;
                openTransactions--;
            }
            closed = true;
        }
    }

    public boolean isClosed() {
        return closed;
    }

    public void beginTransaction() {
        checkOpen();
        synchronized (LOCK) {
            if (inTransaction) {
                throw new IllegalStateException("The Realm is already in a write transaction");
            }
            inTransaction = true;
            openTransactions++;
        }
    }

    /**
     * Ends the write transaction; listeners of changed results are told on the main thread.
     */
    public void commitTransaction() {
        checkOpen();
        synchronized (LOCK) {
            checkInTransaction();
            inTransaction = false;
            openTransactions--;
        }
        scheduleNotify();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    /**
     * Stores the object itself (no copy is made) and returns it; an object already stored is
     * returned as it is.
     */
    public <E extends RealmObject> E copyToRealm(E object) {
        checkOpen();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        synchronized (LOCK) {
            checkInTransaction();
            List<RealmObject> list = STORE.get(object.getClass());
            if (list == null) {
                list = new ArrayList<>();
                STORE.put(object.getClass(), list);
            }
            if (indexOf(list, object) < 0) list.add(object);
        }
        return object;
    }

    /**
     * Removes every stored object (inside a write transaction).
     */
    public void deleteAll() {
        checkOpen();
        synchronized (LOCK) {
            checkInTransaction();
            STORE.clear();
        }
    }

    private void checkOpen() {
        if (closed) throw new IllegalStateException("This Realm instance has already been closed.");
    }

    private void checkInTransaction() {
        if (!inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    static void deleteObject(RealmObject object) {
        synchronized (LOCK) {
            // Any open transaction on any handle passes this check. Realm checks the transaction
            // of the Realm that owns the object.
            if (openTransactions == 0) {
                throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
            }
            List<RealmObject> list = STORE.get(object.getClass());
            int index = list == null ? -1 : indexOf(list, object);
            if (index < 0) {
                throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
            }
            list.remove(index);
        }
    }

    /** Identity search: two stored objects with equal fields are still two objects. */
    private static int indexOf(List<RealmObject> list, Object object) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == object) return i;
        }
        return -1;
    }

    /** A copy of the stored objects of one class, in insertion order. Call with LOCK held. */
    static List<RealmObject> storedObjects(Class<?> clazz) {
        List<RealmObject> list = STORE.get(clazz);
        return list == null ? new ArrayList<RealmObject>() : new ArrayList<>(list);
    }

    static void watch(RealmResults<?> results) {
        synchronized (LOCK) {
            WATCHED.add(new WeakReference<RealmResults<?>>(results));
        }
    }

    static void unwatch(RealmResults<?> results) {
        synchronized (LOCK) {
            Iterator<WeakReference<RealmResults<?>>> it = WATCHED.iterator();
            while (it.hasNext()) {
                RealmResults<?> r = it.next().get();
                if (r == null || r == results) it.remove();
            }
        }
    }

    private static void scheduleNotify() {
        synchronized (LOCK) {
            if (WATCHED.isEmpty()) return;
            if (mainHandler == null) mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<RealmResults<?>> watched = new ArrayList<>();
                synchronized (LOCK) {
                    Iterator<WeakReference<RealmResults<?>>> it = WATCHED.iterator();
                    while (it.hasNext()) {
                        RealmResults<?> r = it.next().get();
                        if (r == null) it.remove();
                        else watched.add(r);
                    }
                }
                for (RealmResults<?> r : watched) r.notifyIfChanged();
            }
        });
    }
}
