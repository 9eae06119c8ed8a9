/* Stand-in for Realm Java's io.realm.OrderedRealmCollectionSnapshot: the rows of results or of a
 * managed list of the in-memory Realm replacement as they were when it was taken; later writes
 * don't change which rows it holds. */
package io.realm;

import java.util.ArrayList;
import java.util.List;

public class OrderedRealmCollectionSnapshot<E> extends RealmResults<E> {
    OrderedRealmCollectionSnapshot(RealmStore store, Class<?> type, List<E> rows) {
        super(store, type, snapshotOf(rows));
    }

    private static <E> java.util.function.Supplier<List<E>> snapshotOf(List<E> rows) {
        List<E> fixed = new ArrayList<>(rows);
        return () -> fixed;
    }
}
