package io.realm;

import banner.CustomBanner;
import banner.CustomBannerBodyElement;
import calculator.RealmCarCalculatorDefaults;
import calculator.RealmRateMonths;
import calculator.RealmSponsorInfo;
import category.Amenity;
import category.BaseOption;
import category.CarCondition;
import category.CarConditionItem;
import category.CarConditionValueBool;
import category.CarConditionValueEnum;
import category.CarMake;
import category.CarModel;
import category.CarTrim;
import category.RealmCategory;
import category.SubOption;
import category.UtilityOption;
import dealer.CarDealerInfo;
import dealer.CarDealerInfoOption;
import dealer.ClassifiedsDealerInfo;
import filter.RealmFilterDisplayItem;
import filter.RealmFilterGroup;
import filter.RealmFilterOption;
import filter.RealmFilterOptionData;
import filter.RealmParentData;
import filter.RealmSpecsFilterDisplayItem;
import filter.RealmSpecsFilterGroup;
import filter.RealmSpecsFilterOption;
import filter.RealmSpecsFilterOptionData;
import filter.RealmSpecsParentData;
import filtervalues.RealmFilterGroupValues;
import filtervalues.RealmFilterItemValues;
import filtervalues.RealmFilterOptionValues;
import filtervalues.RealmRecentSearchEntity;
import io.realm.annotations.RealmModule;
import io.realm.internal.OsList;
import io.realm.internal.OsObject;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.RealmProxyMediator;
import io.realm.internal.Table;
import listing.AdListing;
import listing.AdListing2;
import listing.CarListing;
import listing.CommunityListing;
import listing.ContactMethod;
import listing.FlatListing;
import listing.FloorPlanListing;
import listing.HomeListingBuilder;
import listing.HomeListingCommunity;
import listing.JobListing;
import listing.LeaseTerms;
import listing.OpenHouse;
import listing.RealmRibbon;
import listing.RealmServiceListing;
import listing.ViewedListing;
import location.LocationSearchItem;
import message.RealmMessageEntity;
import photo.Photo;
import preferences.CustomizeHomeGroup;
import preferences.CustomizeHomeItem;
import preferences.UserPreferences;
import refine.FormItemSubValue;
import refine.FormItemValue;
import refine.RefineOptions;
import savedsearch.SavedSearch;
import specification.RealmCategorySpecification;
import specification.RealmCategorySpecificationInputConfig;
import specification.RealmCategorySpecificationInputConfigValue;
import specification.RealmCategorySpecificationListingEntry;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Each model class of this module is matched by exact class, once for the first element and once
 * for the remainder. A new model class needs a branch in both chains, or its objects reach
 * getMissingProxyClassException.
 */
@RealmModule
class DefaultRealmModuleMediator extends RealmProxyMediator {

    /**
     * Writes a collection of objects of one model class. Types with a primary-key lookup below
     * update the row holding that key or create one. Types without it always get new rows. Nested
     * objects are written through the same cache, so one object is never written twice in one
     * call.
     */
    @Override
    public final void insertOrUpdate(Realm realm, Collection<? extends RealmModel> objects) {
        // A null collection throws NullPointerException here. An empty one skips both blocks and
        // writes nothing.
        Iterator<? extends RealmModel> iterator = objects.iterator();
        RealmModel object = null;
        // The cache maps each object written in this call to its row key. Duplicates in the
        // collection are then written once, and links or list entries to an object already written
        // reuse its row instead of inserting it again. It is sized to the collection, but nested
        // objects written along the way add entries beyond that.
        Map<RealmModel, Long> cache = new HashMap<>(objects.size());
        // The first element goes through the single-object path. The bulk path below continues on
        // the same iterator with the rest.
        if (iterator.hasNext()) {
            object = iterator.next();
            // A managed object is an instance of a RealmObjectProxy subclass of its model class,
            // so its superclass is the model class. Comparing getClass() directly would match no
            // branch and end in the exception below.
            Class clazz = (object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass();

            if (clazz.equals(RealmMessageEntity.class)) {
                F3_2.insertOrUpdate(realm, (RealmMessageEntity) object, cache);
            } else if (clazz.equals(RefineOptions.class)) {
                C3_2.insertOrUpdate(realm, (RefineOptions) object, cache);
            } else if (clazz.equals(FormItemValue.class)) {
                z3_2.insertOrUpdate(realm, (FormItemValue) object, cache);
            } else if (clazz.equals(FormItemSubValue.class)) {
                w3_2.insertOrUpdate(realm, (FormItemSubValue) object, cache);
            } else if (clazz.equals(SavedSearch.class)) {
                t3_2.insertOrUpdate(realm, (SavedSearch) object, cache);
            } else if (clazz.equals(RealmRecentSearchEntity.class)) {
                q3_2.insertOrUpdate(realm, (RealmRecentSearchEntity) object, cache);
            } else if (clazz.equals(RealmFilterOptionValues.class)) {
                n3_2.insertOrUpdate(realm, (RealmFilterOptionValues) object, cache);
            } else if (clazz.equals(RealmFilterItemValues.class)) {
                k3_2.insertOrUpdate(realm, (RealmFilterItemValues) object, cache);
            } else if (clazz.equals(RealmFilterGroupValues.class)) {
                h3_2.insertOrUpdate(realm, (RealmFilterGroupValues) object, cache);
            } else if (clazz.equals(RealmSpecsParentData.class)) {
                e3_2.insertOrUpdate(realm, (RealmSpecsParentData) object, cache);
            } else if (clazz.equals(RealmSpecsFilterOptionData.class)) {
                Y2_2.insertOrUpdate(realm, (RealmSpecsFilterOptionData) object, cache);
            } else if (clazz.equals(RealmSpecsFilterOption.class)) {
                b3_2.insertOrUpdate(realm, (RealmSpecsFilterOption) object, cache);
            } else if (clazz.equals(RealmSpecsFilterGroup.class)) {
                V2_2.insertOrUpdate(realm, (RealmSpecsFilterGroup) object, cache);
            } else if (clazz.equals(RealmSpecsFilterDisplayItem.class)) {
                S2_2.insertOrUpdate(realm, (RealmSpecsFilterDisplayItem) object, cache);
            } else if (clazz.equals(RealmParentData.class)) {
                P2_2.insertOrUpdate(realm, (RealmParentData) object, cache);
            } else if (clazz.equals(RealmFilterOptionData.class)) {
                J2_2.insertOrUpdate(realm, (RealmFilterOptionData) object, cache);
            } else if (clazz.equals(RealmFilterOption.class)) {
                M2_2.insertOrUpdate(realm, (RealmFilterOption) object, cache);
            } else if (clazz.equals(RealmFilterGroup.class)) {
                G2_2.insertOrUpdate(realm, (RealmFilterGroup) object, cache);
            } else if (clazz.equals(RealmFilterDisplayItem.class)) {
                D2_2.insertOrUpdate(realm, (RealmFilterDisplayItem) object, cache);
            } else if (clazz.equals(UserPreferences.class)) {
                A2_2.insertOrUpdate(realm, (UserPreferences) object, cache);
            } else if (clazz.equals(CustomizeHomeItem.class)) {
                x2_2.insertOrUpdate(realm, (CustomizeHomeItem) object, cache);
            } else if (clazz.equals(CustomizeHomeGroup.class)) {
                u2_2.insertOrUpdate(realm, (CustomizeHomeGroup) object, cache);
            } else if (clazz.equals(RealmSponsorInfo.class)) {
                r2_2.insertOrUpdate(realm, (RealmSponsorInfo) object, cache);
            } else if (clazz.equals(RealmRateMonths.class)) {
                o2_2.insertOrUpdate(realm, (RealmRateMonths) object, cache);
            } else if (clazz.equals(RealmCarCalculatorDefaults.class)) {
                l2_2.insertOrUpdate(realm, (RealmCarCalculatorDefaults) object, cache);
            } else if (clazz.equals(RealmCategorySpecificationListingEntry.class)) {
                f2_2.insertOrUpdate(realm, (RealmCategorySpecificationListingEntry) object, cache);
            } else if (clazz.equals(RealmCategorySpecificationInputConfigValue.class)) {
                c2_2.insertOrUpdate(realm, (RealmCategorySpecificationInputConfigValue) object, cache);
            } else if (clazz.equals(RealmCategorySpecificationInputConfig.class)) {
                Z1_2.insertOrUpdate(realm, (RealmCategorySpecificationInputConfig) object, cache);
            } else if (clazz.equals(RealmCategorySpecification.class)) {
                i2_2.insertOrUpdate(realm, (RealmCategorySpecification) object, cache);
            } else if (clazz.equals(UtilityOption.class)) {
                W1_2.insertOrUpdate(realm, (UtilityOption) object, cache);
            } else if (clazz.equals(SubOption.class)) {
                T1_2.insertOrUpdate(realm, (SubOption) object, cache);
            } else if (clazz.equals(RealmCategory.class)) {
                Q1_2.insertOrUpdate(realm, (RealmCategory) object, cache);
            } else if (clazz.equals(CarTrim.class)) {
                N1_2.insertOrUpdate(realm, (CarTrim) object, cache);
            } else if (clazz.equals(CarModel.class)) {
                K1_2.insertOrUpdate(realm, (CarModel) object, cache);
            } else if (clazz.equals(CarMake.class)) {
                H1_2.insertOrUpdate(realm, (CarMake) object, cache);
            } else if (clazz.equals(CarConditionValueEnum.class)) {
                E1_2.insertOrUpdate(realm, (CarConditionValueEnum) object, cache);
            } else if (clazz.equals(CarConditionValueBool.class)) {
                B1_2.insertOrUpdate(realm, (CarConditionValueBool) object, cache);
            } else if (clazz.equals(CarConditionItem.class)) {
                v1_2.insertOrUpdate(realm, (CarConditionItem) object, cache);
            } else if (clazz.equals(CarCondition.class)) {
                y1_2.insertOrUpdate(realm, (CarCondition) object, cache);
            } else if (clazz.equals(BaseOption.class)) {
                s1_2.insertOrUpdate(realm, (BaseOption) object, cache);
            } else if (clazz.equals(Amenity.class)) {
                p1_2.insertOrUpdate(realm, (Amenity) object, cache);
            } else if (clazz.equals(ClassifiedsDealerInfo.class)) {
                m1_2.insertOrUpdate(realm, (ClassifiedsDealerInfo) object, cache);
            } else if (clazz.equals(CarDealerInfoOption.class)) {
                g1_2.insertOrUpdate(realm, (CarDealerInfoOption) object, cache);
            } else if (clazz.equals(CarDealerInfo.class)) {
                j1_2.insertOrUpdate(realm, (CarDealerInfo) object, cache);
            } else if (clazz.equals(Photo.class)) {
                d1_2.insertOrUpdate(realm, (Photo) object, cache);
            } else if (clazz.equals(LocationSearchItem.class)) {
                a1_2.insertOrUpdate(realm, (LocationSearchItem) object, cache);
            } else if (clazz.equals(ViewedListing.class)) {
                X0_2.insertOrUpdate(realm, (ViewedListing) object, cache);
            } else if (clazz.equals(FlatListing.class)) {
                U0_2.insertOrUpdate(realm, (FlatListing) object, cache);
            } else if (clazz.equals(RealmServiceListing.class)) {
                R0_2.insertOrUpdate(realm, (RealmServiceListing) object, cache);
            } else if (clazz.equals(RealmRibbon.class)) {
                O0_2.insertOrUpdate(realm, (RealmRibbon) object, cache);
            } else if (clazz.equals(JobListing.class)) {
                L0_2.insertOrUpdate(realm, (JobListing) object, cache);
            } else if (clazz.equals(AdListing2.class)) {
                I0_2.insertOrUpdate(realm, (AdListing2) object, cache);
            } else if (clazz.equals(OpenHouse.class)) {
                F0_2.insertOrUpdate(realm, (OpenHouse) object, cache);
            } else if (clazz.equals(LeaseTerms.class)) {
                C0_2.insertOrUpdate(realm, (LeaseTerms) object, cache);
            } else if (clazz.equals(HomeListingCommunity.class)) {
                w0_2.insertOrUpdate(realm, (HomeListingCommunity) object, cache);
            } else if (clazz.equals(HomeListingBuilder.class)) {
                t0_2.insertOrUpdate(realm, (HomeListingBuilder) object, cache);
            } else if (clazz.equals(AdListing.class)) {
                z0_2.insertOrUpdate(realm, (AdListing) object, cache);
            } else if (clazz.equals(FloorPlanListing.class)) {
                q0_2.insertOrUpdate(realm, (FloorPlanListing) object, cache);
            } else if (clazz.equals(ContactMethod.class)) {
                n0.insertOrUpdate(realm, (ContactMethod) object, cache);
            } else if (clazz.equals(CommunityListing.class)) {
                k0_2.insertOrUpdate(realm, (CommunityListing) object, cache);
            } else if (clazz.equals(CarListing.class)) {
                h0_2.insertOrUpdate(realm, (CarListing) object, cache);
            } else if (clazz.equals(CustomBannerBodyElement.class)) {
                b0_2.insertOrUpdate(realm, (CustomBannerBodyElement) object, cache);
            } else if (clazz.equals(CustomBanner.class)) {
                e0_2.insertOrUpdate(realm, (CustomBanner) object, cache);
            } else {
                // A class not listed here ends in the exception from getMissingProxyClassException
                // before any row is written for the collection.
                throw getMissingProxyClassException(clazz);
            }
        }
        // Every element after the first is cast to the class found for the first element. The
        // collection must therefore hold a single model class; an element of another class fails
        // with a ClassCastException at a cast in the matching branch.
        if (iterator.hasNext()) {
            // clazz is taken again from the first element, not from the next one. The iterator
            // already sits past that first element, which was written above, so each branch below
            // handles only the remaining elements.
            Class clazz = (object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass();
            if (clazz.equals(RealmMessageEntity.class)) {
                OsObjectSchemaInfo info = F3_2.expectedObjectSchemaInfo;
                Table table = realm.schema.getTable(RealmMessageEntity.class);
                long tableNativePtr = table.nativeTableRefPtr;
                E3_2 columnInfo = (E3_2) realm.schema.getColumnInfo(RealmMessageEntity.class);
                long pkColumnKey = columnInfo.e;
                while (iterator.hasNext()) {
                    RealmMessageEntity entity = (RealmMessageEntity) iterator.next();
                    // An object already in the cache is skipped. It may be repeated in the
                    // collection, or it may be the first element written above, so it is written
                    // only once.
                    if (cache.containsKey(entity)) {
                        continue;
                    }
                    // an object already managed by this Realm keeps its existing row
                    if (entity instanceof RealmObjectProxy && !RealmObject.isFrozen(entity)) {
                        RealmObjectProxy proxy = (RealmObjectProxy) entity;
                        // The row is reused only when the owning Realm has the same canonical path
                        // as the target. Two Realm instances opened on one file share rows, so the
                        // path is compared rather than the instance. An object from another file,
                        // an unmanaged object, or a frozen one (excluded just above) has its
                        // fields copied into this table instead.
                        if (proxy.realmGet$proxyState().realm != null && proxy.realmGet$proxyState().realm.configuration.canonicalPath.equals(realm.configuration.canonicalPath)) {
                            // The cached value is the row's object key, the same kind of key that
                            // links and list entries store.
                            cache.put(entity, proxy.realmGet$proxyState().row.getObjectKey());
                            continue;
                        }
                    }
                    // The id serves as the primary key. A row that already holds it is overwritten
                    // field by field, which is the update half of insertOrUpdate.
                    // nativeFindFirstString returns -1 when no row matches.
                    String id = entity.getId();
                    long objKey;
                    // A null id is never searched for. objKey stays -1, so createRowWithPrimaryKey
                    // is always called with the null id.
                    if (id != null) {
                        objKey = Table.nativeFindFirstString(tableNativePtr, pkColumnKey, id);
                    } else {
                        objKey = -1L;
                    }
                    if (objKey == -1L) {
                        objKey = OsObject.createRowWithPrimaryKey(table, pkColumnKey, id);
                    }
                    // The key is cached before any field is written, the same order used below for
                    // types whose rows hold links.
                    cache.put(entity, objKey);
                    String conversationId = entity.getConversationId();
                    // Null is written explicitly rather than skipped, so an updated row does not
                    // keep the value it held before.
                    if (conversationId != null) {
                        Table.nativeSetString(tableNativePtr, columnInfo.f, objKey, conversationId, false);
                    } else {
                        Table.nativeSetNull(tableNativePtr, columnInfo.f, objKey, false);
                    }
                    String senderId = entity.getSenderId();
                    if (senderId != null) {
                        Table.nativeSetString(tableNativePtr, columnInfo.g, objKey, senderId, false);
                    } else {
                        Table.nativeSetNull(tableNativePtr, columnInfo.g, objKey, false);
                    }
                    Date createdAt = entity.getCreatedAt();
                    if (createdAt != null) {
                        // Dates are stored as milliseconds since the epoch from getTime(). A
                        // createdAt one second after the epoch is stored as 1000.
                        Table.nativeSetTimestamp(tableNativePtr, columnInfo.h, objKey, createdAt.getTime(), false);
                    } else {
                        Table.nativeSetNull(tableNativePtr, columnInfo.h, objKey, false);
                    }
                    String senderName = entity.getSenderName();
                    if (senderName != null) {
                        Table.nativeSetString(tableNativePtr, columnInfo.i, objKey, senderName, false);
                    } else {
                        Table.nativeSetNull(tableNativePtr, columnInfo.i, objKey, false);
                    }
                    String text = entity.getText();
                    if (text != null) {
                        Table.nativeSetString(tableNativePtr, columnInfo.j, objKey, text, false);
                    } else {
                        Table.nativeSetNull(tableNativePtr, columnInfo.j, objKey, false);
                    }
                    String listingId = entity.getListingId();
                    if (listingId != null) {
                        Table.nativeSetString(tableNativePtr, columnInfo.k, objKey, listingId, false);
                    } else {
                        Table.nativeSetNull(tableNativePtr, columnInfo.k, objKey, false);
                    }
                    String listingTitle = entity.getListingTitle();
                    if (listingTitle != null) {
                        Table.nativeSetString(tableNativePtr, columnInfo.l, objKey, listingTitle, false);
                    } else {
                        Table.nativeSetNull(tableNativePtr, columnInfo.l, objKey, false);
                    }
                    // status is a primitive, so it is always written and has no null case.
                    Table.nativeSetLong(tableNativePtr, columnInfo.m, objKey, entity.getStatus(), false);
                    String imageUrl = entity.getImageUrl();
                    if (imageUrl != null) {
                        Table.nativeSetString(tableNativePtr, columnInfo.n, objKey, imageUrl, false);
                    } else {
                        Table.nativeSetNull(tableNativePtr, columnInfo.n, objKey, false);
                    }
                    String messageType = entity.getMessageType();
                    if (messageType != null) {
                        Table.nativeSetString(tableNativePtr, columnInfo.o, objKey, messageType, false);
                    } else {
                        Table.nativeSetNull(tableNativePtr, columnInfo.o, objKey, false);
                    }
                    Date readAt = entity.getReadAt();
                    if (readAt != null) {
                        Table.nativeSetTimestamp(tableNativePtr, columnInfo.p, objKey, readAt.getTime(), false);
                    } else {
                        Table.nativeSetNull(tableNativePtr, columnInfo.p, objKey, false);
                    }
                    Date updatedAt = entity.getUpdatedAt();
                    if (updatedAt != null) {
                        Table.nativeSetTimestamp(tableNativePtr, columnInfo.q, objKey, updatedAt.getTime(), false);
                    } else {
                        Table.nativeSetNull(tableNativePtr, columnInfo.q, objKey, false);
                    }
                    // isRead is a Boolean wrapper, so null clears the column instead of storing
                    // false.
                    Boolean isRead = entity.getIsRead();
                    if (isRead != null) {
                        Table.nativeSetBoolean(tableNativePtr, columnInfo.r, objKey, isRead, false);
                    } else {
                        Table.nativeSetNull(tableNativePtr, columnInfo.r, objKey, false);
                    }
                    // retryCount, sortOrder and version are primitives and overwrite the row on
                    // every write, even when they are zero.
                    Table.nativeSetLong(tableNativePtr, columnInfo.s, objKey, entity.getRetryCount(), false);
                    Table.nativeSetLong(tableNativePtr, columnInfo.t, objKey, entity.getSortOrder(), false);
                    Table.nativeSetLong(tableNativePtr, columnInfo.u, objKey, entity.getVersion(), false);
                }
            } else if (clazz.equals(RefineOptions.class)) {
                OsObjectSchemaInfo info = C3_2.expectedObjectSchemaInfo;
                Table table = realm.schema.getTable(RefineOptions.class);
                long tableNativePtr = table.nativeTableRefPtr;
                B3_2 columnInfo = (B3_2) realm.schema.getColumnInfo(RefineOptions.class);
                while (iterator.hasNext()) {
                    RefineOptions refineOptions = (RefineOptions) iterator.next();
                    if (cache.containsKey(refineOptions)) {
                        continue;
                    }
                    if (refineOptions instanceof RealmObjectProxy && !RealmObject.isFrozen(refineOptions)) {
                        RealmObjectProxy proxy = (RealmObjectProxy) refineOptions;
                        if (proxy.realmGet$proxyState().realm != null && proxy.realmGet$proxyState().realm.configuration.canonicalPath.equals(realm.configuration.canonicalPath)) {
                            cache.put(refineOptions, proxy.realmGet$proxyState().row.getObjectKey());
                            continue;
                        }
                    }
                    // RefineOptions rows are never looked up by key here, so every object not
                    // cached and not managed by this Realm gets a new row. Passing the same
                    // unmanaged objects again adds more rows rather than updating the old ones.
                    long objKey = OsObject.createRow(table);
                    // The parent is cached before its list is filled, so a nested write that
                    // reaches this same object finds its key instead of inserting it a second
                    // time.
                    cache.put(refineOptions, objKey);
                    Table.nativeSetLong(tableNativePtr, columnInfo.e, objKey, refineOptions.getCategoryId(), false);
                    // The row was created just above, so its stored list starts empty. The
                    // in-place branch therefore runs only for an empty source list; any non-empty
                    // source takes the rebuild branch.
                    OsList formItemValuesList = new OsList(table.getUncheckedRow(objKey), columnInfo.f);
                    RealmList<FormItemValue> formItemValues = refineOptions.getFormItemValues();
                    if (formItemValues != null && formItemValues.size() == formItemValuesList.size()) {
                        // same length: each item's row key is written in place
                        int size = formItemValues.size();
                        FormItemValue item;
                        Long cacheItemIndex;
                        // The update expression runs after the body, so item and cacheItemIndex
                        // are already set for index i. An item not yet cached is inserted at that
                        // point, and its new key is passed on together with the list and the
                        // index.
                        for (int i = 0; i < size; i = com.google.android.gms.internal.measurement.O1_2.A(cacheItemIndex == null
                                ? Long.valueOf(z3_2.insertOrUpdate(realm, item, cache)) : cacheItemIndex, formItemValuesList, i, i, 1)) {
                            item = formItemValues.get(i);
                            cacheItemIndex = cache.get(item);
                        }
                    } else {
                        // Either the sizes differ or the source list is null. The stored list is
                        // emptied and rebuilt in source order, so a null source leaves it empty
                        // rather than untouched.
                        formItemValuesList.removeAll();
                        if (formItemValues != null) {
                            for (FormItemValue item : formItemValues) {
                                Long cacheItemIndex = cache.get(item);
                                // An item not yet written in this call is inserted first, so that
                                // its row key exists before it is appended. An item already cached
                                // is appended by its existing key.
                                if (cacheItemIndex == null) {
                                    cacheItemIndex = z3_2.insertOrUpdate(realm, item, cache);
                                }
                                formItemValuesList.addRow(cacheItemIndex);
                            }
                        }
                    }
                    // Latitude and longitude are primitive doubles and are always written. A
                    // coordinate of 0.0 is stored as 0.0, not as null.
                    Table.nativeSetDouble(tableNativePtr, columnInfo.g, objKey, refineOptions.getLatitude(), false);
                    Table.nativeSetDouble(tableNativePtr, columnInfo.h, objKey, refineOptions.getLongitude(), false);
                    String keyword = refineOptions.getKeyword();
                    if (keyword != null) {
                        Table.nativeSetString(tableNativePtr, columnInfo.i, objKey, keyword, false);
                    } else {
                        Table.nativeSetNull(tableNativePtr, columnInfo.i, objKey, false);
                    }
                    String sortBy = refineOptions.getSortBy();
                    if (sortBy != null) {
                        Table.nativeSetString(tableNativePtr, columnInfo.j, objKey, sortBy, false);
                    } else {
                        Table.nativeSetNull(tableNativePtr, columnInfo.j, objKey, false);
                    }
                    String locationName = refineOptions.getLocationName();
                    if (locationName != null) {
                        Table.nativeSetString(tableNativePtr, columnInfo.k, objKey, locationName, false);
                    } else {
                        Table.nativeSetNull(tableNativePtr, columnInfo.k, objKey, false);
                    }
                    String sortOrder = refineOptions.getSortOrder();
                    if (sortOrder != null) {
                        Table.nativeSetString(tableNativePtr, columnInfo.l, objKey, sortOrder, false);
                    } else {
                        Table.nativeSetNull(tableNativePtr, columnInfo.l, objKey, false);
                    }
                }
            } else if (clazz.equals(FormItemValue.class)) {
                OsObjectSchemaInfo info = z3_2.expectedObjectSchemaInfo;
                Table table = realm.schema.getTable(FormItemValue.class);
                long tableNativePtr = table.nativeTableRefPtr;
                y3_2 columnInfo = (y3_2) realm.schema.getColumnInfo(FormItemValue.class);
                while (iterator.hasNext()) {
                    FormItemValue formItemValue = (FormItemValue) iterator.next();
                    if (cache.containsKey(formItemValue)) {
                        continue;
                    }
                    if (formItemValue instanceof RealmObjectProxy && !RealmObject.isFrozen(formItemValue)) {
                        RealmObjectProxy proxy = (RealmObjectProxy) formItemValue;
                        if (proxy.realmGet$proxyState().realm != null && proxy.realmGet$proxyState().realm.configuration.canonicalPath.equals(realm.configuration.canonicalPath)) {
                            cache.put(formItemValue, proxy.realmGet$proxyState().row.getObjectKey());
                            continue;
                        }
                    }
                    // FormItemValue rows are always created fresh; nothing here looks up an
                    // existing row. Links to a FormItemValue reuse a row only through the cache or
                    // through a managed object from this Realm.
                    long objKey = OsObject.createRow(table);
                    cache.put(formItemValue, objKey);
                    // isSelected is a primitive boolean and is always written, so false overwrites
                    // an earlier true.
                    Table.nativeSetBoolean(tableNativePtr, columnInfo.e, objKey, formItemValue.isSelected(), false);
                    String id = formItemValue.getId();
                    if (id != null) {
                        Table.nativeSetString(tableNativePtr, columnInfo.f, objKey, id, false);
                    } else {
                        Table.nativeSetNull(tableNativePtr, columnInfo.f, objKey, false);
                    }
                    String name = formItemValue.getName();
                    if (name != null) {
                        Table.nativeSetString(tableNativePtr, columnInfo.g, objKey, name, false);
                    } else {
                        Table.nativeSetNull(tableNativePtr, columnInfo.g, objKey, false);
                    }
                    String value = formItemValue.getValue();
                    if (value != null) {
                        Table.nativeSetString(tableNativePtr, columnInfo.h, objKey, value, false);
                    } else {
                        Table.nativeSetNull(tableNativePtr, columnInfo.h, objKey, false);
                    }
                    String label = formItemValue.getLabel();
                    if (label != null) {
                        Table.nativeSetString(tableNativePtr, columnInfo.i, objKey, label, false);
                    } else {
                        Table.nativeSetNull(tableNativePtr, columnInfo.i, objKey, false);
                    }
                    String parentId = formItemValue.getParentId();
                    if (parentId != null) {
                        Table.nativeSetString(tableNativePtr, columnInfo.j, objKey, parentId, false);
                    } else {
                        Table.nativeSetNull(tableNativePtr, columnInfo.j, objKey, false);
                    }
                }
            } else if (clazz.equals(FormItemSubValue.class)) {
                OsObjectSchemaInfo info = w3_2.expectedObjectSchemaInfo;
                Table table = realm.schema.getTable(FormItemSubValue.class);
                long tableNativePtr = table.nativeTableRefPtr;
                v3_2 columnInfo = (v3_2) realm.schema.getColumnInfo(FormItemSubValue.class);
                while (iterator.hasNext()) {
                    FormItemSubValue subValue = (FormItemSubValue) iterator.next();
                    if (cache.containsKey(subValue)) {
                        continue;
                    }
                    if (subValue instanceof RealmObjectProxy && !RealmObject.isFrozen(subValue)) {
                        RealmObjectProxy proxy = (RealmObjectProxy) subValue;
                        if (proxy.realmGet$proxyState().realm != null && proxy.realmGet$proxyState().realm.configuration.canonicalPath.equals(realm.configuration.canonicalPath)) {
                            cache.put(subValue, proxy.realmGet$proxyState().row.getObjectKey());
                            continue;
                        }
                    }
                    // FormItemSubValue rows are also always new. A null value is stored as null in
                    // the new row.
                    long objKey = OsObject.createRow(table);
                    cache.put(subValue, objKey);
                    String value = subValue.getValue();
                    if (value != null) {
                        Table.nativeSetString(tableNativePtr, columnInfo.e, objKey, value, false);
                    } else {
                        Table.nativeSetNull(tableNativePtr, columnInfo.e, objKey, false);
                    }
                }
            } else if (clazz.equals(SavedSearch.class)) {
                OsObjectSchemaInfo info = t3_2.expectedObjectSchemaInfo;
                Table table = realm.schema.getTable(SavedSearch.class);
                long tableNativePtr = table.nativeTableRefPtr;
                s3_2 columnInfo = (s3_2) realm.schema.getColumnInfo(SavedSearch.class);
                long pkColumnKey = columnInfo.e;
                while (iterator.hasNext()) {
                    SavedSearch savedSearch = (SavedSearch) iterator.next();
                    if (cache.containsKey(savedSearch)) {
                        continue;
                    }
                    if (savedSearch instanceof RealmObjectProxy && !RealmObject.isFrozen(savedSearch)) {
                        RealmObjectProxy proxy = (RealmObjectProxy) savedSearch;
                        if (proxy.realmGet$proxyState().realm != null && proxy.realmGet$proxyState().realm.configuration.canonicalPath.equals(realm.configuration.canonicalPath)) {
                            cache.put(savedSearch, proxy.realmGet$proxyState().row.getObjectKey());
                            continue;
                        }
                    }
                    // Same primary-key handling as above: find the row by a non-null id, otherwise
                    // create one holding the id.
                    String id = savedSearch.getId();
                    long objKey;
                    if (id != null) {
                        objKey = Table.nativeFindFirstString(tableNativePtr, pkColumnKey, id);
                    } else {
                        objKey = -1L;
                    }
                    if (objKey == -1L) {
                        objKey = OsObject.createRowWithPrimaryKey(table, pkColumnKey, id);
                    }
                    cache.put(savedSearch, objKey);
                    RefineOptions refineOptions = savedSearch.getRefineOptions();
                    // A null RefineOptions clears the link, so an updated row loses any link it
                    // held. A non-null one reuses its cached key or is inserted now. Because
                    // RefineOptions rows are always created fresh, each write of a SavedSearch
                    // whose RefineOptions is neither cached nor managed by this Realm adds a new
                    // RefineOptions row.
                    if (refineOptions != null) {
                        Long cacheRefineOptions = cache.get(refineOptions);
                        if (cacheRefineOptions == null) {
                            cacheRefineOptions = C3_2.insertOrUpdate(realm, refineOptions, cache);
                        }
                        Table.nativeSetLink(tableNativePtr, columnInfo.f, objKey, cacheRefineOptions, false);
                    } else {
                        Table.nativeNullifyLink(tableNativePtr, columnInfo.f, objKey);
                    }
                    String name = savedSearch.getName();
                    if (name != null) {
                        Table.nativeSetString(tableNativePtr, columnInfo.g, objKey, name, false);
                    } else {
                        Table.nativeSetNull(tableNativePtr, columnInfo.g, objKey, false);
                    }
                    String description = savedSearch.getDescription();
                    if (description != null) {
                        Table.nativeSetString(tableNativePtr, columnInfo.h, objKey, description, false);
                    } else {
                        Table.nativeSetNull(tableNativePtr, columnInfo.h, objKey, false);
                    }
                    // Both values are primitives and are always written. A lastViewedTime of 0 is
                    // stored as 0.
                    Table.nativeSetBoolean(tableNativePtr, columnInfo.i, objKey, savedSearch.isNotificationsEnabled(), false);
                    Table.nativeSetLong(tableNativePtr, columnInfo.j, objKey, savedSearch.getLastViewedTime(), false);
                }
            } else if (clazz.equals(RealmRecentSearchEntity.class)) {
                // The iterator, already past the first element, is passed on with the shared
                // cache, so the rest of the collection is written there. Objects written above
                // stay deduplicated.
                q3_2.insertOrUpdate(realm, iterator, cache);
            } else if (clazz.equals(RealmFilterOptionValues.class)) {
                n3_2.insertOrUpdate(realm, iterator, cache);
            } else if (clazz.equals(RealmFilterItemValues.class)) {
                k3_2.insertOrUpdate(realm, iterator, cache);
            } else if (clazz.equals(RealmFilterGroupValues.class)) {
                OsObjectSchemaInfo info = h3_2.expectedObjectSchemaInfo;
                Table table = realm.schema.getTable(RealmFilterGroupValues.class);
                long tableNativePtr = table.nativeTableRefPtr;
                g3_2 columnInfo = (g3_2) realm.schema.getColumnInfo(RealmFilterGroupValues.class);
                while (iterator.hasNext()) {
                    RealmFilterGroupValues groupValues = (RealmFilterGroupValues) iterator.next();
                    if (cache.containsKey(groupValues)) {
                        continue;
                    }
                    if (groupValues instanceof RealmObjectProxy && !RealmObject.isFrozen(groupValues)) {
                        RealmObjectProxy proxy = (RealmObjectProxy) groupValues;
                        if (proxy.realmGet$proxyState().realm != null && proxy.realmGet$proxyState().realm.configuration.canonicalPath.equals(realm.configuration.canonicalPath)) {
                            cache.put(groupValues, proxy.realmGet$proxyState().row.getObjectKey());
                            continue;
                        }
                    }
                    // RealmFilterGroupValues rows are always new. The key is cached before the
                    // list below is filled, so a nested write that reaches this object reuses the
                    // key.
                    long objKey = OsObject.createRow(table);
                    cache.put(groupValues, objKey);
                    String groupKey = groupValues.getGroupKey();
                    if (groupKey != null) {
                        Table.nativeSetString(tableNativePtr, columnInfo.e, objKey, groupKey, false);
                    } else {
                        Table.nativeSetNull(tableNativePtr, columnInfo.e, objKey, false);
                    }
                    // isExpanded is a Boolean wrapper, so null clears the column instead of
                    // storing false.
                    Boolean isExpanded = groupValues.getIsExpanded();
                    if (isExpanded != null) {
                        Table.nativeSetBoolean(tableNativePtr, columnInfo.f, objKey, isExpanded, false);
                    } else {
                        Table.nativeSetNull(tableNativePtr, columnInfo.f, objKey, false);
                    }
                    // The row was created just above, so its stored list starts empty. Only an
                    // empty source list takes the in-place branch.
                    OsList itemValuesList = new OsList(table.getUncheckedRow(objKey), columnInfo.g);
                    RealmList<RealmFilterItemValues> itemValues = groupValues.getItemValues();
                    if (itemValues != null && itemValues.size() == itemValuesList.size()) {
                        // same length: each item's row key is written in place
                        int size = itemValues.size();
                        RealmFilterItemValues item;
                        Long cacheItemIndex;
                        for (int i = 0; i < size; i = com.google.android.gms.internal.measurement.O1_2.A(cacheItemIndex == null
                                ? Long.valueOf(k3_2.insertOrUpdate(realm, item, cache)) : cacheItemIndex, itemValuesList, i, i, 1)) {
                            item = itemValues.get(i);
                            cacheItemIndex = cache.get(item);
                        }
                    } else {
                        // Either the sizes differ or the source list is null. The stored list is
                        // cleared and rebuilt in source order; a null source leaves it empty.
                        itemValuesList.removeAll();
                        if (itemValues != null) {
                            for (RealmFilterItemValues item : itemValues) {
                                Long cacheItemIndex = cache.get(item);
                                // An item not yet written in this call is inserted before it is
                                // appended, so the list never holds a key without a row.
                                if (cacheItemIndex == null) {
                                    cacheItemIndex = k3_2.insertOrUpdate(realm, item, cache);
                                }
                                itemValuesList.addRow(cacheItemIndex);
                            }
                        }
                    }
                }
            } else if (clazz.equals(RealmSpecsParentData.class)) {
                e3_2.insertOrUpdate(realm, iterator, cache);
            } else if (clazz.equals(RealmSpecsFilterOptionData.class)) {
                Y2_2.insertOrUpdate(realm, iterator, cache);
            } else if (clazz.equals(RealmSpecsFilterOption.class)) {
                b3_2.insertOrUpdate(realm, iterator, cache);
            } else if (clazz.equals(RealmSpecsFilterGroup.class)) {
                V2_2.insertOrUpdate(realm, iterator, cache);
            } else if (clazz.equals(RealmSpecsFilterDisplayItem.class)) {
                S2_2.insertOrUpdate(realm, iterator, cache);
            } else if (clazz.equals(RealmParentData.class)) {
                P2_2.insertOrUpdate(realm, iterator, cache);
            } else if (clazz.equals(RealmFilterOptionData.class)) {
                J2_2.insertOrUpdate(realm, iterator, cache);
            } else if (clazz.equals(RealmFilterOption.class)) {
                M2_2.insertOrUpdate(realm, iterator, cache);
            } else if (clazz.equals(RealmFilterGroup.class)) {
                G2_2.insertOrUpdate(realm, iterator, cache);
            } else if (clazz.equals(RealmFilterDisplayItem.class)) {
                D2_2.insertOrUpdate(realm, iterator, cache);
            } else if (clazz.equals(UserPreferences.class)) {
                A2_2.insertOrUpdate(realm, iterator, cache);
            } else if (clazz.equals(CustomizeHomeItem.class)) {
                x2_2.insertOrUpdate(realm, iterator, cache);
            } else if (clazz.equals(CustomizeHomeGroup.class)) {
                u2_2.insertOrUpdate(realm, iterator, cache);
            } else if (clazz.equals(RealmSponsorInfo.class)) {
                r2_2.insertOrUpdate(realm, iterator, cache);
            } else if (clazz.equals(RealmRateMonths.class)) {
                o2_2.insertOrUpdate(realm, iterator, cache);
            } else if (clazz.equals(RealmCarCalculatorDefaults.class)) {
                l2_2.insertOrUpdate(realm, iterator, cache);
            } else if (clazz.equals(RealmCategorySpecificationListingEntry.class)) {
                f2_2.insertOrUpdate(realm, iterator, cache);
            } else if (clazz.equals(RealmCategorySpecificationInputConfigValue.class)) {
                c2_2.insertOrUpdate(realm, iterator, cache);
            } else if (clazz.equals(RealmCategorySpecificationInputConfig.class)) {
                Z1_2.insertOrUpdate(realm, iterator, cache);
            } else if (clazz.equals(RealmCategorySpecification.class)) {
                i2_2.insertOrUpdate(realm, iterator, cache);
            } else if (clazz.equals(UtilityOption.class)) {
                W1_2.insertOrUpdate(realm, iterator, cache);
            } else if (clazz.equals(SubOption.class)) {
                T1_2.insertOrUpdate(realm, iterator, cache);
            } else if (clazz.equals(RealmCategory.class)) {
                Q1_2.insertOrUpdate(realm, iterator, cache);
            } else if (clazz.equals(CarTrim.class)) {
                N1_2.insertOrUpdate(realm, iterator, cache);
            } else if (clazz.equals(CarModel.class)) {
                K1_2.insertOrUpdate(realm, iterator, cache);
            } else if (clazz.equals(CarMake.class)) {
                H1_2.insertOrUpdate(realm, iterator, cache);
            } else if (clazz.equals(CarConditionValueEnum.class)) {
                E1_2.insertOrUpdate(realm, iterator, cache);
            } else if (clazz.equals(CarConditionValueBool.class)) {
                B1_2.insertOrUpdate(realm, iterator, cache);
            } else if (clazz.equals(CarConditionItem.class)) {
                v1_2.insertOrUpdate(realm, iterator, cache);
            } else if (clazz.equals(CarCondition.class)) {
                y1_2.insertOrUpdate(realm, iterator, cache);
            } else if (clazz.equals(BaseOption.class)) {
                s1_2.insertOrUpdate(realm, iterator, cache);
            } else if (clazz.equals(Amenity.class)) {
                p1_2.insertOrUpdate(realm, iterator, cache);
            } else if (clazz.equals(ClassifiedsDealerInfo.class)) {
                m1_2.insertOrUpdate(realm, iterator, cache);
            } else if (clazz.equals(CarDealerInfoOption.class)) {
                g1_2.insertOrUpdate(realm, iterator, cache);
            } else if (clazz.equals(CarDealerInfo.class)) {
                j1_2.insertOrUpdate(realm, iterator, cache);
            } else if (clazz.equals(Photo.class)) {
                d1_2.insertOrUpdate(realm, iterator, cache);
            } else if (clazz.equals(LocationSearchItem.class)) {
                a1_2.insertOrUpdate(realm, iterator, cache);
            } else if (clazz.equals(ViewedListing.class)) {
                X0_2.insertOrUpdate(realm, iterator, cache);
            } else if (clazz.equals(FlatListing.class)) {
                U0_2.insertOrUpdate(realm, iterator, cache);
            } else if (clazz.equals(RealmServiceListing.class)) {
                R0_2.insertOrUpdate(realm, iterator, cache);
            } else if (clazz.equals(RealmRibbon.class)) {
                O0_2.insertOrUpdate(realm, iterator, cache);
            } else if (clazz.equals(JobListing.class)) {
                L0_2.insertOrUpdate(realm, iterator, cache);
            } else if (clazz.equals(AdListing2.class)) {
                I0_2.insertOrUpdate(realm, iterator, cache);
            } else if (clazz.equals(OpenHouse.class)) {
                F0_2.insertOrUpdate(realm, iterator, cache);
            } else if (clazz.equals(LeaseTerms.class)) {
                C0_2.insertOrUpdate(realm, iterator, cache);
            } else if (clazz.equals(HomeListingCommunity.class)) {
                w0_2.insertOrUpdate(realm, iterator, cache);
            } else if (clazz.equals(HomeListingBuilder.class)) {
                t0_2.insertOrUpdate(realm, iterator, cache);
            } else if (clazz.equals(AdListing.class)) {
                z0_2.insertOrUpdate(realm, iterator, cache);
            } else if (clazz.equals(FloorPlanListing.class)) {
                q0_2.insertOrUpdate(realm, iterator, cache);
            } else if (clazz.equals(ContactMethod.class)) {
                n0.insertOrUpdate(realm, iterator, cache);
            } else if (clazz.equals(CommunityListing.class)) {
                k0_2.insertOrUpdate(realm, iterator, cache);
            } else if (clazz.equals(CarListing.class)) {
                h0_2.insertOrUpdate(realm, iterator, cache);
            } else if (clazz.equals(CustomBannerBodyElement.class)) {
                b0_2.insertOrUpdate(realm, iterator, cache);
            } else if (clazz.equals(CustomBanner.class)) {
                e0_2.insertOrUpdate(realm, iterator, cache);
            } else {
                throw getMissingProxyClassException(clazz);
            }
        }
    }

}
