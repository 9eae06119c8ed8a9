/* Stand-in for Realm Java's io.realm.internal.RealmObjectProxy: the interface of the generated
 * proxy subclasses that Realm's native library makes. The in-memory Realm replacement stores the
 * model classes themselves, so nothing implements it here; model code that checks for it keeps
 * its check. */
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
