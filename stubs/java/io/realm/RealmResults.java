// Stand-in for io.realm.RealmResults of the Realm library (not served for the JVM): the live result
// of a query over the in-memory store of Realm.
package io.realm;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A live, read-only list: every read reflects the latest commit (and, inside a write transaction,
 * the writes made so far). Iterating walks a snapshot taken when the iterator is made, so objects
 * may be deleted while iterating. Change listeners are called on the main thread after a commit
 * that changed the list's objects, their order or any of their field values.
 */
public class RealmResults<E extends RealmObject> extends AbstractList<E> implements OrderedRealmCollection<E> {
    private static final OrderedCollectionChangeSet CHANGED = new OrderedCollectionChangeSet() {
        @Override
        public Range[] getInsertionRanges() {
            return new Range[0];
        }
    };

    private final Realm realm;
    private final RealmQuery<E> query;
    private final List<OrderedRealmCollectionChangeListener<RealmResults<E>>> listeners =
            new CopyOnWriteArrayList<>();
    /** What the listeners last saw: each object followed by its field values. */
    private List<Object[]> lastState;

    RealmResults(Realm realm, RealmQuery<E> query) {
        this.realm = realm;
        this.query = query;
    }

    @Override
    public E get(int location) {
        return current().get(location);
    }

    @Override
    public int size() {
        return current().size();
    }

    @Override
    public Iterator<E> iterator() {
        return new ArrayList<>(current()).iterator();
    }

    public void addChangeListener(OrderedRealmCollectionChangeListener<RealmResults<E>> listener) {
        if (listener == null) throw new IllegalArgumentException("Listener should not be null");
        if (listeners.isEmpty()) {
            lastState = state();
            Realm.watch(this);
        }
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeChangeListener(OrderedRealmCollectionChangeListener<RealmResults<E>> listener) {
        // A null listener is ignored here, unlike Realm, which throws IllegalArgumentException for
        // it.
        listeners.remove(listener);
        if (listeners.isEmpty()) Realm.unwatch(this);
    }

    public void removeAllChangeListeners() {
        listeners.clear();
        Realm.unwatch(this);
    }

    /** Runs the query on the store as it is now. */
    private List<E> current() {
        return query.evaluate();
    }

    /** Called on the main thread after a commit. */
    void notifyIfChanged() {
        if (realm.isClosed() || listeners.isEmpty()) return;
        List<Object[]> now = state();
        if (sameState(lastState, now)) return;
        OrderedCollectionChangeSet changeSet = CHANGED;
        // Rows added at the end, the rows before them unchanged, are insertions.
        if (lastState != null && now.size() > lastState.size() && sameState(lastState, now.subList(0, lastState.size()))) {
            final OrderedCollectionChangeSet.Range[] inserted = {
                    new OrderedCollectionChangeSet.Range(lastState.size(), now.size() - lastState.size())};
            changeSet = new OrderedCollectionChangeSet() {
                @Override
                public Range[] getInsertionRanges() {
                    return inserted;
                }
            };
        }
        lastState = now;
        for (OrderedRealmCollectionChangeListener<RealmResults<E>> l : listeners) {
            l.onChange(this, changeSet);
        }
    }

    private List<Object[]> state() {
        List<Object[]> out = new ArrayList<>();
        for (E e : current()) {
            List<Object> row = new ArrayList<>();
            row.add(e);
            // Only public fields are read, so a change to a private field calls no listener,
            // unlike Realm, which reports a change to any field.
            for (Field f : e.getClass().getFields()) {
                if (Modifier.isStatic(f.getModifiers())) continue;
                try {
                    row.add(f.get(e));
                } catch (IllegalAccessException ex) {
                    throw new IllegalStateException(ex);
                }
            }
            out.add(row.toArray());
        }
        return out;
    }

    private static boolean sameState(List<Object[]> a, List<Object[]> b) {
        if (a == null || a.size() != b.size()) return false;
        for (int i = 0; i < a.size(); i++) {
            Object[] x = a.get(i);
            Object[] y = b.get(i);
            if (x[0] != y[0] || x.length != y.length) return false;
            for (int j = 1; j < x.length; j++) {
                if (!Objects.deepEquals(x[j], y[j])) return false;
            }
        }
        return true;
    }
}
