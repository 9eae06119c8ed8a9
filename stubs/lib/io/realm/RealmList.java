/* Stand-in for Realm Java's io.realm.RealmList (the realm-android-library AAR is native code and
 * can't run on a JVM). A list field of a model class. Once the in-memory Realm replacement stores
 * its owner, the list is managed: objects added to it inside a write transaction are stored too. */
package io.realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class RealmList<E> extends ArrayList<E> implements OrderedRealmCollection<E> {
    /** The store of the object that owns this list, or null while the list is unmanaged. */
    transient RealmStore store;

    public RealmList() {
        super();
    }

    @SafeVarargs
    public RealmList(E... objects) {
        super(Arrays.asList(objects));
    }

    /** An element added to a managed list in a write transaction is stored like copyToRealmOrUpdate. */
    private E stored(E element) {
        if (store != null && element instanceof RealmObject && store.isInTransaction()) {
            RealmObject object = (RealmObject) element;
            return store.copyIn(element, RealmStore.model(object.getClass()).primaryKey != null, RealmStore.identityMap());
        }
        return element;
    }

    void setUnmanaged(int index, E element) {
        super.set(index, element);
    }

    @Override
    public boolean add(E element) {
        return super.add(stored(element));
    }

    @Override
    public void add(int index, E element) {
        super.add(index, stored(element));
    }

    @Override
    public E set(int index, E element) {
        return super.set(index, stored(element));
    }

    @Override
    public boolean addAll(Collection<? extends E> elements) {
        return super.addAll(storedAll(elements));
    }

    @Override
    public boolean addAll(int index, Collection<? extends E> elements) {
        return super.addAll(index, storedAll(elements));
    }

    private List<E> storedAll(Collection<? extends E> elements) {
        List<E> result = new ArrayList<>(elements.size());
        for (E element : elements) {
            result.add(stored(element));
        }
        return result;
    }

    @Override
    public RealmResults<E> sort(String fieldName) {
        return sort(fieldName, Sort.ASCENDING);
    }

    @Override
    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        if (store == null) {
            throw new UnsupportedOperationException("This method is only available in managed mode.");
        }
        return new RealmResults<>(store, null, () -> new ArrayList<>(this)).sort(fieldName, sortOrder);
    }

    @Override
    public OrderedRealmCollectionSnapshot<E> createSnapshot() {
        if (store == null) {
            throw new UnsupportedOperationException("This method is only available in managed mode.");
        }
        return new OrderedRealmCollectionSnapshot<>(store, null, this);
    }

    @Override
    public boolean deleteAllFromRealm() {
        if (store == null) {
            throw new UnsupportedOperationException("This method is only available in managed mode.");
        }
        if (isEmpty()) {
            return false;
        }
        for (E element : new ArrayList<>(this)) {
            if (element instanceof RealmObject) {
                store.remove((RealmObject) element);
            }
        }
        super.clear();
        return true;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public boolean isManaged() {
        return store != null;
    }

    @Override
    public E first() {
        if (isEmpty()) {
            throw new IndexOutOfBoundsException("The list is empty.");
        }
        return get(0);
    }

    @Override
    public E last() {
        if (isEmpty()) {
            throw new IndexOutOfBoundsException("The list is empty.");
        }
        return get(size() - 1);
    }
}
