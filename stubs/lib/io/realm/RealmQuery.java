/* Stand-in for Realm Java's io.realm.RealmQuery (the realm-android-library AAR is native code and
 * can't run on a JVM). A query over a table of the in-memory Realm replacement: conditions on fields
 * (a dotted name follows links), joined by AND, with or() and groups as Realm joins them (AND
 * binds tighter than OR), then sort and limit. */
package io.realm;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * Evaluates every condition in Java over field values read by reflection, with no index or native
 * engine, and runs the whole query again on each findFirst, count and each read of changed
 * results, unlike Realm's database-side queries.
 */
public class RealmQuery<E> {
    private final RealmStore store;
    private final Class<?> type;
    private final Supplier<List<E>> source;
    /** Open groups: each is a list of OR-ed clauses, each clause a list of AND-ed conditions. */
    private final Deque<Group> groups = new ArrayDeque<>();
    private final List<String> sortFields = new ArrayList<>();
    private final List<Sort> sortOrders = new ArrayList<>();
    private long limit = -1;

    RealmQuery(RealmStore store, Class<?> type, Supplier<List<E>> source) {
        this.store = store;
        this.type = type;
        this.source = source;
        groups.push(new Group());
    }

    private static final class Group {
        final List<List<Predicate<Object>>> clauses = new ArrayList<>();

        Group() {
            clauses.add(new ArrayList<>());
        }

        boolean test(Object row) {
            for (List<Predicate<Object>> clause : clauses) {
                if (clause.stream().allMatch(condition -> condition.test(row))) {
                    return true;
                }
            }
            return false;
        }
    }

    private RealmQuery<E> add(Predicate<Object> condition) {
        List<List<Predicate<Object>>> clauses = groups.peek().clauses;
        clauses.get(clauses.size() - 1).add(condition);
        return this;
    }

    private RealmQuery<E> field(String fieldName, Predicate<Object> valueTest) {
        return add(row -> valueTest.test(valueOf(row, fieldName)));
    }

    // ---- conditions ----

    public RealmQuery<E> equalTo(String fieldName, Object value) {
        return field(fieldName, v -> same(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, String value, Case casing) {
        return field(fieldName, v -> casing == Case.INSENSITIVE
                ? v != null && value != null && ((String) v).equalsIgnoreCase(value) : Objects.equals(v, value));
    }

    public RealmQuery<E> notEqualTo(String fieldName, Object value) {
        return field(fieldName, v -> !same(v, value));
    }

    public RealmQuery<E> in(String fieldName, Object[] values) {
        if (values == null || values.length == 0) {
            throw new IllegalArgumentException("Non-empty 'values' must be provided.");
        }
        return field(fieldName, v -> {
            for (Object value : values) {
                if (same(v, value)) {
                    return true;
                }
            }
            return false;
        });
    }

    public RealmQuery<E> contains(String fieldName, String value) {
        return contains(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> contains(String fieldName, String value, Case casing) {
        return field(fieldName, v -> v != null && value != null && (casing == Case.INSENSITIVE
                ? ((String) v).toLowerCase(Locale.ROOT).contains(value.toLowerCase(Locale.ROOT))
                : ((String) v).contains(value)));
    }

    public RealmQuery<E> isNull(String fieldName) {
        return field(fieldName, Objects::isNull);
    }

    public RealmQuery<E> isNotNull(String fieldName) {
        return field(fieldName, Objects::nonNull);
    }

    public RealmQuery<E> beginGroup() {
        groups.push(new Group());
        return this;
    }

    public RealmQuery<E> endGroup() {
        if (groups.size() < 2) {
            throw new UnsupportedOperationException("Subgroup is not opened.");
        }
        Group group = groups.pop();
        List<List<Predicate<Object>>> clauses = groups.peek().clauses;
        clauses.get(clauses.size() - 1).add(group::test);
        return this;
    }

    public RealmQuery<E> or() {
        groups.peek().clauses.add(new ArrayList<>());
        return this;
    }

    // ---- ordering ----

    public RealmQuery<E> sort(String fieldName) {
        return sort(fieldName, Sort.ASCENDING);
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        sortFields.add(fieldName);
        sortOrders.add(sortOrder);
        return this;
    }

    public RealmQuery<E> limit(long limit) {
        if (limit < 1) {
            throw new IllegalArgumentException("Only positive numbers above 0 are allowed. Yours was: " + limit);
        }
        this.limit = limit;
        return this;
    }

    // ---- running ----

    private List<E> run() {
        if (groups.size() > 1) {
            throw new UnsupportedOperationException("Missing right-parenthesis: endGroup() was not called.");
        }
        Group root = groups.peek();
        List<E> rows = new ArrayList<>();
        for (E row : source.get()) {
            if (!(row instanceof RealmObject) || ((RealmObject) row).isValid()) {
                if (root.test(row)) {
                    rows.add(row);
                }
            }
        }
        for (int i = sortFields.size() - 1; i >= 0; i--) {
            rows = sorted(rows, sortFields.get(i), sortOrders.get(i));
        }
        if (limit >= 0 && rows.size() > limit) {
            rows = new ArrayList<>(rows.subList(0, (int) limit));
        }
        return rows;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(store, type, this::run);
    }

    /**
     * Unlike Realm, whose async results stay empty until a background load finishes, these rows
     * are computed on the calling thread the first time they are read; only the single listener
     * call on the first addChangeListener imitates the load.
     */
    public RealmResults<E> findAllAsync() {
        RealmResults<E> results = findAll();
        results.pendingAsyncLoad = true;
        return results;
    }

    public E findFirst() {
        List<E> rows = run();
        return rows.isEmpty() ? null : rows.get(0);
    }

    public long count() {
        return run().size();
    }

    // ---- values ----

    /** The value of a field of a stored object; a dotted name follows links (null along the way gives null). */
    static Object valueOf(Object row, String fieldName) {
        Object value = row;
        for (String part : fieldName.split("\\.")) {
            if (value == null) {
                return null;
            }
            RealmStore.Model model = RealmStore.model(value.getClass());
            value = model.get(model.field(part), value);
        }
        return value;
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return compare((Number) a, (Number) b) == 0;
        }
        return Objects.equals(a, b);
    }

    static int compare(Number a, Number b) {
        if (a instanceof Double || a instanceof Float || b instanceof Double || b instanceof Float) {
            return Double.compare(a.doubleValue(), b.doubleValue());
        }
        return Long.compare(a.longValue(), b.longValue());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static <T> List<T> sorted(List<T> rows, String fieldName, Sort sortOrder) {
        Comparator<Object> byValue = (a, b) -> {
            if (a == null || b == null) {
                // Realm puts nulls first in ascending order.
                return a == null ? (b == null ? 0 : -1) : 1;
            }
            if (a instanceof Number && b instanceof Number) {
                return compare((Number) a, (Number) b);
            }
            if (a instanceof Date && b instanceof Date) {
                return ((Date) a).compareTo((Date) b);
            }
            return ((Comparable) a).compareTo(b);
        };
        Comparator<T> comparator = (x, y) -> byValue.compare(valueOf(x, fieldName), valueOf(y, fieldName));
        List<T> result = new ArrayList<>(rows);
        Collections.sort(result, sortOrder == Sort.DESCENDING ? comparator.reversed() : comparator);
        return result;
    }
}
