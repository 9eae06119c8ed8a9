/*
 * Maps UserPreferences objects onto rows of a Realm table: the string column "type" is the primary
 * key, and "homeGroups" is a list of links to CustomizeHomeGroup rows. Instance accessors read and
 * write through a ProxyState that holds the realm, the row and the construction flags. Static
 * helpers build the schema and column keys, import from JSONObject or JsonReader, copy unmanaged
 * objects in through copyOrUpdate (which picks copy or update), bulk-insert by row key, and make
 * detached copies. A thread-local object context must be set before a proxy is constructed and
 * cleared afterwards, because injection reads it. Identity maps keyed by the source object make
 * repeated or circular references resolve to one row.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.dranovan.classifieds.model.CustomizeHomeGroup;
import com.dranovan.classifieds.model.UserPreferences;

import io.realm.exceptions.RealmException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsList;
import io.realm.internal.OsObject;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.Table;
import io.realm.internal.objectstore.OsObjectBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("all")
public class com_dranovan_classifieds_model_UserPreferencesRealmProxy extends UserPreferences
    implements RealmObjectProxy, com_dranovan_classifieds_model_UserPreferencesRealmProxyInterface {

    /**
     * Holds the native column keys for the two persisted properties, looked up by name in the
     * "UserPreferences" object schema; super(2) sizes the base for two columns.
     */
    static final class UserPreferencesColumnInfo extends ColumnInfo {
        long typeColKey;
        long homeGroupsColKey;

        UserPreferencesColumnInfo(OsSchemaInfo schemaInfo) {
            super(2);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("UserPreferences");
            this.typeColKey = addColumnDetails("type", "type", objectSchemaInfo);
            this.homeGroupsColKey = addColumnDetails("homeGroups", "homeGroups", objectSchemaInfo);
        }

        /**
         * Copy constructor used by copy(boolean); the base constructor takes the mutability flag,
         * and copy(src, this) then carries over both keys.
         */
        UserPreferencesColumnInfo(ColumnInfo src, boolean mutable) {
            super(src, mutable);
            copy(src, this);
        }

        @Override
        protected final ColumnInfo copy(boolean mutable) {
            return new UserPreferencesColumnInfo(this, mutable);
        }

        /**
         * Both casts assume source and destination are this subtype; any other ColumnInfo fails
         * with ClassCastException.
         */
        @Override
        protected final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            final UserPreferencesColumnInfo src = (UserPreferencesColumnInfo) rawSrc;
            final UserPreferencesColumnInfo dst = (UserPreferencesColumnInfo) rawDst;
            dst.typeColKey = src.typeColKey;
            dst.homeGroupsColKey = src.homeGroupsColKey;
        }
    }

    /**
     * Built once when the class loads and shared by every call to getExpectedObjectSchemaInfo.
     */
    private static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();

    /**
     * Both this field and proxyState stay null until realm$injectObjectContext fills them from the
     * thread-local context.
     */
    private UserPreferencesColumnInfo columnInfo;
    private ProxyState<UserPreferences> proxyState;
    /**
     * Lazily created wrapper for the homeGroups link list; once built, the same instance is
     * returned on each later read.
     */
    private RealmList<CustomizeHomeGroup> homeGroupsRealmList;

    /**
     * The body dereferences proxyState, so realm$injectObjectContext must already have run with a
     * populated thread-local context, as newProxyInstance and the update paths arrange before
     * calling new.
     */
    com_dranovan_classifieds_model_UserPreferencesRealmProxy() {
        proxyState.setConstructionFinished();
    }

    /**
     * The early return makes injection happen once, so a later call cannot rebind the proxy to a
     * different row or realm.
     */
    @Override
    public void realm$injectObjectContext() {
        if (this.proxyState != null) {
            return;
        }

        // Reads whatever the caller placed in the thread-local context; the row, column info,
        // default-value flag and excluded fields all come from there.
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        this.columnInfo = (UserPreferencesColumnInfo) context.getColumnInfo();
        this.proxyState = new ProxyState<UserPreferences>(this);
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    /**
     * Checks that the realm instance is still usable on this thread before reading the primary-key
     * string from the bound row.
     */
    @SuppressWarnings("cast")
    public String realmGet$type() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.typeColKey);
    }

    /**
     * While the proxy is being constructed the call is ignored, because the key was already
     * written when the row was created; after construction every call throws, so the primary key
     * cannot change.
     */
    public void realmSet$type(String value) {
        if (proxyState.isUnderConstruction()) {
            return;
        } else {
            proxyState.getRealm$realm().checkIfValid();
            // raise an exception if the primary key value is changed after the object is created.
            throw new RealmException("Primary key field 'type' cannot be changed after object was created.");
        }
    }

    /**
     * The returned RealmList is backed by the row's native OsList, so items added to it or removed
     * from it change the stored links directly.
     */
    @SuppressWarnings("cast")
    public RealmList<CustomizeHomeGroup> realmGet$homeGroups() {
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (homeGroupsRealmList != null) {
            return homeGroupsRealmList;
        } else {
            OsList osList = proxyState.getRow$realm().getModelList(columnInfo.homeGroupsColKey);
            homeGroupsRealmList = new RealmList<CustomizeHomeGroup>(CustomizeHomeGroup.class, osList, proxyState.getRealm$realm());
            return homeGroupsRealmList;
        }
    }

    /**
     * Replaces the row's link list with the given list. During construction the call is skipped
     * when defaults are not accepted or "homeGroups" is excluded. An unmanaged list is rebuilt
     * first: null and managed items are kept, and the others are copied into the realm. Equal
     * sizes overwrite each position in place; otherwise the list is emptied and refilled. Sizes 3
     * and 3 make three setRow calls, while 2 against 3 makes one removeAll and two addRow calls.
     */
    public void realmSet$homeGroups(RealmList<CustomizeHomeGroup> value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields$realm().contains("homeGroups")) {
                return;
            }
            if (value != null && !value.isManaged()) {
                final Realm realm = (Realm) proxyState.getRealm$realm();
                final RealmList<CustomizeHomeGroup> original = value;
                value = new RealmList<CustomizeHomeGroup>();
                for (CustomizeHomeGroup item : original) {
                    if (item == null || RealmObject.isManaged(item)) {
                        value.add(item);
                    } else {
                        value.add(realm.copyToRealm(item));
                    }
                }
            }
        }

        proxyState.getRealm$realm().checkIfValid();
        OsList osList = proxyState.getRow$realm().getModelList(columnInfo.homeGroupsColKey);
        // A null value never takes this branch, so it reaches the else branch, which empties the
        // stored list and returns.
        if (value != null && value.size() == osList.size()) {
            // For lists of equal lengths, set each element directly
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                CustomizeHomeGroup linkedObject = value.get(i);
                // Each element is checked by the proxy state before its row's object key is read,
                // since only an object bound to a row has a key to link to.
                proxyState.checkValidObject(linkedObject);
                osList.setRow(i, ((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getObjectKey());
            }
        } else {
            osList.removeAll();
            if (value == null) {
                return;
            }
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                CustomizeHomeGroup linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                osList.addRow(((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getObjectKey());
            }
        }
    }

    /**
     * Declares "type" as a string property flagged as primary key and "homeGroups" as a list link
     * to the "CustomizeHomeGroup" class; the counts 2 and 0 size the builder for two persisted
     * properties and no computed ones.
     */
    private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("UserPreferences", false, 2, 0);
        builder.addPersistedProperty("type", RealmFieldType.STRING, true, false, true);
        builder.addPersistedLinkProperty("homeGroups", RealmFieldType.LIST, "CustomizeHomeGroup");
        return builder.build();
    }

    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return expectedObjectSchemaInfo;
    }

    @SuppressWarnings("cast")
    public static UserPreferencesColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new UserPreferencesColumnInfo(schemaInfo);
    }

    /**
     * Imports one JSON object. With update set, a non-null "type" is searched for, and a match is
     * wrapped in a proxy without defaults. Otherwise a new object is created under the JSON key,
     * and a missing "type" throws IllegalArgumentException. For
     * {"type":"a","homeGroups":[{..},{..}]} with row "a" present, the existing list is cleared and
     * two nested items, each created or updated recursively, are appended.
     */
    @SuppressWarnings("cast")
    public static UserPreferences createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        UserPreferences obj = null;
        // Capacity 1 because "homeGroups" is the only field that can be excluded here.
        final List<String> excludeFields = new ArrayList<String>(1);
        if (update) {
            Table table = realm.getTable(UserPreferences.class);
            UserPreferencesColumnInfo columnInfo = (UserPreferencesColumnInfo) realm.getSchema().getColumnInfo(UserPreferences.class);
            long pkColumnKey = columnInfo.typeColKey;
            long rowIndex = Table.NO_MATCH;
            // A null "type" skips the lookup, so rowIndex stays NO_MATCH and the code falls
            // through to creating a row with a null key.
            if (!json.isNull("type")) {
                rowIndex = table.findFirstString(pkColumnKey, json.getString("type"));
            }
            if (rowIndex != Table.NO_MATCH) {
                final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
                try {
                    // The false flag turns off default values so an existing row's list is not
                    // overwritten; the finally block clears the context even if construction
                    // throws.
                    objectContext.set(realm, table.getUncheckedRow(rowIndex), realm.getSchema().getColumnInfo(UserPreferences.class), false, Collections.<String> emptyList());
                    obj = new io.realm.com_dranovan_classifieds_model_UserPreferencesRealmProxy();
                } finally {
                    objectContext.clear();
                }
            }
        }
        if (obj == null) {
            // When the JSON supplies homeGroups, that field is excluded from default
            // initialisation, because the JSON list is written below.
            if (json.has("homeGroups")) {
                excludeFields.add("homeGroups");
            }
            if (json.has("type")) {
                if (json.isNull("type")) {
                    obj = (io.realm.com_dranovan_classifieds_model_UserPreferencesRealmProxy) realm.createObjectInternal(UserPreferences.class, null, true, excludeFields);
                } else {
                    obj = (io.realm.com_dranovan_classifieds_model_UserPreferencesRealmProxy) realm.createObjectInternal(UserPreferences.class, json.getString("type"), true, excludeFields);
                }
            } else {
                throw new IllegalArgumentException("JSON object doesn't have the primary key field 'type'.");
            }
        }

        // Both branches above leave obj non-null or throw, so this cast always has an object to
        // work on.
        final com_dranovan_classifieds_model_UserPreferencesRealmProxyInterface objProxy = (com_dranovan_classifieds_model_UserPreferencesRealmProxyInterface) obj;
        if (json.has("homeGroups")) {
            // An explicit JSON null empties the stored list through the setter's removeAll path,
            // while an absent key leaves the list untouched.
            if (json.isNull("homeGroups")) {
                objProxy.realmSet$homeGroups(null);
            } else {
                objProxy.realmGet$homeGroups().clear();
                JSONArray array = json.getJSONArray("homeGroups");
                for (int i = 0; i < array.length(); i++) {
                    CustomizeHomeGroup item = com_dranovan_classifieds_model_CustomizeHomeGroupRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                    objProxy.realmGet$homeGroups().add(item);
                }
            }
        }
        return obj;
    }

    /**
     * Streams one JSON object into an unmanaged UserPreferences and then copies it into the realm.
     * Unknown names are skipped. An explicit null "type" still counts as having the primary key.
     * If "type" never appears, an IllegalArgumentException is thrown after endObject, once the
     * whole object has been consumed.
     */
    @SuppressWarnings("cast")
    public static UserPreferences createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        UserPreferences obj = new UserPreferences();
        final com_dranovan_classifieds_model_UserPreferencesRealmProxyInterface objProxy = (com_dranovan_classifieds_model_UserPreferencesRealmProxyInterface) obj;
        reader.beginObject();
        boolean jsonHasPrimaryKey = false;
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("type")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$type((String) reader.nextString());
                } else {
                    // skipValue consumes the JSON null token so the reader moves on to the next
                    // name.
                    reader.skipValue();
                    objProxy.realmSet$type(null);
                }
                jsonHasPrimaryKey = true;
            } else if (name.equals("homeGroups")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$homeGroups(null);
                } else {
                    // A fresh list is installed before the array is read, so the loop appends
                    // nested items to it through realmGet$homeGroups.
                    objProxy.realmSet$homeGroups(new RealmList<CustomizeHomeGroup>());
                    reader.beginArray();
                    while (reader.hasNext()) {
                        // Each array element is parsed as a nested object by the
                        // CustomizeHomeGroup proxy and appended in stream order.
                        CustomizeHomeGroup item = com_dranovan_classifieds_model_CustomizeHomeGroupRealmProxy.createUsingJsonStream(realm, reader);
                        objProxy.realmGet$homeGroups().add(item);
                    }
                    reader.endArray();
                }
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        if (!jsonHasPrimaryKey) {
            throw new IllegalArgumentException("JSON object doesn't have the primary key field 'type'.");
        }
        // Only at this point does the assembled object reach the realm, together with its nested
        // items.
        return realm.copyToRealm(obj);
    }

    /**
     * Wraps an existing row in a proxy with defaults off and no excluded fields; the context is
     * set only for the constructor call and cleared right after.
     */
    static com_dranovan_classifieds_model_UserPreferencesRealmProxy newProxyInstance(BaseRealm realm, Row row) {
        // Ignore default values to avoid creating unexpected objects from RealmModel/RealmList fields
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        objectContext.set(realm, row, realm.getSchema().getColumnInfo(UserPreferences.class), false, Collections.<String>emptyList());
        com_dranovan_classifieds_model_UserPreferencesRealmProxy obj = new com_dranovan_classifieds_model_UserPreferencesRealmProxy();
        objectContext.clear();
        return obj;
    }

    /**
     * Entry point for copying an object in. A non-frozen managed object from the same realm path
     * is returned unchanged, and one from a realm on another thread throws. A cache hit returns
     * the copy made earlier in this operation. With update set and an existing row holding the
     * same "type", the row is updated; otherwise a new row is copied in. For example, update=true
     * and key "home" with no such row sets canUpdate false and calls copy.
     */
    public static UserPreferences copyOrUpdate(Realm realm, UserPreferencesColumnInfo columnInfo, UserPreferences object, boolean update, Map<RealmModel,RealmObjectProxy> cache, Set<ImportFlag> flags) {
        if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object)) {
            final RealmObjectProxy cachedRealmObject = (RealmObjectProxy) object;
            if (cachedRealmObject.realmGet$proxyState().getRealm$realm() != null) {
                final BaseRealm otherRealm = ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm();
                if (otherRealm.threadId != realm.threadId) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                }
                if (otherRealm.getPath().equals(realm.getPath())) {
                    return object;
                }
            }
        }
        // The context is fetched here but is only set and cleared inside the update branch below.
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        // The cache maps source objects to their managed copies, so an object reached twice in one
        // operation resolves to the same row.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (UserPreferences) cachedRealmObject;
        }

        UserPreferences realmObject = null;
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(UserPreferences.class);
            long pkColumnKey = columnInfo.typeColKey;
            String value = ((com_dranovan_classifieds_model_UserPreferencesRealmProxyInterface) object).realmGet$type();
            long rowIndex = table.findFirstString(pkColumnKey, value);
            if (rowIndex != Table.NO_MATCH) {
                try {
                    objectContext.set(realm, table.getUncheckedRow(rowIndex), columnInfo, false, Collections.<String> emptyList());
                    realmObject = new io.realm.com_dranovan_classifieds_model_UserPreferencesRealmProxy();
                    // Caching the wrapper before update runs lets nested references back to this
                    // object find it rather than recurse.
                    cache.put(object, (RealmObjectProxy) realmObject);
                } finally {
                    objectContext.clear();
                }
            } else {
                // No existing row means there is nothing to update, so the call falls back to
                // copy, which creates the row.
                canUpdate = false;
            }
        }

        if (canUpdate) {
            return update(realm, columnInfo, realmObject, object, cache, flags);
        } else {
            return copy(realm, columnInfo, object, update, cache, flags);
        }
    }

    /**
     * Creates a new row from an unmanaged object. The primary key is written by the builder when
     * the row is created. The proxy is cached before links are filled, so a CustomizeHomeGroup
     * that leads back to this object resolves to the new row. Each list item is taken from the
     * cache or passed to the CustomizeHomeGroup copyOrUpdate with the same update flag.
     */
    public static UserPreferences copy(Realm realm, UserPreferencesColumnInfo columnInfo, UserPreferences newObject, boolean update, Map<RealmModel,RealmObjectProxy> cache, Set<ImportFlag> flags) {
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (UserPreferences) cachedRealmObject;
        }

        com_dranovan_classifieds_model_UserPreferencesRealmProxyInterface unmanagedSource = (com_dranovan_classifieds_model_UserPreferencesRealmProxyInterface) newObject;

        Table table = realm.getTable(UserPreferences.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, flags);

        // Add all non-"object reference" fields
        builder.addString(columnInfo.typeColKey, unmanagedSource.realmGet$type());

        // Create the underlying object and cache it before setting any object/objectlist references
        // This will allow us to break any circular dependencies by using the object cache.
        com_dranovan_classifieds_model_UserPreferencesRealmProxy managedCopy = newProxyInstance(realm, builder.createNewObject());
        cache.put(newObject, managedCopy);

        // Finally add all fields that reference other Realm Objects, either directly or through a list
        RealmList<CustomizeHomeGroup> homeGroupsList = unmanagedSource.realmGet$homeGroups();
        if (homeGroupsList != null) {
            RealmList<CustomizeHomeGroup> homeGroupsManagedCopy = managedCopy.realmGet$homeGroups();
            // Clearing makes the stored list hold exactly the source items, in source order.
            homeGroupsManagedCopy.clear();
            for (int i = 0; i < homeGroupsList.size(); i++) {
                CustomizeHomeGroup homeGroupsItem = homeGroupsList.get(i);
                CustomizeHomeGroup cacheitem = (CustomizeHomeGroup) cache.get(homeGroupsItem);
                if (cacheitem != null) {
                    homeGroupsManagedCopy.add(cacheitem);
                } else {
                    homeGroupsManagedCopy.add(com_dranovan_classifieds_model_CustomizeHomeGroupRealmProxy.copyOrUpdate(realm, (com_dranovan_classifieds_model_CustomizeHomeGroupRealmProxy.CustomizeHomeGroupColumnInfo) realm.getSchema().getColumnInfo(CustomizeHomeGroup.class), homeGroupsItem, update, cache, flags));
                }
            }
        }

        return managedCopy;
    }

    /**
     * Inserts without returning a proxy and gives back the row's object key. A managed object from
     * the same realm path just yields its existing key. An existing row with the same non-null
     * "type" makes throwDuplicatePrimaryKeyException raise an error. A null key skips the lookup
     * and is passed to row creation as is.
     */
    public static long insert(Realm realm, UserPreferences object, Map<RealmModel,Long> cache) {
        if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object)) {
            RealmObjectProxy objProxy = (RealmObjectProxy) object;
            if (objProxy.realmGet$proxyState().getRealm$realm() != null && objProxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                return objProxy.realmGet$proxyState().getRow$realm().getObjectKey();
            }
        }
        Table table = realm.getTable(UserPreferences.class);
        long tableNativePtr = table.getNativePtr();
        UserPreferencesColumnInfo columnInfo = (UserPreferencesColumnInfo) realm.getSchema().getColumnInfo(UserPreferences.class);
        long primaryKeyColumnKey = columnInfo.typeColKey;
        String value = ((com_dranovan_classifieds_model_UserPreferencesRealmProxyInterface) object).realmGet$type();
        long rowIndex = Table.NO_MATCH;
        if (value != null) {
            rowIndex = Table.nativeFindFirstString(tableNativePtr, primaryKeyColumnKey, (String) value);
        }
        if (rowIndex == Table.NO_MATCH) {
            rowIndex = OsObject.createRowWithPrimaryKey(table, primaryKeyColumnKey, value);
        } else {
            Table.throwDuplicatePrimaryKeyException(value);
        }
        // Recording the key before walking the list lets a nested item that links back here reuse
        // this row instead of inserting it again.
        cache.put(object, rowIndex);
        RealmList<CustomizeHomeGroup> homeGroupsList = ((com_dranovan_classifieds_model_UserPreferencesRealmProxyInterface) object).realmGet$homeGroups();
        if (homeGroupsList != null) {
            OsList homeGroupsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.homeGroupsColKey);
            for (CustomizeHomeGroup homeGroupsItem : homeGroupsList) {
                // Items already inserted during this call are linked by their cached key; the
                // others are inserted first and their new key is linked.
                Long cacheItemIndexhomeGroups = cache.get(homeGroupsItem);
                if (cacheItemIndexhomeGroups == null) {
                    cacheItemIndexhomeGroups = com_dranovan_classifieds_model_CustomizeHomeGroupRealmProxy.insert(realm, homeGroupsItem, cache);
                }
                homeGroupsOsList.addRow(cacheItemIndexhomeGroups);
            }
        }
        return rowIndex;
    }

    /**
     * Batch form of insert. The table, native pointer and column keys are looked up once for the
     * whole iterator. Objects already in the cache are skipped, and same-realm managed objects are
     * only recorded by key. Each remaining object follows the single-object insert path, including
     * the duplicate-key error.
     */
    public static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
        Table table = realm.getTable(UserPreferences.class);
        long tableNativePtr = table.getNativePtr();
        UserPreferencesColumnInfo columnInfo = (UserPreferencesColumnInfo) realm.getSchema().getColumnInfo(UserPreferences.class);
        long primaryKeyColumnKey = columnInfo.typeColKey;
        UserPreferences object = null;
        while (objects.hasNext()) {
            object = (UserPreferences) objects.next();
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object)) {
                    RealmObjectProxy objProxy = (RealmObjectProxy) object;
                    if (objProxy.realmGet$proxyState().getRealm$realm() != null && objProxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                        cache.put(object, objProxy.realmGet$proxyState().getRow$realm().getObjectKey());
                        continue;
                    }
                }
                String value = ((com_dranovan_classifieds_model_UserPreferencesRealmProxyInterface) object).realmGet$type();
                long rowIndex = Table.NO_MATCH;
                if (value != null) {
                    rowIndex = Table.nativeFindFirstString(tableNativePtr, primaryKeyColumnKey, (String) value);
                }
                if (rowIndex == Table.NO_MATCH) {
                    rowIndex = OsObject.createRowWithPrimaryKey(table, primaryKeyColumnKey, value);
                } else {
                    Table.throwDuplicatePrimaryKeyException(value);
                }
                cache.put(object, rowIndex);
                RealmList<CustomizeHomeGroup> homeGroupsList = ((com_dranovan_classifieds_model_UserPreferencesRealmProxyInterface) object).realmGet$homeGroups();
                if (homeGroupsList != null) {
                    OsList homeGroupsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.homeGroupsColKey);
                    for (CustomizeHomeGroup homeGroupsItem : homeGroupsList) {
                        Long cacheItemIndexhomeGroups = cache.get(homeGroupsItem);
                        if (cacheItemIndexhomeGroups == null) {
                            cacheItemIndexhomeGroups = com_dranovan_classifieds_model_CustomizeHomeGroupRealmProxy.insert(realm, homeGroupsItem, cache);
                        }
                        homeGroupsOsList.addRow(cacheItemIndexhomeGroups);
                    }
                }
            }
        }
    }

    /**
     * Like insert, but a row with a matching "type" is reused instead of raising an error. The
     * stored list is then made to match the source: equal lengths overwrite each position, and
     * otherwise it is emptied and refilled. With 2 stored links and 2 source items, setRow(0) and
     * setRow(1) run; with 3 source items, removeAll runs and then three addRow calls.
     */
    public static long insertOrUpdate(Realm realm, UserPreferences object, Map<RealmModel,Long> cache) {
        if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object)) {
            RealmObjectProxy objProxy = (RealmObjectProxy) object;
            if (objProxy.realmGet$proxyState().getRealm$realm() != null && objProxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                return objProxy.realmGet$proxyState().getRow$realm().getObjectKey();
            }
        }
        Table table = realm.getTable(UserPreferences.class);
        long tableNativePtr = table.getNativePtr();
        UserPreferencesColumnInfo columnInfo = (UserPreferencesColumnInfo) realm.getSchema().getColumnInfo(UserPreferences.class);
        long primaryKeyColumnKey = columnInfo.typeColKey;
        String value = ((com_dranovan_classifieds_model_UserPreferencesRealmProxyInterface) object).realmGet$type();
        long rowIndex = Table.NO_MATCH;
        if (value != null) {
            rowIndex = Table.nativeFindFirstString(tableNativePtr, primaryKeyColumnKey, (String) value);
        }
        if (rowIndex == Table.NO_MATCH) {
            rowIndex = OsObject.createRowWithPrimaryKey(table, primaryKeyColumnKey, value);
        }
        cache.put(object, rowIndex);
        // The native list is opened even when the source list is null, so that case falls to the
        // else branch and leaves the row's list empty.
        OsList homeGroupsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.homeGroupsColKey);
        RealmList<CustomizeHomeGroup> homeGroupsList = ((com_dranovan_classifieds_model_UserPreferencesRealmProxyInterface) object).realmGet$homeGroups();
        if (homeGroupsList != null && homeGroupsList.size() == homeGroupsOsList.size()) {
            // For lists of equal lengths, set each element directly
            int objects = homeGroupsList.size();
            for (int i = 0; i < objects; i++) {
                CustomizeHomeGroup homeGroupsItem = homeGroupsList.get(i);
                Long cacheItemIndexhomeGroups = cache.get(homeGroupsItem);
                if (cacheItemIndexhomeGroups == null) {
                    // Nested items go through insertOrUpdate as well, so existing
                    // CustomizeHomeGroup rows with matching keys are updated rather than rejected.
                    cacheItemIndexhomeGroups = com_dranovan_classifieds_model_CustomizeHomeGroupRealmProxy.insertOrUpdate(realm, homeGroupsItem, cache);
                }
                homeGroupsOsList.setRow(i, cacheItemIndexhomeGroups);
            }
        } else {
            homeGroupsOsList.removeAll();
            if (homeGroupsList != null) {
                for (CustomizeHomeGroup homeGroupsItem : homeGroupsList) {
                    Long cacheItemIndexhomeGroups = cache.get(homeGroupsItem);
                    if (cacheItemIndexhomeGroups == null) {
                        cacheItemIndexhomeGroups = com_dranovan_classifieds_model_CustomizeHomeGroupRealmProxy.insertOrUpdate(realm, homeGroupsItem, cache);
                    }
                    homeGroupsOsList.addRow(cacheItemIndexhomeGroups);
                }
            }
        }

        return rowIndex;
    }

    /**
     * Batch form of insertOrUpdate: column data is resolved once, objects already in the cache are
     * skipped, and each remaining object has its row found or created and its link list replaced
     * as in the single-object version.
     */
    public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
        Table table = realm.getTable(UserPreferences.class);
        long tableNativePtr = table.getNativePtr();
        UserPreferencesColumnInfo columnInfo = (UserPreferencesColumnInfo) realm.getSchema().getColumnInfo(UserPreferences.class);
        long primaryKeyColumnKey = columnInfo.typeColKey;
        UserPreferences object = null;
        while (objects.hasNext()) {
            object = (UserPreferences) objects.next();
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object)) {
                    RealmObjectProxy objProxy = (RealmObjectProxy) object;
                    if (objProxy.realmGet$proxyState().getRealm$realm() != null && objProxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                        cache.put(object, objProxy.realmGet$proxyState().getRow$realm().getObjectKey());
                        continue;
                    }
                }
                String value = ((com_dranovan_classifieds_model_UserPreferencesRealmProxyInterface) object).realmGet$type();
                long rowIndex = Table.NO_MATCH;
                if (value != null) {
                    rowIndex = Table.nativeFindFirstString(tableNativePtr, primaryKeyColumnKey, (String) value);
                }
                if (rowIndex == Table.NO_MATCH) {
                    rowIndex = OsObject.createRowWithPrimaryKey(table, primaryKeyColumnKey, value);
                }
                cache.put(object, rowIndex);
                OsList homeGroupsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.homeGroupsColKey);
                RealmList<CustomizeHomeGroup> homeGroupsList = ((com_dranovan_classifieds_model_UserPreferencesRealmProxyInterface) object).realmGet$homeGroups();
                if (homeGroupsList != null && homeGroupsList.size() == homeGroupsOsList.size()) {
                    // For lists of equal lengths, set each element directly
                    int objectsCount = homeGroupsList.size();
                    for (int i = 0; i < objectsCount; i++) {
                        CustomizeHomeGroup homeGroupsItem = homeGroupsList.get(i);
                        Long cacheItemIndexhomeGroups = cache.get(homeGroupsItem);
                        if (cacheItemIndexhomeGroups == null) {
                            cacheItemIndexhomeGroups = com_dranovan_classifieds_model_CustomizeHomeGroupRealmProxy.insertOrUpdate(realm, homeGroupsItem, cache);
                        }
                        homeGroupsOsList.setRow(i, cacheItemIndexhomeGroups);
                    }
                } else {
                    homeGroupsOsList.removeAll();
                    if (homeGroupsList != null) {
                        for (CustomizeHomeGroup homeGroupsItem : homeGroupsList) {
                            Long cacheItemIndexhomeGroups = cache.get(homeGroupsItem);
                            if (cacheItemIndexhomeGroups == null) {
                                cacheItemIndexhomeGroups = com_dranovan_classifieds_model_CustomizeHomeGroupRealmProxy.insertOrUpdate(realm, homeGroupsItem, cache);
                            }
                            homeGroupsOsList.addRow(cacheItemIndexhomeGroups);
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds an unmanaged copy of a managed object, following links down to maxDepth. Objects past
     * that depth, and null input, yield null. The cache records each copy with the smallest depth
     * at which it was reached. A copy first made deeper is refilled when met again at a shallower
     * depth, so links it could not reach before are copied now.
     */
    public static UserPreferences createDetachedCopy(UserPreferences realmObject, int currentDepth, int maxDepth, Map<RealmModel, CacheData<RealmModel>> cache) {
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        CacheData<RealmModel> cachedObject = cache.get(realmObject);
        UserPreferences unmanagedObject;
        if (cachedObject == null) {
            unmanagedObject = new UserPreferences();
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        } else {
            // Reuse cached object or recreate it because it was encountered at a lower depth.
            if (currentDepth >= cachedObject.minDepth) {
                return (UserPreferences)cachedObject.object;
            }
            unmanagedObject = (UserPreferences)cachedObject.object;
            // Lowering minDepth and refilling the fields below lets the copy's list go one level
            // deeper than on its first visit.
            cachedObject.minDepth = currentDepth;
        }
        com_dranovan_classifieds_model_UserPreferencesRealmProxyInterface unmanagedCopy = (com_dranovan_classifieds_model_UserPreferencesRealmProxyInterface) unmanagedObject;
        com_dranovan_classifieds_model_UserPreferencesRealmProxyInterface realmSource = (com_dranovan_classifieds_model_UserPreferencesRealmProxyInterface) realmObject;
        unmanagedCopy.realmSet$type(realmSource.realmGet$type());

        // Deep copy of homeGroups
        if (currentDepth == maxDepth) {
            unmanagedCopy.realmSet$homeGroups(null);
        } else {
            RealmList<CustomizeHomeGroup> managedhomeGroupsList = realmSource.realmGet$homeGroups();
            RealmList<CustomizeHomeGroup> unmanagedhomeGroupsList = new RealmList<CustomizeHomeGroup>();
            unmanagedCopy.realmSet$homeGroups(unmanagedhomeGroupsList);
            // Every list item is copied at currentDepth + 1; starting at depth 0 with maxDepth 2,
            // items are copied at depth 1.
            int nextDepth = currentDepth + 1;
            int size = managedhomeGroupsList.size();
            for (int i = 0; i < size; i++) {
                CustomizeHomeGroup item = com_dranovan_classifieds_model_CustomizeHomeGroupRealmProxy.createDetachedCopy(managedhomeGroupsList.get(i), nextDepth, maxDepth, cache);
                unmanagedhomeGroupsList.add(item);
            }
        }

        return unmanagedObject;
    }

    /**
     * Overwrites an existing row from an unmanaged source through an OsObjectBuilder, writing the
     * key and the full list. List items come from the cache or from the CustomizeHomeGroup
     * copyOrUpdate with update forced true. A null source list is written as an empty list, so the
     * stored links are cleared. The proxy that was passed in is returned and stays bound to the
     * updated row.
     */
    static UserPreferences update(Realm realm, UserPreferencesColumnInfo columnInfo, UserPreferences realmObject, UserPreferences newObject, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        com_dranovan_classifieds_model_UserPreferencesRealmProxyInterface realmObjectTarget = (com_dranovan_classifieds_model_UserPreferencesRealmProxyInterface) realmObject;
        com_dranovan_classifieds_model_UserPreferencesRealmProxyInterface realmObjectSource = (com_dranovan_classifieds_model_UserPreferencesRealmProxyInterface) newObject;
        Table table = realm.getTable(UserPreferences.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, flags);

        builder.addString(columnInfo.typeColKey, realmObjectSource.realmGet$type());

        RealmList<CustomizeHomeGroup> homeGroupsList = realmObjectSource.realmGet$homeGroups();
        if (homeGroupsList != null) {
            RealmList<CustomizeHomeGroup> homeGroupsManagedCopy = new RealmList<CustomizeHomeGroup>();
            for (int i = 0; i < homeGroupsList.size(); i++) {
                CustomizeHomeGroup homeGroupsItem = homeGroupsList.get(i);
                CustomizeHomeGroup cacheitem = (CustomizeHomeGroup) cache.get(homeGroupsItem);
                if (cacheitem != null) {
                    homeGroupsManagedCopy.add(cacheitem);
                } else {
                    homeGroupsManagedCopy.add(com_dranovan_classifieds_model_CustomizeHomeGroupRealmProxy.copyOrUpdate(realm, (com_dranovan_classifieds_model_CustomizeHomeGroupRealmProxy.CustomizeHomeGroupColumnInfo) realm.getSchema().getColumnInfo(CustomizeHomeGroup.class), homeGroupsItem, true, cache, flags));
                }
            }
            builder.addObjectList(columnInfo.homeGroupsColKey, homeGroupsManagedCopy);
        } else {
            builder.addObjectList(columnInfo.homeGroupsColKey, new RealmList<CustomizeHomeGroup>());
        }

        // Nothing reaches the row until this call; it writes every value added to the builder to
        // the row whose primary key matches.
        builder.updateExistingTopLevelObject();
        return realmObject;
    }

    /**
     * Returns "Invalid object" for a deleted or closed object; otherwise the list is shown only by
     * its size, for example "UserPreferences =
     * proxy[{type:home},{homeGroups:RealmList<CustomizeHomeGroup>[2]}]".
     */
    @Override
    @SuppressWarnings("ArrayToString")
    public String toString() {
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("UserPreferences = proxy[");
        stringBuilder.append("{type:");
        stringBuilder.append(realmGet$type());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{homeGroups:");
        stringBuilder.append("RealmList<CustomizeHomeGroup>[").append(realmGet$homeGroups().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    /**
     * Combines realm path, table name and object key with the usual 17 and 31 multipliers; the
     * 64-bit key is folded to an int by XOR-ing its two halves. Proxies that equals treats as
     * equal share all three inputs, so they also share a hash.
     */
    @Override
    public int hashCode() {
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long rowIndex = proxyState.getRow$realm().getObjectKey();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Two proxies are equal only when they are the same class, come from the same realm path,
     * share frozen state and version, and point at the same table and object key. The same row
     * read at two different versions therefore compares unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        com_dranovan_classifieds_model_UserPreferencesRealmProxy aUserPreferences = (com_dranovan_classifieds_model_UserPreferencesRealmProxy)o;

        final BaseRealm otherRealm = aUserPreferences.proxyState.getRealm$realm();
        final BaseRealm thisRealm = proxyState.getRealm$realm();
        String path = thisRealm.getPath();
        String otherPath = otherRealm.getPath();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;
        if (thisRealm.isFrozen() != otherRealm.isFrozen()) return false;
        // The version check makes a frozen snapshot unequal to a live object of the same row once
        // the live realm has moved to a newer version.
        if (!thisRealm.sharedRealm.getVersionID().equals(otherRealm.sharedRealm.getVersionID())) {
            return false;
        }

        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aUserPreferences.proxyState.getRow$realm().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        if (proxyState.getRow$realm().getObjectKey() != aUserPreferences.proxyState.getRow$realm().getObjectKey()) return false;

        return true;
    }

    /**
     * The schema name of this class, matching the name used when the object schema is built.
     */
    public static String getSimpleClassName() {
        return "UserPreferences";
    }

    public static final class ClassNameHelper {
        /**
         * Same schema name exposed as a compile-time constant.
         */
        public static final String INTERNAL_CLASS_NAME = "UserPreferences";
    }
}
