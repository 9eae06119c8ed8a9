/* Stand-in for Realm Java's io.realm.DynamicRealm: what a RealmMigration of the in-memory Realm
 * replacement is given (the schema of the store being migrated). */
package io.realm;

public class DynamicRealm {
    private final RealmSchema schema;

    DynamicRealm(RealmStore store) {
        this.schema = new RealmSchema(store);
    }

    public RealmSchema getSchema() {
        return schema;
    }
}
