/* Stand-in for Realm Java's io.realm.Case: whether string conditions of the in-memory Realm
 * replacement's queries (RealmQuery) compare case-sensitively. */
package io.realm;

public enum Case {
    SENSITIVE,
    INSENSITIVE
}
