/* Stand-in for Realm Java's io.realm.FieldAttribute: attributes of a field added by a migration
 * (RealmObjectSchema.addField) in the in-memory Realm replacement. */
package io.realm;

public enum FieldAttribute {
    INDEXED,
    PRIMARY_KEY,
    REQUIRED
}
