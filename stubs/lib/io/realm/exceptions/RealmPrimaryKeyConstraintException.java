/* Stand-in for Realm Java's io.realm.exceptions.RealmPrimaryKeyConstraintException: copyToRealm of
 * an object whose primary key is already stored in the in-memory Realm replacement. */
package io.realm.exceptions;

public class RealmPrimaryKeyConstraintException extends RuntimeException {
    public RealmPrimaryKeyConstraintException(String detailMessage) {
        super(detailMessage);
    }
}
