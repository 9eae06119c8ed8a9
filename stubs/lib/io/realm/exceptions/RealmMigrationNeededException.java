/* Stand-in for Realm Java's io.realm.exceptions.RealmMigrationNeededException: thrown by the
 * in-memory Realm replacement when a configuration with a higher schema version and no migration
 * opens an existing store. */
package io.realm.exceptions;

public class RealmMigrationNeededException extends RuntimeException {
    public RealmMigrationNeededException(String canonicalRealmPath, String detailMessage) {
        super(detailMessage);
    }

}
