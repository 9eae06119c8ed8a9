/* Stand-in for Realm Java's io.realm.exceptions.RealmException, thrown by the in-memory Realm
 * replacement when an object can't be stored or read back. */
package io.realm.exceptions;

public class RealmException extends RuntimeException {
    public RealmException(String detailMessage) {
        super(detailMessage);
    }

    public RealmException(String detailMessage, Throwable exception) {
        super(detailMessage, exception);
    }
}
