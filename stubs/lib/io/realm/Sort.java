/* Stand-in for Realm Java's io.realm.Sort (the realm-android-library AAR is native code and can't run
 * on a JVM): the sort order of the in-memory Realm replacement in this folder. */
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
