/* Stand-in for Realm Java's io.realm.RealmChangeListener: told when the results it listens to may
 * have changed (after a commit of the in-memory Realm replacement, and once when async results load). */
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T t);
}
