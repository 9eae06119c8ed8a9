/* Part of the in-memory stand-in for Realm Java (the realm-android-library AAR is native code and
 * can't run on a JVM). One store per configuration path, kept for the life of the process: a table
 * (list of the model objects themselves) per model class, found by reflection over the class's
 * fields (@PrimaryKey from realm-annotations keys a table, @Ignore, static and transient fields are
 * not stored). A write transaction holds the store's lock and keeps undo steps for cancelTransaction;
 * results that listen for changes are told after each commit that stored, updated or deleted
 * objects of their class. */
package io.realm;

import android.os.Handler;
import android.os.Looper;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.exceptions.RealmException;
import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.exceptions.RealmPrimaryKeyConstraintException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Keeps all data in static maps in memory for the life of the process, where Realm writes a file
 * on disk, so nothing survives a restart or is shared with another process. Stored objects are the
 * app's own model instances, read and written by reflection, not generated proxy classes.
 */
public final class RealmStore {
    private static final Map<String, RealmStore> STORES = new HashMap<>();
    private static final Map<Class<?>, Model> MODELS = new ConcurrentHashMap<>();

    final String path;
    long schemaVersion;
    int openCount;
    /** Bumped on every add or removal of an object, so live results know to run their query again. */
    volatile long modCount;
    final Map<Class<?>, List<RealmObject>> tables = new LinkedHashMap<>();
    private final Map<Class<?>, Map<Object, RealmObject>> primaryKeys = new HashMap<>();
    private final ReentrantLock writeLock = new ReentrantLock();
    private List<Runnable> undo;
    /** The model classes the open write transaction stored, updated or deleted objects of. */
    private Set<Class<?>> touched;
    private final List<RealmResults<?>> observed = new ArrayList<>();

    private RealmStore(String path, long schemaVersion) {
        this.path = path;
        this.schemaVersion = schemaVersion;
    }

    /** Opens the store of the configuration, creating it or migrating it as Realm does. */
    static RealmStore open(RealmConfiguration configuration) {
        synchronized (STORES) {
            String path = configuration.getPath();
            RealmStore store = STORES.get(path);
            long version = configuration.getSchemaVersion();
            if (store == null) {
                store = new RealmStore(path, version);
                STORES.put(path, store);
            } else if (version < store.schemaVersion) {
                throw new IllegalArgumentException(String.format(
                        "Provided schema version %d is less than last set version %d.", version, store.schemaVersion));
            } else if (version > store.schemaVersion) {
                if (configuration.getMigration() != null) {
                    long oldVersion = store.schemaVersion;
                    store.beginTransaction();
                    try {
                        configuration.getMigration().migrate(new DynamicRealm(store), oldVersion, version);
                        store.schemaVersion = version;
                        store.commitTransaction();
                    } catch (RuntimeException e) {
                        store.cancelTransaction();
                        throw e;
                    }
                } else if (configuration.shouldDeleteRealmIfMigrationNeeded() && store.openCount == 0) {
                    store.clear();
                    store.schemaVersion = version;
                } else {
                    throw new RealmMigrationNeededException(path, "Migration is required due to the following errors:\n"
                            + "- Schema version changed from " + store.schemaVersion + " to " + version
                            + " and no migration is provided.");
                }
            }
            store.openCount++;
            return store;
        }
    }

    void closed() {
        synchronized (STORES) {
            openCount--;
        }
    }

    /** Deletes the store of the configuration; false when there was none. */
    static boolean delete(RealmConfiguration configuration) {
        synchronized (STORES) {
            RealmStore store = STORES.get(configuration.getPath());
            if (store == null) {
                return false;
            }
            if (store.openCount > 0) {
                throw new IllegalStateException("It's not allowed to delete the file associated with an open Realm. "
                        + "Remember to close() all the instances of the Realm before deleting its file: " + store.path);
            }
            store.clear();
            STORES.remove(store.path);
            return true;
        }
    }

    public static boolean isOpen(RealmConfiguration configuration) {
        synchronized (STORES) {
            RealmStore store = STORES.get(configuration.getPath());
            return store != null && store.openCount > 0;
        }
    }

    private synchronized void clear() {
        for (List<RealmObject> table : tables.values()) {
            for (RealmObject object : table) {
                object.realm$deleted = true;
            }
        }
        tables.clear();
        primaryKeys.clear();
        modCount++;
    }

    // ---- transactions ----

    boolean isInTransaction() {
        return writeLock.isHeldByCurrentThread();
    }

    void beginTransaction() {
        if (writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("The Realm is already in a write transaction in " + path);
        }
        writeLock.lock();
        undo = new ArrayList<>();
        touched = new HashSet<>();
    }

    void commitTransaction() {
        checkInTransaction();
        Set<Class<?>> classes = touched;
        undo = null;
        touched = null;
        // Setters may have changed stored objects in the transaction: results run their query again.
        modCount++;
        writeLock.unlock();
        if (!classes.isEmpty()) {
            notifyObservers(classes);
        }
    }

    /**
     * Reverts only the steps recorded in undo: adds, removals and overwrites by
     * copyToRealmOrUpdate. Unlike Realm, which rolls back every change made in the transaction,
     * values set through setters of stored objects stay changed.
     */
    void cancelTransaction() {
        checkInTransaction();
        synchronized (this) {
            for (int i = undo.size() - 1; i >= 0; i--) {
                undo.get(i).run();
            }
            modCount++;
        }
        undo = null;
        touched = null;
        writeLock.unlock();
    }

    void checkInTransaction() {
        if (!writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    // ---- change listeners ----

    synchronized void observe(RealmResults<?> results) {
        if (!observed.contains(results)) {
            observed.add(results);
        }
    }

    synchronized void unobserve(RealmResults<?> results) {
        observed.remove(results);
    }

    /** Tells the listeners of results over the given classes (or over a list of any class). */
    private void notifyObservers(Set<Class<?>> classes) {
        List<RealmResults<?>> targets;
        synchronized (this) {
            targets = new ArrayList<>(observed);
        }
        for (RealmResults<?> results : targets) {
            if (results.type == null || classes.contains(results.type)) {
                deliver(results);
            }
        }
    }

    /** Calls the results' listeners on the looper they were added on, as Realm does; at once without one. */
    static void deliver(RealmResults<?> results) {
        // Without a looper the listeners run at once on the committing thread, whereas Realm
        // refuses to add a change listener on a thread that has no looper.
        Looper looper = results.listenerLooper;
        if (looper == null) {
            results.notifyListeners();
        } else {
            new Handler(looper).post(results::notifyListeners);
        }
    }

    // ---- tables ----

    synchronized List<RealmObject> table(Class<?> type) {
        List<RealmObject> table = tables.get(type);
        if (table == null) {
            table = new ArrayList<>();
            tables.put(type, table);
        }
        return table;
    }

    synchronized List<RealmObject> snapshot(Class<?> type) {
        List<RealmObject> table = tables.get(type);
        return table == null ? new ArrayList<>() : new ArrayList<>(table);
    }

    private synchronized void add(RealmObject object) {
        Class<?> type = object.getClass();
        List<RealmObject> table = table(type);
        table.add(object);
        object.realm$store = this;
        object.realm$deleted = false;
        Model model = model(type);
        Object key = null;
        if (model.primaryKey != null) {
            key = keyOf(model.get(model.primaryKey, object));
            primaryKeys.computeIfAbsent(type, t -> new HashMap<>()).put(key, object);
        }
        modCount++;
        touched.add(type);
        final Object addedKey = key;
        undo.add(() -> {
            table.remove(object);
            if (addedKey != null) {
                primaryKeys.get(type).remove(addedKey);
            }
            object.realm$deleted = true;
        });
    }

    synchronized void remove(RealmObject object) {
        checkInTransaction();
        if (object.realm$store != this || object.realm$deleted) {
            throw new IllegalStateException("Object is no longer valid to operate on. Was it deleted by another thread?");
        }
        Class<?> type = object.getClass();
        List<RealmObject> table = table(type);
        int index = table.indexOf(object);
        table.remove(index);
        Model model = model(type);
        Object key = model.primaryKey == null ? null : keyOf(model.get(model.primaryKey, object));
        if (key != null) {
            primaryKeys.get(type).remove(key);
        }
        object.realm$deleted = true;
        modCount++;
        touched.add(type);
        undo.add(() -> {
            table.add(index, object);
            if (key != null) {
                primaryKeys.get(type).put(key, object);
            }
            object.realm$deleted = false;
        });
    }

    synchronized void removeAll(Class<?> type) {
        for (RealmObject object : snapshot(type)) {
            remove(object);
        }
    }

    synchronized RealmObject findByPrimaryKey(Class<?> type, Object value) {
        Map<Object, RealmObject> keys = primaryKeys.get(type);
        return keys == null ? null : keys.get(keyOf(value));
    }

    private static Object keyOf(Object value) {
        if (value instanceof Byte || value instanceof Short || value instanceof Integer || value instanceof Long) {
            return ((Number) value).longValue();
        }
        return value;
    }

    // ---- copying objects in and out ----

    /** copyToRealm / copyToRealmOrUpdate: the stored (managed) object that holds the given one's values. */
    @SuppressWarnings("unchecked")
    synchronized <E> E copyIn(E object, boolean update, Map<Object, Object> done) {
        checkInTransaction();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        Object already = done.get(object);
        if (already != null) {
            return (E) already;
        }
        RealmObject source = (RealmObject) object;
        if (source.realm$store == this) {
            if (source.realm$deleted) {
                throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
            }
            // Already stored: keep it, and store the unmanaged objects its fields now link to.
            done.put(object, object);
            touched.add(object.getClass());
            Model model = model(object.getClass());
            for (Field field : model.fields) {
                Object value = model.get(field, object);
                Object stored = copyValueIn(value, update, done);
                if (stored != value) {
                    model.set(field, object, stored);
                }
            }
            return object;
        }
        Class<?> type = object.getClass();
        Model model = model(type);
        RealmObject target = null;
        if (model.primaryKey != null) {
            Object key = model.get(model.primaryKey, object);
            target = findByPrimaryKey(type, key);
            if (target != null && !update) {
                throw new RealmPrimaryKeyConstraintException("Primary key value already exists: " + key + " .");
            }
        }
        boolean isNew = target == null;
        if (isNew) {
            target = (RealmObject) model.newInstance();
        } else {
            final RealmObject existing = target;
            final Object[] before = new Object[model.fields.size()];
            for (int i = 0; i < before.length; i++) {
                before[i] = model.get(model.fields.get(i), existing);
            }
            undo.add(() -> {
                for (int i = 0; i < before.length; i++) {
                    model.set(model.fields.get(i), existing, before[i]);
                }
            });
            modCount++;
            touched.add(type);
        }
        done.put(object, target);
        for (Field field : model.fields) {
            model.set(field, target, copyValueIn(model.get(field, object), update, done));
        }
        if (isNew) {
            add(target);
        }
        return (E) target;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private Object copyValueIn(Object value, boolean update, Map<Object, Object> done) {
        if (value instanceof RealmObject) {
            RealmObject linked = (RealmObject) value;
            // A linked object is updated by its primary key; one without a key is stored anew.
            return copyIn(linked, update && model(linked.getClass()).primaryKey != null, done);
        }
        if (value instanceof RealmList) {
            RealmList list = (RealmList) value;
            if (list.store == this && !done.containsKey(list)) {
                done.put(list, list);
                for (int i = 0; i < list.size(); i++) {
                    Object element = list.get(i);
                    Object stored = copyValueIn(element, update, done);
                    if (stored != element) {
                        list.setUnmanaged(i, stored);
                    }
                }
                return list;
            }
            if (list.store == this) {
                return list;
            }
            RealmList copy = new RealmList();
            for (Object element : list) {
                copy.add(copyValueIn(element, update, done));
            }
            copy.store = this;
            return copy;
        }
        if (value instanceof Date) {
            return new Date(((Date) value).getTime());
        }
        return value;
    }

    /** copyFromRealm: an unmanaged deep copy of a stored object. */
    @SuppressWarnings("unchecked")
    static <E> E copyOut(E object, Map<Object, Object> done) {
        Object already = done.get(object);
        if (already != null) {
            return (E) already;
        }
        Model model = model(object.getClass());
        Object copy = model.newInstance();
        done.put(object, copy);
        for (Field field : model.fields) {
            model.set(field, copy, copyValueOut(model.get(field, object), done));
        }
        return (E) copy;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object copyValueOut(Object value, Map<Object, Object> done) {
        if (value instanceof RealmObject) {
            return copyOut(value, done);
        }
        if (value instanceof RealmList) {
            RealmList copy = new RealmList();
            for (Object element : (RealmList) value) {
                copy.add(copyValueOut(element, done));
            }
            return copy;
        }
        if (value instanceof Date) {
            return new Date(((Date) value).getTime());
        }
        return value;
    }

    static Map<Object, Object> identityMap() {
        return new IdentityHashMap<>();
    }

    // ---- reflection over model classes ----

    static Model model(Class<?> type) {
        return MODELS.computeIfAbsent(type, Model::new);
    }

    /** The stored fields of a model class, found by reflection. */
    static final class Model {
        final Class<?> type;
        final List<Field> fields = new ArrayList<>();
        final Map<String, Field> byName = new HashMap<>();
        Field primaryKey;

        Model(Class<?> type) {
            this.type = type;
            List<Class<?>> chain = new ArrayList<>();
            for (Class<?> c = type; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                chain.add(c);
            }
            Collections.reverse(chain);
            for (Class<?> c : chain) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                            || field.isAnnotationPresent(Ignore.class)) {
                        continue;
                    }
                    field.setAccessible(true);
                    fields.add(field);
                    byName.put(field.getName(), field);
                    if (field.isAnnotationPresent(PrimaryKey.class)) {
                        primaryKey = field;
                    }
                }
            }
        }

        Field field(String name) {
            Field field = byName.get(name);
            if (field == null) {
                throw new IllegalArgumentException("Invalid query: field '" + name + "' not found in class '"
                        + type.getSimpleName() + "'.");
            }
            return field;
        }

        Object get(Field field, Object object) {
            try {
                return field.get(object);
            } catch (IllegalAccessException e) {
                throw new RealmException("Could not read " + field, e);
            }
        }

        void set(Field field, Object object, Object value) {
            try {
                field.set(object, value);
            } catch (IllegalAccessException e) {
                throw new RealmException("Could not write " + field, e);
            }
        }

        Object newInstance() {
            try {
                Constructor<?> constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
                return constructor.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new RealmException("Could not create an instance of " + type.getName()
                        + ": a RealmObject needs a constructor without arguments", e);
            }
        }
    }
}
