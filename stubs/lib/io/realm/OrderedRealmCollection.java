/* Stand-in for Realm Java's io.realm.OrderedRealmCollection: what RealmResults and RealmList of the
 * in-memory Realm replacement share. */
package io.realm;

import java.util.List;

public interface OrderedRealmCollection<E> extends List<E> {
    RealmResults<E> sort(String fieldName);

    RealmResults<E> sort(String fieldName, Sort sortOrder);

    boolean deleteAllFromRealm();

    boolean isValid();

    boolean isManaged();

    E first();

    E last();

    OrderedRealmCollectionSnapshot<E> createSnapshot();
}
