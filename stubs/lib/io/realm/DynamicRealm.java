/* Stand-in for Realm Java's io.realm.DynamicRealm: what a RealmMigration of the in-memory Realm
 * replacement is given (the schema of the store being migrated). */
package io.realm;

public class DynamicRealm {
    private final RealmStore store;
    private final RealmConfiguration configuration;
    private final RealmSchema schema;

    DynamicRealm(RealmStore store, RealmConfiguration configuration) {
        this.store = store;
        this.configuration = configuration;
        this.schema = new RealmSchema(store);
    }

    public RealmSchema getSchema() {
        return schema;
    }

    public long getVersion() {
        return store.schemaVersion;
    }

    public RealmConfiguration getConfiguration() {
        return configuration;
    }
}
