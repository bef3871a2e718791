// Stand-in for io.realm.RealmQuery of the Realm library (not served for the JVM): a query over the
// in-memory store of Realm, reading the models' public fields by name.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Conditions joined by AND; or() starts another group, so a.b.or().c means (a AND b) OR c.
 */
public class RealmQuery<E extends RealmObject> {

    /** One condition on one stored object. */
    interface Condition {
        boolean test(Object object);
    }

    private final Realm realm;
    private final Class<E> clazz;
    private final List<List<Condition>> groups = new ArrayList<>();
    private Field sortField;
    private Sort sortOrder;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
        groups.add(new ArrayList<Condition>());
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return add(fieldName, false, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return add(fieldName, false, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return add(fieldName, false, value);
    }

    public RealmQuery<E> notEqualTo(String fieldName, Integer value) {
        return add(fieldName, true, value);
    }

    /**
     * Keeps objects whose numeric field lies in [from, to], both ends included.
     */
    public RealmQuery<E> between(String fieldName, final long from, final long to) {
        final Field field = field(fieldName);
        current().add(new Condition() {
            @Override
            public boolean test(Object object) {
                Object v = read(field, object);
                if (!(v instanceof Number)) return false;
                long n = ((Number) v).longValue();
                return n >= from && n <= to;
            }
        });
        return this;
    }

    /**
     * Keeps objects whose string field contains value, ignoring case (Case has only INSENSITIVE
     * here); a null field never matches.
     */
    public RealmQuery<E> contains(String fieldName, final String value, Case casing) {
        final Field field = field(fieldName);
        current().add(new Condition() {
            @Override
            public boolean test(Object object) {
                Object v = read(field, object);
                if (!(v instanceof String) || value == null) return false;
                return ((String) v).toLowerCase(Locale.ROOT).contains(value.toLowerCase(Locale.ROOT));
            }
        });
        return this;
    }

    public RealmQuery<E> or() {
        groups.add(new ArrayList<Condition>());
        return this;
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        this.sortField = field(fieldName);
        this.sortOrder = sortOrder;
        return this;
    }

    /**
     * A live result: it re-reads the store after each commit.
     */
    public RealmResults<E> findAll() {
        return new RealmResults<>(realm, this);
    }

    /**
     * The in-memory store answers at once, so the result is loaded from the start; it is as live as
     * findAll's.
     */
    public RealmResults<E> findAllAsync() {
        return findAll();
    }

    /**
     * The first match (in sort order when sorted, else in insertion order), or null.
     */
    public E findFirst() {
        // Without a sort, this stub keeps insertion order. Realm guarantees no order for unsorted
        // results, so callers should not rely on this order.
        List<E> all = evaluate();
        return all.isEmpty() ? null : all.get(0);
    }

    /** Runs the query on the store now. */
    @SuppressWarnings("unchecked")
    List<E> evaluate() {
        List<RealmObject> stored;
        synchronized (Realm.LOCK) {
            stored = Realm.storedObjects(clazz);
        }
        List<E> out = new ArrayList<>();
        for (RealmObject o : stored) {
            if (matches(o)) out.add((E) o);
        }
        if (sortField != null) {
            // Collections.sort is stable: equal keys keep insertion order.
            final boolean descending = sortOrder == Sort.DESCENDING;
            final Field f = sortField;
            Collections.sort(out, new Comparator<E>() {
                @Override
                public int compare(E a, E b) {
                    int c = compareValues(read(f, a), read(f, b));
                    return descending ? -c : c;
                }
            });
        }
        return out;
    }

    private boolean matches(Object object) {
        for (List<Condition> group : groups) {
            boolean all = true;
            for (Condition c : group) {
                if (!c.test(object)) {
                    all = false;
                    break;
                }
            }
            if (all) return true;
        }
        return false;
    }

    private RealmQuery<E> add(String fieldName, final boolean negate, final Object value) {
        final Field field = field(fieldName);
        current().add(new Condition() {
            @Override
            public boolean test(Object object) {
                return valueEquals(read(field, object), value) != negate;
            }
        });
        return this;
    }

    private List<Condition> current() {
        return groups.get(groups.size() - 1);
    }

    private Field field(String fieldName) {
        try {
            // getField finds only public fields and cannot follow dotted link paths. Realm queries
            // any persisted field, including fields reached through links.
            return clazz.getField(fieldName);
        } catch (NoSuchFieldException e) {
            throw new IllegalArgumentException("Invalid query: field '" + fieldName
                    + "' not found in class '" + clazz.getSimpleName() + "'.");
        }
    }

    private static Object read(Field f, Object o) {
        try {
            return f.get(o);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Numbers compare by value whatever their boxed type (an int field equals a Long). */
    private static boolean valueEquals(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) return compareNumbers((Number) a, (Number) b) == 0;
        return a == null ? b == null : a.equals(b);
    }

    /** Nulls sort first; numbers by value; booleans false before true; strings by compareTo. */
    @SuppressWarnings("unchecked")
    private static int compareValues(Object a, Object b) {
        if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
        if (a instanceof Number && b instanceof Number) return compareNumbers((Number) a, (Number) b);
        return ((Comparable<Object>) a).compareTo(b);
    }

    private static int compareNumbers(Number a, Number b) {
        if (a instanceof Double || a instanceof Float || b instanceof Double || b instanceof Float) {
            return Double.compare(a.doubleValue(), b.doubleValue());
        }
        return Long.compare(a.longValue(), b.longValue());
    }
}
