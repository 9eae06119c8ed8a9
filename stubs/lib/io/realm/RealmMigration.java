/* Stand-in for Realm Java's io.realm.RealmMigration: run by the in-memory Realm replacement when a
 * configuration opens a store of the same name at a higher schema version. */
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
