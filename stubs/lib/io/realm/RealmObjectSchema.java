/* Stand-in for Realm Java's io.realm.RealmObjectSchema, as a migration of the in-memory Realm
 * replacement sees it. The store holds objects of the app's current model classes, whose fields
 * already have their current shape, so field changes are recorded by name (hasField answers from
 * the class's fields and those records) and transform runs over the stored objects. */
package io.realm;

import java.lang.reflect.Field;
import java.util.LinkedHashSet;
import java.util.Set;

public class RealmObjectSchema {
    private final RealmStore store;
    final Class<?> type;
    private final Set<String> fieldNames = new LinkedHashSet<>();

    public interface Function {
        void apply(DynamicRealmObject obj);
    }

    RealmObjectSchema(RealmStore store, Class<?> type) {
        this.store = store;
        this.type = type;
        if (type != null) {
            for (Field field : RealmStore.model(type).fields) {
                fieldNames.add(field.getName());
            }
        }
    }

    public boolean hasField(String fieldName) {
        return fieldNames.contains(fieldName);
    }

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        fieldNames.add(fieldName);
        return this;
    }

    public RealmObjectSchema addRealmObjectField(String fieldName, RealmObjectSchema objectSchema) {
        fieldNames.add(fieldName);
        return this;
    }

    public RealmObjectSchema addRealmListField(String fieldName, RealmObjectSchema objectSchema) {
        fieldNames.add(fieldName);
        return this;
    }

    public RealmObjectSchema addRealmListField(String fieldName, Class<?> primitiveType) {
        fieldNames.add(fieldName);
        return this;
    }

    public RealmObjectSchema removeField(String fieldName) {
        if (!fieldNames.remove(fieldName)) {
            throw new IllegalStateException(fieldName + " does not exist.");
        }
        return this;
    }

    public RealmObjectSchema renameField(String currentFieldName, String newFieldName) {
        if (!fieldNames.remove(currentFieldName)) {
            throw new IllegalArgumentException("Field '" + currentFieldName + "' does not exist.");
        }
        fieldNames.add(newFieldName);
        return this;
    }

    public RealmObjectSchema setRequired(String fieldName, boolean required) {
        if (!fieldNames.contains(fieldName)) {
            throw new IllegalArgumentException("Field '" + fieldName + "' does not exist.");
        }
        return this;
    }

    public RealmObjectSchema transform(Function function) {
        if (type != null) {
            for (RealmObject object : store.snapshot(type)) {
                function.apply(new DynamicRealmObject(object));
            }
        }
        return this;
    }
}
