/* Stand-in for Realm Java's io.realm.RealmModel: the marker of a class the in-memory Realm
 * replacement stores (RealmObject implements it). */
package io.realm;

public interface RealmModel {
}
