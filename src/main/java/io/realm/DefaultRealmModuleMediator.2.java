package io.realm;

import io.realm.annotations.RealmModule;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.RealmProxyMediator;
import io.realm.internal.Table;
import io.realm.internal.UncheckedRow;
import io.realm.internal.objectstore.OsObjectBuilder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;
import schema.ModelSchema;

/**
 * Dispatches copyOrUpdate to per-class code for every model class in this module. The branch is
 * chosen by exact class, after proxies are mapped back to their model class.
 */
@RealmModule
class DefaultRealmModuleMediator extends RealmProxyMediator {

    public static final Set modelClasses;

    /**
     * Returns the managed counterpart of obj. cache maps source objects to the managed copies
     * already made during this call graph, so an object reached twice is copied once. update asks
     * for rows to be matched by primary key and overwritten. flags is passed to every
     * OsObjectBuilder and to every nested copy. A class without a branch throws.
     */
    @Override
    public final RealmModel copyOrUpdate(Realm realm, RealmModel obj, boolean update, HashMap cache, Set flags) {
        // Proxies are subclasses of the model class, so map them back to the model class
        Class clazz = (obj instanceof RealmObjectProxy) ? obj.getClass().getSuperclass() : obj.getClass();

        if (clazz.equals(messages.RealmMessageEntity.class)) {
            E3_2 columnInfo = (E3_2) realm.schema.getColumnInfo(messages.RealmMessageEntity.class);
            messages.RealmMessageEntity messageEntity = (messages.RealmMessageEntity) obj;
            OsObjectSchemaInfo info = F3_2.X0;
            // Only proxies whose proxy state carries a realm get these checks. Plain unmanaged
            // objects, and proxies without a realm, go on to be copied.
            if (messageEntity instanceof RealmObjectProxy && !RealmObject.Rh(messageEntity)) {
                RealmObjectProxy proxy = (RealmObjectProxy) messageEntity;
                if (proxy.realmGet$proxyState().realm != null) {
                    BaseRealm sourceRealm = proxy.realmGet$proxyState().realm;
                    // The thread check comes before the configuration comparison. A proxy from
                    // another thread throws even when its configuration would match.
                    if (sourceRealm.threadId != realm.threadId) {
                        throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                    }
                    // Same thread and equal configuration c means the object is returned as is,
                    // with no new row. A differing configuration falls through and is copied like
                    // an unmanaged object.
                    if (sourceRealm.configuration.c.equals(realm.configuration.c)) {
                        return (RealmModel) clazz.cast(messageEntity);
                    }
                }
            }
            ThreadLocal objectContext = BaseRealm.objectContext;
            BaseRealm.RealmObjectContext context = (BaseRealm.RealmObjectContext) objectContext.get();
            // A cache hit returns the copy already made during this call instead of writing
            // another row.
            RealmObjectProxy cachedObject = (RealmObjectProxy) cache.get(messageEntity);
            if (cachedObject != null) {
                messageEntity = (messages.RealmMessageEntity) cachedObject;
            } else {
                ModelSchema realmSchema = realm.schema;
                F3_2 realmObject;
                if (update) {
                    Table table = realmSchema.getTable(messages.RealmMessageEntity.class);
                    // Looks up an existing row by primary key value; -1 means no row has this key.
                    long objKey = table.h(columnInfo.e, messageEntity.a());
                    if (objKey == -1L) {
                        realmObject = null;
                        // This resets the update parameter itself, unlike the SavedSearch and
                        // RealmRecentSearchEntity branches. A missing primary key therefore turns
                        // the whole call into a plain insert.
                        update = false;
                    } else {
                        try {
                            // The proxy is constructed while the thread-local context holds the
                            // found row. The finally clears the context even when construction
                            // throws, so the context never outlives this construction.
                            context.set(realm, table.s(objKey), columnInfo, false, Collections.emptyList());
                            realmObject = new F3_2();
                            // Cached before any column is written, so later references to the same
                            // source object within this copy resolve to this proxy.
                            cache.put(messageEntity, realmObject);
                        } finally {
                            context.clear();
                        }
                    }
                } else {
                    realmObject = null;
                }
                // update is true here only when a row with this primary key was found, because it
                // is reset to false otherwise.
                if (update) {
                    // Overwrite the row that already has this primary key
                    Table table = realmSchema.getTable(messages.RealmMessageEntity.class);
                    OsObjectBuilder builder = new OsObjectBuilder(table, flags);
                    // The primary key column is written again, with the same value that was used
                    // for the lookup.
                    builder.u1(columnInfo.e, messageEntity.a());
                    builder.u1(columnInfo.f, messageEntity.N4());
                    builder.u1(columnInfo.g, messageEntity.j());
                    builder.l1(columnInfo.h, messageEntity.ud());
                    builder.u1(columnInfo.i, messageEntity.x5());
                    builder.u1(columnInfo.j, messageEntity.Y0());
                    builder.u1(columnInfo.k, messageEntity.o6());
                    builder.u1(columnInfo.l, messageEntity.Ya());
                    builder.p1(columnInfo.m, messageEntity.V8());
                    builder.u1(columnInfo.n, messageEntity.H7());
                    builder.u1(columnInfo.o, messageEntity.g0());
                    builder.l1(columnInfo.p, messageEntity.a2());
                    builder.l1(columnInfo.q, messageEntity.Rg());
                    builder.k1(columnInfo.r, messageEntity.G6());
                    builder.p1(columnInfo.s, messageEntity.of());
                    builder.p1(columnInfo.t, messageEntity.ya());
                    builder.p1(columnInfo.u, messageEntity.Ia());
                    builder.x1();
                    // The object returned is the proxy bound to the existing row.
                    messageEntity = realmObject;
                } else {
                    RealmObjectProxy cachedCopy = (RealmObjectProxy) cache.get(messageEntity);
                    messages.RealmMessageEntity managedCopy;
                    if (cachedCopy != null) {
                        managedCopy = (messages.RealmMessageEntity) cachedCopy;
                    } else {
                        // Create a new row and bind a proxy to it
                        Table table = realmSchema.getTable(messages.RealmMessageEntity.class);
                        OsObjectBuilder builder = new OsObjectBuilder(table, flags);
                        builder.u1(columnInfo.e, messageEntity.a());
                        builder.u1(columnInfo.f, messageEntity.N4());
                        builder.u1(columnInfo.g, messageEntity.j());
                        builder.l1(columnInfo.h, messageEntity.ud());
                        builder.u1(columnInfo.i, messageEntity.x5());
                        builder.u1(columnInfo.j, messageEntity.Y0());
                        builder.u1(columnInfo.k, messageEntity.o6());
                        builder.u1(columnInfo.l, messageEntity.Ya());
                        builder.p1(columnInfo.m, messageEntity.V8());
                        builder.u1(columnInfo.n, messageEntity.H7());
                        builder.u1(columnInfo.o, messageEntity.g0());
                        builder.l1(columnInfo.p, messageEntity.a2());
                        builder.l1(columnInfo.q, messageEntity.Rg());
                        builder.k1(columnInfo.r, messageEntity.G6());
                        builder.p1(columnInfo.s, messageEntity.of());
                        builder.p1(columnInfo.t, messageEntity.ya());
                        builder.p1(columnInfo.u, messageEntity.Ia());
                        UncheckedRow row = builder.w1();
                        BaseRealm.RealmObjectContext newContext = (BaseRealm.RealmObjectContext) objectContext.get();
                        newContext.set(realm, row, realmSchema.getColumnInfo(messages.RealmMessageEntity.class), false, Collections.emptyList());
                        managedCopy = new F3_2();
                        newContext.clear();
                        cache.put(messageEntity, managedCopy);
                    }
                    messageEntity = managedCopy;
                }
            }
            // This is the cached copy, the proxy of the overwritten row, or the proxy of the newly
            // inserted row.
            return (RealmModel) clazz.cast(messageEntity);
        }
        else if (clazz.equals(refine.RefineOptions.class)) {
            return (RealmModel) clazz.cast(C3_2.Yh(realm, (B3_2) realm.schema.getColumnInfo(refine.RefineOptions.class), (refine.RefineOptions) obj, update, cache, flags));
        }
        else if (clazz.equals(refine.FormItemValue.class)) {
            // This helper takes no update flag, so the flag passed in has no effect for this type.
            return (RealmModel) clazz.cast(z3_2.Zh(realm, (y3_2) realm.schema.getColumnInfo(refine.FormItemValue.class), (refine.FormItemValue) obj, cache, flags));
        }
        else if (clazz.equals(refine.FormItemSubValue.class)) {
            // This type is never matched by primary key. The update flag is not used here, and a
            // new row is written unless the object is already managed here or cached.
            v3_2 columnInfo = (v3_2) realm.schema.getColumnInfo(refine.FormItemSubValue.class);
            refine.FormItemSubValue subValue = (refine.FormItemSubValue) obj;
            OsObjectSchemaInfo info = w3_2.P;
            if (subValue instanceof RealmObjectProxy && !RealmObject.Rh(subValue)) {
                RealmObjectProxy proxy = (RealmObjectProxy) subValue;
                if (proxy.realmGet$proxyState().realm != null) {
                    BaseRealm sourceRealm = proxy.realmGet$proxyState().realm;
                    if (sourceRealm.threadId != realm.threadId) {
                        throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                    }
                    if (sourceRealm.configuration.c.equals(realm.configuration.c)) {
                        return (RealmModel) clazz.cast(subValue);
                    }
                }
            }
            ThreadLocal objectContext = BaseRealm.objectContext;
            BaseRealm.RealmObjectContext context = (BaseRealm.RealmObjectContext) objectContext.get();
            RealmObjectProxy cachedObject = (RealmObjectProxy) cache.get(subValue);
            if (cachedObject != null) {
                subValue = (refine.FormItemSubValue) cachedObject;
            } else {
                RealmObjectProxy cachedCopy = (RealmObjectProxy) cache.get(subValue);
                if (cachedCopy != null) {
                    subValue = (refine.FormItemSubValue) cachedCopy;
                } else {
                    ModelSchema realmSchema = realm.schema;
                    Table table = realmSchema.getTable(refine.FormItemSubValue.class);
                    OsObjectBuilder builder = new OsObjectBuilder(table, flags);
                    // Only one column is written for this type.
                    builder.u1(columnInfo.e, subValue.Qd());
                    UncheckedRow row = builder.w1();
                    BaseRealm.RealmObjectContext newContext = (BaseRealm.RealmObjectContext) objectContext.get();
                    newContext.set(realm, row, realmSchema.getColumnInfo(refine.FormItemSubValue.class), false, Collections.emptyList());
                    w3_2 managedCopy = new w3_2();
                    newContext.clear();
                    cache.put(subValue, managedCopy);
                    subValue = managedCopy;
                }
            }
            return (RealmModel) clazz.cast(subValue);
        }
        else if (clazz.equals(savedsearch.SavedSearch.class)) {
            s3_2 columnInfo = (s3_2) realm.schema.getColumnInfo(savedsearch.SavedSearch.class);
            savedsearch.SavedSearch savedSearch = (savedsearch.SavedSearch) obj;
            OsObjectSchemaInfo info = t3_2.N0;
            if (savedSearch instanceof RealmObjectProxy && !RealmObject.Rh(savedSearch)) {
                RealmObjectProxy proxy = (RealmObjectProxy) savedSearch;
                if (proxy.realmGet$proxyState().realm != null) {
                    BaseRealm sourceRealm = proxy.realmGet$proxyState().realm;
                    if (sourceRealm.threadId != realm.threadId) {
                        throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                    }
                    if (sourceRealm.configuration.c.equals(realm.configuration.c)) {
                        return (RealmModel) clazz.cast(savedSearch);
                    }
                }
            }
            ThreadLocal objectContext = BaseRealm.objectContext;
            BaseRealm.RealmObjectContext context = (BaseRealm.RealmObjectContext) objectContext.get();
            RealmObjectProxy cachedObject = (RealmObjectProxy) cache.get(savedSearch);
            if (cachedObject != null) {
                savedSearch = (savedsearch.SavedSearch) cachedObject;
            } else {
                ModelSchema realmSchema = realm.schema;
                // updateExisting is kept apart from update so that nested copies further down
                // still receive the caller's flag.
                boolean updateExisting;
                t3_2 realmObject;
                if (update) {
                    Table table = realmSchema.getTable(savedsearch.SavedSearch.class);
                    long objKey = table.h(columnInfo.e, savedSearch.a());
                    if (objKey == -1L) {
                        realmObject = null;
                        updateExisting = false;
                    } else {
                        try {
                            context.set(realm, table.s(objKey), columnInfo, false, Collections.emptyList());
                            realmObject = new t3_2();
                            cache.put(savedSearch, realmObject);
                        } finally {
                            context.clear();
                        }
                        updateExisting = update;
                    }
                } else {
                    // Without update no lookup is made, and a new row is inserted unless the
                    // object is cached.
                    updateExisting = update;
                    realmObject = null;
                }
                // True only when update was requested and a row with this primary key already
                // exists.
                if (updateExisting) {
                    // Overwrite the row that already has this primary key
                    Table table = realmSchema.getTable(savedsearch.SavedSearch.class);
                    OsObjectBuilder builder = new OsObjectBuilder(table, flags);
                    builder.u1(columnInfo.e, savedSearch.a());
                    // A null RefineOptions clears the link column. A non-null value reuses its
                    // cached managed copy when there is one. Only an uncached value is copied,
                    // with update true, since this path runs only when update was true.
                    refine.RefineOptions refineOptions = savedSearch.A2();
                    if (refineOptions == null) {
                        builder.r1(columnInfo.f);
                    } else {
                        refine.RefineOptions cachedRefineOptions = (refine.RefineOptions) cache.get(refineOptions);
                        if (cachedRefineOptions != null) {
                            builder.s1(columnInfo.f, cachedRefineOptions);
                        } else {
                            builder.s1(columnInfo.f, C3_2.Yh(realm, (B3_2) realmSchema.getColumnInfo(refine.RefineOptions.class), refineOptions, true, cache, flags));
                        }
                    }
                    builder.u1(columnInfo.g, savedSearch.d());
                    builder.u1(columnInfo.h, savedSearch.H2());
                    builder.k1(columnInfo.i, savedSearch.Y8());
                    builder.p1(columnInfo.j, savedSearch.J2());
                    builder.x1();
                    // The object returned is the proxy bound to the existing row.
                    savedSearch = realmObject;
                } else {
                    RealmObjectProxy cachedCopy = (RealmObjectProxy) cache.get(savedSearch);
                    if (cachedCopy != null) {
                        savedSearch = (savedsearch.SavedSearch) cachedCopy;
                    } else {
                        // Create a new row and bind a proxy to it
                        Table table = realmSchema.getTable(savedsearch.SavedSearch.class);
                        // The RefineOptions link column is left out of the builder here. The
                        // nested value is handed to managedCopy only after the row and proxy exist
                        // and the proxy is cached.
                        OsObjectBuilder builder = new OsObjectBuilder(table, flags);
                        builder.u1(columnInfo.e, savedSearch.a());
                        builder.u1(columnInfo.g, savedSearch.d());
                        builder.u1(columnInfo.h, savedSearch.H2());
                        builder.k1(columnInfo.i, savedSearch.Y8());
                        builder.p1(columnInfo.j, savedSearch.J2());
                        UncheckedRow row = builder.w1();
                        BaseRealm.RealmObjectContext newContext = (BaseRealm.RealmObjectContext) objectContext.get();
                        newContext.set(realm, row, realmSchema.getColumnInfo(savedsearch.SavedSearch.class), false, Collections.emptyList());
                        t3_2 managedCopy = new t3_2();
                        newContext.clear();
                        // The managed copy goes into the cache before the nested RefineOptions
                        // value is resolved. A lookup of this source object during that nested
                        // copy then returns this copy rather than writing a second row.
                        cache.put(savedSearch, managedCopy);
                        refine.RefineOptions refineOptions = savedSearch.A2();
                        if (refineOptions == null) {
                            managedCopy.H3(null);
                        } else {
                            refine.RefineOptions cachedRefineOptions = (refine.RefineOptions) cache.get(refineOptions);
                            if (cachedRefineOptions != null) {
                                managedCopy.H3(cachedRefineOptions);
                            } else {
                                // update can still be true on this path: update was requested but
                                // no row had this primary key. Only updateExisting went false, so
                                // the nested RefineOptions copy still runs with the caller's flag.
                                managedCopy.H3(C3_2.Yh(realm, (B3_2) realmSchema.getColumnInfo(refine.RefineOptions.class), refineOptions, update, cache, flags));
                            }
                        }
                        savedSearch = managedCopy;
                    }
                }
            }
            return (RealmModel) clazz.cast(savedSearch);
        }
        else if (clazz.equals(recentsearch.RealmRecentSearchEntity.class)) {
            p3_2 columnInfo = (p3_2) realm.schema.getColumnInfo(recentsearch.RealmRecentSearchEntity.class);
            recentsearch.RealmRecentSearchEntity recentSearch = (recentsearch.RealmRecentSearchEntity) obj;
            OsObjectSchemaInfo info = q3_2.W0;
            if (recentSearch instanceof RealmObjectProxy && !RealmObject.Rh(recentSearch)) {
                RealmObjectProxy proxy = (RealmObjectProxy) recentSearch;
                if (proxy.realmGet$proxyState().realm != null) {
                    BaseRealm sourceRealm = proxy.realmGet$proxyState().realm;
                    if (sourceRealm.threadId != realm.threadId) {
                        throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                    }
                    if (sourceRealm.configuration.c.equals(realm.configuration.c)) {
                        return (RealmModel) clazz.cast(recentSearch);
                    }
                }
            }
            ThreadLocal objectContext = BaseRealm.objectContext;
            BaseRealm.RealmObjectContext context = (BaseRealm.RealmObjectContext) objectContext.get();
            RealmObjectProxy cachedObject = (RealmObjectProxy) cache.get(recentSearch);
            if (cachedObject != null) {
                recentSearch = (recentsearch.RealmRecentSearchEntity) cachedObject;
            } else {
                ModelSchema realmSchema = realm.schema;
                boolean updateExisting;
                q3_2 realmObject;
                if (update) {
                    Table table = realmSchema.getTable(recentsearch.RealmRecentSearchEntity.class);
                    long objKey = table.h(columnInfo.e, recentSearch.a());
                    if (objKey == -1L) {
                        updateExisting = false;
                        realmObject = null;
                    } else {
                        try {
                            context.set(realm, table.s(objKey), columnInfo, false, Collections.emptyList());
                            realmObject = new q3_2();
                            cache.put(recentSearch, realmObject);
                        } finally {
                            context.clear();
                        }
                        updateExisting = update;
                    }
                } else {
                    updateExisting = update;
                    realmObject = null;
                }
                if (updateExisting) {
                    // Overwrite the row that already has this primary key
                    Table table = realmSchema.getTable(recentsearch.RealmRecentSearchEntity.class);
                    OsObjectBuilder builder = new OsObjectBuilder(table, flags);
                    builder.u1(columnInfo.e, recentSearch.a());
                    builder.l1(columnInfo.f, recentSearch.a2());
                    builder.u1(columnInfo.g, recentSearch.g0());
                    builder.u1(columnInfo.h, recentSearch.j());
                    builder.p1(columnInfo.i, recentSearch.ke());
                    refine.RefineOptions refineOptions = recentSearch.A2();
                    if (refineOptions == null) {
                        builder.r1(columnInfo.j);
                    } else {
                        refine.RefineOptions cachedRefineOptions = (refine.RefineOptions) cache.get(refineOptions);
                        if (cachedRefineOptions != null) {
                            builder.s1(columnInfo.j, cachedRefineOptions);
                        } else {
                            // As with SavedSearch, an uncached RefineOptions is copied with update
                            // true because this path runs only under update.
                            builder.s1(columnInfo.j, C3_2.Yh(realm, (B3_2) realmSchema.getColumnInfo(refine.RefineOptions.class), refineOptions, true, cache, flags));
                        }
                    }
                    builder.v1(columnInfo.k, recentSearch.jh());
                    builder.v1(columnInfo.l, recentSearch.Tf());
                    builder.u1(columnInfo.m, recentSearch.H2());
                    // Each element is taken from the cache or copied with update true. Elements
                    // keep their source order, and the whole list is written to the column in one
                    // call.
                    RealmList filterGroups = recentSearch.Mf();
                    if (filterGroups != null) {
                        RealmList managedFilterGroups = new RealmList();
                        for (int i = 0; i < filterGroups.size(); i++) {
                            recentsearch.RealmFilterGroupValues filterGroup = (recentsearch.RealmFilterGroupValues) filterGroups.get(i);
                            recentsearch.RealmFilterGroupValues cachedFilterGroup = (recentsearch.RealmFilterGroupValues) cache.get(filterGroup);
                            if (cachedFilterGroup != null) {
                                managedFilterGroups.add(cachedFilterGroup);
                            } else {
                                managedFilterGroups.add(h3_2.Th(realm, (g3_2) realmSchema.getColumnInfo(recentsearch.RealmFilterGroupValues.class), filterGroup, true, cache, flags));
                            }
                        }
                        builder.t1(columnInfo.n, managedFilterGroups);
                    } else {
                        // A null source list takes this separate path rather than being written as
                        // an empty list.
                        com.google.android.gms.internal.measurement.O1_2.L(builder, columnInfo.n);
                    }
                    builder.u1(columnInfo.o, recentSearch.f());
                    builder.p1(columnInfo.p, recentSearch.a7());
                    builder.u1(columnInfo.q, recentSearch.U9());
                    builder.x1();
                    // The object returned is the proxy bound to the existing row.
                    recentSearch = realmObject;
                } else {
                    RealmObjectProxy cachedCopy = (RealmObjectProxy) cache.get(recentSearch);
                    if (cachedCopy != null) {
                        recentSearch = (recentsearch.RealmRecentSearchEntity) cachedCopy;
                    } else {
                        // Create a new row and bind a proxy to it
                        Table table = realmSchema.getTable(recentsearch.RealmRecentSearchEntity.class);
                        OsObjectBuilder builder = new OsObjectBuilder(table, flags);
                        builder.u1(columnInfo.e, recentSearch.a());
                        builder.l1(columnInfo.f, recentSearch.a2());
                        builder.u1(columnInfo.g, recentSearch.g0());
                        builder.u1(columnInfo.h, recentSearch.j());
                        builder.p1(columnInfo.i, recentSearch.ke());
                        // The RefineOptions link and the filter group list are left out of the
                        // builder. Both are filled on managedCopy after it is cached.
                        builder.v1(columnInfo.k, recentSearch.jh());
                        builder.v1(columnInfo.l, recentSearch.Tf());
                        builder.u1(columnInfo.m, recentSearch.H2());
                        builder.u1(columnInfo.o, recentSearch.f());
                        builder.p1(columnInfo.p, recentSearch.a7());
                        builder.u1(columnInfo.q, recentSearch.U9());
                        UncheckedRow row = builder.w1();
                        BaseRealm.RealmObjectContext newContext = (BaseRealm.RealmObjectContext) objectContext.get();
                        newContext.set(realm, row, realmSchema.getColumnInfo(recentsearch.RealmRecentSearchEntity.class), false, Collections.emptyList());
                        q3_2 managedCopy = new q3_2();
                        newContext.clear();
                        // Cached before the link and the list are filled, so nested copies that
                        // reach this source object again get this copy.
                        cache.put(recentSearch, managedCopy);
                        refine.RefineOptions refineOptions = recentSearch.A2();
                        if (refineOptions == null) {
                            managedCopy.H3(null);
                        } else {
                            refine.RefineOptions cachedRefineOptions = (refine.RefineOptions) cache.get(refineOptions);
                            if (cachedRefineOptions != null) {
                                managedCopy.H3(cachedRefineOptions);
                            } else {
                                // update here is the caller's flag, which can be true even though
                                // this row has just been inserted.
                                managedCopy.H3(C3_2.Yh(realm, (B3_2) realmSchema.getColumnInfo(refine.RefineOptions.class), refineOptions, update, cache, flags));
                            }
                        }
                        // A null source list leaves the managed list untouched.
                        RealmList filterGroups = recentSearch.Mf();
                        if (filterGroups != null) {
                            RealmList managedFilterGroups = managedCopy.Mf();
                            // Cleared first so that the managed list ends up holding exactly the
                            // source elements, in source order.
                            managedFilterGroups.clear();
                            for (int i = 0; i < filterGroups.size(); i++) {
                                recentsearch.RealmFilterGroupValues filterGroup = (recentsearch.RealmFilterGroupValues) filterGroups.get(i);
                                recentsearch.RealmFilterGroupValues cachedFilterGroup = (recentsearch.RealmFilterGroupValues) cache.get(filterGroup);
                                if (cachedFilterGroup != null) {
                                    managedFilterGroups.add(cachedFilterGroup);
                                } else {
                                    // Nested filter groups are copied with the caller's update
                                    // flag, not with updateExisting.
                                    managedFilterGroups.add(h3_2.Th(realm, (g3_2) realmSchema.getColumnInfo(recentsearch.RealmFilterGroupValues.class), filterGroup, update, cache, flags));
                                }
                            }
                        }
                        recentSearch = managedCopy;
                    }
                }
            }
            return (RealmModel) clazz.cast(recentSearch);
        }
        else if (clazz.equals(recentsearch.RealmFilterOptionValues.class)) {
            return (RealmModel) clazz.cast(n3_2.Th(realm, (m3_2) realm.schema.getColumnInfo(recentsearch.RealmFilterOptionValues.class), (recentsearch.RealmFilterOptionValues) obj, update, cache, flags));
        }
        else if (clazz.equals(recentsearch.RealmFilterItemValues.class)) {
            return (RealmModel) clazz.cast(k3_2.Uh(realm, (j3_2) realm.schema.getColumnInfo(recentsearch.RealmFilterItemValues.class), (recentsearch.RealmFilterItemValues) obj, update, cache, flags));
        }
        else if (clazz.equals(recentsearch.RealmFilterGroupValues.class)) {
            return (RealmModel) clazz.cast(h3_2.Th(realm, (g3_2) realm.schema.getColumnInfo(recentsearch.RealmFilterGroupValues.class), (recentsearch.RealmFilterGroupValues) obj, update, cache, flags));
        }
        else if (clazz.equals(filters.RealmSpecsParentData.class)) {
            // This helper takes no update flag, so the flag passed in has no effect for this type.
            return (RealmModel) clazz.cast(e3_2.Th(realm, (d3_2) realm.schema.getColumnInfo(filters.RealmSpecsParentData.class), (filters.RealmSpecsParentData) obj, cache, flags));
        }
        else if (clazz.equals(filters.RealmSpecsFilterOptionData.class)) {
            return (RealmModel) clazz.cast(Y2_2.Th(realm, (X2_2) realm.schema.getColumnInfo(filters.RealmSpecsFilterOptionData.class), (filters.RealmSpecsFilterOptionData) obj, update, cache, flags));
        }
        else if (clazz.equals(filters.RealmSpecsFilterOption.class)) {
            return (RealmModel) clazz.cast(b3_2.Th(realm, (a3_2) realm.schema.getColumnInfo(filters.RealmSpecsFilterOption.class), (filters.RealmSpecsFilterOption) obj, update, cache, flags));
        }
        else if (clazz.equals(filters.RealmSpecsFilterGroup.class)) {
            return (RealmModel) clazz.cast(V2_2.Th(realm, (U2_2) realm.schema.getColumnInfo(filters.RealmSpecsFilterGroup.class), (filters.RealmSpecsFilterGroup) obj, update, cache, flags));
        }
        else if (clazz.equals(filters.RealmSpecsFilterDisplayItem.class)) {
            return (RealmModel) clazz.cast(S2_2.Th(realm, (R2_2) realm.schema.getColumnInfo(filters.RealmSpecsFilterDisplayItem.class), (filters.RealmSpecsFilterDisplayItem) obj, update, cache, flags));
        }
        else if (clazz.equals(filters.RealmParentData.class)) {
            return (RealmModel) clazz.cast(P2_2.Th(realm, (O2_2) realm.schema.getColumnInfo(filters.RealmParentData.class), (filters.RealmParentData) obj, update, cache, flags));
        }
        else if (clazz.equals(filters.RealmFilterOptionData.class)) {
            return (RealmModel) clazz.cast(J2_2.Th(realm, (I2_2) realm.schema.getColumnInfo(filters.RealmFilterOptionData.class), (filters.RealmFilterOptionData) obj, update, cache, flags));
        }
        else if (clazz.equals(filters.RealmFilterOption.class)) {
            return (RealmModel) clazz.cast(M2_2.Th(realm, (L2_2) realm.schema.getColumnInfo(filters.RealmFilterOption.class), (filters.RealmFilterOption) obj, update, cache, flags));
        }
        else if (clazz.equals(filters.RealmFilterGroup.class)) {
            return (RealmModel) clazz.cast(G2_2.Th(realm, (F2_2) realm.schema.getColumnInfo(filters.RealmFilterGroup.class), (filters.RealmFilterGroup) obj, update, cache, flags));
        }
        else if (clazz.equals(filters.RealmFilterDisplayItem.class)) {
            return (RealmModel) clazz.cast(D2_2.Th(realm, (C2_2) realm.schema.getColumnInfo(filters.RealmFilterDisplayItem.class), (filters.RealmFilterDisplayItem) obj, update, cache, flags));
        }
        else if (clazz.equals(preferences.UserPreferences.class)) {
            return (RealmModel) clazz.cast(A2_2.Yh(realm, (z2_2) realm.schema.getColumnInfo(preferences.UserPreferences.class), (preferences.UserPreferences) obj, update, cache, flags));
        }
        else if (clazz.equals(preferences.CustomizeHomeItem.class)) {
            // This helper takes no update flag, so the flag passed in has no effect for this type.
            return (RealmModel) clazz.cast(x2_2.Th(realm, (w2_2) realm.schema.getColumnInfo(preferences.CustomizeHomeItem.class), (preferences.CustomizeHomeItem) obj, cache, flags));
        }
        else if (clazz.equals(preferences.CustomizeHomeGroup.class)) {
            return (RealmModel) clazz.cast(u2_2.Uh(realm, (t2_2) realm.schema.getColumnInfo(preferences.CustomizeHomeGroup.class), (preferences.CustomizeHomeGroup) obj, update, cache, flags));
        }
        else if (clazz.equals(calculator.RealmSponsorInfo.class)) {
            return (RealmModel) clazz.cast(r2_2.Th(realm, (q2_2) realm.schema.getColumnInfo(calculator.RealmSponsorInfo.class), (calculator.RealmSponsorInfo) obj, update, cache, flags));
        }
        else if (clazz.equals(calculator.RealmRateMonths.class)) {
            return (RealmModel) clazz.cast(o2_2.Th(realm, (n2_2) realm.schema.getColumnInfo(calculator.RealmRateMonths.class), (calculator.RealmRateMonths) obj, update, cache, flags));
        }
        else if (clazz.equals(calculator.RealmCarCalculatorDefaults.class)) {
            return (RealmModel) clazz.cast(l2_2.Th(realm, (k2) realm.schema.getColumnInfo(calculator.RealmCarCalculatorDefaults.class), (calculator.RealmCarCalculatorDefaults) obj, update, cache, flags));
        }
        else if (clazz.equals(specifications.RealmCategorySpecificationListingEntry.class)) {
            return (RealmModel) clazz.cast(f2_2.Uh(realm, (e2_2) realm.schema.getColumnInfo(specifications.RealmCategorySpecificationListingEntry.class), (specifications.RealmCategorySpecificationListingEntry) obj, update, cache, flags));
        }
        else if (clazz.equals(specifications.RealmCategorySpecificationInputConfigValue.class)) {
            return (RealmModel) clazz.cast(c2_2.Th(realm, (b2_2) realm.schema.getColumnInfo(specifications.RealmCategorySpecificationInputConfigValue.class), (specifications.RealmCategorySpecificationInputConfigValue) obj, update, cache, flags));
        }
        else if (clazz.equals(specifications.RealmCategorySpecificationInputConfig.class)) {
            return (RealmModel) clazz.cast(Z1_2.Uh(realm, (Y1_2) realm.schema.getColumnInfo(specifications.RealmCategorySpecificationInputConfig.class), (specifications.RealmCategorySpecificationInputConfig) obj, update, cache, flags));
        }
        else if (clazz.equals(specifications.RealmCategorySpecification.class)) {
            return (RealmModel) clazz.cast(i2_2.Th(realm, (h2_2) realm.schema.getColumnInfo(specifications.RealmCategorySpecification.class), (specifications.RealmCategorySpecification) obj, update, cache, flags));
        }
        else if (clazz.equals(categories.UtilityOption.class)) {
            // This helper takes no update flag, so the flag passed in has no effect for this type.
            return (RealmModel) clazz.cast(W1_2.Th(realm, (V1_2) realm.schema.getColumnInfo(categories.UtilityOption.class), (categories.UtilityOption) obj, cache, flags));
        }
        else if (clazz.equals(categories.SubOption.class)) {
            return (RealmModel) clazz.cast(T1_2.Th(realm, (S1_2) realm.schema.getColumnInfo(categories.SubOption.class), (categories.SubOption) obj, update, cache, flags));
        }
        else if (clazz.equals(categories.RealmCategory.class)) {
            return (RealmModel) clazz.cast(Q1_2.Uh(realm, (P1_2) realm.schema.getColumnInfo(categories.RealmCategory.class), (categories.RealmCategory) obj, update, cache, flags));
        }
        else if (clazz.equals(categories.CarTrim.class)) {
            return (RealmModel) clazz.cast(N1_2.Th(realm, (M1_2) realm.schema.getColumnInfo(categories.CarTrim.class), (categories.CarTrim) obj, update, cache, flags));
        }
        else if (clazz.equals(categories.CarModel.class)) {
            return (RealmModel) clazz.cast(K1_2.Uh(realm, (J1_2) realm.schema.getColumnInfo(categories.CarModel.class), (categories.CarModel) obj, update, cache, flags));
        }
        else if (clazz.equals(categories.CarMake.class)) {
            return (RealmModel) clazz.cast(H1_2.Th(realm, (G1_2) realm.schema.getColumnInfo(categories.CarMake.class), (categories.CarMake) obj, update, cache, flags));
        }
        else if (clazz.equals(categories.CarConditionValueEnum.class)) {
            return (RealmModel) clazz.cast(E1_2.Th(realm, (D1_2) realm.schema.getColumnInfo(categories.CarConditionValueEnum.class), (categories.CarConditionValueEnum) obj, update, cache, flags));
        }
        else if (clazz.equals(categories.CarConditionValueBool.class)) {
            return (RealmModel) clazz.cast(B1_2.Th(realm, (A1_2) realm.schema.getColumnInfo(categories.CarConditionValueBool.class), (categories.CarConditionValueBool) obj, update, cache, flags));
        }
        else if (clazz.equals(categories.CarConditionItem.class)) {
            return (RealmModel) clazz.cast(v1_2.Th(realm, (u1_2) realm.schema.getColumnInfo(categories.CarConditionItem.class), (categories.CarConditionItem) obj, update, cache, flags));
        }
        else if (clazz.equals(categories.CarCondition.class)) {
            return (RealmModel) clazz.cast(y1_2.Wh(realm, (x1_2) realm.schema.getColumnInfo(categories.CarCondition.class), (categories.CarCondition) obj, update, cache, flags));
        }
        else if (clazz.equals(categories.BaseOption.class)) {
            return (RealmModel) clazz.cast(s1_2.Th(realm, (r1_2) realm.schema.getColumnInfo(categories.BaseOption.class), (categories.BaseOption) obj, update, cache, flags));
        }
        else if (clazz.equals(categories.Amenity.class)) {
            // This helper takes no update flag, so the flag passed in has no effect for this type.
            return (RealmModel) clazz.cast(p1_2.Th(realm, (o1_2) realm.schema.getColumnInfo(categories.Amenity.class), (categories.Amenity) obj, cache, flags));
        }
        else if (clazz.equals(dealers.ClassifiedsDealerInfo.class)) {
            // This helper takes no update flag, so the flag passed in has no effect for this type.
            return (RealmModel) clazz.cast(m1_2.Th(realm, (l1_2) realm.schema.getColumnInfo(dealers.ClassifiedsDealerInfo.class), (dealers.ClassifiedsDealerInfo) obj, cache, flags));
        }
        else if (clazz.equals(dealers.CarDealerInfoOption.class)) {
            return (RealmModel) clazz.cast(g1_2.Th(realm, (f1_2) realm.schema.getColumnInfo(dealers.CarDealerInfoOption.class), (dealers.CarDealerInfoOption) obj, update, cache, flags));
        }
        else if (clazz.equals(dealers.CarDealerInfo.class)) {
            return (RealmModel) clazz.cast(j1_2.Th(realm, (i1_2) realm.schema.getColumnInfo(dealers.CarDealerInfo.class), (dealers.CarDealerInfo) obj, update, cache, flags));
        }
        else if (clazz.equals(photos.Photo.class)) {
            // This helper takes no update flag, so the flag passed in has no effect for this type.
            return (RealmModel) clazz.cast(d1_2.Xh(realm, (c1_2) realm.schema.getColumnInfo(photos.Photo.class), (photos.Photo) obj, cache, flags));
        }
        else if (clazz.equals(locations.LocationSearchItem.class)) {
            return (RealmModel) clazz.cast(a1_2.Th(realm, (Z0_2) realm.schema.getColumnInfo(locations.LocationSearchItem.class), (locations.LocationSearchItem) obj, update, cache, flags));
        }
        else if (clazz.equals(listings.ViewedListing.class)) {
            return (RealmModel) clazz.cast(X0_2.Th(realm, (W0_2) realm.schema.getColumnInfo(listings.ViewedListing.class), (listings.ViewedListing) obj, update, cache, flags));
        }
        else if (clazz.equals(listings.FlatListing.class)) {
            return (RealmModel) clazz.cast(U0_2.Xh(realm, (T0_2) realm.schema.getColumnInfo(listings.FlatListing.class), (listings.FlatListing) obj, update, cache, flags));
        }
        else if (clazz.equals(listings.RealmServiceListing.class)) {
            return (RealmModel) clazz.cast(R0_2.Th(realm, (Q0_2) realm.schema.getColumnInfo(listings.RealmServiceListing.class), (listings.RealmServiceListing) obj, update, cache, flags));
        }
        else if (clazz.equals(listings.RealmRibbon.class)) {
            return (RealmModel) clazz.cast(O0_2.Th(realm, (N0_2) realm.schema.getColumnInfo(listings.RealmRibbon.class), (listings.RealmRibbon) obj, update, cache, flags));
        }
        else if (clazz.equals(listings.JobListing.class)) {
            return (RealmModel) clazz.cast(L0_2.Wh(realm, (K0_2) realm.schema.getColumnInfo(listings.JobListing.class), (listings.JobListing) obj, update, cache, flags));
        }
        else if (clazz.equals(listings.AdListing2.class)) {
            return (RealmModel) clazz.cast(I0_2.Yh(realm, (H0_2) realm.schema.getColumnInfo(listings.AdListing2.class), (listings.AdListing2) obj, update, cache, flags));
        }
        else if (clazz.equals(listings.OpenHouse.class)) {
            // This helper takes no update flag, so the flag passed in has no effect for this type.
            return (RealmModel) clazz.cast(F0_2.Th(realm, (E0_2) realm.schema.getColumnInfo(listings.OpenHouse.class), (listings.OpenHouse) obj, cache, flags));
        }
        else if (clazz.equals(listings.LeaseTerms.class)) {
            return (RealmModel) clazz.cast(C0_2.Th(realm, (B0_2) realm.schema.getColumnInfo(listings.LeaseTerms.class), (listings.LeaseTerms) obj, update, cache, flags));
        }
        else if (clazz.equals(listings.HomeListingCommunity.class)) {
            return (RealmModel) clazz.cast(w0_2.Th(realm, (v0_2) realm.schema.getColumnInfo(listings.HomeListingCommunity.class), (listings.HomeListingCommunity) obj, update, cache, flags));
        }
        else if (clazz.equals(listings.HomeListingBuilder.class)) {
            // This helper takes no update flag, so the flag passed in has no effect for this type.
            return (RealmModel) clazz.cast(t0_2.Th(realm, (s0_2) realm.schema.getColumnInfo(listings.HomeListingBuilder.class), (listings.HomeListingBuilder) obj, cache, flags));
        }
        else if (clazz.equals(listings.AdListing.class)) {
            return (RealmModel) clazz.cast(z0_2.Xh(realm, (y0_2) realm.schema.getColumnInfo(listings.AdListing.class), (listings.AdListing) obj, update, cache, flags));
        }
        else if (clazz.equals(listings.FloorPlanListing.class)) {
            return (RealmModel) clazz.cast(q0_2.Xh(realm, (p0) realm.schema.getColumnInfo(listings.FloorPlanListing.class), (listings.FloorPlanListing) obj, update, cache, flags));
        }
        else if (clazz.equals(listings.ContactMethod.class)) {
            return (RealmModel) clazz.cast(n0.Th(realm, (m0_2) realm.schema.getColumnInfo(listings.ContactMethod.class), (listings.ContactMethod) obj, update, cache, flags));
        }
        else if (clazz.equals(listings.CommunityListing.class)) {
            return (RealmModel) clazz.cast(k0_2.Uh(realm, (j0_2) realm.schema.getColumnInfo(listings.CommunityListing.class), (listings.CommunityListing) obj, update, cache, flags));
        }
        else if (clazz.equals(listings.CarListing.class)) {
            return (RealmModel) clazz.cast(h0_2.gi(realm, (g0_2) realm.schema.getColumnInfo(listings.CarListing.class), (listings.CarListing) obj, update, cache, flags));
        }
        else if (clazz.equals(banners.CustomBannerBodyElement.class)) {
            // This helper takes no update flag, so the flag passed in has no effect for this type.
            return (RealmModel) clazz.cast(b0_2.Th(realm, (a0_2) realm.schema.getColumnInfo(banners.CustomBannerBodyElement.class), (banners.CustomBannerBodyElement) obj, cache, flags));
        }
        else if (clazz.equals(banners.CustomBanner.class)) {
            return (RealmModel) clazz.cast(e0_2.Vh(realm, (d0_2) realm.schema.getColumnInfo(banners.CustomBanner.class), (banners.CustomBanner) obj, update, cache, flags));
        }
        else {
            // Every model class handled by this module needs a branch above. Any other class ends
            // here, including a proxy of such a class.
            throw getMissingProxyClassException(clazz);
        }
    }

}
