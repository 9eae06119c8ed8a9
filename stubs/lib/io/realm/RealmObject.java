/* Stand-in for Realm Java's io.realm.RealmObject (the realm-android-library AAR is native code and
 * can't run on a JVM). The base of the model classes the in-memory Realm replacement stores: an
 * object is managed once a store holds it (copyToRealm..., query results), and invalid once deleted. */
package io.realm;

public abstract class RealmObject implements RealmModel {
    /** The store that holds this object, or null while it is unmanaged. */
    transient RealmStore realm$store;
    transient boolean realm$deleted;

    public final boolean isValid() {
        return !realm$deleted;
    }

    public final boolean isManaged() {
        return realm$store != null;
    }

    public final void deleteFromRealm() {
        if (realm$store == null) {
            throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        }
        realm$store.remove(this);
    }

    public static <E extends RealmModel> boolean isValid(E object) {
        return !(object instanceof RealmObject) || ((RealmObject) object).isValid();
    }

    public static <E extends RealmModel> boolean isManaged(E object) {
        return object instanceof RealmObject && ((RealmObject) object).isManaged();
    }

    public static <E extends RealmModel> void deleteFromRealm(E object) {
        if (!(object instanceof RealmObject)) {
            throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        }
        ((RealmObject) object).deleteFromRealm();
    }
}
