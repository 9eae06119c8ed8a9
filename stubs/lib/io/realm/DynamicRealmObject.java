/* Stand-in for Realm Java's io.realm.DynamicRealmObject: a stored object of the in-memory Realm
 * replacement read and written by field name during a migration's transform. Fields the object's
 * class lacks (ones a migration step adds, then renames) are kept beside it for that step. */
package io.realm;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class DynamicRealmObject {
    private final Object object;
    private final RealmStore.Model model;
    private final Map<String, Object> added = new HashMap<>();

    DynamicRealmObject(Object object) {
        this.object = object;
        this.model = RealmStore.model(object.getClass());
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String fieldName) {
        Field field = model.byName.get(fieldName);
        return (T) (field != null ? model.get(field, object) : added.get(fieldName));
    }

    public String getString(String fieldName) {
        return (String) get(fieldName);
    }

    public DynamicRealmObject getObject(String fieldName) {
        Object value = get(fieldName);
        return value instanceof RealmObject ? new DynamicRealmObject(value) : null;
    }

    @SuppressWarnings("unchecked")
    public RealmList<DynamicRealmObject> getList(String fieldName) {
        Object value = get(fieldName);
        RealmList<DynamicRealmObject> list = new RealmList<>();
        if (value instanceof RealmList) {
            for (Object element : (RealmList<Object>) value) {
                list.add(element instanceof RealmObject ? new DynamicRealmObject(element) : null);
            }
        }
        added.put(fieldName, list);
        return list;
    }

    public void set(String fieldName, Object value) {
        Field field = model.byName.get(fieldName);
        if (field != null) {
            model.set(field, object, value);
        } else {
            added.put(fieldName, value);
        }
    }
}
