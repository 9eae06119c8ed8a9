/* Stand-in for Realm Java's io.realm.internal.OsObjectStore (native in Realm): runs an action on
 * the in-memory store of a configuration only while no instance of it is open. */
package io.realm.internal;

import io.realm.RealmConfiguration;
import io.realm.RealmStore;

public class OsObjectStore {
    /** Runs the action and returns true when no Realm of the configuration is open; else false. */
    public static boolean callWithLock(RealmConfiguration configuration, Runnable runnable) {
        if (RealmStore.isOpen(configuration)) {
            return false;
        }
        runnable.run();
        return true;
    }
}
