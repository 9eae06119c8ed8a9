/* Stand-in for Realm Java's io.realm.RealmSchema, as a migration of the in-memory Realm replacement
 * sees it: the classes the store holds objects of (by simple name), and those a migration creates. */
package io.realm;

import java.util.HashMap;
import java.util.Map;

public class RealmSchema {
    private final RealmStore store;
    private final Map<String, RealmObjectSchema> created = new HashMap<>();

    RealmSchema(RealmStore store) {
        this.store = store;
    }

    /** The schema of a class, or null when the store has no such class. */
    public RealmObjectSchema get(String className) {
        RealmObjectSchema schema = created.get(className);
        if (schema != null) {
            return schema;
        }
        for (Class<?> type : store.tables.keySet()) {
            if (type.getSimpleName().equals(className)) {
                schema = new RealmObjectSchema(store, type);
                created.put(className, schema);
                return schema;
            }
        }
        return null;
    }

    public RealmObjectSchema create(String className) {
        if (get(className) != null) {
            throw new IllegalArgumentException("Class already exists: " + className);
        }
        RealmObjectSchema schema = new RealmObjectSchema(store, null);
        created.put(className, schema);
        return schema;
    }

    public void remove(String className) {
        RealmObjectSchema schema = get(className);
        if (schema == null) {
            throw new IllegalArgumentException("Cannot remove class because it is not in this Realm: " + className);
        }
        if (schema.type != null) {
            store.removeAll(schema.type);
        }
        created.remove(className);
    }

}
