/* Stand-in for Realm Java's io.realm.Realm (the realm-android-library AAR is native code and can't
 * run on a JVM). A handle on the in-memory store of one configuration (RealmStore): the store and
 * its data last for the process, across every Realm instance opened with that configuration; they
 * are not written to a file. Objects are stored by reflection over the model classes' fields. */
package io.realm;

import android.content.Context;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Holds the shared store and offers Realm Java's query, transaction and copy calls over it. Realm
 * Java hands out one reference-counted instance per thread and configuration. Here, each
 * getInstance or getDefaultInstance call builds a new handle over the store that RealmStore.open
 * returns, and close ends only that handle.
 */
public class Realm implements Closeable {
    static volatile Context applicationContext;
    private static RealmConfiguration defaultConfiguration;

    private final RealmStore store;
    private final RealmConfiguration configuration;
    private boolean closed;

    private Realm(RealmStore store, RealmConfiguration configuration) {
        this.store = store;
        this.configuration = configuration;
    }

    public interface Transaction {
        void execute(Realm realm);
    }

    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        if (applicationContext == null) {
            Context appContext = context.getApplicationContext();
            applicationContext = appContext != null ? appContext : context;
            defaultConfiguration = new RealmConfiguration.Builder().build();
        }
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration = getDefaultConfiguration();
        if (configuration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        return getInstance(configuration);
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        return new Realm(RealmStore.open(configuration), configuration);
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    public static synchronized RealmConfiguration getDefaultConfiguration() {
        return defaultConfiguration;
    }

    /** Deletes the data of the configuration; refused while an instance of it is open. */
    public static boolean deleteRealm(RealmConfiguration configuration) {
        return RealmStore.delete(configuration);
    }

    public RealmConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * Checks only that this handle is open. Realm Java also throws IllegalStateException when an
     * instance is used from a thread other than the one that opened it, which this stub never
     * checks.
     */
    private void checkIfValid() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    // ---- queries ----

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkIfValid();
        return new RealmQuery<>(store, clazz, () -> {
            List<E> rows = new ArrayList<>();
            for (RealmObject object : store.snapshot(clazz)) {
                rows.add(clazz.cast(object));
            }
            return rows;
        });
    }

    // ---- transactions ----

    public void beginTransaction() {
        checkIfValid();
        store.beginTransaction();
    }

    public void commitTransaction() {
        checkIfValid();
        store.commitTransaction();
    }

    public void cancelTransaction() {
        checkIfValid();
        store.cancelTransaction();
    }

    public boolean isInTransaction() {
        return store.isInTransaction();
    }

    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        beginTransaction();
        try {
            transaction.execute(this);
            commitTransaction();
        } catch (Throwable e) {
            if (isInTransaction()) {
                cancelTransaction();
            }
            throw e;
        }
    }

    // ---- writing ----

    public <E extends RealmModel> E copyToRealm(E object) {
        checkIfValid();
        return store.copyIn(object, false, RealmStore.identityMap());
    }

    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        checkIfValid();
        checkHasPrimaryKey(object);
        return store.copyIn(object, true, RealmStore.identityMap());
    }

    public <E extends RealmModel> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> stored = new ArrayList<>();
        for (E object : objects) {
            stored.add(copyToRealmOrUpdate(object));
        }
        return stored;
    }

    /**
     * Requires a primary key, since it goes through copyToRealmOrUpdate, so an object without one
     * throws here. Realm Java's insertOrUpdate inserts such objects instead.
     */
    public void insertOrUpdate(RealmModel object) {
        copyToRealmOrUpdate(object);
    }

    private void checkHasPrimaryKey(RealmModel object) {
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        if (RealmStore.model(object.getClass()).primaryKey == null) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + object.getClass());
        }
    }

    /** An unmanaged deep copy of a stored object, detached from the store. */
    public <E extends RealmModel> E copyFromRealm(E object) {
        checkIfValid();
        if (!RealmObject.isManaged(object) || !RealmObject.isValid(object)) {
            throw new IllegalArgumentException("Only valid managed objects can be copied from Realm.");
        }
        return RealmStore.copyOut(object, RealmStore.identityMap());
    }

    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> copies = new ArrayList<>();
        Map<Object, Object> done = RealmStore.identityMap();
        for (E object : objects) {
            if (!RealmObject.isManaged(object) || !RealmObject.isValid(object)) {
                throw new IllegalArgumentException("Only valid managed objects can be copied from Realm.");
            }
            copies.add(RealmStore.copyOut(object, done));
        }
        return copies;
    }

    public void delete(Class<? extends RealmModel> clazz) {
        checkIfValid();
        store.checkInTransaction();
        store.removeAll(clazz);
    }

    public void deleteAll() {
        checkIfValid();
        store.checkInTransaction();
        for (Class<?> clazz : new ArrayList<>(store.tables.keySet())) {
            store.removeAll(clazz);
        }
    }

    // ---- life cycle ----

    /** A handle on the same store: the replacement keeps no versions, so a frozen Realm reads the live data. */
    public Realm freeze() {
        checkIfValid();
        return getInstance(configuration);
    }

    @Override
    public void close() {
        if (!closed) {
            closed = true;
            store.closed();
        }
    }
}
