/* Stand-in for Realm Java's io.realm.RealmResults (the realm-android-library AAR is native code and
 * can't run on a JVM). The live result of a query of the in-memory Realm replacement: it runs its
 * query again when the store has changed, iterates over a snapshot, and tells its change listeners
 * (on the looper they were added on) after each commit that wrote objects of its class. */
package io.realm;

import android.os.Looper;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

public class RealmResults<E> extends AbstractList<E> implements OrderedRealmCollection<E> {
    final RealmStore store;
    /** The model class queried, or null for the rows of a list. */
    final Class<?> type;
    private final Supplier<List<E>> query;
    private List<E> rows;
    private long rowsVersion = -1;
    private final List<RealmChangeListener<RealmResults<E>>> listeners = new CopyOnWriteArrayList<>();
    Looper listenerLooper;
    /** findAllAsync: listeners added before the first delivery are told once, as when Realm's async query loads. */
    boolean pendingAsyncLoad;

    RealmResults(RealmStore store, Class<?> type, Supplier<List<E>> query) {
        this.store = store;
        this.type = type;
        this.query = query;
    }

    private List<E> rows() {
        long version = store.modCount;
        if (rows == null || rowsVersion != version) {
            List<E> result = query.get();
            List<E> valid = new ArrayList<>(result.size());
            for (E element : result) {
                if (!(element instanceof RealmObject) || ((RealmObject) element).isValid()) {
                    valid.add(element);
                }
            }
            rows = valid;
            rowsVersion = version;
        }
        return rows;
    }

    @Override
    public E get(int location) {
        return rows().get(location);
    }

    @Override
    public int size() {
        return rows().size();
    }

    @Override
    public Iterator<E> iterator() {
        return new ArrayList<>(rows()).iterator();
    }

    @Override
    public RealmResults<E> sort(String fieldName) {
        return sort(fieldName, Sort.ASCENDING);
    }

    @Override
    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        return new RealmResults<>(store, type, () -> RealmQuery.sorted(new ArrayList<>(rows()), fieldName, sortOrder));
    }

    @Override
    public OrderedRealmCollectionSnapshot<E> createSnapshot() {
        return new OrderedRealmCollectionSnapshot<>(store, type, rows());
    }

    @Override
    public boolean deleteAllFromRealm() {
        List<E> current = new ArrayList<>(rows());
        if (current.isEmpty()) {
            return false;
        }
        for (E element : current) {
            store.remove((RealmObject) element);
        }
        return true;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public boolean isManaged() {
        return true;
    }

    @Override
    public E first() {
        if (isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return get(0);
    }

    @Override
    public E last() {
        if (isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return get(size() - 1);
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        listenerLooper = Looper.myLooper();
        listeners.add(listener);
        store.observe(this);
        if (pendingAsyncLoad) {
            pendingAsyncLoad = false;
            RealmStore.deliver(this);
        }
    }

    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        listeners.remove(listener);
        if (listeners.isEmpty()) {
            store.unobserve(this);
        }
    }

    public void removeAllChangeListeners() {
        listeners.clear();
        store.unobserve(this);
    }

    void notifyListeners() {
        for (RealmChangeListener<RealmResults<E>> listener : listeners) {
            listener.onChange(this);
        }
    }
}
