/*
 * Sends Realm operations for a fixed set of model classes to per-class code: copying objects into
 * a Realm, building column info from the stored schema, detaching managed objects into plain
 * copies, inserting, inserting or updating, creating proxy instances and answering embedded-class
 * checks. Each method picks a branch by model class, taking the superclass of a RealmObjectProxy
 * as the model class, and then either works inline or calls a static method of another class. Maps
 * passed through each call tie a repeated source object to one result. Binding a row fills the
 * thread-local BaseRealm.objectContext just before an object is constructed and clears it
 * afterwards. A class that matches no branch ends in the missing-proxy exception.
 */
package io.realm;

import banners.CustomBanner;
import banners.CustomBannerBodyElement;
import calculator.RealmCarCalculatorDefaults;
import calculator.RealmRateMonths;
import calculator.RealmSponsorInfo;
import categories.Amenity;
import categories.BaseOption;
import categories.CarCondition;
import categories.CarConditionItem;
import categories.CarConditionValueBool;
import categories.CarConditionValueEnum;
import categories.CarMake;
import categories.CarModel;
import categories.CarTrim;
import categories.RealmCategory;
import categories.SubOption;
import categories.UtilityOption;
import dealers.CarDealerInfo;
import dealers.CarDealerInfoOption;
import dealers.ClassifiedsDealerInfo;
import filters.RealmFilterDisplayItem;
import filters.RealmFilterGroup;
import filters.RealmFilterOption;
import filters.RealmFilterOptionData;
import filters.RealmParentData;
import filters.RealmSpecsFilterDisplayItem;
import filters.RealmSpecsFilterGroup;
import filters.RealmSpecsFilterOption;
import filters.RealmSpecsFilterOptionData;
import filters.RealmSpecsParentData;
import io.realm.annotations.RealmModule;
import io.realm.internal.RealmProxyMediator;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import listings.AdListing;
import listings.AdListing2;
import listings.CarListing;
import listings.CommunityListing;
import listings.ContactMethod;
import listings.FlatListing;
import listings.FloorPlanListing;
import listings.HomeListingBuilder;
import listings.HomeListingCommunity;
import listings.JobListing;
import listings.LeaseTerms;
import listings.OpenHouse;
import listings.RealmRibbon;
import listings.RealmServiceListing;
import listings.ViewedListing;
import locations.LocationSearchItem;
import messaging.RealmMessageEntity;
import photos.Photo;
import preferences.CustomizeHomeGroup;
import preferences.CustomizeHomeItem;
import preferences.UserPreferences;
import recentsearch.RealmFilterGroupValues;
import recentsearch.RealmFilterItemValues;
import recentsearch.RealmFilterOptionValues;
import recentsearch.RealmRecentSearchEntity;
import refine.FormItemSubValue;
import refine.FormItemValue;
import refine.RefineOptions;
import savedsearch.SavedSearch;
import specifications.RealmCategorySpecification;
import specifications.RealmCategorySpecificationInputConfig;
import specifications.RealmCategorySpecificationInputConfigValue;
import specifications.RealmCategorySpecificationListingEntry;
import bundles.BundleItem;
import bundles.BundleRecord;
import catalog.CatalogBlock;
import catalog.CatalogChoice;
import catalog.CatalogData;
import catalog.CatalogDetail;
import catalog.CatalogEntry;
import catalog.CatalogField;
import catalog.CatalogHeader;
import catalog.CatalogInfo;
import catalog.CatalogItem;
import catalog.CatalogLabel;
import catalog.CatalogNode;
import catalog.CatalogOption;
import catalog.CatalogSection;
import catalog.CatalogSectionItem;
import catalog.CatalogSetting;
import catalog.CatalogState;
import catalog.CatalogSummary;
import catalog.CatalogUnit;
import catalog.CatalogValue;
import content.ContentData;
import content.ContentInfo;
import content.ContentPart;
import content.ContentState;
import core.CoreRecord;
import data.DataBlock;
import data.DataDetail;
import data.DataEntry;
import data.DataHeader;
import data.DataInfo;
import data.DataNode;
import data.DataObject;
import data.DataPart;
import data.DataRecord;
import data.DataSection;
import data.DataSegment;
import data.DataState;
import data.DataSummary;
import data.DataUnit;
import data.DataValue;
import details.DetailAttribute;
import details.DetailEntry;
import details.DetailField;
import details.DetailInfo;
import details.DetailItem;
import details.DetailLabel;
import details.DetailList;
import details.DetailNote;
import details.DetailOption;
import details.DetailSummary;
import details.DetailTag;
import details.DetailValue;
import domain.DomainObject;
import elements.Element;
import elements.ElementBlock;
import elements.ElementData;
import elements.ElementDetail;
import elements.ElementGroup;
import elements.ElementInfo;
import elements.ElementNode;
import elements.ElementSection;
import elements.ElementState;
import elements.ElementUnit;
import entities.Entity;
import entities.EntityInfo;
import entities.EntityState;
import entries.LinkedEntry;
import extras.ExtraItem;
import forms.Form;
import forms.FormField;
import forms.FormInfo;
import groups.Group;
import groups.GroupInfo;
import groups.GroupMember;
import groups.GroupSummary;
import io.realm.internal.OsList;
import io.realm.internal.OsObject;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;
import io.realm.internal.UncheckedRow;
import io.realm.internal.objectstore.OsObjectBuilder;
import items.Item;
import items.ItemInfo;
import items.ItemPart;
import items.ItemState;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import links.LinkRecord;
import listing.HomeListing;
import listing.RealmGeneralListing;
import listing.RealmJobListing;
import listing.RentalHomeListing;
import listings.Listing;
import listings.ListingDetail;
import listings.ListingEntry;
import listings.ListingExtra;
import listings.ListingField;
import listings.ListingInfo;
import listings.ListingLabel;
import listings.ListingNote;
import listings.ListingOption;
import listings.ListingPair;
import listings.ListingSetting;
import listings.ListingSummary;
import listings.ListingTag;
import listings.ListingValue;
import listings.ListingValues;
import lookups.LookupDetail;
import lookups.LookupEntry;
import lookups.LookupItem;
import lookups.LookupValue;
import options.OptionChoice;
import options.OptionGroup;
import options.OptionInfo;
import records.RecordEntry;
import registry.RegistryEntry;
import registry.RegistryInfo;
import registry.RegistryState;
import schema.ModelSchema;
import sections.Section;
import sections.SectionItem;
import sections.SectionRecord;
import shared.SharedDetail;
import shared.SharedObject;
import shared.SharedReference;
import shared.SharedText;
import shared.SharedValue;
import storage.StoredItem;
import store.StoreEntry;
import store.StoreInfo;
import summaries.SummaryRecord;

@RealmModule
class DefaultRealmModuleMediator extends RealmProxyMediator {

    // Model classes managed by this module.
    public static final Set modelClasses;
    static {
        // The initial capacity of 63 equals the number of add calls that follow, one per model
        // class. The set is built once, in the static initializer, when the class is loaded.
        Set set = new HashSet(63);
        // Classes are added in the same order in which the equals chains of isEmbedded and
        // newInstance test them. Comparing the lists side by side therefore shows at once whether
        // a class was left out of one of them.
        set.add(RealmMessageEntity.class);
        set.add(RefineOptions.class);
        set.add(FormItemValue.class);
        set.add(FormItemSubValue.class);
        set.add(SavedSearch.class);
        set.add(RealmRecentSearchEntity.class);
        set.add(RealmFilterOptionValues.class);
        set.add(RealmFilterItemValues.class);
        set.add(RealmFilterGroupValues.class);
        set.add(RealmSpecsParentData.class);
        set.add(RealmSpecsFilterOptionData.class);
        set.add(RealmSpecsFilterOption.class);
        set.add(RealmSpecsFilterGroup.class);
        set.add(RealmSpecsFilterDisplayItem.class);
        set.add(RealmParentData.class);
        set.add(RealmFilterOptionData.class);
        set.add(RealmFilterOption.class);
        set.add(RealmFilterGroup.class);
        set.add(RealmFilterDisplayItem.class);
        set.add(UserPreferences.class);
        set.add(CustomizeHomeItem.class);
        set.add(CustomizeHomeGroup.class);
        set.add(RealmSponsorInfo.class);
        set.add(RealmRateMonths.class);
        set.add(RealmCarCalculatorDefaults.class);
        set.add(RealmCategorySpecificationListingEntry.class);
        set.add(RealmCategorySpecificationInputConfigValue.class);
        set.add(RealmCategorySpecificationInputConfig.class);
        set.add(RealmCategorySpecification.class);
        set.add(UtilityOption.class);
        set.add(SubOption.class);
        set.add(RealmCategory.class);
        set.add(CarTrim.class);
        set.add(CarModel.class);
        set.add(CarMake.class);
        set.add(CarConditionValueEnum.class);
        set.add(CarConditionValueBool.class);
        set.add(CarConditionItem.class);
        set.add(CarCondition.class);
        set.add(BaseOption.class);
        set.add(Amenity.class);
        set.add(ClassifiedsDealerInfo.class);
        set.add(CarDealerInfoOption.class);
        set.add(CarDealerInfo.class);
        set.add(Photo.class);
        set.add(LocationSearchItem.class);
        set.add(ViewedListing.class);
        set.add(FlatListing.class);
        set.add(RealmServiceListing.class);
        set.add(RealmRibbon.class);
        set.add(JobListing.class);
        set.add(AdListing2.class);
        set.add(OpenHouse.class);
        set.add(LeaseTerms.class);
        set.add(HomeListingCommunity.class);
        set.add(HomeListingBuilder.class);
        set.add(AdListing.class);
        set.add(FloorPlanListing.class);
        set.add(ContactMethod.class);
        set.add(CommunityListing.class);
        set.add(CarListing.class);
        set.add(CustomBannerBodyElement.class);
        set.add(CustomBanner.class);
        // Wrapping the set in Collections.unmodifiableSet makes add or remove on modelClasses
        // throw UnsupportedOperationException. The local HashSet is not kept anywhere else, so the
        // set can only be reached through this read-only view.
        modelClasses = Collections.unmodifiableSet(set);
    }

    /**
     * Holds no instance state. Every method works only from its arguments, the static set and
     * static members of other classes, so one instance can serve any number of calls.
     */
    public DefaultRealmModuleMediator() {
    }

    /**
     * Returns a managed counterpart of obj in realm. cache maps each source object already handled
     * in this call tree to its managed result, so an object reached twice is converted once.
     * update asks that a row with a matching primary key be overwritten rather than a new one
     * created. flags goes unchanged to every OsObjectBuilder and nested call. Four classes
     * (RealmMessageEntity, FormItemSubValue, SavedSearch and RealmRecentSearchEntity) are handled
     * inline here; every other class is passed to a static method of its handler class.
     */
    @Override
    public final RealmModel copyOrUpdate(Realm realm, RealmModel obj, boolean update, HashMap cache, Set flags) {
        // Proxies are subclasses of the model class, so map them back to the model class
        Class clazz = (obj instanceof RealmObjectProxy) ? obj.getClass().getSuperclass() : obj.getClass();

        // Inline branch for messages.RealmMessageEntity. Its E3_2 column info has fields e to u,
        // the same 17 fields that createColumnInfo fills for a RealmMessageEntity. Both builders
        // below write all 17 of them.
        if (clazz.equals(messages.RealmMessageEntity.class)) {
            // The cast to E3_2 decides which fields the builder calls can address. A schema entry
            // of any other column-info type would fail right here with ClassCastException, before
            // anything is written.
            E3_2 columnInfo = (E3_2) realm.schema.getColumnInfo(messages.RealmMessageEntity.class);
            messages.RealmMessageEntity messageEntity = (messages.RealmMessageEntity) obj;
            OsObjectSchemaInfo info = F3_2.X0;
            // Only a RealmObjectProxy for which RealmObject.Rh returns false goes through the
            // ownership checks below. A plain unmanaged object goes straight to the cache lookup.
            if (messageEntity instanceof RealmObjectProxy && !RealmObject.Rh(messageEntity)) {
                RealmObjectProxy proxy = (RealmObjectProxy) messageEntity;
                // A proxy whose proxy state holds no realm skips both checks and is then copied
                // like an unmanaged object.
                if (proxy.realmGet$proxyState().realm != null) {
                    BaseRealm sourceRealm = proxy.realmGet$proxyState().realm;
                    // An object owned by a Realm on another thread is refused with
                    // IllegalArgumentException before anything is read from it or written. The
                    // only test is whether the two threadId values differ.
                    if (sourceRealm.threadId != realm.threadId) {
                        throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                    }
                    // When the source realm's configuration.c equals this realm's, the object is
                    // returned as it is. No row is written and nothing is added to cache.
                    if (sourceRealm.configuration.c.equals(realm.configuration.c)) {
                        return (RealmModel) clazz.cast(messageEntity);
                    }
                }
            }
            // The thread-local context fetched here is used only by the update lookup. The create
            // path fetches objectContext again before it binds the new row.
            ThreadLocal objectContext = BaseRealm.objectContext;
            BaseRealm.RealmObjectContext context = (BaseRealm.RealmObjectContext) objectContext.get();
            // A cache entry means this source was already converted earlier in the same call tree,
            // for example as a link from another object. That result is reused and no column is
            // written a second time.
            RealmObjectProxy cachedObject = (RealmObjectProxy) cache.get(messageEntity);
            if (cachedObject != null) {
                messageEntity = (messages.RealmMessageEntity) cachedObject;
            } else {
                ModelSchema realmSchema = realm.schema;
                F3_2 realmObject;
                // Only with update true is the primary key, read through a(), looked up in column
                // e. Without update no lookup happens, and the object goes to the create path
                // below.
                if (update) {
                    Table table = realmSchema.getTable(messages.RealmMessageEntity.class);
                    long objKey = table.h(columnInfo.e, messageEntity.a());
                    // A result of -1 is taken to mean that no row exists. update is switched off
                    // here, so the object goes to the create path, and realmObject stays null.
                    if (objKey == -1L) {
                        realmObject = null;
                        update = false;
                    } else {
                        // The try/finally makes context.clear() run even if binding the row or
                        // constructing F3_2 throws. The found row therefore does not stay in the
                        // thread-local after this block.
                        try {
                            // table.s(objKey) is the found row. It is put into the context with
                            // acceptDefaultValue false and an empty exclusion list, immediately
                            // before new F3_2() on the next line.
                            context.set(realm, table.s(objKey), columnInfo, false, Collections.emptyList());
                            realmObject = new F3_2();
                            // The object bound to the existing row is cached before any column is
                            // written. A later reference to the same source during this call
                            // therefore gets this same object.
                            cache.put(messageEntity, realmObject);
                        } finally {
                            context.clear();
                        }
                    }
                } else {
                    realmObject = null;
                }
                // update is still true here only when a row with the key was found. The builder
                // then rewrites all 17 columns of that row, including the key column e itself.
                if (update) {
                    // Overwrite the row that already has this primary key
                    Table table = realmSchema.getTable(messages.RealmMessageEntity.class);
                    // flags is passed to the builder exactly as the caller gave it, just as it is
                    // passed to every nested copy.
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
                    // x1() completes the update builder and its result is not kept. The branch
                    // returns realmObject, which was bound to the found row before this block.
                    builder.x1();
                    messageEntity = realmObject;
                } else {
                    // cache is consulted once more before a row is created. A hit returns the
                    // cached copy and writes nothing.
                    RealmObjectProxy cachedCopy = (RealmObjectProxy) cache.get(messageEntity);
                    messages.RealmMessageEntity managedCopy;
                    if (cachedCopy != null) {
                        managedCopy = (messages.RealmMessageEntity) cachedCopy;
                    } else {
                        // Create a new row and bind a proxy to it
                        Table table = realmSchema.getTable(messages.RealmMessageEntity.class);
                        OsObjectBuilder builder = new OsObjectBuilder(table, flags);
                        // The create builder writes the same 17 columns, in the same order, as the
                        // update builder above. A field added to this model has to appear in both
                        // lists.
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
                        // w1() creates the row and returns its UncheckedRow. That row is then
                        // bound to the new object through the context.
                        UncheckedRow row = builder.w1();
                        BaseRealm.RealmObjectContext newContext = (BaseRealm.RealmObjectContext) objectContext.get();
                        // Column info is read from the schema again here rather than taken from
                        // columnInfo. Both values come from realm.schema.getColumnInfo for the
                        // same class.
                        newContext.set(realm, row, realmSchema.getColumnInfo(messages.RealmMessageEntity.class), false, Collections.emptyList());
                        managedCopy = new F3_2();
                        // The context is cleared right after construction and before the copy is
                        // cached, so it holds the new row only while the object is created.
                        newContext.clear();
                        // The entry is keyed by the source instance. Through HashMap equality, a
                        // later reference to an equal source returns this copy instead of creating
                        // a second row.
                        cache.put(messageEntity, managedCopy);
                    }
                    messageEntity = managedCopy;
                }
            }
            // clazz.cast types the managed result as the class computed at the top, which for a
            // proxy input is that proxy's superclass.
            return (RealmModel) clazz.cast(messageEntity);
        }
        else if (clazz.equals(refine.RefineOptions.class)) {
            // RefineOptions goes to C3_2.Yh together with its B3_2 column info and the caller's
            // update flag. SavedSearch and RealmRecentSearchEntity below call the same C3_2.Yh for
            // their linked RefineOptions and pass the same cache, so one RefineOptions shared by
            // both resolves to a single entry.
            return (RealmModel) clazz.cast(C3_2.Yh(realm, (B3_2) realm.schema.getColumnInfo(refine.RefineOptions.class), (refine.RefineOptions) obj, update, cache, flags));
        }
        else if (clazz.equals(refine.FormItemValue.class)) {
            // FormItemValue is one of ten delegated classes whose handler gets no update flag.
            // Only realm, column info, object, cache and flags are passed, so the caller's choice
            // of update does not reach it.
            return (RealmModel) clazz.cast(z3_2.Zh(realm, (y3_2) realm.schema.getColumnInfo(refine.FormItemValue.class), (refine.FormItemValue) obj, cache, flags));
        }
        else if (clazz.equals(refine.FormItemSubValue.class)) {
            // FormItemSubValue has no primary-key lookup in this branch. Apart from the ownership
            // checks and cache hits, it always creates a new row holding its single column e.
            v3_2 columnInfo = (v3_2) realm.schema.getColumnInfo(refine.FormItemSubValue.class);
            refine.FormItemSubValue subValue = (refine.FormItemSubValue) obj;
            OsObjectSchemaInfo info = w3_2.P;
            // The same ownership checks as for RealmMessageEntity: a proxy from another thread is
            // refused, and one from a realm with a matching configuration.c is returned unchanged.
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
            // A cached result is returned as it is, without another row.
            if (cachedObject != null) {
                subValue = (refine.FormItemSubValue) cachedObject;
            } else {
                RealmObjectProxy cachedCopy = (RealmObjectProxy) cache.get(subValue);
                if (cachedCopy != null) {
                    subValue = (refine.FormItemSubValue) cachedCopy;
                } else {
                    ModelSchema realmSchema = realm.schema;
                    // Only column e is written, from Qd(). w1() then creates the row, which is
                    // bound to a new w3_2 through the context.
                    Table table = realmSchema.getTable(refine.FormItemSubValue.class);
                    OsObjectBuilder builder = new OsObjectBuilder(table, flags);
                    builder.u1(columnInfo.e, subValue.Qd());
                    UncheckedRow row = builder.w1();
                    BaseRealm.RealmObjectContext newContext = (BaseRealm.RealmObjectContext) objectContext.get();
                    // The context holds the new row only from this set call until clear() two
                    // lines below. The copy is then cached under its source and returned.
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
            // SavedSearch is keyed by column e and has one link, refineOptions, in column f. The
            // link is resolved either from cache or by copying the RefineOptions through C3_2.Yh.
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
                // updateExisting holds the decision separately, while update keeps the caller's
                // value. When the key is not found, updateExisting is false but update can still
                // be true.
                boolean updateExisting;
                t3_2 realmObject;
                if (update) {
                    Table table = realmSchema.getTable(savedsearch.SavedSearch.class);
                    // The key comes from a() and is looked up in column e. A result of -1 is
                    // treated as no row, as in the RealmMessageEntity branch.
                    long objKey = table.h(columnInfo.e, savedSearch.a());
                    if (objKey == -1L) {
                        realmObject = null;
                        updateExisting = false;
                    } else {
                        try {
                            // The found row is bound to a new t3_2 through the context and cached
                            // before any column is written. The finally clause clears the context
                            // even if construction throws.
                            context.set(realm, table.s(objKey), columnInfo, false, Collections.emptyList());
                            realmObject = new t3_2();
                            cache.put(savedSearch, realmObject);
                        } finally {
                            context.clear();
                        }
                        // This assignment runs only when update is true and a row was found, so
                        // updateExisting becomes true.
                        updateExisting = update;
                    }
                } else {
                    // Without update no lookup is made. updateExisting takes update's value,
                    // false, and the create path below runs.
                    updateExisting = update;
                    realmObject = null;
                }
                if (updateExisting) {
                    // Overwrite the row that already has this primary key
                    Table table = realmSchema.getTable(savedsearch.SavedSearch.class);
                    OsObjectBuilder builder = new OsObjectBuilder(table, flags);
                    // The update path writes all six columns, e to j, including the refineOptions
                    // link in column f.
                    builder.u1(columnInfo.e, savedSearch.a());
                    refine.RefineOptions refineOptions = savedSearch.A2();
                    // A null refineOptions goes to builder.r1 for column f. A non-null one goes to
                    // s1 with a managed object, taken from cache or from a fresh copy.
                    if (refineOptions == null) {
                        builder.r1(columnInfo.f);
                    } else {
                        refine.RefineOptions cachedRefineOptions = (refine.RefineOptions) cache.get(refineOptions);
                        if (cachedRefineOptions != null) {
                            builder.s1(columnInfo.f, cachedRefineOptions);
                        } else {
                            // This nested copy always receives true, whereas the create path
                            // further down passes the caller's update value.
                            builder.s1(columnInfo.f, C3_2.Yh(realm, (B3_2) realmSchema.getColumnInfo(refine.RefineOptions.class), refineOptions, true, cache, flags));
                        }
                    }
                    builder.u1(columnInfo.g, savedSearch.d());
                    builder.u1(columnInfo.h, savedSearch.H2());
                    builder.k1(columnInfo.i, savedSearch.Y8());
                    builder.p1(columnInfo.j, savedSearch.J2());
                    builder.x1();
                    // realmObject is the object bound to the found row earlier, and it is what
                    // this branch returns.
                    savedSearch = realmObject;
                } else {
                    RealmObjectProxy cachedCopy = (RealmObjectProxy) cache.get(savedSearch);
                    if (cachedCopy != null) {
                        savedSearch = (savedsearch.SavedSearch) cachedCopy;
                    } else {
                        // Create a new row and bind a proxy to it
                        Table table = realmSchema.getTable(savedsearch.SavedSearch.class);
                        OsObjectBuilder builder = new OsObjectBuilder(table, flags);
                        // The create builder writes five columns and leaves out column f. The link
                        // is set on the managed copy after the row exists.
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
                        // The copy is cached before the linked RefineOptions is copied with the
                        // same cache, so that nested call can already see this SavedSearch's
                        // entry.
                        cache.put(savedSearch, managedCopy);
                        // A null source link is written as H3(null). Otherwise the cached managed
                        // RefineOptions is used if one exists, and a fresh copy is made if not.
                        refine.RefineOptions refineOptions = savedSearch.A2();
                        if (refineOptions == null) {
                            managedCopy.H3(null);
                        } else {
                            refine.RefineOptions cachedRefineOptions = (refine.RefineOptions) cache.get(refineOptions);
                            if (cachedRefineOptions != null) {
                                managedCopy.H3(cachedRefineOptions);
                            } else {
                                // The caller's update value is passed on here. After a failed key
                                // lookup under update it is still true, so the RefineOptions copy
                                // may update by its own key.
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
            // RealmRecentSearchEntity has 13 columns. Besides scalars it holds one RefineOptions
            // link in column j and a list of RealmFilterGroupValues in column n. Columns k and l
            // are the only ones in this method written with v1.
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
                    // Looks the key from a() up in column e. A -1 result sends the object to the
                    // create path below.
                    long objKey = table.h(columnInfo.e, recentSearch.a());
                    if (objKey == -1L) {
                        updateExisting = false;
                        realmObject = null;
                    } else {
                        try {
                            // The found row is bound through the context to a new q3_2, which is
                            // cached at once. The finally clause clears the context whatever
                            // happens.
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
                    // The update path writes every column from e to q, including both links. The
                    // create path leaves j and n to be filled on the managed copy.
                    builder.u1(columnInfo.e, recentSearch.a());
                    builder.l1(columnInfo.f, recentSearch.a2());
                    builder.u1(columnInfo.g, recentSearch.g0());
                    builder.u1(columnInfo.h, recentSearch.j());
                    builder.p1(columnInfo.i, recentSearch.ke());
                    // The same null and cache handling as SavedSearch's link: r1 clears column j
                    // for a null link, and s1 sets it otherwise.
                    refine.RefineOptions refineOptions = recentSearch.A2();
                    if (refineOptions == null) {
                        builder.r1(columnInfo.j);
                    } else {
                        refine.RefineOptions cachedRefineOptions = (refine.RefineOptions) cache.get(refineOptions);
                        if (cachedRefineOptions != null) {
                            builder.s1(columnInfo.j, cachedRefineOptions);
                        } else {
                            builder.s1(columnInfo.j, C3_2.Yh(realm, (B3_2) realmSchema.getColumnInfo(refine.RefineOptions.class), refineOptions, true, cache, flags));
                        }
                    }
                    builder.v1(columnInfo.k, recentSearch.jh());
                    builder.v1(columnInfo.l, recentSearch.Tf());
                    builder.u1(columnInfo.m, recentSearch.H2());
                    // The groups list is rebuilt as a new RealmList of managed objects. Each item
                    // is taken from cache or copied through h3_2.Th with update true, and the list
                    // is given to builder.t1 for column n.
                    RealmList filterGroups = recentSearch.Mf();
                    if (filterGroups != null) {
                        RealmList managedFilterGroups = new RealmList();
                        // Source order is kept. For three groups where only the second is already
                        // in cache, the list holds a fresh copy of the first, the cached object
                        // for the second, and then a copy of the third.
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
                        // A null source list goes to O1_2.L together with the builder and column
                        // n, instead of to t1.
                        com.google.android.gms.internal.measurement.O1_2.L(builder, columnInfo.n);
                    }
                    builder.u1(columnInfo.o, recentSearch.f());
                    builder.p1(columnInfo.p, recentSearch.a7());
                    builder.u1(columnInfo.q, recentSearch.U9());
                    builder.x1();
                    // The object bound to the found row is what this branch returns.
                    recentSearch = realmObject;
                } else {
                    RealmObjectProxy cachedCopy = (RealmObjectProxy) cache.get(recentSearch);
                    if (cachedCopy != null) {
                        recentSearch = (recentsearch.RealmRecentSearchEntity) cachedCopy;
                    } else {
                        // Create a new row and bind a proxy to it
                        Table table = realmSchema.getTable(recentsearch.RealmRecentSearchEntity.class);
                        OsObjectBuilder builder = new OsObjectBuilder(table, flags);
                        // Eleven columns are written when the row is created: e, f, g, h, i, k, l,
                        // m, o, p and q. Column j (refineOptions) and column n (groups) are set
                        // afterwards on managedCopy.
                        builder.u1(columnInfo.e, recentSearch.a());
                        builder.l1(columnInfo.f, recentSearch.a2());
                        builder.u1(columnInfo.g, recentSearch.g0());
                        builder.u1(columnInfo.h, recentSearch.j());
                        builder.p1(columnInfo.i, recentSearch.ke());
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
                        // Caching comes before the link and list steps, so nested copies made with
                        // the same cache can see this entry.
                        cache.put(recentSearch, managedCopy);
                        refine.RefineOptions refineOptions = recentSearch.A2();
                        if (refineOptions == null) {
                            managedCopy.H3(null);
                        } else {
                            refine.RefineOptions cachedRefineOptions = (refine.RefineOptions) cache.get(refineOptions);
                            if (cachedRefineOptions != null) {
                                managedCopy.H3(cachedRefineOptions);
                            } else {
                                managedCopy.H3(C3_2.Yh(realm, (B3_2) realmSchema.getColumnInfo(refine.RefineOptions.class), refineOptions, update, cache, flags));
                            }
                        }
                        // A null source list skips this block and leaves managedCopy's list as it
                        // is. A non-null list, even an empty one, first clears the managed list
                        // and then adds the items in order.
                        RealmList filterGroups = recentSearch.Mf();
                        if (filterGroups != null) {
                            RealmList managedFilterGroups = managedCopy.Mf();
                            managedFilterGroups.clear();
                            for (int i = 0; i < filterGroups.size(); i++) {
                                recentsearch.RealmFilterGroupValues filterGroup = (recentsearch.RealmFilterGroupValues) filterGroups.get(i);
                                recentsearch.RealmFilterGroupValues cachedFilterGroup = (recentsearch.RealmFilterGroupValues) cache.get(filterGroup);
                                if (cachedFilterGroup != null) {
                                    managedFilterGroups.add(cachedFilterGroup);
                                } else {
                                    // Each group not in cache is copied with the caller's update
                                    // flag, not with the literal true that the update path uses.
                                    managedFilterGroups.add(h3_2.Th(realm, (g3_2) realmSchema.getColumnInfo(recentsearch.RealmFilterGroupValues.class), filterGroup, update, cache, flags));
                                }
                            }
                        }
                        recentSearch = managedCopy;
                    }
                }
            }
            // The result is either the cached object, the object bound to the existing row, or the
            // new copy.
            return (RealmModel) clazz.cast(recentSearch);
        }
        else if (clazz.equals(recentsearch.RealmFilterOptionValues.class)) {
            // RealmFilterOptionValues goes to n3_2.Th. The same handler class n3_2 serves this
            // model in m (Xh) and in both forms of insertOrUpdate, and createColumnInfo builds its
            // m3_2 info with nine columns.
            return (RealmModel) clazz.cast(n3_2.Th(realm, (m3_2) realm.schema.getColumnInfo(recentsearch.RealmFilterOptionValues.class), (recentsearch.RealmFilterOptionValues) obj, update, cache, flags));
        }
        else if (clazz.equals(recentsearch.RealmFilterItemValues.class)) {
            // RealmFilterItemValues goes to k3_2.Uh with update. In insertOrUpdate, k3_2's
            // single-object method also fills the item lists of RealmFilterGroupValues.
            return (RealmModel) clazz.cast(k3_2.Uh(realm, (j3_2) realm.schema.getColumnInfo(recentsearch.RealmFilterItemValues.class), (recentsearch.RealmFilterItemValues) obj, update, cache, flags));
        }
        else if (clazz.equals(recentsearch.RealmFilterGroupValues.class)) {
            // A top-level RealmFilterGroupValues goes to h3_2.Th, the same method the
            // RealmRecentSearchEntity branch above uses for each of its groups.
            return (RealmModel) clazz.cast(h3_2.Th(realm, (g3_2) realm.schema.getColumnInfo(recentsearch.RealmFilterGroupValues.class), (recentsearch.RealmFilterGroupValues) obj, update, cache, flags));
        }
        else if (clazz.equals(filters.RealmSpecsParentData.class)) {
            // RealmSpecsParentData's handler gets no update flag, like FormItemValue's. Its d3_2
            // info has three columns: id, name and value.
            return (RealmModel) clazz.cast(e3_2.Th(realm, (d3_2) realm.schema.getColumnInfo(filters.RealmSpecsParentData.class), (filters.RealmSpecsParentData) obj, cache, flags));
        }
        else if (clazz.equals(filters.RealmSpecsFilterOptionData.class)) {
            // RealmSpecsFilterOptionData, RealmSpecsFilterOption, RealmSpecsFilterGroup and
            // RealmSpecsFilterDisplayItem each go to their own handler, and all four pass update
            // through.
            return (RealmModel) clazz.cast(Y2_2.Th(realm, (X2_2) realm.schema.getColumnInfo(filters.RealmSpecsFilterOptionData.class), (filters.RealmSpecsFilterOptionData) obj, update, cache, flags));
        }
        else if (clazz.equals(filters.RealmSpecsFilterOption.class)) {
            return (RealmModel) clazz.cast(b3_2.Th(realm, (a3_2) realm.schema.getColumnInfo(filters.RealmSpecsFilterOption.class), (filters.RealmSpecsFilterOption) obj, update, cache, flags));
        }
        else if (clazz.equals(filters.RealmSpecsFilterGroup.class)) {
            // V2_2 also serves RealmSpecsFilterGroup in m (Xh) and in insertOrUpdate. Its U2_2
            // info has four columns, including the list column filters.
            return (RealmModel) clazz.cast(V2_2.Th(realm, (U2_2) realm.schema.getColumnInfo(filters.RealmSpecsFilterGroup.class), (filters.RealmSpecsFilterGroup) obj, update, cache, flags));
        }
        else if (clazz.equals(filters.RealmSpecsFilterDisplayItem.class)) {
            // S2_2's info type R2_2 has 17 columns, the same names as RealmFilterDisplayItem's
            // C2_2 but in a different order.
            return (RealmModel) clazz.cast(S2_2.Th(realm, (R2_2) realm.schema.getColumnInfo(filters.RealmSpecsFilterDisplayItem.class), (filters.RealmSpecsFilterDisplayItem) obj, update, cache, flags));
        }
        else if (clazz.equals(filters.RealmParentData.class)) {
            // RealmParentData goes to P2_2.Th. Its O2_2 info has four columns, one more (parent)
            // than RealmSpecsParentData's.
            return (RealmModel) clazz.cast(P2_2.Th(realm, (O2_2) realm.schema.getColumnInfo(filters.RealmParentData.class), (filters.RealmParentData) obj, update, cache, flags));
        }
        else if (clazz.equals(filters.RealmFilterOptionData.class)) {
            // RealmFilterOptionData and the three classes after it, RealmFilterOption,
            // RealmFilterGroup and RealmFilterDisplayItem, pass update to their handlers.
            return (RealmModel) clazz.cast(J2_2.Th(realm, (I2_2) realm.schema.getColumnInfo(filters.RealmFilterOptionData.class), (filters.RealmFilterOptionData) obj, update, cache, flags));
        }
        else if (clazz.equals(filters.RealmFilterOption.class)) {
            return (RealmModel) clazz.cast(M2_2.Th(realm, (L2_2) realm.schema.getColumnInfo(filters.RealmFilterOption.class), (filters.RealmFilterOption) obj, update, cache, flags));
        }
        else if (clazz.equals(filters.RealmFilterGroup.class)) {
            // G2_2.Th copies RealmFilterGroup. In m the same class's Vh is used, and its F2_2 info
            // has five columns.
            return (RealmModel) clazz.cast(G2_2.Th(realm, (F2_2) realm.schema.getColumnInfo(filters.RealmFilterGroup.class), (filters.RealmFilterGroup) obj, update, cache, flags));
        }
        else if (clazz.equals(filters.RealmFilterDisplayItem.class)) {
            return (RealmModel) clazz.cast(D2_2.Th(realm, (C2_2) realm.schema.getColumnInfo(filters.RealmFilterDisplayItem.class), (filters.RealmFilterDisplayItem) obj, update, cache, flags));
        }
        else if (clazz.equals(preferences.UserPreferences.class)) {
            // UserPreferences goes to A2_2.Yh. Its z2_2 info has two columns, type and homeGroups.
            return (RealmModel) clazz.cast(A2_2.Yh(realm, (z2_2) realm.schema.getColumnInfo(preferences.UserPreferences.class), (preferences.UserPreferences) obj, update, cache, flags));
        }
        else if (clazz.equals(preferences.CustomizeHomeItem.class)) {
            // CustomizeHomeItem's handler gets no update flag. Its w2_2 info registers vertical
            // before id.
            return (RealmModel) clazz.cast(x2_2.Th(realm, (w2_2) realm.schema.getColumnInfo(preferences.CustomizeHomeItem.class), (preferences.CustomizeHomeItem) obj, cache, flags));
        }
        else if (clazz.equals(preferences.CustomizeHomeGroup.class)) {
            // CustomizeHomeGroup goes to u2_2.Uh with update. Its t2_2 info holds type and an
            // items column.
            return (RealmModel) clazz.cast(u2_2.Uh(realm, (t2_2) realm.schema.getColumnInfo(preferences.CustomizeHomeGroup.class), (preferences.CustomizeHomeGroup) obj, update, cache, flags));
        }
        else if (clazz.equals(calculator.RealmSponsorInfo.class)) {
            // RealmSponsorInfo goes to r2_2.Th. In m the same class's Vh is used, and its q2_2
            // info has five columns.
            return (RealmModel) clazz.cast(r2_2.Th(realm, (q2_2) realm.schema.getColumnInfo(calculator.RealmSponsorInfo.class), (calculator.RealmSponsorInfo) obj, update, cache, flags));
        }
        else if (clazz.equals(calculator.RealmRateMonths.class)) {
            // RealmRateMonths goes to o2_2.Th. Its n2_2 info has three columns: id, rate and
            // months.
            return (RealmModel) clazz.cast(o2_2.Th(realm, (n2_2) realm.schema.getColumnInfo(calculator.RealmRateMonths.class), (calculator.RealmRateMonths) obj, update, cache, flags));
        }
        else if (clazz.equals(calculator.RealmCarCalculatorDefaults.class)) {
            // The column-info type for RealmCarCalculatorDefaults is k2, without the _2 suffix the
            // others carry. It is the same k2 that createColumnInfo constructs with six columns.
            return (RealmModel) clazz.cast(l2_2.Th(realm, (k2) realm.schema.getColumnInfo(calculator.RealmCarCalculatorDefaults.class), (calculator.RealmCarCalculatorDefaults) obj, update, cache, flags));
        }
        else if (clazz.equals(specifications.RealmCategorySpecificationListingEntry.class)) {
            // The four specification classes go to f2_2, c2_2, Z1_2 and i2_2, all with update.
            return (RealmModel) clazz.cast(f2_2.Uh(realm, (e2_2) realm.schema.getColumnInfo(specifications.RealmCategorySpecificationListingEntry.class), (specifications.RealmCategorySpecificationListingEntry) obj, update, cache, flags));
        }
        else if (clazz.equals(specifications.RealmCategorySpecificationInputConfigValue.class)) {
            return (RealmModel) clazz.cast(c2_2.Th(realm, (b2_2) realm.schema.getColumnInfo(specifications.RealmCategorySpecificationInputConfigValue.class), (specifications.RealmCategorySpecificationInputConfigValue) obj, update, cache, flags));
        }
        else if (clazz.equals(specifications.RealmCategorySpecificationInputConfig.class)) {
            // RealmCategorySpecificationInputConfig goes to Z1_2.Uh. Its Y1_2 info includes a
            // values column.
            return (RealmModel) clazz.cast(Z1_2.Uh(realm, (Y1_2) realm.schema.getColumnInfo(specifications.RealmCategorySpecificationInputConfig.class), (specifications.RealmCategorySpecificationInputConfig) obj, update, cache, flags));
        }
        else if (clazz.equals(specifications.RealmCategorySpecification.class)) {
            // RealmCategorySpecification goes to i2_2.Th. Its h2_2 info has seven columns, among
            // them inputConfig.
            return (RealmModel) clazz.cast(i2_2.Th(realm, (h2_2) realm.schema.getColumnInfo(specifications.RealmCategorySpecification.class), (specifications.RealmCategorySpecification) obj, update, cache, flags));
        }
        else if (clazz.equals(categories.UtilityOption.class)) {
            // UtilityOption's handler gets no update flag. Its V1_2 info registers key, name and
            // paidBy.
            return (RealmModel) clazz.cast(W1_2.Th(realm, (V1_2) realm.schema.getColumnInfo(categories.UtilityOption.class), (categories.UtilityOption) obj, cache, flags));
        }
        else if (clazz.equals(categories.SubOption.class)) {
            // SubOption goes to T1_2.Th. Its S1_2 info includes a baseOption column.
            return (RealmModel) clazz.cast(T1_2.Th(realm, (S1_2) realm.schema.getColumnInfo(categories.SubOption.class), (categories.SubOption) obj, update, cache, flags));
        }
        else if (clazz.equals(categories.RealmCategory.class)) {
            // RealmCategory goes to Q1_2.Uh. Its P1_2 info, with 30 columns, is the largest built
            // inline in createColumnInfo.
            return (RealmModel) clazz.cast(Q1_2.Uh(realm, (P1_2) realm.schema.getColumnInfo(categories.RealmCategory.class), (categories.RealmCategory) obj, update, cache, flags));
        }
        else if (clazz.equals(categories.CarTrim.class)) {
            // The car classes CarTrim, CarModel and CarMake go to N1_2, K1_2 and H1_2, each with
            // update.
            return (RealmModel) clazz.cast(N1_2.Th(realm, (M1_2) realm.schema.getColumnInfo(categories.CarTrim.class), (categories.CarTrim) obj, update, cache, flags));
        }
        else if (clazz.equals(categories.CarModel.class)) {
            return (RealmModel) clazz.cast(K1_2.Uh(realm, (J1_2) realm.schema.getColumnInfo(categories.CarModel.class), (categories.CarModel) obj, update, cache, flags));
        }
        else if (clazz.equals(categories.CarMake.class)) {
            return (RealmModel) clazz.cast(H1_2.Th(realm, (G1_2) realm.schema.getColumnInfo(categories.CarMake.class), (categories.CarMake) obj, update, cache, flags));
        }
        else if (clazz.equals(categories.CarConditionValueEnum.class)) {
            // CarConditionValueEnum and CarConditionValueBool go to E1_2 and B1_2. Their info
            // types, D1_2 and A1_2, register the same three names.
            return (RealmModel) clazz.cast(E1_2.Th(realm, (D1_2) realm.schema.getColumnInfo(categories.CarConditionValueEnum.class), (categories.CarConditionValueEnum) obj, update, cache, flags));
        }
        else if (clazz.equals(categories.CarConditionValueBool.class)) {
            return (RealmModel) clazz.cast(B1_2.Th(realm, (A1_2) realm.schema.getColumnInfo(categories.CarConditionValueBool.class), (categories.CarConditionValueBool) obj, update, cache, flags));
        }
        else if (clazz.equals(categories.CarConditionItem.class)) {
            // CarConditionItem goes to v1_2.Th, and CarCondition below goes to y1_2.Wh. In m these
            // are v1_2.Vh and y1_2.ai.
            return (RealmModel) clazz.cast(v1_2.Th(realm, (u1_2) realm.schema.getColumnInfo(categories.CarConditionItem.class), (categories.CarConditionItem) obj, update, cache, flags));
        }
        else if (clazz.equals(categories.CarCondition.class)) {
            return (RealmModel) clazz.cast(y1_2.Wh(realm, (x1_2) realm.schema.getColumnInfo(categories.CarCondition.class), (categories.CarCondition) obj, update, cache, flags));
        }
        else if (clazz.equals(categories.BaseOption.class)) {
            // BaseOption goes to s1_2.Th. Its r1_2 info has nine columns.
            return (RealmModel) clazz.cast(s1_2.Th(realm, (r1_2) realm.schema.getColumnInfo(categories.BaseOption.class), (categories.BaseOption) obj, update, cache, flags));
        }
        else if (clazz.equals(categories.Amenity.class)) {
            // Amenity and ClassifiedsDealerInfo below both go to handlers that get no update flag.
            return (RealmModel) clazz.cast(p1_2.Th(realm, (o1_2) realm.schema.getColumnInfo(categories.Amenity.class), (categories.Amenity) obj, cache, flags));
        }
        else if (clazz.equals(dealers.ClassifiedsDealerInfo.class)) {
            return (RealmModel) clazz.cast(m1_2.Th(realm, (l1_2) realm.schema.getColumnInfo(dealers.ClassifiedsDealerInfo.class), (dealers.ClassifiedsDealerInfo) obj, cache, flags));
        }
        else if (clazz.equals(dealers.CarDealerInfoOption.class)) {
            // CarDealerInfoOption and CarDealerInfo pass update to g1_2.Th and j1_2.Th.
            return (RealmModel) clazz.cast(g1_2.Th(realm, (f1_2) realm.schema.getColumnInfo(dealers.CarDealerInfoOption.class), (dealers.CarDealerInfoOption) obj, update, cache, flags));
        }
        else if (clazz.equals(dealers.CarDealerInfo.class)) {
            return (RealmModel) clazz.cast(j1_2.Th(realm, (i1_2) realm.schema.getColumnInfo(dealers.CarDealerInfo.class), (dealers.CarDealerInfo) obj, update, cache, flags));
        }
        else if (clazz.equals(photos.Photo.class)) {
            // Photo goes to d1_2.Xh with no update flag. In m the same class's bi is used.
            return (RealmModel) clazz.cast(d1_2.Xh(realm, (c1_2) realm.schema.getColumnInfo(photos.Photo.class), (photos.Photo) obj, cache, flags));
        }
        else if (clazz.equals(locations.LocationSearchItem.class)) {
            // LocationSearchItem goes to a1_2.Th. Its Z0_2 info registers zip as the first column.
            return (RealmModel) clazz.cast(a1_2.Th(realm, (Z0_2) realm.schema.getColumnInfo(locations.LocationSearchItem.class), (locations.LocationSearchItem) obj, update, cache, flags));
        }
        else if (clazz.equals(listings.ViewedListing.class)) {
            // ViewedListing goes to X0_2.Th. Its W0_2 info holds listingId and listingType.
            return (RealmModel) clazz.cast(X0_2.Th(realm, (W0_2) realm.schema.getColumnInfo(listings.ViewedListing.class), (listings.ViewedListing) obj, update, cache, flags));
        }
        else if (clazz.equals(listings.FlatListing.class)) {
            // FlatListing goes to U0_2.Xh. Its column info is built by U0_2.Yh in
            // createColumnInfo, not inline.
            return (RealmModel) clazz.cast(U0_2.Xh(realm, (T0_2) realm.schema.getColumnInfo(listings.FlatListing.class), (listings.FlatListing) obj, update, cache, flags));
        }
        else if (clazz.equals(listings.RealmServiceListing.class)) {
            // RealmServiceListing goes to R0_2.Th. Its info comes from R0_2.Uh in
            // createColumnInfo.
            return (RealmModel) clazz.cast(R0_2.Th(realm, (Q0_2) realm.schema.getColumnInfo(listings.RealmServiceListing.class), (listings.RealmServiceListing) obj, update, cache, flags));
        }
        else if (clazz.equals(listings.RealmRibbon.class)) {
            // RealmRibbon goes to O0_2.Th. Its N0_2 info has id, purchased and text.
            return (RealmModel) clazz.cast(O0_2.Th(realm, (N0_2) realm.schema.getColumnInfo(listings.RealmRibbon.class), (listings.RealmRibbon) obj, update, cache, flags));
        }
        else if (clazz.equals(listings.JobListing.class)) {
            // JobListing and AdListing2 go to L0_2.Wh and I0_2.Yh. Their infos are built by
            // L0_2.Xh and I0_2.Zh.
            return (RealmModel) clazz.cast(L0_2.Wh(realm, (K0_2) realm.schema.getColumnInfo(listings.JobListing.class), (listings.JobListing) obj, update, cache, flags));
        }
        else if (clazz.equals(listings.AdListing2.class)) {
            return (RealmModel) clazz.cast(I0_2.Yh(realm, (H0_2) realm.schema.getColumnInfo(listings.AdListing2.class), (listings.AdListing2) obj, update, cache, flags));
        }
        else if (clazz.equals(listings.OpenHouse.class)) {
            // OpenHouse's handler gets no update flag. Its E0_2 info holds startDate and endDate.
            return (RealmModel) clazz.cast(F0_2.Th(realm, (E0_2) realm.schema.getColumnInfo(listings.OpenHouse.class), (listings.OpenHouse) obj, cache, flags));
        }
        else if (clazz.equals(listings.LeaseTerms.class)) {
            // LeaseTerms and HomeListingCommunity go to C0_2.Th and w0_2.Th with update. Their
            // infos are built by each class's Uh.
            return (RealmModel) clazz.cast(C0_2.Th(realm, (B0_2) realm.schema.getColumnInfo(listings.LeaseTerms.class), (listings.LeaseTerms) obj, update, cache, flags));
        }
        else if (clazz.equals(listings.HomeListingCommunity.class)) {
            return (RealmModel) clazz.cast(w0_2.Th(realm, (v0_2) realm.schema.getColumnInfo(listings.HomeListingCommunity.class), (listings.HomeListingCommunity) obj, update, cache, flags));
        }
        else if (clazz.equals(listings.HomeListingBuilder.class)) {
            // HomeListingBuilder is the ninth delegated class whose handler gets no update flag.
            return (RealmModel) clazz.cast(t0_2.Th(realm, (s0_2) realm.schema.getColumnInfo(listings.HomeListingBuilder.class), (listings.HomeListingBuilder) obj, cache, flags));
        }
        else if (clazz.equals(listings.AdListing.class)) {
            // AdListing and FloorPlanListing go to z0_2.Xh and q0_2.Xh. FloorPlanListing's
            // column-info type is p0, without the _2 suffix.
            return (RealmModel) clazz.cast(z0_2.Xh(realm, (y0_2) realm.schema.getColumnInfo(listings.AdListing.class), (listings.AdListing) obj, update, cache, flags));
        }
        else if (clazz.equals(listings.FloorPlanListing.class)) {
            return (RealmModel) clazz.cast(q0_2.Xh(realm, (p0) realm.schema.getColumnInfo(listings.FloorPlanListing.class), (listings.FloorPlanListing) obj, update, cache, flags));
        }
        else if (clazz.equals(listings.ContactMethod.class)) {
            // ContactMethod's handler class is n0, without the _2 suffix. Its info type m0_2 is
            // built by n0.Uh.
            return (RealmModel) clazz.cast(n0.Th(realm, (m0_2) realm.schema.getColumnInfo(listings.ContactMethod.class), (listings.ContactMethod) obj, update, cache, flags));
        }
        else if (clazz.equals(listings.CommunityListing.class)) {
            // CommunityListing goes to k0_2.Uh and CarListing goes to h0_2.gi. In m these become
            // k0_2.Zh and h0_2.li.
            return (RealmModel) clazz.cast(k0_2.Uh(realm, (j0_2) realm.schema.getColumnInfo(listings.CommunityListing.class), (listings.CommunityListing) obj, update, cache, flags));
        }
        else if (clazz.equals(listings.CarListing.class)) {
            return (RealmModel) clazz.cast(h0_2.gi(realm, (g0_2) realm.schema.getColumnInfo(listings.CarListing.class), (listings.CarListing) obj, update, cache, flags));
        }
        else if (clazz.equals(banners.CustomBannerBodyElement.class)) {
            // CustomBannerBodyElement is the tenth delegated class whose handler gets no update
            // flag.
            return (RealmModel) clazz.cast(b0_2.Th(realm, (a0_2) realm.schema.getColumnInfo(banners.CustomBannerBodyElement.class), (banners.CustomBannerBodyElement) obj, cache, flags));
        }
        else if (clazz.equals(banners.CustomBanner.class)) {
            // CustomBanner goes to e0_2.Vh. Its info is built by e0_2.Wh.
            return (RealmModel) clazz.cast(e0_2.Vh(realm, (d0_2) realm.schema.getColumnInfo(banners.CustomBanner.class), (banners.CustomBanner) obj, update, cache, flags));
        }
        else {
            // Any class not tested above ends here with the mediator's missing-proxy exception,
            // even if it is listed in modelClasses.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Builds the column info for one model class from schemaInfo. It looks up the class's object
     * schema by its simple name and records one column key per field through addColumnDetails, in
     * the single-letter fields that the copy and insert code reads. Ten listing and banner classes
     * instead delegate to a static method of their handler that takes only schemaInfo.
     */
    @Override
    public final io.realm.internal.ColumnInfo createColumnInfo(Class<? extends RealmModel> clazz, OsSchemaInfo schemaInfo) {
        // A null class fails at once with a NullPointerException carrying this message, before any
        // schema lookup.
        if (clazz == null) {
            throw new NullPointerException("A class extending RealmObject must be provided");
        }

        // Return the Column Info
        if (clazz.equals(RealmMessageEntity.class)) {
            io.realm.internal.OsObjectSchemaInfo expectedObjectSchemaInfo = F3_2.X0;
            // The 17 passed here equals the number of addColumnDetails calls below. Every
            // column-info object built inline in this method is constructed with true as its
            // second argument.
            E3_2 columnInfo = new E3_2(17, true);

            // The object schema is looked up by the simple name "RealmMessageEntity". Each
            // addColumnDetails call passes the same string as both the Java name and the stored
            // name, and returns the column key that is kept in the field.
            io.realm.internal.OsObjectSchemaInfo realmObjectSchema = schemaInfo.getObjectSchemaInfo("RealmMessageEntity");

            // E3_2.e, filled from "id" here, is the field that the RealmMessageEntity branch of
            // copyOrUpdate searches with table.h.
            columnInfo.e = columnInfo.addColumnDetails("id", "id", realmObjectSchema);
            columnInfo.f = columnInfo.addColumnDetails("externalId", "externalId", realmObjectSchema);
            columnInfo.g = columnInfo.addColumnDetails("type", "type", realmObjectSchema);
            columnInfo.h = columnInfo.addColumnDetails("created", "created", realmObjectSchema);
            columnInfo.i = columnInfo.addColumnDetails("info", "info", realmObjectSchema);
            columnInfo.j = columnInfo.addColumnDetails("title", "title", realmObjectSchema);
            columnInfo.k = columnInfo.addColumnDetails("subtitle", "subtitle", realmObjectSchema);
            columnInfo.l = columnInfo.addColumnDetails("action", "action", realmObjectSchema);
            columnInfo.m = columnInfo.addColumnDetails("priority", "priority", realmObjectSchema);
            columnInfo.n = columnInfo.addColumnDetails("data", "data", realmObjectSchema);
            columnInfo.o = columnInfo.addColumnDetails("vertical", "vertical", realmObjectSchema);
            columnInfo.p = columnInfo.addColumnDetails("updated", "updated", realmObjectSchema);
            columnInfo.q = columnInfo.addColumnDetails("closed", "closed", realmObjectSchema);
            // isManualClose fills field r. copyOrUpdate writes that field with k1, the only k1
            // call in that branch.
            columnInfo.r = columnInfo.addColumnDetails("isManualClose", "isManualClose", realmObjectSchema);
            columnInfo.s = columnInfo.addColumnDetails("closeCount", "closeCount", realmObjectSchema);
            columnInfo.t = columnInfo.addColumnDetails("manualCloseCount", "manualCloseCount", realmObjectSchema);
            columnInfo.u = columnInfo.addColumnDetails("actionSelectedCount", "actionSelectedCount", realmObjectSchema);

            return columnInfo;
        }
        if (clazz.equals(RefineOptions.class)) {
            io.realm.internal.OsObjectSchemaInfo expectedObjectSchemaInfo = C3_2.P0;
            // Eight columns. refineValues in field f is the column that the RefineOptions loop of
            // insertOrUpdate opens as an OsList of FormItemValue rows.
            B3_2 columnInfo = new B3_2(8, true);

            io.realm.internal.OsObjectSchemaInfo realmObjectSchema = schemaInfo.getObjectSchemaInfo("RefineOptions");

            columnInfo.e = columnInfo.addColumnDetails("verticalInt", "verticalInt", realmObjectSchema);
            columnInfo.f = columnInfo.addColumnDetails("refineValues", "refineValues", realmObjectSchema);
            // locationLatitude and locationLongitude sit in g and h, the fields that
            // insertOrUpdate fills with nativeSetDouble.
            columnInfo.g = columnInfo.addColumnDetails("locationLatitude", "locationLatitude", realmObjectSchema);
            columnInfo.h = columnInfo.addColumnDetails("locationLongitude", "locationLongitude", realmObjectSchema);
            columnInfo.i = columnInfo.addColumnDetails("locationDistance", "locationDistance", realmObjectSchema);
            columnInfo.j = columnInfo.addColumnDetails("zipValue", "zipValue", realmObjectSchema);
            columnInfo.k = columnInfo.addColumnDetails("distanceValue", "distanceValue", realmObjectSchema);
            columnInfo.l = columnInfo.addColumnDetails("searchLocationJson", "searchLocationJson", realmObjectSchema);

            return columnInfo;
        }
        if (clazz.equals(FormItemValue.class)) {
            io.realm.internal.OsObjectSchemaInfo expectedObjectSchemaInfo = z3_2.P0;
            // Six columns. multiple is registered first, so for FormItemValue the field e does not
            // hold an id.
            y3_2 columnInfo = new y3_2(6, true);

            io.realm.internal.OsObjectSchemaInfo realmObjectSchema = schemaInfo.getObjectSchemaInfo("FormItemValue");

            columnInfo.e = columnInfo.addColumnDetails("multiple", "multiple", realmObjectSchema);
            columnInfo.f = columnInfo.addColumnDetails("keyName", "keyName", realmObjectSchema);
            columnInfo.g = columnInfo.addColumnDetails("singleValue", "singleValue", realmObjectSchema);
            columnInfo.h = columnInfo.addColumnDetails("multipleValuesJson", "multipleValuesJson", realmObjectSchema);
            columnInfo.i = columnInfo.addColumnDetails("selectValuesJson", "selectValuesJson", realmObjectSchema);
            columnInfo.j = columnInfo.addColumnDetails("selectNodesJson", "selectNodesJson", realmObjectSchema);

            return columnInfo;
        }
        if (clazz.equals(FormItemSubValue.class)) {
            io.realm.internal.OsObjectSchemaInfo expectedObjectSchemaInfo = w3_2.P;
            // A single column, subValue, goes into e. FormItemSubValue's copy branch writes only
            // that one field.
            v3_2 columnInfo = new v3_2(1, true);

            io.realm.internal.OsObjectSchemaInfo realmObjectSchema = schemaInfo.getObjectSchemaInfo("FormItemSubValue");

            columnInfo.e = columnInfo.addColumnDetails("subValue", "subValue", realmObjectSchema);

            return columnInfo;
        }
        if (clazz.equals(SavedSearch.class)) {
            io.realm.internal.OsObjectSchemaInfo expectedObjectSchemaInfo = t3_2.N0;
            // Column e ("id") is the key that copyOrUpdate looks up for SavedSearch. f
            // ("refineOptions") is the link column it either sets or clears.
            s3_2 columnInfo = new s3_2(6, true);

            io.realm.internal.OsObjectSchemaInfo realmObjectSchema = schemaInfo.getObjectSchemaInfo("SavedSearch");

            columnInfo.e = columnInfo.addColumnDetails("id", "id", realmObjectSchema);
            columnInfo.f = columnInfo.addColumnDetails("refineOptions", "refineOptions", realmObjectSchema);
            columnInfo.g = columnInfo.addColumnDetails("name", "name", realmObjectSchema);
            columnInfo.h = columnInfo.addColumnDetails("sortKey", "sortKey", realmObjectSchema);
            columnInfo.i = columnInfo.addColumnDetails("synced", "synced", realmObjectSchema);
            columnInfo.j = columnInfo.addColumnDetails("verticalInt", "verticalInt", realmObjectSchema);

            return columnInfo;
        }
        if (clazz.equals(RealmRecentSearchEntity.class)) {
            io.realm.internal.OsObjectSchemaInfo expectedObjectSchemaInfo = q3_2.W0;
            // Thirteen columns. j ("refineOptions") and n ("groups") are the link and list columns
            // that the create path of copyOrUpdate fills only after the managed copy exists.
            p3_2 columnInfo = new p3_2(13, true);

            io.realm.internal.OsObjectSchemaInfo realmObjectSchema = schemaInfo.getObjectSchemaInfo("RealmRecentSearchEntity");

            columnInfo.e = columnInfo.addColumnDetails("id", "id", realmObjectSchema);
            columnInfo.f = columnInfo.addColumnDetails("updated", "updated", realmObjectSchema);
            columnInfo.g = columnInfo.addColumnDetails("vertical", "vertical", realmObjectSchema);
            columnInfo.h = columnInfo.addColumnDetails("type", "type", realmObjectSchema);
            columnInfo.i = columnInfo.addColumnDetails("runCount", "runCount", realmObjectSchema);
            columnInfo.j = columnInfo.addColumnDetails("refineOptions", "refineOptions", realmObjectSchema);
            // categoryNames and subCategoryNames are the k and l fields that copyOrUpdate writes
            // with v1.
            columnInfo.k = columnInfo.addColumnDetails("categoryNames", "categoryNames", realmObjectSchema);
            columnInfo.l = columnInfo.addColumnDetails("subCategoryNames", "subCategoryNames", realmObjectSchema);
            columnInfo.m = columnInfo.addColumnDetails("sortKey", "sortKey", realmObjectSchema);
            columnInfo.n = columnInfo.addColumnDetails("groups", "groups", realmObjectSchema);
            columnInfo.o = columnInfo.addColumnDetails("zip", "zip", realmObjectSchema);
            columnInfo.p = columnInfo.addColumnDetails("radius", "radius", realmObjectSchema);
            columnInfo.q = columnInfo.addColumnDetails("keyword", "keyword", realmObjectSchema);

            return columnInfo;
        }
        if (clazz.equals(RealmFilterOptionValues.class)) {
            io.realm.internal.OsObjectSchemaInfo expectedObjectSchemaInfo = n3_2.Q0;
            // Nine columns, from optionLabel to optionFilters. Several of them pair a name with a
            // value for the parent and the grandparent.
            m3_2 columnInfo = new m3_2(9, true);

            io.realm.internal.OsObjectSchemaInfo realmObjectSchema = schemaInfo.getObjectSchemaInfo("RealmFilterOptionValues");

            columnInfo.e = columnInfo.addColumnDetails("optionLabel", "optionLabel", realmObjectSchema);
            columnInfo.f = columnInfo.addColumnDetails("optionValue", "optionValue", realmObjectSchema);
            columnInfo.g = columnInfo.addColumnDetails("optionIntValue", "optionIntValue", realmObjectSchema);
            columnInfo.h = columnInfo.addColumnDetails("optionBoolValue", "optionBoolValue", realmObjectSchema);
            columnInfo.i = columnInfo.addColumnDetails("optionParentName", "optionParentName", realmObjectSchema);
            columnInfo.j = columnInfo.addColumnDetails("optionParentValue", "optionParentValue", realmObjectSchema);
            columnInfo.k = columnInfo.addColumnDetails("optionGrandparentName", "optionGrandparentName", realmObjectSchema);
            columnInfo.l = columnInfo.addColumnDetails("optionGrandparentValue", "optionGrandparentValue", realmObjectSchema);
            columnInfo.m = columnInfo.addColumnDetails("optionFilters", "optionFilters", realmObjectSchema);

            return columnInfo;
        }
        if (clazz.equals(RealmFilterItemValues.class)) {
            io.realm.internal.OsObjectSchemaInfo expectedObjectSchemaInfo = k3_2.Q0;
            // Nine columns. A boolKey and boolValue pair sits beside intValue, startValue and
            // endValue, and options is in field g.
            j3_2 columnInfo = new j3_2(9, true);

            io.realm.internal.OsObjectSchemaInfo realmObjectSchema = schemaInfo.getObjectSchemaInfo("RealmFilterItemValues");

            columnInfo.e = columnInfo.addColumnDetails("itemLabel", "itemLabel", realmObjectSchema);
            columnInfo.f = columnInfo.addColumnDetails("itemName", "itemName", realmObjectSchema);
            columnInfo.g = columnInfo.addColumnDetails("options", "options", realmObjectSchema);
            columnInfo.h = columnInfo.addColumnDetails("boolKey", "boolKey", realmObjectSchema);
            columnInfo.i = columnInfo.addColumnDetails("boolValue", "boolValue", realmObjectSchema);
            columnInfo.j = columnInfo.addColumnDetails("intValue", "intValue", realmObjectSchema);
            columnInfo.k = columnInfo.addColumnDetails("startValue", "startValue", realmObjectSchema);
            columnInfo.l = columnInfo.addColumnDetails("endValue", "endValue", realmObjectSchema);
            columnInfo.m = columnInfo.addColumnDetails("isSpec", "isSpec", realmObjectSchema);

            return columnInfo;
        }
        if (clazz.equals(RealmFilterGroupValues.class)) {
            io.realm.internal.OsObjectSchemaInfo expectedObjectSchemaInfo = h3_2.Y;
            // Three columns. g ("filters") is the column that the insertOrUpdate loop for this
            // class opens as an OsList of RealmFilterItemValues rows.
            g3_2 columnInfo = new g3_2(3, true);

            io.realm.internal.OsObjectSchemaInfo realmObjectSchema = schemaInfo.getObjectSchemaInfo("RealmFilterGroupValues");

            columnInfo.e = columnInfo.addColumnDetails("groupLabel", "groupLabel", realmObjectSchema);
            columnInfo.f = columnInfo.addColumnDetails("isSpec", "isSpec", realmObjectSchema);
            columnInfo.g = columnInfo.addColumnDetails("filters", "filters", realmObjectSchema);

            return columnInfo;
        }
        if (clazz.equals(RealmSpecsParentData.class)) {
            io.realm.internal.OsObjectSchemaInfo expectedObjectSchemaInfo = e3_2.X;
            // Three columns: id, name and value. RealmParentData below adds a fourth.
            d3_2 columnInfo = new d3_2(3, true);

            io.realm.internal.OsObjectSchemaInfo realmObjectSchema = schemaInfo.getObjectSchemaInfo("RealmSpecsParentData");

            columnInfo.e = columnInfo.addColumnDetails("id", "id", realmObjectSchema);
            columnInfo.f = columnInfo.addColumnDetails("name", "name", realmObjectSchema);
            columnInfo.g = columnInfo.addColumnDetails("value", "value", realmObjectSchema);

            return columnInfo;
        }
        if (clazz.equals(RealmSpecsFilterOptionData.class)) {
            io.realm.internal.OsObjectSchemaInfo expectedObjectSchemaInfo = Y2_2.Z;
            // Four columns, with a parent reference in g and a bool column in h.
            // RealmFilterOptionData below registers the same four names.
            X2_2 columnInfo = new X2_2(4, true);

            io.realm.internal.OsObjectSchemaInfo realmObjectSchema = schemaInfo.getObjectSchemaInfo("RealmSpecsFilterOptionData");

            columnInfo.e = columnInfo.addColumnDetails("id", "id", realmObjectSchema);
            columnInfo.f = columnInfo.addColumnDetails("string", "string", realmObjectSchema);
            columnInfo.g = columnInfo.addColumnDetails("parent", "parent", realmObjectSchema);
            columnInfo.h = columnInfo.addColumnDetails("bool", "bool", realmObjectSchema);

            return columnInfo;
        }
        if (clazz.equals(RealmSpecsFilterOption.class)) {
            io.realm.internal.OsObjectSchemaInfo expectedObjectSchemaInfo = b3_2.X;
            // Three columns. option in g is registered after id and label.
            a3_2 columnInfo = new a3_2(3, true);

            io.realm.internal.OsObjectSchemaInfo realmObjectSchema = schemaInfo.getObjectSchemaInfo("RealmSpecsFilterOption");

            columnInfo.e = columnInfo.addColumnDetails("id", "id", realmObjectSchema);
            columnInfo.f = columnInfo.addColumnDetails("label", "label", realmObjectSchema);
            columnInfo.g = columnInfo.addColumnDetails("option", "option", realmObjectSchema);

            return columnInfo;
        }
        if (clazz.equals(RealmSpecsFilterGroup.class)) {
            io.realm.internal.OsObjectSchemaInfo expectedObjectSchemaInfo = V2_2.Z;
            // Four columns. The filters list sits in g and vertical in h.
            U2_2 columnInfo = new U2_2(4, true);

            io.realm.internal.OsObjectSchemaInfo realmObjectSchema = schemaInfo.getObjectSchemaInfo("RealmSpecsFilterGroup");

            columnInfo.e = columnInfo.addColumnDetails("id", "id", realmObjectSchema);
            columnInfo.f = columnInfo.addColumnDetails("label", "label", realmObjectSchema);
            columnInfo.g = columnInfo.addColumnDetails("filters", "filters", realmObjectSchema);
            columnInfo.h = columnInfo.addColumnDetails("vertical", "vertical", realmObjectSchema);

            return columnInfo;
        }
        if (clazz.equals(RealmSpecsFilterDisplayItem.class)) {
            io.realm.internal.OsObjectSchemaInfo expectedObjectSchemaInfo = S2_2.Z0;
            // Seventeen columns with the same names as RealmFilterDisplayItem, but filterType,
            // options and isMultiSelect are registered in a different order. Here j is options and
            // l is filterType, while in C2_2 j is filterType and k is options.
            R2_2 columnInfo = new R2_2(17, true);

            io.realm.internal.OsObjectSchemaInfo realmObjectSchema = schemaInfo.getObjectSchemaInfo("RealmSpecsFilterDisplayItem");

            columnInfo.e = columnInfo.addColumnDetails("id", "id", realmObjectSchema);
            columnInfo.f = columnInfo.addColumnDetails("name", "name", realmObjectSchema);
            columnInfo.g = columnInfo.addColumnDetails("label", "label", realmObjectSchema);
            columnInfo.h = columnInfo.addColumnDetails("helperText", "helperText", realmObjectSchema);
            columnInfo.i = columnInfo.addColumnDetails("type", "type", realmObjectSchema);
            columnInfo.j = columnInfo.addColumnDetails("options", "options", realmObjectSchema);
            columnInfo.k = columnInfo.addColumnDetails("isMultiSelect", "isMultiSelect", realmObjectSchema);
            columnInfo.l = columnInfo.addColumnDetails("filterType", "filterType", realmObjectSchema);
            columnInfo.m = columnInfo.addColumnDetails("numberFormat", "numberFormat", realmObjectSchema);
            columnInfo.n = columnInfo.addColumnDetails("min", "min", realmObjectSchema);
            columnInfo.o = columnInfo.addColumnDetails("max", "max", realmObjectSchema);
            columnInfo.p = columnInfo.addColumnDetails("stringOptions", "stringOptions", realmObjectSchema);
            columnInfo.q = columnInfo.addColumnDetails("boolKey", "boolKey", realmObjectSchema);
            columnInfo.r = columnInfo.addColumnDetails("boolValue", "boolValue", realmObjectSchema);
            columnInfo.s = columnInfo.addColumnDetails("intValue", "intValue", realmObjectSchema);
            columnInfo.t = columnInfo.addColumnDetails("startValue", "startValue", realmObjectSchema);
            columnInfo.u = columnInfo.addColumnDetails("endValue", "endValue", realmObjectSchema);

            return columnInfo;
        }
        if (clazz.equals(RealmParentData.class)) {
            io.realm.internal.OsObjectSchemaInfo expectedObjectSchemaInfo = P2_2.Y;
            // Four columns: RealmSpecsParentData's three plus parent, in h.
            O2_2 columnInfo = new O2_2(4, true);

            io.realm.internal.OsObjectSchemaInfo realmObjectSchema = schemaInfo.getObjectSchemaInfo("RealmParentData");

            columnInfo.e = columnInfo.addColumnDetails("id", "id", realmObjectSchema);
            columnInfo.f = columnInfo.addColumnDetails("name", "name", realmObjectSchema);
            columnInfo.g = columnInfo.addColumnDetails("value", "value", realmObjectSchema);
            columnInfo.h = columnInfo.addColumnDetails("parent", "parent", realmObjectSchema);

            return columnInfo;
        }
        if (clazz.equals(RealmFilterOptionData.class)) {
            io.realm.internal.OsObjectSchemaInfo expectedObjectSchemaInfo = J2_2.Z;
            // The same four names as RealmSpecsFilterOptionData, stored in an I2_2 instead of an
            // X2_2.
            I2_2 columnInfo = new I2_2(4, true);

            io.realm.internal.OsObjectSchemaInfo realmObjectSchema = schemaInfo.getObjectSchemaInfo("RealmFilterOptionData");

            columnInfo.e = columnInfo.addColumnDetails("id", "id", realmObjectSchema);
            columnInfo.f = columnInfo.addColumnDetails("string", "string", realmObjectSchema);
            columnInfo.g = columnInfo.addColumnDetails("parent", "parent", realmObjectSchema);
            columnInfo.h = columnInfo.addColumnDetails("bool", "bool", realmObjectSchema);

            return columnInfo;
        }
        if (clazz.equals(RealmFilterOption.class)) {
            io.realm.internal.OsObjectSchemaInfo expectedObjectSchemaInfo = M2_2.N0;
            // Six columns. searchFilters comes last, in j.
            L2_2 columnInfo = new L2_2(6, true);

            io.realm.internal.OsObjectSchemaInfo realmObjectSchema = schemaInfo.getObjectSchemaInfo("RealmFilterOption");

            columnInfo.e = columnInfo.addColumnDetails("id", "id", realmObjectSchema);
            columnInfo.f = columnInfo.addColumnDetails("label", "label", realmObjectSchema);
            columnInfo.g = columnInfo.addColumnDetails("chipLabel", "chipLabel", realmObjectSchema);
            columnInfo.h = columnInfo.addColumnDetails("isPopular", "isPopular", realmObjectSchema);
            columnInfo.i = columnInfo.addColumnDetails("option", "option", realmObjectSchema);
            columnInfo.j = columnInfo.addColumnDetails("searchFilters", "searchFilters", realmObjectSchema);

            return columnInfo;
        }
        if (clazz.equals(RealmFilterGroup.class)) {
            io.realm.internal.OsObjectSchemaInfo expectedObjectSchemaInfo = G2_2.M0;
            // Five columns: filters in g, expanded in h, vertical in i.
            F2_2 columnInfo = new F2_2(5, true);

            io.realm.internal.OsObjectSchemaInfo realmObjectSchema = schemaInfo.getObjectSchemaInfo("RealmFilterGroup");

            columnInfo.e = columnInfo.addColumnDetails("id", "id", realmObjectSchema);
            columnInfo.f = columnInfo.addColumnDetails("label", "label", realmObjectSchema);
            columnInfo.g = columnInfo.addColumnDetails("filters", "filters", realmObjectSchema);
            columnInfo.h = columnInfo.addColumnDetails("expanded", "expanded", realmObjectSchema);
            columnInfo.i = columnInfo.addColumnDetails("vertical", "vertical", realmObjectSchema);

            return columnInfo;
        }
        if (clazz.equals(RealmFilterDisplayItem.class)) {
            io.realm.internal.OsObjectSchemaInfo expectedObjectSchemaInfo = D2_2.Z0;
            // Seventeen columns in the order id, name, label, helperText, type, filterType,
            // options and so on. The letters therefore differ from R2_2's for the same names.
            C2_2 columnInfo = new C2_2(17, true);

            io.realm.internal.OsObjectSchemaInfo realmObjectSchema = schemaInfo.getObjectSchemaInfo("RealmFilterDisplayItem");

            columnInfo.e = columnInfo.addColumnDetails("id", "id", realmObjectSchema);
            columnInfo.f = columnInfo.addColumnDetails("name", "name", realmObjectSchema);
            columnInfo.g = columnInfo.addColumnDetails("label", "label", realmObjectSchema);
            columnInfo.h = columnInfo.addColumnDetails("helperText", "helperText", realmObjectSchema);
            columnInfo.i = columnInfo.addColumnDetails("type", "type", realmObjectSchema);
            columnInfo.j = columnInfo.addColumnDetails("filterType", "filterType", realmObjectSchema);
            columnInfo.k = columnInfo.addColumnDetails("options", "options", realmObjectSchema);
            columnInfo.l = columnInfo.addColumnDetails("isMultiSelect", "isMultiSelect", realmObjectSchema);
            columnInfo.m = columnInfo.addColumnDetails("numberFormat", "numberFormat", realmObjectSchema);
            columnInfo.n = columnInfo.addColumnDetails("min", "min", realmObjectSchema);
            columnInfo.o = columnInfo.addColumnDetails("max", "max", realmObjectSchema);
            columnInfo.p = columnInfo.addColumnDetails("stringOptions", "stringOptions", realmObjectSchema);
            columnInfo.q = columnInfo.addColumnDetails("boolKey", "boolKey", realmObjectSchema);
            columnInfo.r = columnInfo.addColumnDetails("boolValue", "boolValue", realmObjectSchema);
            columnInfo.s = columnInfo.addColumnDetails("intValue", "intValue", realmObjectSchema);
            columnInfo.t = columnInfo.addColumnDetails("startValue", "startValue", realmObjectSchema);
            columnInfo.u = columnInfo.addColumnDetails("endValue", "endValue", realmObjectSchema);

            return columnInfo;
        }

        if (clazz.equals(UserPreferences.class)) {
            io.realm.internal.OsObjectSchemaInfo expectedObjectSchemaInfo = A2_2.X;
            // Two columns: type in e and the homeGroups list in f.
            z2_2 columnInfo = new z2_2(2, true);

            io.realm.internal.OsObjectSchemaInfo realmObjectSchema = schemaInfo.getObjectSchemaInfo("UserPreferences");

            columnInfo.e = columnInfo.addColumnDetails("type", "type", realmObjectSchema);
            columnInfo.f = columnInfo.addColumnDetails("homeGroups", "homeGroups", realmObjectSchema);

            return columnInfo;
        }
        if (clazz.equals(CustomizeHomeItem.class)) {
            io.realm.internal.OsObjectSchemaInfo expectedObjectSchemaInfo = x2_2.U;
            // vertical is registered before id, so here e is vertical and f is id, the reverse of
            // most classes in this method.
            w2_2 columnInfo = new w2_2(2, true);

            io.realm.internal.OsObjectSchemaInfo realmObjectSchema = schemaInfo.getObjectSchemaInfo("CustomizeHomeItem");

            columnInfo.e = columnInfo.addColumnDetails("vertical", "vertical", realmObjectSchema);
            columnInfo.f = columnInfo.addColumnDetails("id", "id", realmObjectSchema);

            return columnInfo;
        }
        if (clazz.equals(CustomizeHomeGroup.class)) {
            io.realm.internal.OsObjectSchemaInfo expectedObjectSchemaInfo = u2_2.X;
            // Two columns: type in e and items in f.
            t2_2 columnInfo = new t2_2(2, true);

            io.realm.internal.OsObjectSchemaInfo realmObjectSchema = schemaInfo.getObjectSchemaInfo("CustomizeHomeGroup");

            columnInfo.e = columnInfo.addColumnDetails("type", "type", realmObjectSchema);
            columnInfo.f = columnInfo.addColumnDetails("items", "items", realmObjectSchema);

            return columnInfo;
        }
        if (clazz.equals(RealmSponsorInfo.class)) {
            io.realm.internal.OsObjectSchemaInfo expectedObjectSchemaInfo = r2_2.Z;
            // Five columns, from id to phone.
            q2_2 columnInfo = new q2_2(5, true);

            io.realm.internal.OsObjectSchemaInfo realmObjectSchema = schemaInfo.getObjectSchemaInfo("RealmSponsorInfo");

            columnInfo.e = columnInfo.addColumnDetails("id", "id", realmObjectSchema);
            columnInfo.f = columnInfo.addColumnDetails("name", "name", realmObjectSchema);
            columnInfo.g = columnInfo.addColumnDetails("logo", "logo", realmObjectSchema);
            columnInfo.h = columnInfo.addColumnDetails("link", "link", realmObjectSchema);
            columnInfo.i = columnInfo.addColumnDetails("phone", "phone", realmObjectSchema);

            return columnInfo;
        }
        if (clazz.equals(RealmRateMonths.class)) {
            io.realm.internal.OsObjectSchemaInfo expectedObjectSchemaInfo = o2_2.X;
            // Three columns: id, rate and months.
            n2_2 columnInfo = new n2_2(3, true);

            io.realm.internal.OsObjectSchemaInfo realmObjectSchema = schemaInfo.getObjectSchemaInfo("RealmRateMonths");

            columnInfo.e = columnInfo.addColumnDetails("id", "id", realmObjectSchema);
            columnInfo.f = columnInfo.addColumnDetails("rate", "rate", realmObjectSchema);
            columnInfo.g = columnInfo.addColumnDetails("months", "months", realmObjectSchema);

            return columnInfo;
        }
        if (clazz.equals(RealmCarCalculatorDefaults.class)) {
            io.realm.internal.OsObjectSchemaInfo expectedObjectSchemaInfo = l2_2.N0;
            // The info type is k2, the same type the RealmCarCalculatorDefaults branch of
            // copyOrUpdate casts to. rateWithLoanTerm sits in h.
            k2 columnInfo = new k2(6, true);

            io.realm.internal.OsObjectSchemaInfo realmObjectSchema = schemaInfo.getObjectSchemaInfo("RealmCarCalculatorDefaults");

            columnInfo.e = columnInfo.addColumnDetails("id", "id", realmObjectSchema);
            columnInfo.f = columnInfo.addColumnDetails("defaultDownPercent", "defaultDownPercent", realmObjectSchema);
            columnInfo.g = columnInfo.addColumnDetails("priceBreakpoint", "priceBreakpoint", realmObjectSchema);
            columnInfo.h = columnInfo.addColumnDetails("rateWithLoanTerm", "rateWithLoanTerm", realmObjectSchema);
            columnInfo.i = columnInfo.addColumnDetails("defaultOverBreakpoint", "defaultOverBreakpoint", realmObjectSchema);
            columnInfo.j = columnInfo.addColumnDetails("defaultUnderBreakpoint", "defaultUnderBreakpoint", realmObjectSchema);

            return columnInfo;
        }
        if (clazz.equals(RealmCategorySpecificationListingEntry.class)) {
            io.realm.internal.OsObjectSchemaInfo expectedObjectSchemaInfo = f2_2.Z;
            // Five columns, all about the listing: listingId, listingValue, listingPrettyValue and
            // listingLabel after id.
            e2_2 columnInfo = new e2_2(5, true);

            io.realm.internal.OsObjectSchemaInfo realmObjectSchema = schemaInfo.getObjectSchemaInfo("RealmCategorySpecificationListingEntry");

            columnInfo.e = columnInfo.addColumnDetails("id", "id", realmObjectSchema);
            columnInfo.f = columnInfo.addColumnDetails("listingId", "listingId", realmObjectSchema);
            columnInfo.g = columnInfo.addColumnDetails("listingValue", "listingValue", realmObjectSchema);
            columnInfo.h = columnInfo.addColumnDetails("listingPrettyValue", "listingPrettyValue", realmObjectSchema);
            columnInfo.i = columnInfo.addColumnDetails("listingLabel", "listingLabel", realmObjectSchema);

            return columnInfo;
        }
        if (clazz.equals(RealmCategorySpecificationInputConfigValue.class)) {
            io.realm.internal.OsObjectSchemaInfo expectedObjectSchemaInfo = c2_2.Y;
            // Four columns, ending with weight in h.
            b2_2 columnInfo = new b2_2(4, true);

            io.realm.internal.OsObjectSchemaInfo realmObjectSchema = schemaInfo.getObjectSchemaInfo("RealmCategorySpecificationInputConfigValue");

            columnInfo.e = columnInfo.addColumnDetails("id", "id", realmObjectSchema);
            columnInfo.f = columnInfo.addColumnDetails("label", "label", realmObjectSchema);
            columnInfo.g = columnInfo.addColumnDetails("value", "value", realmObjectSchema);
            columnInfo.h = columnInfo.addColumnDetails("weight", "weight", realmObjectSchema);

            return columnInfo;
        }
        if (clazz.equals(RealmCategorySpecificationInputConfig.class)) {
            io.realm.internal.OsObjectSchemaInfo expectedObjectSchemaInfo = Z1_2.M0;
            // Five columns. values in h holds the config's values and weight comes last.
            Y1_2 columnInfo = new Y1_2(5, true);

            io.realm.internal.OsObjectSchemaInfo realmObjectSchema = schemaInfo.getObjectSchemaInfo("RealmCategorySpecificationInputConfig");

            columnInfo.e = columnInfo.addColumnDetails("id", "id", realmObjectSchema);
            columnInfo.f = columnInfo.addColumnDetails("isSearchable", "isSearchable", realmObjectSchema);
            columnInfo.g = columnInfo.addColumnDetails("sort", "sort", realmObjectSchema);
            columnInfo.h = columnInfo.addColumnDetails("values", "values", realmObjectSchema);
            columnInfo.i = columnInfo.addColumnDetails("weight", "weight", realmObjectSchema);

            return columnInfo;
        }
        if (clazz.equals(RealmCategorySpecification.class)) {
            io.realm.internal.OsObjectSchemaInfo expectedObjectSchemaInfo = i2_2.N0;
            // Seven columns. inputConfig in j refers to the input config and weight sits in k.
            h2_2 columnInfo = new h2_2(7, true);

            io.realm.internal.OsObjectSchemaInfo realmObjectSchema = schemaInfo.getObjectSchemaInfo("RealmCategorySpecification");

            columnInfo.e = columnInfo.addColumnDetails("id", "id", realmObjectSchema);
            columnInfo.f = columnInfo.addColumnDetails("fieldName", "fieldName", realmObjectSchema);
            columnInfo.g = columnInfo.addColumnDetails("label", "label", realmObjectSchema);
            columnInfo.h = columnInfo.addColumnDetails("slug", "slug", realmObjectSchema);
            columnInfo.i = columnInfo.addColumnDetails("inputType", "inputType", realmObjectSchema);
            columnInfo.j = columnInfo.addColumnDetails("inputConfig", "inputConfig", realmObjectSchema);
            columnInfo.k = columnInfo.addColumnDetails("weight", "weight", realmObjectSchema);

            return columnInfo;
        }
        if (clazz.equals(UtilityOption.class)) {
            io.realm.internal.OsObjectSchemaInfo expectedObjectSchemaInfo = W1_2.Y;
            // key, not id, is registered first, so e holds the key column.
            V1_2 columnInfo = new V1_2(3, true);

            io.realm.internal.OsObjectSchemaInfo realmObjectSchema = schemaInfo.getObjectSchemaInfo("UtilityOption");

            columnInfo.e = columnInfo.addColumnDetails("key", "key", realmObjectSchema);
            columnInfo.f = columnInfo.addColumnDetails("name", "name", realmObjectSchema);
            columnInfo.g = columnInfo.addColumnDetails("paidBy", "paidBy", realmObjectSchema);

            return columnInfo;
        }
        if (clazz.equals(SubOption.class)) {
            io.realm.internal.OsObjectSchemaInfo expectedObjectSchemaInfo = T1_2.X;
            // Three columns. baseOption in g is registered last.
            S1_2 columnInfo = new S1_2(3, true);

            io.realm.internal.OsObjectSchemaInfo realmObjectSchema = schemaInfo.getObjectSchemaInfo("SubOption");

            columnInfo.e = columnInfo.addColumnDetails("id", "id", realmObjectSchema);
            columnInfo.f = columnInfo.addColumnDetails("name", "name", realmObjectSchema);
            columnInfo.g = columnInfo.addColumnDetails("baseOption", "baseOption", realmObjectSchema);

            return columnInfo;
        }
        if (clazz.equals(RealmCategory.class)) {
            io.realm.internal.OsObjectSchemaInfo expectedObjectSchemaInfo = Q1_2.n1;
            // The largest info in this method: 30 columns, running through every lowercase letter
            // from e to z and then on through uppercase A to H.
            P1_2 columnInfo = new P1_2(30, true);

            io.realm.internal.OsObjectSchemaInfo realmObjectSchema = schemaInfo.getObjectSchemaInfo("RealmCategory");

            columnInfo.e = columnInfo.addColumnDetails("id", "id", realmObjectSchema);
            columnInfo.f = columnInfo.addColumnDetails("catId", "catId", realmObjectSchema);
            columnInfo.g = columnInfo.addColumnDetails("listingType", "listingType", realmObjectSchema);
            columnInfo.h = columnInfo.addColumnDetails("name", "name", realmObjectSchema);
            columnInfo.i = columnInfo.addColumnDetails("parentId", "parentId", realmObjectSchema);
            columnInfo.j = columnInfo.addColumnDetails("parentName", "parentName", realmObjectSchema);
            columnInfo.k = columnInfo.addColumnDetails("listingCount", "listingCount", realmObjectSchema);
            columnInfo.l = columnInfo.addColumnDetails("listingFee", "listingFee", realmObjectSchema);
            columnInfo.m = columnInfo.addColumnDetails("rentalFee", "rentalFee", realmObjectSchema);
            columnInfo.n = columnInfo.addColumnDetails("renewRentalFee", "renewRentalFee", realmObjectSchema);
            columnInfo.o = columnInfo.addColumnDetails("renewFee", "renewFee", realmObjectSchema);
            columnInfo.p = columnInfo.addColumnDetails("limitRenew", "limitRenew", realmObjectSchema);
            columnInfo.q = columnInfo.addColumnDetails("maxRenewCount", "maxRenewCount", realmObjectSchema);
            columnInfo.r = columnInfo.addColumnDetails("sequence", "sequence", realmObjectSchema);
            columnInfo.s = columnInfo.addColumnDetails("isNew", "isNew", realmObjectSchema);
            columnInfo.t = columnInfo.addColumnDetails("isMoved", "isMoved", realmObjectSchema);
            columnInfo.u = columnInfo.addColumnDetails("movedCategoryName", "movedCategoryName", realmObjectSchema);
            columnInfo.v = columnInfo.addColumnDetails("movedSubcategoryName", "movedSubcategoryName", realmObjectSchema);
            columnInfo.w = columnInfo.addColumnDetails("isChild", "isChild", realmObjectSchema);
            columnInfo.x = columnInfo.addColumnDetails("active", "active", realmObjectSchema);
            columnInfo.y = columnInfo.addColumnDetails("deprecated", "deprecated", realmObjectSchema);
            columnInfo.z = columnInfo.addColumnDetails("featurePrice", "featurePrice", realmObjectSchema);
            // After z the fields continue in uppercase. A holds specsUpdated and H holds
            // hiddenSellFormFields.
            columnInfo.A = columnInfo.addColumnDetails("specsUpdated", "specsUpdated", realmObjectSchema);
            columnInfo.B = columnInfo.addColumnDetails("isForSale", "isForSale", realmObjectSchema);
            columnInfo.C = columnInfo.addColumnDetails("isWanted", "isWanted", realmObjectSchema);
            columnInfo.D = columnInfo.addColumnDetails("isForRent", "isForRent", realmObjectSchema);
            columnInfo.E = columnInfo.addColumnDetails("isService", "isService", realmObjectSchema);
            columnInfo.F = columnInfo.addColumnDetails("specsCount", "specsCount", realmObjectSchema);
            columnInfo.G = columnInfo.addColumnDetails("categorySpecifications", "categorySpecifications", realmObjectSchema);
            columnInfo.H = columnInfo.addColumnDetails("hiddenSellFormFields", "hiddenSellFormFields", realmObjectSchema);

            return columnInfo;
        }
        if (clazz.equals(CarTrim.class)) {
            io.realm.internal.OsObjectSchemaInfo expectedObjectSchemaInfo = N1_2.M0;
            // Six columns. make and model come before name and its lowercase form.
            M1_2 columnInfo = new M1_2(6, true);

            io.realm.internal.OsObjectSchemaInfo realmObjectSchema = schemaInfo.getObjectSchemaInfo("CarTrim");

            columnInfo.e = columnInfo.addColumnDetails("id", "id", realmObjectSchema);
            columnInfo.f = columnInfo.addColumnDetails("make", "make", realmObjectSchema);
            columnInfo.g = columnInfo.addColumnDetails("model", "model", realmObjectSchema);
            columnInfo.h = columnInfo.addColumnDetails("name", "name", realmObjectSchema);
            columnInfo.i = columnInfo.addColumnDetails("nameLowercase", "nameLowercase", realmObjectSchema);
            columnInfo.j = columnInfo.addColumnDetails("active", "active", realmObjectSchema);

            return columnInfo;
        }
        if (clazz.equals(CarModel.class)) {
            io.realm.internal.OsObjectSchemaInfo expectedObjectSchemaInfo = K1_2.M0;
            // Five columns, including model and modelLowercase.
            J1_2 columnInfo = new J1_2(5, true);

            io.realm.internal.OsObjectSchemaInfo realmObjectSchema = schemaInfo.getObjectSchemaInfo("CarModel");

            columnInfo.e = columnInfo.addColumnDetails("id", "id", realmObjectSchema);
            columnInfo.f = columnInfo.addColumnDetails("make", "make", realmObjectSchema);
            columnInfo.g = columnInfo.addColumnDetails("model", "model", realmObjectSchema);
            columnInfo.h = columnInfo.addColumnDetails("modelLowercase", "modelLowercase", realmObjectSchema);
            columnInfo.i = columnInfo.addColumnDetails("active", "active", realmObjectSchema);

            return columnInfo;
        }
        if (clazz.equals(CarMake.class)) {
            io.realm.internal.OsObjectSchemaInfo expectedObjectSchemaInfo = H1_2.X;
            // name comes first, so e is name. This class registers no id column.
            G1_2 columnInfo = new G1_2(3, true);

            io.realm.internal.OsObjectSchemaInfo realmObjectSchema = schemaInfo.getObjectSchemaInfo("CarMake");

            columnInfo.e = columnInfo.addColumnDetails("name", "name", realmObjectSchema);
            columnInfo.f = columnInfo.addColumnDetails("nameLowercase", "nameLowercase", realmObjectSchema);
            columnInfo.g = columnInfo.addColumnDetails("active", "active", realmObjectSchema);

            return columnInfo;
        }
        if (clazz.equals(CarConditionValueEnum.class)) {
            io.realm.internal.OsObjectSchemaInfo expectedObjectSchemaInfo = E1_2.Y;
            // id, key and value, the same three names that CarConditionValueBool registers into an
            // A1_2.
            D1_2 columnInfo = new D1_2(3, true);

            io.realm.internal.OsObjectSchemaInfo realmObjectSchema = schemaInfo.getObjectSchemaInfo("CarConditionValueEnum");

            columnInfo.e = columnInfo.addColumnDetails("id", "id", realmObjectSchema);
            columnInfo.f = columnInfo.addColumnDetails("key", "key", realmObjectSchema);
            columnInfo.g = columnInfo.addColumnDetails("value", "value", realmObjectSchema);

            return columnInfo;
        }
        if (clazz.equals(CarConditionValueBool.class)) {
            io.realm.internal.OsObjectSchemaInfo expectedObjectSchemaInfo = B1_2.Y;
            A1_2 columnInfo = new A1_2(3, true);

            io.realm.internal.OsObjectSchemaInfo realmObjectSchema = schemaInfo.getObjectSchemaInfo("CarConditionValueBool");

            columnInfo.e = columnInfo.addColumnDetails("id", "id", realmObjectSchema);
            columnInfo.f = columnInfo.addColumnDetails("key", "key", realmObjectSchema);
            columnInfo.g = columnInfo.addColumnDetails("value", "value", realmObjectSchema);

            return columnInfo;
        }
        if (clazz.equals(CarConditionItem.class)) {
            io.realm.internal.OsObjectSchemaInfo expectedObjectSchemaInfo = v1_2.M0;
            // key comes first. values, in i, is registered last of five.
            u1_2 columnInfo = new u1_2(5, true);

            io.realm.internal.OsObjectSchemaInfo realmObjectSchema = schemaInfo.getObjectSchemaInfo("CarConditionItem");

            columnInfo.e = columnInfo.addColumnDetails("key", "key", realmObjectSchema);
            columnInfo.f = columnInfo.addColumnDetails("shortKey", "shortKey", realmObjectSchema);
            columnInfo.g = columnInfo.addColumnDetails("name", "name", realmObjectSchema);
            columnInfo.h = columnInfo.addColumnDetails("type", "type", realmObjectSchema);
            columnInfo.i = columnInfo.addColumnDetails("values", "values", realmObjectSchema);

            return columnInfo;
        }
        if (clazz.equals(CarCondition.class)) {
            io.realm.internal.OsObjectSchemaInfo expectedObjectSchemaInfo = y1_2.M0;
            // Three columns. valuesBool and valuesEnum follow id.
            x1_2 columnInfo = new x1_2(3, true);

            io.realm.internal.OsObjectSchemaInfo realmObjectSchema = schemaInfo.getObjectSchemaInfo("CarCondition");

            columnInfo.e = columnInfo.addColumnDetails("id", "id", realmObjectSchema);
            columnInfo.f = columnInfo.addColumnDetails("valuesBool", "valuesBool", realmObjectSchema);
            columnInfo.g = columnInfo.addColumnDetails("valuesEnum", "valuesEnum", realmObjectSchema);

            return columnInfo;
        }
        if (clazz.equals(BaseOption.class)) {
            io.realm.internal.OsObjectSchemaInfo expectedObjectSchemaInfo = s1_2.P0;
            // Nine columns, from id to isChild.
            r1_2 columnInfo = new r1_2(9, true);

            io.realm.internal.OsObjectSchemaInfo realmObjectSchema = schemaInfo.getObjectSchemaInfo("BaseOption");

            columnInfo.e = columnInfo.addColumnDetails("id", "id", realmObjectSchema);
            columnInfo.f = columnInfo.addColumnDetails("listingType", "listingType", realmObjectSchema);
            columnInfo.g = columnInfo.addColumnDetails("type", "type", realmObjectSchema);
            columnInfo.h = columnInfo.addColumnDetails("displayName", "displayName", realmObjectSchema);
            columnInfo.i = columnInfo.addColumnDetails("key", "key", realmObjectSchema);
            columnInfo.j = columnInfo.addColumnDetails("name", "name", realmObjectSchema);
            columnInfo.k = columnInfo.addColumnDetails("sequence", "sequence", realmObjectSchema);
            columnInfo.l = columnInfo.addColumnDetails("active", "active", realmObjectSchema);
            columnInfo.m = columnInfo.addColumnDetails("isChild", "isChild", realmObjectSchema);

            return columnInfo;
        }
        if (clazz.equals(Amenity.class)) {
            io.realm.internal.OsObjectSchemaInfo expectedObjectSchemaInfo = p1_2.U;
            // Two columns, key and value, with no id.
            o1_2 columnInfo = new o1_2(2, true);

            io.realm.internal.OsObjectSchemaInfo realmObjectSchema = schemaInfo.getObjectSchemaInfo("Amenity");

            columnInfo.e = columnInfo.addColumnDetails("key", "key", realmObjectSchema);
            columnInfo.f = columnInfo.addColumnDetails("value", "value", realmObjectSchema);

            return columnInfo;
        }
        if (clazz.equals(ClassifiedsDealerInfo.class)) {
            io.realm.internal.OsObjectSchemaInfo expectedObjectSchemaInfo = m1_2.P0;
            // Nine columns. name is registered first, so e is name.
            l1_2 columnInfo = new l1_2(9, true);

            io.realm.internal.OsObjectSchemaInfo realmObjectSchema = schemaInfo.getObjectSchemaInfo("ClassifiedsDealerInfo");

            columnInfo.e = columnInfo.addColumnDetails("name", "name", realmObjectSchema);
            columnInfo.f = columnInfo.addColumnDetails("city", "city", realmObjectSchema);
            columnInfo.g = columnInfo.addColumnDetails("state", "state", realmObjectSchema);
            columnInfo.h = columnInfo.addColumnDetails("zip", "zip", realmObjectSchema);
            columnInfo.i = columnInfo.addColumnDetails("address", "address", realmObjectSchema);
            columnInfo.j = columnInfo.addColumnDetails("website", "website", realmObjectSchema);
            columnInfo.k = columnInfo.addColumnDetails("showDealerInfo", "showDealerInfo", realmObjectSchema);
            columnInfo.l = columnInfo.addColumnDetails("activeLimit", "activeLimit", realmObjectSchema);
            columnInfo.m = columnInfo.addColumnDetails("activeFeed", "activeFeed", realmObjectSchema);

            return columnInfo;
        }
        if (clazz.equals(CarDealerInfoOption.class)) {
            io.realm.internal.OsObjectSchemaInfo expectedObjectSchemaInfo = g1_2.X;
            // id is registered last, in g, after key and value.
            f1_2 columnInfo = new f1_2(3, true);

            io.realm.internal.OsObjectSchemaInfo realmObjectSchema = schemaInfo.getObjectSchemaInfo("CarDealerInfoOption");

            columnInfo.e = columnInfo.addColumnDetails("key", "key", realmObjectSchema);
            columnInfo.f = columnInfo.addColumnDetails("value", "value", realmObjectSchema);
            columnInfo.g = columnInfo.addColumnDetails("id", "id", realmObjectSchema);

            return columnInfo;
        }
        if (clazz.equals(CarDealerInfo.class)) {
            io.realm.internal.OsObjectSchemaInfo expectedObjectSchemaInfo = j1_2.N0;
            // Six columns. The options column sits in j.
            i1_2 columnInfo = new i1_2(6, true);

            io.realm.internal.OsObjectSchemaInfo realmObjectSchema = schemaInfo.getObjectSchemaInfo("CarDealerInfo");

            columnInfo.e = columnInfo.addColumnDetails("id", "id", realmObjectSchema);
            columnInfo.f = columnInfo.addColumnDetails("dealerName", "dealerName", realmObjectSchema);
            columnInfo.g = columnInfo.addColumnDetails("memberId", "memberId", realmObjectSchema);
            columnInfo.h = columnInfo.addColumnDetails("backlotId", "backlotId", realmObjectSchema);
            columnInfo.i = columnInfo.addColumnDetails("dealerLicense", "dealerLicense", realmObjectSchema);
            columnInfo.j = columnInfo.addColumnDetails("options", "options", realmObjectSchema);

            return columnInfo;
        }
        if (clazz.equals(Photo.class)) {
            io.realm.internal.OsObjectSchemaInfo expectedObjectSchemaInfo = d1_2.N0;
            // isLocal comes first, in e, and id comes third, in g.
            c1_2 columnInfo = new c1_2(5, true);

            io.realm.internal.OsObjectSchemaInfo realmObjectSchema = schemaInfo.getObjectSchemaInfo("Photo");

            columnInfo.e = columnInfo.addColumnDetails("isLocal", "isLocal", realmObjectSchema);
            columnInfo.f = columnInfo.addColumnDetails("url", "url", realmObjectSchema);
            columnInfo.g = columnInfo.addColumnDetails("id", "id", realmObjectSchema);
            columnInfo.h = columnInfo.addColumnDetails("tags", "tags", realmObjectSchema);
            columnInfo.i = columnInfo.addColumnDetails("caption", "caption", realmObjectSchema);

            return columnInfo;
        }
        if (clazz.equals(LocationSearchItem.class)) {
            io.realm.internal.OsObjectSchemaInfo expectedObjectSchemaInfo = a1_2.N0;
            // zip comes first, so e is zip. latitude and longitude sit in i and j, and searchDate
            // in k.
            Z0_2 columnInfo = new Z0_2(7, true);

            io.realm.internal.OsObjectSchemaInfo realmObjectSchema = schemaInfo.getObjectSchemaInfo("LocationSearchItem");

            columnInfo.e = columnInfo.addColumnDetails("zip", "zip", realmObjectSchema);
            columnInfo.f = columnInfo.addColumnDetails("id", "id", realmObjectSchema);
            columnInfo.g = columnInfo.addColumnDetails("name", "name", realmObjectSchema);
            columnInfo.h = columnInfo.addColumnDetails("label", "label", realmObjectSchema);
            columnInfo.i = columnInfo.addColumnDetails("latitude", "latitude", realmObjectSchema);
            columnInfo.j = columnInfo.addColumnDetails("longitude", "longitude", realmObjectSchema);
            columnInfo.k = columnInfo.addColumnDetails("searchDate", "searchDate", realmObjectSchema);

            return columnInfo;
        }
        if (clazz.equals(ViewedListing.class)) {
            io.realm.internal.OsObjectSchemaInfo expectedObjectSchemaInfo = X0_2.U;
            // Two columns, listingId and listingType, with no separate id.
            W0_2 columnInfo = new W0_2(2, true);

            io.realm.internal.OsObjectSchemaInfo realmObjectSchema = schemaInfo.getObjectSchemaInfo("ViewedListing");

            columnInfo.e = columnInfo.addColumnDetails("listingId", "listingId", realmObjectSchema);
            columnInfo.f = columnInfo.addColumnDetails("listingType", "listingType", realmObjectSchema);

            return columnInfo;
        }
        if (clazz.equals(FlatListing.class)) {
            // FlatListing's info is built entirely by U0_2.Yh from schemaInfo. None of its column
            // names appear in this method.
            return U0_2.Yh(schemaInfo);
        }
        if (clazz.equals(RealmServiceListing.class)) {
            // The same pattern: R0_2.Uh builds RealmServiceListing's info from schemaInfo alone.
            return R0_2.Uh(schemaInfo);
        }
        if (clazz.equals(RealmRibbon.class)) {
            io.realm.internal.OsObjectSchemaInfo expectedObjectSchemaInfo = O0_2.X;
            // Three columns: id, purchased and text.
            N0_2 columnInfo = new N0_2(3, true);

            io.realm.internal.OsObjectSchemaInfo realmObjectSchema = schemaInfo.getObjectSchemaInfo("RealmRibbon");

            columnInfo.e = columnInfo.addColumnDetails("id", "id", realmObjectSchema);
            columnInfo.f = columnInfo.addColumnDetails("purchased", "purchased", realmObjectSchema);
            columnInfo.g = columnInfo.addColumnDetails("text", "text", realmObjectSchema);

            return columnInfo;
        }
        if (clazz.equals(JobListing.class)) {
            // JobListing and AdListing2 below hand schemaInfo to their handler's builder.
            return L0_2.Xh(schemaInfo);
        }
        if (clazz.equals(AdListing2.class)) {
            return I0_2.Zh(schemaInfo);
        }
        if (clazz.equals(OpenHouse.class)) {
            io.realm.internal.OsObjectSchemaInfo expectedObjectSchemaInfo = F0_2.Z;
            // Two columns, the start and end dates, with no id.
            E0_2 columnInfo = new E0_2(2, true);

            io.realm.internal.OsObjectSchemaInfo realmObjectSchema = schemaInfo.getObjectSchemaInfo("OpenHouse");

            columnInfo.e = columnInfo.addColumnDetails("startDate", "startDate", realmObjectSchema);
            columnInfo.f = columnInfo.addColumnDetails("endDate", "endDate", realmObjectSchema);

            return columnInfo;
        }
        if (clazz.equals(LeaseTerms.class)) {
            // LeaseTerms and HomeListingCommunity below both delegate to a method named Uh of
            // their handler class.
            return C0_2.Uh(schemaInfo);
        }
        if (clazz.equals(HomeListingCommunity.class)) {
            return w0_2.Uh(schemaInfo);
        }
        if (clazz.equals(HomeListingBuilder.class)) {
            io.realm.internal.OsObjectSchemaInfo expectedObjectSchemaInfo = t0_2.M0;
            // Six columns, from id to status.
            s0_2 columnInfo = new s0_2(6, true);

            io.realm.internal.OsObjectSchemaInfo realmObjectSchema = schemaInfo.getObjectSchemaInfo("HomeListingBuilder");

            columnInfo.e = columnInfo.addColumnDetails("id", "id", realmObjectSchema);
            columnInfo.f = columnInfo.addColumnDetails("memberId", "memberId", realmObjectSchema);
            columnInfo.g = columnInfo.addColumnDetails("name", "name", realmObjectSchema);
            columnInfo.h = columnInfo.addColumnDetails("url", "url", realmObjectSchema);
            columnInfo.i = columnInfo.addColumnDetails("logo", "logo", realmObjectSchema);
            columnInfo.j = columnInfo.addColumnDetails("status", "status", realmObjectSchema);

            return columnInfo;
        }
        if (clazz.equals(AdListing.class)) {
            // From here to the end of the chain every class delegates: AdListing,
            // FloorPlanListing, ContactMethod, CommunityListing, CarListing,
            // CustomBannerBodyElement and CustomBanner.
            return z0_2.Yh(schemaInfo);
        }
        if (clazz.equals(FloorPlanListing.class)) {
            return q0_2.Yh(schemaInfo);
        }
        if (clazz.equals(ContactMethod.class)) {
            return n0.Uh(schemaInfo);
        }
        if (clazz.equals(CommunityListing.class)) {
            return k0_2.Vh(schemaInfo);
        }
        if (clazz.equals(CarListing.class)) {
            return h0_2.hi(schemaInfo);
        }
        if (clazz.equals(CustomBannerBodyElement.class)) {
            return b0_2.Uh(schemaInfo);
        }
        if (clazz.equals(CustomBanner.class)) {
            return e0_2.Wh(schemaInfo);
        }
        // Reached only when clazz is non-null and matches none of the branches above.
        throw getMissingProxyClassException(clazz);
    }

    // Builds an unmanaged copy of a managed object; copies already made are reused from the cache.
    @Override
    public final RealmModel c(RealmModel realmObject, HashMap map) {
        // The model class is always taken as the superclass of the object's class, with no check
        // for a proxy. realmObject is therefore expected to be a proxy instance whose superclass
        // is the model class.
        Class superclass = realmObject.getClass().getSuperclass();
        boolean equals = superclass.equals(CoreRecord.class);
        // i is declared once for the whole method. Each branch that loops with it returns right
        // after, so the counter starts at 0 for each loop.
        int i = 0;
        if (equals) {
            G3_2 realmSource = (CoreRecord) realmObject;
            OsObjectSchemaInfo expectedInfo = F3_2.X0;
            // map is keyed by the managed source. Each value is a RealmObjectProxy.CacheData that
            // pairs a minDepth with the unmanaged copy already made for that source.
            RealmObjectProxy.CacheData cachedObject = (RealmObjectProxy.CacheData) map.get(realmSource);
            CoreRecord unmanagedObject;
            // On the first visit a new CoreRecord is put into map at minDepth 0, before any field
            // is filled.
            if (cachedObject == null) {
                unmanagedObject = new CoreRecord();
                map.put(realmSource, new RealmObjectProxy.CacheData(0, unmanagedObject));
            } else {
                int minDepth = cachedObject.minDepth;
                RealmModel cachedModel = cachedObject.object;
                // An entry at minDepth 0 or below is returned without its fields being touched. An
                // entry with a higher minDepth, say 1, is reused, lowered to 0 and refilled below.
                if (minDepth <= 0) {
                    unmanagedObject = (CoreRecord) cachedModel;
                    return (RealmModel) superclass.cast(unmanagedObject);
                }
                unmanagedObject = (CoreRecord) cachedModel;
                cachedObject.minDepth = 0;
            }
            Realm objectRealm = (Realm) ((RealmObjectProxy) realmSource).realmGet$proxyState().realm;
            // Seventeen fields are copied one by one from the managed getters to the setters of
            // the copy. None of them goes through another handler or through map.
            unmanagedObject.b(realmSource.a());
            unmanagedObject.hf(realmSource.N4());
            unmanagedObject.l(realmSource.j());
            unmanagedObject.q9(realmSource.ud());
            unmanagedObject.N9(realmSource.x5());
            unmanagedObject.U0(realmSource.Y0());
            unmanagedObject.bc(realmSource.o6());
            unmanagedObject.le(realmSource.Ya());
            unmanagedObject.E8(realmSource.V8());
            unmanagedObject.Ub(realmSource.H7());
            unmanagedObject.h0(realmSource.g0());
            unmanagedObject.G2(realmSource.a2());
            unmanagedObject.oe(realmSource.Rg());
            unmanagedObject.Wa(realmSource.G6());
            unmanagedObject.n9(realmSource.of());
            unmanagedObject.Jc(realmSource.ya());
            unmanagedObject.d6(realmSource.Ia());
            return (RealmModel) superclass.cast(unmanagedObject);
        }
        if (superclass.equals(SharedObject.class)) {
            // SharedObject and SharedDetail are handled by C3_2.Zh and z3_2.ai. Top-level calls in
            // this method pass 0 and nested ones pass 1, together with the same map.
            return (RealmModel) superclass.cast(C3_2.Zh((SharedObject) realmObject, 0, map));
        }
        if (superclass.equals(SharedDetail.class)) {
            return (RealmModel) superclass.cast(z3_2.ai((SharedDetail) realmObject, 0, map));
        }
        if (superclass.equals(SharedValue.class)) {
            // SharedValue copies its one field inside each arm of the cache check. A cached entry
            // at minDepth 0 or below falls through to the shared return unchanged.
            x3_2 realmSource = (SharedValue) realmObject;
            OsObjectSchemaInfo expectedInfo = w3_2.P;
            RealmObjectProxy.CacheData cachedObject = (RealmObjectProxy.CacheData) map.get(realmSource);
            SharedValue unmanagedObject;
            if (cachedObject == null) {
                unmanagedObject = new SharedValue();
                map.put(realmSource, new RealmObjectProxy.CacheData(0, unmanagedObject));
                Realm objectRealm = (Realm) ((RealmObjectProxy) realmSource).realmGet$proxyState().realm;
                // A fresh copy gets its single field here, right after it is registered in map.
                unmanagedObject.g8(realmSource.Qd());
            } else {
                int minDepth = cachedObject.minDepth;
                RealmModel cachedModel = cachedObject.object;
                if (minDepth <= 0) {
                    unmanagedObject = (SharedValue) cachedModel;
                } else {
                    unmanagedObject = (SharedValue) cachedModel;
                    // The refill arm lowers minDepth to 0 and copies the field again into the
                    // existing instance.
                    cachedObject.minDepth = 0;
                    Realm objectRealm = (Realm) ((RealmObjectProxy) realmSource).realmGet$proxyState().realm;
                    unmanagedObject.g8(realmSource.Qd());
                }
            }
            return (RealmModel) superclass.cast(unmanagedObject);
        }
        if (superclass.equals(LinkRecord.class)) {
            u3_2 realmSource = (LinkRecord) realmObject;
            OsObjectSchemaInfo expectedInfo = t3_2.N0;
            RealmObjectProxy.CacheData cachedObject = (RealmObjectProxy.CacheData) map.get(realmSource);
            LinkRecord unmanagedObject;
            if (cachedObject == null) {
                // LinkRecord follows the usual shape: register or reuse the copy, then fill it.
                unmanagedObject = new LinkRecord();
                map.put(realmSource, new RealmObjectProxy.CacheData(0, unmanagedObject));
            } else {
                int minDepth = cachedObject.minDepth;
                RealmModel cachedModel = cachedObject.object;
                if (minDepth <= 0) {
                    unmanagedObject = (LinkRecord) cachedModel;
                    return (RealmModel) superclass.cast(unmanagedObject);
                }
                unmanagedObject = (LinkRecord) cachedModel;
                cachedObject.minDepth = 0;
            }
            Realm objectRealm = (Realm) ((RealmObjectProxy) realmSource).realmGet$proxyState().realm;
            unmanagedObject.b(realmSource.a());
            // The linked A2() object is detached through C3_2.Zh with 1 and the same map. The
            // other five fields are copied directly.
            unmanagedObject.H3(C3_2.Zh(realmSource.A2(), 1, map));
            unmanagedObject.c(realmSource.d());
            unmanagedObject.h3(realmSource.H2());
            unmanagedObject.we(realmSource.Y8());
            unmanagedObject.t2(realmSource.J2());
            return (RealmModel) superclass.cast(unmanagedObject);
        }
        if (superclass.equals(Group.class)) {
            r3_2 realmSource = (Group) realmObject;
            OsObjectSchemaInfo expectedInfo = q3_2.W0;
            RealmObjectProxy.CacheData cachedObject = (RealmObjectProxy.CacheData) map.get(realmSource);
            Group unmanagedObject;
            if (cachedObject == null) {
                // Group copies scalars, one reference through C3_2.Zh, two value lists and one
                // object list.
                unmanagedObject = new Group();
                map.put(realmSource, new RealmObjectProxy.CacheData(0, unmanagedObject));
            } else {
                int minDepth = cachedObject.minDepth;
                RealmModel cachedModel = cachedObject.object;
                if (minDepth <= 0) {
                    unmanagedObject = (Group) cachedModel;
                    return (RealmModel) superclass.cast(unmanagedObject);
                }
                unmanagedObject = (Group) cachedModel;
                cachedObject.minDepth = 0;
            }
            Realm objectRealm = (Realm) ((RealmObjectProxy) realmSource).realmGet$proxyState().realm;
            unmanagedObject.b(realmSource.a());
            unmanagedObject.G2(realmSource.a2());
            unmanagedObject.h0(realmSource.g0());
            unmanagedObject.l(realmSource.j());
            unmanagedObject.Ke(realmSource.ke());
            unmanagedObject.H3(C3_2.Zh(realmSource.A2(), 1, map));
            // Each value list gets a fresh RealmList on the copy, and the source values are then
            // added through the getter, instead of the managed list being assigned.
            unmanagedObject.S8(new RealmList());
            unmanagedObject.jh().addAll(realmSource.jh());
            unmanagedObject.X4(new RealmList());
            unmanagedObject.Tf().addAll(realmSource.Tf());
            unmanagedObject.h3(realmSource.H2());
            RealmList sourceList = realmSource.Mf();
            // The new list is attached with s5 before it is filled. Items are appended in source
            // order, each through h3_2.Uh with 1.
            RealmList unmanagedList = new RealmList();
            unmanagedObject.s5(unmanagedList);
            int size = sourceList.size();
            for (; i < size; i++) {
                unmanagedList.add(h3_2.Uh((GroupMember) sourceList.get(i), 1, map));
            }
            unmanagedObject.e(realmSource.f());
            unmanagedObject.vg(realmSource.a7());
            unmanagedObject.T5(realmSource.U9());
            return (RealmModel) superclass.cast(unmanagedObject);
        }
        if (superclass.equals(GroupInfo.class)) {
            // GroupInfo, GroupSummary and GroupMember are passed to their handlers with 0.
            // GroupMember's h3_2.Uh is the same call that Group uses, with 1, for its list items.
            return (RealmModel) superclass.cast(n3_2.Uh((GroupInfo) realmObject, 0, map));
        }
        if (superclass.equals(GroupSummary.class)) {
            return (RealmModel) superclass.cast(k3_2.Vh((GroupSummary) realmObject, 0, map));
        }
        if (superclass.equals(GroupMember.class)) {
            return (RealmModel) superclass.cast(h3_2.Uh((GroupMember) realmObject, 0, map));
        }
        if (superclass.equals(CatalogEntry.class)) {
            // The catalog classes from CatalogEntry to CatalogSetting are all passed to their
            // handlers with 0.
            return (RealmModel) superclass.cast(e3_2.Uh((CatalogEntry) realmObject, 0, map));
        }
        if (superclass.equals(CatalogValue.class)) {
            return (RealmModel) superclass.cast(Y2_2.Uh((CatalogValue) realmObject, 0, map));
        }
        if (superclass.equals(CatalogItem.class)) {
            return (RealmModel) superclass.cast(b3_2.Uh((CatalogItem) realmObject, 0, map));
        }
        if (superclass.equals(CatalogLabel.class)) {
            return (RealmModel) superclass.cast(V2_2.Uh((CatalogLabel) realmObject, 0, map));
        }
        if (superclass.equals(CatalogOption.class)) {
            return (RealmModel) superclass.cast(S2_2.Uh((CatalogOption) realmObject, 0, map));
        }
        if (superclass.equals(CatalogChoice.class)) {
            return (RealmModel) superclass.cast(P2_2.Uh((CatalogChoice) realmObject, 0, map));
        }
        if (superclass.equals(CatalogField.class)) {
            return (RealmModel) superclass.cast(J2_2.Uh((CatalogField) realmObject, 0, map));
        }
        if (superclass.equals(CatalogSetting.class)) {
            return (RealmModel) superclass.cast(M2_2.Uh((CatalogSetting) realmObject, 0, map));
        }
        if (superclass.equals(CatalogSection.class)) {
            H2_2 realmSource = (CatalogSection) realmObject;
            OsObjectSchemaInfo expectedInfo = G2_2.M0;
            RealmObjectProxy.CacheData cachedObject = (RealmObjectProxy.CacheData) map.get(realmSource);
            CatalogSection unmanagedObject;
            if (cachedObject == null) {
                // CatalogSection copies two scalars and then a list of CatalogSectionItem items
                // through D2_2.Uh with 1. D2_2.Uh is also the top-level handler for
                // CatalogSectionItem below.
                unmanagedObject = new CatalogSection();
                map.put(realmSource, new RealmObjectProxy.CacheData(0, unmanagedObject));
            } else {
                int minDepth = cachedObject.minDepth;
                RealmModel cachedModel = cachedObject.object;
                if (minDepth <= 0) {
                    unmanagedObject = (CatalogSection) cachedModel;
                    return (RealmModel) superclass.cast(unmanagedObject);
                }
                unmanagedObject = (CatalogSection) cachedModel;
                cachedObject.minDepth = 0;
            }
            Realm objectRealm = (Realm) ((RealmObjectProxy) realmSource).realmGet$proxyState().realm;
            unmanagedObject.b(realmSource.a());
            unmanagedObject.s(realmSource.o());
            RealmList sourceList = realmSource.H1();
            RealmList unmanagedList = new RealmList();
            unmanagedObject.C1(unmanagedList);
            int size = sourceList.size();
            for (; i < size; i++) {
                unmanagedList.add(D2_2.Uh((CatalogSectionItem) sourceList.get(i), 1, map));
            }
            // Two more scalars follow the list.
            unmanagedObject.h5(realmSource.hg());
            unmanagedObject.h0(realmSource.g0());
            return (RealmModel) superclass.cast(unmanagedObject);
        }
        if (superclass.equals(CatalogSectionItem.class)) {
            // CatalogSectionItem at top level uses the same D2_2.Uh as the CatalogSection list
            // above, with 0.
            return (RealmModel) superclass.cast(D2_2.Uh((CatalogSectionItem) realmObject, 0, map));
        }
        if (superclass.equals(Form.class)) {
            B2_2 realmSource = (Form) realmObject;
            OsObjectSchemaInfo expectedInfo = A2_2.X;
            RealmObjectProxy.CacheData cachedObject = (RealmObjectProxy.CacheData) map.get(realmSource);
            Form unmanagedObject;
            if (cachedObject == null) {
                // Form copies one scalar and a list of FormField items through u2_2.Vh, the same
                // method used with 0 for a top-level FormField.
                unmanagedObject = new Form();
                map.put(realmSource, new RealmObjectProxy.CacheData(0, unmanagedObject));
            } else {
                int minDepth = cachedObject.minDepth;
                RealmModel cachedModel = cachedObject.object;
                if (minDepth <= 0) {
                    unmanagedObject = (Form) cachedModel;
                    return (RealmModel) superclass.cast(unmanagedObject);
                }
                unmanagedObject = (Form) cachedModel;
                cachedObject.minDepth = 0;
            }
            Realm objectRealm = (Realm) ((RealmObjectProxy) realmSource).realmGet$proxyState().realm;
            unmanagedObject.l(realmSource.j());
            RealmList sourceList = realmSource.qc();
            RealmList unmanagedList = new RealmList();
            unmanagedObject.H6(unmanagedList);
            int size = sourceList.size();
            for (; i < size; i++) {
                unmanagedList.add(u2_2.Vh((FormField) sourceList.get(i), 1, map));
            }
            return (RealmModel) superclass.cast(unmanagedObject);
        }
        if (superclass.equals(FormInfo.class)) {
            // FormInfo and FormField are passed to x2_2.Uh and u2_2.Vh with 0.
            return (RealmModel) superclass.cast(x2_2.Uh((FormInfo) realmObject, 0, map));
        }
        if (superclass.equals(FormField.class)) {
            return (RealmModel) superclass.cast(u2_2.Vh((FormField) realmObject, 0, map));
        }
        if (superclass.equals(SectionRecord.class)) {
            s2_2 realmSource = (SectionRecord) realmObject;
            OsObjectSchemaInfo expectedInfo = r2_2.Z;
            RealmObjectProxy.CacheData cachedObject = (RealmObjectProxy.CacheData) map.get(realmSource);
            SectionRecord unmanagedObject;
            if (cachedObject == null) {
                // SectionRecord copies five scalars and nothing nested.
                unmanagedObject = new SectionRecord();
                map.put(realmSource, new RealmObjectProxy.CacheData(0, unmanagedObject));
            } else {
                int minDepth = cachedObject.minDepth;
                RealmModel cachedModel = cachedObject.object;
                if (minDepth <= 0) {
                    unmanagedObject = (SectionRecord) cachedModel;
                    return (RealmModel) superclass.cast(unmanagedObject);
                }
                unmanagedObject = (SectionRecord) cachedModel;
                cachedObject.minDepth = 0;
            }
            Realm objectRealm = (Realm) ((RealmObjectProxy) realmSource).realmGet$proxyState().realm;
            unmanagedObject.b(realmSource.a());
            unmanagedObject.c(realmSource.d());
            unmanagedObject.g2(realmSource.O3());
            unmanagedObject.jb(realmSource.ua());
            unmanagedObject.n(realmSource.t());
            return (RealmModel) superclass.cast(unmanagedObject);
        }
        if (superclass.equals(SectionItem.class)) {
            // A top-level SectionItem goes to o2_2.Uh with 0. Section below uses the same method
            // with 1.
            return (RealmModel) superclass.cast(o2_2.Uh((SectionItem) realmObject, 0, map));
        }
        if (superclass.equals(Section.class)) {
            m2_2 realmSource = (Section) realmObject;
            OsObjectSchemaInfo expectedInfo = l2_2.N0;
            RealmObjectProxy.CacheData cachedObject = (RealmObjectProxy.CacheData) map.get(realmSource);
            Section unmanagedObject;
            if (cachedObject == null) {
                // Besides a list of SectionItem items, Section copies two single SectionItem
                // references, zd() and K9(). All three go through o2_2.Uh with 1 and this map.
                unmanagedObject = new Section();
                map.put(realmSource, new RealmObjectProxy.CacheData(0, unmanagedObject));
            } else {
                int minDepth = cachedObject.minDepth;
                RealmModel cachedModel = cachedObject.object;
                if (minDepth <= 0) {
                    unmanagedObject = (Section) cachedModel;
                    return (RealmModel) superclass.cast(unmanagedObject);
                }
                unmanagedObject = (Section) cachedModel;
                cachedObject.minDepth = 0;
            }
            Realm objectRealm = (Realm) ((RealmObjectProxy) realmSource).realmGet$proxyState().realm;
            unmanagedObject.b(realmSource.a());
            unmanagedObject.Hh(realmSource.s9());
            unmanagedObject.Q7(realmSource.N6());
            RealmList sourceList = realmSource.W3();
            RealmList unmanagedList = new RealmList();
            unmanagedObject.Y7(unmanagedList);
            int size = sourceList.size();
            for (; i < size; i++) {
                unmanagedList.add(o2_2.Uh((SectionItem) sourceList.get(i), 1, map));
            }
            unmanagedObject.jf(o2_2.Uh(realmSource.zd(), 1, map));
            unmanagedObject.y9(o2_2.Uh(realmSource.K9(), 1, map));
            return (RealmModel) superclass.cast(unmanagedObject);
        }
        if (superclass.equals(LookupEntry.class)) {
            // The lookup classes LookupEntry, LookupValue, LookupDetail and LookupItem are passed
            // to their handlers with 0.
            return (RealmModel) superclass.cast(f2_2.Vh((LookupEntry) realmObject, 0, map));
        }
        if (superclass.equals(LookupValue.class)) {
            return (RealmModel) superclass.cast(c2_2.Uh((LookupValue) realmObject, 0, map));
        }
        if (superclass.equals(LookupDetail.class)) {
            return (RealmModel) superclass.cast(Z1_2.Vh((LookupDetail) realmObject, 0, map));
        }
        if (superclass.equals(LookupItem.class)) {
            return (RealmModel) superclass.cast(i2_2.Uh((LookupItem) realmObject, 0, map));
        }
        if (superclass.equals(DetailEntry.class)) {
            // The detail classes are likewise passed to their handlers with 0, except DetailList,
            // which is copied inline below.
            return (RealmModel) superclass.cast(W1_2.Uh((DetailEntry) realmObject, 0, map));
        }
        if (superclass.equals(DetailValue.class)) {
            return (RealmModel) superclass.cast(T1_2.Uh((DetailValue) realmObject, 0, map));
        }
        if (superclass.equals(DetailSummary.class)) {
            return (RealmModel) superclass.cast(Q1_2.Vh((DetailSummary) realmObject, 0, map));
        }
        if (superclass.equals(DetailNote.class)) {
            return (RealmModel) superclass.cast(N1_2.Uh((DetailNote) realmObject, 0, map));
        }
        if (superclass.equals(DetailInfo.class)) {
            return (RealmModel) superclass.cast(K1_2.Vh((DetailInfo) realmObject, 0, map));
        }
        if (superclass.equals(DetailTag.class)) {
            return (RealmModel) superclass.cast(H1_2.Uh((DetailTag) realmObject, 0, map));
        }
        if (superclass.equals(DetailLabel.class)) {
            return (RealmModel) superclass.cast(E1_2.Uh((DetailLabel) realmObject, 0, map));
        }
        if (superclass.equals(DetailField.class)) {
            return (RealmModel) superclass.cast(B1_2.Uh((DetailField) realmObject, 0, map));
        }
        if (superclass.equals(DetailList.class)) {
            w1_2 realmSource = (DetailList) realmObject;
            OsObjectSchemaInfo expectedInfo = v1_2.M0;
            RealmObjectProxy.CacheData cachedObject = (RealmObjectProxy.CacheData) map.get(realmSource);
            DetailList unmanagedObject;
            if (cachedObject == null) {
                // DetailList copies four scalars and one value list. It makes no nested object
                // copy.
                unmanagedObject = new DetailList();
                map.put(realmSource, new RealmObjectProxy.CacheData(0, unmanagedObject));
            } else {
                int minDepth = cachedObject.minDepth;
                RealmModel cachedModel = cachedObject.object;
                if (minDepth <= 0) {
                    unmanagedObject = (DetailList) cachedModel;
                    return (RealmModel) superclass.cast(unmanagedObject);
                }
                unmanagedObject = (DetailList) cachedModel;
                cachedObject.minDepth = 0;
            }
            Realm objectRealm = (Realm) ((RealmObjectProxy) realmSource).realmGet$proxyState().realm;
            unmanagedObject.e0(realmSource.S());
            unmanagedObject.V4(realmSource.J9());
            unmanagedObject.c(realmSource.d());
            unmanagedObject.l(realmSource.j());
            // A fresh RealmList is set on the copy and the source values are added through Q1().
            unmanagedObject.k2(new RealmList());
            unmanagedObject.Q1().addAll(realmSource.Q1());
            return (RealmModel) superclass.cast(unmanagedObject);
        }
        if (superclass.equals(DetailOption.class)) {
            // DetailOption, DetailItem and DetailAttribute are passed to y1_2.Xh, s1_2.Uh and
            // p1_2.Uh with 0. Listing below calls s1_2.Uh and p1_2.Uh with 1.
            return (RealmModel) superclass.cast(y1_2.Xh((DetailOption) realmObject, 0, map));
        }
        if (superclass.equals(DetailItem.class)) {
            return (RealmModel) superclass.cast(s1_2.Uh((DetailItem) realmObject, 0, map));
        }
        if (superclass.equals(DetailAttribute.class)) {
            return (RealmModel) superclass.cast(p1_2.Uh((DetailAttribute) realmObject, 0, map));
        }
        if (superclass.equals(OptionInfo.class)) {
            // OptionInfo and OptionChoice go to m1_2.Uh and g1_2.Uh. OptionGroup below reuses
            // g1_2.Uh for its list items.
            return (RealmModel) superclass.cast(m1_2.Uh((OptionInfo) realmObject, 0, map));
        }
        if (superclass.equals(OptionChoice.class)) {
            return (RealmModel) superclass.cast(g1_2.Uh((OptionChoice) realmObject, 0, map));
        }
        if (superclass.equals(OptionGroup.class)) {
            k1_2 realmSource = (OptionGroup) realmObject;
            OsObjectSchemaInfo expectedInfo = j1_2.N0;
            RealmObjectProxy.CacheData cachedObject = (RealmObjectProxy.CacheData) map.get(realmSource);
            OptionGroup unmanagedObject;
            if (cachedObject == null) {
                // OptionGroup copies five scalars and then a list of OptionChoice items through
                // g1_2.Uh with 1.
                unmanagedObject = new OptionGroup();
                map.put(realmSource, new RealmObjectProxy.CacheData(0, unmanagedObject));
            } else {
                int minDepth = cachedObject.minDepth;
                RealmModel cachedModel = cachedObject.object;
                if (minDepth <= 0) {
                    unmanagedObject = (OptionGroup) cachedModel;
                    return (RealmModel) superclass.cast(unmanagedObject);
                }
                unmanagedObject = (OptionGroup) cachedModel;
                cachedObject.minDepth = 0;
            }
            Realm objectRealm = (Realm) ((RealmObjectProxy) realmSource).realmGet$proxyState().realm;
            unmanagedObject.b(realmSource.a());
            unmanagedObject.a3(realmSource.v2());
            unmanagedObject.h(realmSource.p());
            unmanagedObject.K4(realmSource.Nh());
            unmanagedObject.o2(realmSource.T1());
            RealmList sourceList = realmSource.a1();
            RealmList unmanagedList = new RealmList();
            unmanagedObject.e1(unmanagedList);
            int size = sourceList.size();
            for (; i < size; i++) {
                unmanagedList.add(g1_2.Uh((OptionChoice) sourceList.get(i), 1, map));
            }
            return (RealmModel) superclass.cast(unmanagedObject);
        }
        if (superclass.equals(ExtraItem.class)) {
            // ExtraItem goes to d1_2.Yh. Listing's extras list uses the same method with 1.
            return (RealmModel) superclass.cast(d1_2.Yh((ExtraItem) realmObject, 0, map));
        }
        if (superclass.equals(SummaryRecord.class)) {
            b1_2 realmSource = (SummaryRecord) realmObject;
            OsObjectSchemaInfo expectedInfo = a1_2.N0;
            RealmObjectProxy.CacheData cachedObject = (RealmObjectProxy.CacheData) map.get(realmSource);
            SummaryRecord unmanagedObject;
            if (cachedObject == null) {
                // SummaryRecord copies seven scalars and nothing nested.
                unmanagedObject = new SummaryRecord();
                map.put(realmSource, new RealmObjectProxy.CacheData(0, unmanagedObject));
            } else {
                int minDepth = cachedObject.minDepth;
                RealmModel cachedModel = cachedObject.object;
                if (minDepth <= 0) {
                    unmanagedObject = (SummaryRecord) cachedModel;
                    return (RealmModel) superclass.cast(unmanagedObject);
                }
                unmanagedObject = (SummaryRecord) cachedModel;
                cachedObject.minDepth = 0;
            }
            Realm objectRealm = (Realm) ((RealmObjectProxy) realmSource).realmGet$proxyState().realm;
            unmanagedObject.e(realmSource.f());
            unmanagedObject.b(realmSource.a());
            unmanagedObject.c(realmSource.d());
            unmanagedObject.s(realmSource.o());
            unmanagedObject.B3(realmSource.s2());
            unmanagedObject.U2(realmSource.C3());
            unmanagedObject.zg(realmSource.Df());
            return (RealmModel) superclass.cast(unmanagedObject);
        }
        if (superclass.equals(ListingPair.class)) {
            Y0_2 realmSource = (ListingPair) realmObject;
            OsObjectSchemaInfo expectedInfo = X0_2.U;
            RealmObjectProxy.CacheData cachedObject = (RealmObjectProxy.CacheData) map.get(realmSource);
            ListingPair unmanagedObject;
            if (cachedObject == null) {
                // ListingPair uses the same inline arms as SharedValue, with two fields copied in
                // each arm.
                unmanagedObject = new ListingPair();
                map.put(realmSource, new RealmObjectProxy.CacheData(0, unmanagedObject));
                Realm objectRealm = (Realm) ((RealmObjectProxy) realmSource).realmGet$proxyState().realm;
                unmanagedObject.F1(realmSource.s1());
                unmanagedObject.m1(realmSource.O1());
            } else {
                int minDepth = cachedObject.minDepth;
                RealmModel cachedModel = cachedObject.object;
                if (minDepth <= 0) {
                    unmanagedObject = (ListingPair) cachedModel;
                } else {
                    unmanagedObject = (ListingPair) cachedModel;
                    cachedObject.minDepth = 0;
                    Realm objectRealm = (Realm) ((RealmObjectProxy) realmSource).realmGet$proxyState().realm;
                    unmanagedObject.F1(realmSource.s1());
                    unmanagedObject.m1(realmSource.O1());
                }
            }
            return (RealmModel) superclass.cast(unmanagedObject);
        }
        if (superclass.equals(Listing.class)) {
            V0_2 realmSource = (Listing) realmObject;
            OsObjectSchemaInfo expectedInfo = U0_2.w2;
            RealmObjectProxy.CacheData cachedObject = (RealmObjectProxy.CacheData) map.get(realmSource);
            Listing unmanagedObject;
            if (cachedObject == null) {
                // Listing is the largest branch. It copies scalars, eleven single references
                // through s1_2.Uh and one through C0_2.Vh, three object lists, one extras list and
                // two value lists.
                unmanagedObject = new Listing();
                map.put(realmSource, new RealmObjectProxy.CacheData(0, unmanagedObject));
            } else {
                int minDepth = cachedObject.minDepth;
                RealmModel cachedModel = cachedObject.object;
                if (minDepth <= 0) {
                    unmanagedObject = (Listing) cachedModel;
                    return (RealmModel) superclass.cast(unmanagedObject);
                }
                unmanagedObject = (Listing) cachedModel;
                cachedObject.minDepth = 0;
            }
            Realm objectRealm = (Realm) ((RealmObjectProxy) realmSource).realmGet$proxyState().realm;
            unmanagedObject.b(realmSource.a());
            unmanagedObject.rg(realmSource.Pe());
            unmanagedObject.U0(realmSource.Y0());
            unmanagedObject.eg(realmSource.cf());
            unmanagedObject.R3(realmSource.c2());
            unmanagedObject.L3(realmSource.m2());
            unmanagedObject.Fc(realmSource.Bg());
            unmanagedObject.Lf(realmSource.gh());
            unmanagedObject.z0(realmSource.q0());
            unmanagedObject.se(realmSource.ig());
            unmanagedObject.lc(realmSource.ge());
            unmanagedObject.e8(realmSource.K8());
            unmanagedObject.We(realmSource.Le());
            unmanagedObject.l9(realmSource.z8());
            unmanagedObject.ug(realmSource.Pg());
            unmanagedObject.be(realmSource.Kb());
            unmanagedObject.d5(realmSource.p5());
            unmanagedObject.pg(realmSource.r5());
            unmanagedObject.K1(realmSource.w1());
            unmanagedObject.q1(realmSource.z1());
            unmanagedObject.Xc(realmSource.u5());
            unmanagedObject.I3(realmSource.T2());
            unmanagedObject.f2(realmSource.y2());
            // These four references and the seven later ones passed to s1_2.Uh all use 1 and this
            // map.
            unmanagedObject.I2(s1_2.Uh(realmSource.P3(), 1, map));
            unmanagedObject.N2(s1_2.Uh(realmSource.x3(), 1, map));
            unmanagedObject.g1(s1_2.Uh(realmSource.b1(), 1, map));
            unmanagedObject.u3(s1_2.Uh(realmSource.y1(), 1, map));
            unmanagedObject.l2(realmSource.t3());
            unmanagedObject.p3(realmSource.X1());
            unmanagedObject.i3(realmSource.r3());
            unmanagedObject.Da(realmSource.P6());
            unmanagedObject.d3(realmSource.C2());
            // The three object-list loops use their own index variable. Only the extras loop
            // further down uses the method-wide i.
            RealmList entryList = realmSource.Hf();
            RealmList unmanagedEntryList = new RealmList();
            unmanagedObject.qa(unmanagedEntryList);
            int entryCount = entryList.size();
            for (int index = 0; index < entryCount; index++) {
                unmanagedEntryList.add(W1_2.Uh((DetailEntry) entryList.get(index), 1, map));
            }
            // Sb() and N8() are two separate attribute lists. Both are copied through p1_2.Uh into
            // new RealmLists of their own.
            RealmList attributeList = realmSource.Sb();
            RealmList unmanagedAttributeList = new RealmList();
            unmanagedObject.B5(unmanagedAttributeList);
            int attributeCount = attributeList.size();
            for (int index = 0; index < attributeCount; index++) {
                unmanagedAttributeList.add(p1_2.Uh((DetailAttribute) attributeList.get(index), 1, map));
            }
            RealmList otherAttributeList = realmSource.N8();
            RealmList unmanagedOtherAttributeList = new RealmList();
            unmanagedObject.Va(unmanagedOtherAttributeList);
            int otherAttributeCount = otherAttributeList.size();
            for (int index = 0; index < otherAttributeCount; index++) {
                unmanagedOtherAttributeList.add(p1_2.Uh((DetailAttribute) otherAttributeList.get(index), 1, map));
            }
            unmanagedObject.M6(s1_2.Uh(realmSource.T7(), 1, map));
            unmanagedObject.m9(s1_2.Uh(realmSource.Y2(), 1, map));
            unmanagedObject.ce(s1_2.Uh(realmSource.sf(), 1, map));
            unmanagedObject.s3(s1_2.Uh(realmSource.N3(), 1, map));
            // The R6() reference is detached through C0_2.Vh, the same method used with 0 for a
            // top-level ListingExtra.
            unmanagedObject.id(C0_2.Vh(realmSource.R6(), 1, map));
            unmanagedObject.e(realmSource.f());
            unmanagedObject.m(realmSource.i());
            unmanagedObject.q(realmSource.r());
            unmanagedObject.H(realmSource.v());
            unmanagedObject.L(realmSource.E());
            unmanagedObject.n(realmSource.t());
            unmanagedObject.X(realmSource.O());
            unmanagedObject.g(realmSource.k());
            unmanagedObject.I(realmSource.J());
            unmanagedObject.h(realmSource.p());
            unmanagedObject.Hd(realmSource.O7());
            // The w() value list gets a fresh RealmList first, and the source values are then
            // added through the getter.
            unmanagedObject.x(new RealmList());
            unmanagedObject.w().addAll(realmSource.w());
            unmanagedObject.B(realmSource.D());
            unmanagedObject.P(realmSource.V());
            unmanagedObject.l0(realmSource.N());
            unmanagedObject.d0(realmSource.R());
            unmanagedObject.k0(realmSource.c0());
            unmanagedObject.z(realmSource.A());
            unmanagedObject.I0(realmSource.C0());
            // The extras loop is the one place in this branch that uses i.
            RealmList extraList = realmSource.y();
            RealmList unmanagedExtraList = new RealmList();
            unmanagedObject.M(unmanagedExtraList);
            int extraCount = extraList.size();
            for (; i < extraCount; i++) {
                unmanagedExtraList.add(d1_2.Yh((ExtraItem) extraList.get(i), 1, map));
            }
            unmanagedObject.E0(realmSource.u0());
            unmanagedObject.W0(realmSource.X0());
            unmanagedObject.x0(realmSource.A0());
            unmanagedObject.N0(realmSource.o0());
            unmanagedObject.H0(realmSource.O0());
            unmanagedObject.s0(realmSource.J0());
            unmanagedObject.F0(realmSource.G0());
            unmanagedObject.y0(realmSource.L0());
            unmanagedObject.D0(realmSource.R0());
            unmanagedObject.t0(realmSource.w0());
            unmanagedObject.M0(realmSource.P0());
            // Three more single references go through s1_2.Uh with 1.
            unmanagedObject.B0(s1_2.Uh(realmSource.p0(), 1, map));
            unmanagedObject.r0(s1_2.Uh(realmSource.K0(), 1, map));
            unmanagedObject.v0(s1_2.Uh(realmSource.Q0(), 1, map));
            unmanagedObject.V0(realmSource.S0());
            unmanagedObject.c(realmSource.d());
            // The second value list, Z(), is copied the same way as w().
            unmanagedObject.n0(new RealmList());
            unmanagedObject.Z().addAll(realmSource.Z());
            unmanagedObject.F(realmSource.u());
            unmanagedObject.W(realmSource.Q());
            unmanagedObject.Y(realmSource.a0());
            unmanagedObject.U(realmSource.m0());
            unmanagedObject.b0(realmSource.j0());
            unmanagedObject.E1(realmSource.l1());
            unmanagedObject.j1(realmSource.f1());
            unmanagedObject.f0(realmSource.i0());
            unmanagedObject.K(realmSource.G());
            return (RealmModel) superclass.cast(unmanagedObject);
        }
        if (superclass.equals(ListingInfo.class)) {
            // ListingInfo, ListingOption, ListingLabel, ListingField, ListingSetting, ListingEntry
            // and ListingSummary are passed to their handlers with only the object and map,
            // without the 0 argument.
            return (RealmModel) superclass.cast(R0_2.Vh((ListingInfo) realmObject, map));
        }
        if (superclass.equals(ListingDetail.class)) {
            // ListingDetail, ListingValue, ListingExtra, ListingNote and ListingTag do pass 0.
            return (RealmModel) superclass.cast(O0_2.Uh((ListingDetail) realmObject, 0, map));
        }
        if (superclass.equals(ListingOption.class)) {
            return (RealmModel) superclass.cast(L0_2.Yh((ListingOption) realmObject, map));
        }
        if (superclass.equals(ListingLabel.class)) {
            return (RealmModel) superclass.cast(I0_2.ai((ListingLabel) realmObject, map));
        }
        if (superclass.equals(ListingValue.class)) {
            return (RealmModel) superclass.cast(F0_2.Uh((ListingValue) realmObject, 0, map));
        }
        if (superclass.equals(ListingExtra.class)) {
            return (RealmModel) superclass.cast(C0_2.Vh((ListingExtra) realmObject, 0, map));
        }
        if (superclass.equals(ListingNote.class)) {
            return (RealmModel) superclass.cast(w0_2.Vh((ListingNote) realmObject, 0, map));
        }
        if (superclass.equals(ListingTag.class)) {
            return (RealmModel) superclass.cast(t0_2.Uh((ListingTag) realmObject, 0, map));
        }
        if (superclass.equals(ListingField.class)) {
            return (RealmModel) superclass.cast(z0_2.Zh((ListingField) realmObject, map));
        }
        if (superclass.equals(ListingSetting.class)) {
            return (RealmModel) superclass.cast(q0_2.Zh((ListingSetting) realmObject, map));
        }
        if (superclass.equals(ListingValues.class)) {
            o0 realmSource = (ListingValues) realmObject;
            OsObjectSchemaInfo expectedInfo = n0.X;
            RealmObjectProxy.CacheData cachedObject = (RealmObjectProxy.CacheData) map.get(realmSource);
            ListingValues unmanagedObject;
            if (cachedObject == null) {
                // ListingValues copies one scalar and one value list into a fresh RealmList.
                unmanagedObject = new ListingValues();
                map.put(realmSource, new RealmObjectProxy.CacheData(0, unmanagedObject));
            } else {
                int minDepth = cachedObject.minDepth;
                RealmModel cachedModel = cachedObject.object;
                if (minDepth <= 0) {
                    unmanagedObject = (ListingValues) cachedModel;
                    return (RealmModel) superclass.cast(unmanagedObject);
                }
                unmanagedObject = (ListingValues) cachedModel;
                cachedObject.minDepth = 0;
            }
            Realm objectRealm = (Realm) ((RealmObjectProxy) realmSource).realmGet$proxyState().realm;
            unmanagedObject.h0(realmSource.g0());
            unmanagedObject.R5(new RealmList());
            unmanagedObject.ad().addAll(realmSource.ad());
            return (RealmModel) superclass.cast(unmanagedObject);
        }
        if (superclass.equals(ListingEntry.class)) {
            return (RealmModel) superclass.cast(k0_2.Wh((ListingEntry) realmObject, map));
        }
        if (superclass.equals(ListingSummary.class)) {
            return (RealmModel) superclass.cast(h0_2.ii((ListingSummary) realmObject, map));
        }
        if (superclass.equals(BundleItem.class)) {
            // BundleItem goes to b0_2.Vh with 0. BundleRecord below uses the same method with 1
            // for its list.
            return (RealmModel) superclass.cast(b0_2.Vh((BundleItem) realmObject, 0, map));
        }
        // The chain ends with a negated test instead of an else: any class other than BundleRecord
        // throws, and BundleRecord alone falls through to the code below.
        if (!superclass.equals(BundleRecord.class)) {
            throw RealmProxyMediator.getMissingProxyClassException(superclass);
        }
        f0_2 realmSource = (BundleRecord) realmObject;
        OsObjectSchemaInfo expectedInfo = e0_2.S0;
        RealmObjectProxy.CacheData cachedObject = (RealmObjectProxy.CacheData) map.get(realmSource);
        BundleRecord unmanagedObject;
        if (cachedObject == null) {
            // BundleRecord copies six scalars, a BundleItem list and then four more scalars.
            unmanagedObject = new BundleRecord();
            map.put(realmSource, new RealmObjectProxy.CacheData(0, unmanagedObject));
        } else {
            int minDepth = cachedObject.minDepth;
            RealmModel cachedModel = cachedObject.object;
            if (minDepth <= 0) {
                unmanagedObject = (BundleRecord) cachedModel;
                return (RealmModel) superclass.cast(unmanagedObject);
            }
            unmanagedObject = (BundleRecord) cachedModel;
            cachedObject.minDepth = 0;
        }
        Realm objectRealm = (Realm) ((RealmObjectProxy) realmSource).realmGet$proxyState().realm;
        unmanagedObject.b(realmSource.a());
        unmanagedObject.U0(realmSource.Y0());
        unmanagedObject.D7(realmSource.w6());
        unmanagedObject.Yb(realmSource.Ja());
        unmanagedObject.Vg(realmSource.Re());
        unmanagedObject.td(realmSource.ff());
        // The list is attached with rh before it is filled in source order.
        RealmList sourceList = realmSource.uc();
        RealmList unmanagedList = new RealmList();
        unmanagedObject.rh(unmanagedList);
        int size = sourceList.size();
        for (; i < size; i++) {
            unmanagedList.add(b0_2.Vh((BundleItem) sourceList.get(i), 1, map));
        }
        unmanagedObject.h0(realmSource.g0());
        unmanagedObject.zh(realmSource.c8());
        unmanagedObject.hb(realmSource.Mc());
        unmanagedObject.zc(realmSource.G4());
        return (RealmModel) superclass.cast(unmanagedObject);
    }

    // Inserts the first object on its own; the proxy of its class then inserts the remaining objects.
    @Override
    public final void l(Realm realm, Collection<? extends RealmModel> objects) {
        // An empty collection does nothing: no class is resolved and no exception is thrown.
        Iterator<? extends RealmModel> iterator = objects.iterator();
        RealmModel object;
        // cache maps each inserted object to its row key. It is shared by the inline insert of the
        // first object and by the bulk handler, so a row key recorded for the first object or its
        // links is visible while the rest are inserted.
        Map<RealmModel, Long> cache = new HashMap<>(objects.size());
        if (iterator.hasNext()) {
            object = iterator.next();
            // This cast is correct because object is either
            // generated by RealmProxy or the original type extending directly from RealmObject
            @SuppressWarnings("unchecked") Class<RealmModel> clazz = (Class<RealmModel>) ((object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass());

            boolean isRecordEntry = clazz.equals(RecordEntry.class);
            // realm.I and realm.M0 are read once here and used by every inline branch: the
            // configuration for the ownership test, the schema for tables and column info.
            RealmConfiguration configuration = realm.I;
            ModelSchema schema = realm.M0;
            if (isRecordEntry) {
                RecordEntry recordEntry = (RecordEntry) object;
                OsObjectSchemaInfo info = F3_2.X0;
                RealmObjectProxy proxy;
                // An object already managed by this realm is not inserted again
                if (recordEntry instanceof RealmObjectProxy && !RealmObject.Rh(recordEntry)
                        && (proxy = (RealmObjectProxy) recordEntry).tf().c != null && proxy.tf().c.I.c.equals(configuration.c)) {
                    // Only proxy.tf().b.M() runs for such an object. No row is created and nothing
                    // is put in cache.
                    proxy.tf().b.M();
                } else {
                    Table table = schema.getTable(RecordEntry.class);
                    // table.A is passed as the first argument of every static Table setter in this
                    // branch.
                    long tableNativePtr = table.A;
                    E3_2 columnInfo = (E3_2) schema.getColumnInfo(RecordEntry.class);
                    // Column e is the primary-key column, and the key value comes from getId().
                    long pkColumnKey = columnInfo.e;
                    String primaryKey = recordEntry.getId();
                    // A null key skips the search and counts as not found. A key that matches an
                    // existing row goes to Table.K and never reaches row creation.
                    if ((primaryKey != null ? Table.nativeFindFirstString(tableNativePtr, pkColumnKey, primaryKey) : -1L) != -1L) {
                        Table.K(primaryKey);
                        throw null;
                    }
                    // The row is created with its key already set, and it is cached before any
                    // other column is written.
                    long rowKey = OsObject.createRowWithPrimaryKey(table, pkColumnKey, primaryKey);
                    cache.put(recordEntry, rowKey);
                    // Nullable fields are written only when they are non-null. A null leaves the
                    // column of the new row as it was created, which is enough because the row did
                    // not exist before.
                    String title = recordEntry.getTitle();
                    if (title != null) {
                        Table.nativeSetString(tableNativePtr, columnInfo.f, rowKey, title, false);
                    }
                    String name = recordEntry.getName();
                    if (name != null) {
                        Table.nativeSetString(tableNativePtr, columnInfo.g, rowKey, name, false);
                    }
                    Date startDate = recordEntry.getStartDate();
                    if (startDate != null) {
                        Table.nativeSetTimestamp(tableNativePtr, columnInfo.h, rowKey, startDate.getTime(), false);
                    }
                    String category = recordEntry.getCategory();
                    if (category != null) {
                        Table.nativeSetString(tableNativePtr, columnInfo.i, rowKey, category, false);
                    }
                    String status = recordEntry.getStatus();
                    if (status != null) {
                        Table.nativeSetString(tableNativePtr, columnInfo.j, rowKey, status, false);
                    }
                    String source = recordEntry.getSource();
                    if (source != null) {
                        Table.nativeSetString(tableNativePtr, columnInfo.k, rowKey, source, false);
                    }
                    String target = recordEntry.getTarget();
                    if (target != null) {
                        Table.nativeSetString(tableNativePtr, columnInfo.l, rowKey, target, false);
                    }
                    // getCount() is written unconditionally, as are getPosition(), getSize() and
                    // getDuration() further down.
                    Table.nativeSetLong(tableNativePtr, columnInfo.m, rowKey, recordEntry.getCount(), false);
                    String note = recordEntry.getNote();
                    if (note != null) {
                        Table.nativeSetString(tableNativePtr, columnInfo.n, rowKey, note, false);
                    }
                    String description = recordEntry.getDescription();
                    if (description != null) {
                        Table.nativeSetString(tableNativePtr, columnInfo.o, rowKey, description, false);
                    }
                    Date createdAt = recordEntry.getCreatedAt();
                    if (createdAt != null) {
                        Table.nativeSetTimestamp(tableNativePtr, columnInfo.p, rowKey, createdAt.getTime(), false);
                    }
                    Date updatedAt = recordEntry.getUpdatedAt();
                    if (updatedAt != null) {
                        Table.nativeSetTimestamp(tableNativePtr, columnInfo.q, rowKey, updatedAt.getTime(), false);
                    }
                    // getEnabled() returns a Boolean, so a null skips the write in the same way
                    // the strings and dates do.
                    Boolean enabled = recordEntry.getEnabled();
                    if (enabled != null) {
                        Table.nativeSetBoolean(tableNativePtr, columnInfo.r, rowKey, enabled, false);
                    }
                    Table.nativeSetLong(tableNativePtr, columnInfo.s, rowKey, recordEntry.getPosition(), false);
                    Table.nativeSetLong(tableNativePtr, columnInfo.t, rowKey, recordEntry.getSize(), false);
                    Table.nativeSetLong(tableNativePtr, columnInfo.u, rowKey, recordEntry.getDuration(), false);
                }
            } else if (clazz.equals(SharedReference.class)) {
                // SharedReference and SharedValue are inserted by static handlers that receive
                // realm, the object and this cache.
                C3_2.ai(realm, (SharedReference) object, cache);
            } else if (clazz.equals(SharedValue.class)) {
                z3_2.bi(realm, (SharedValue) object, cache);
            } else if (clazz.equals(SharedText.class)) {
                // SharedText has no primary key. OsObject.createRow adds a row unconditionally,
                // and only column e is written.
                SharedText sharedText = (SharedText) object;
                OsObjectSchemaInfo info = w3_2.P;
                RealmObjectProxy proxy;
                if (sharedText instanceof RealmObjectProxy && !RealmObject.Rh(sharedText)
                        && (proxy = (RealmObjectProxy) sharedText).tf().c != null && proxy.tf().c.I.c.equals(configuration.c)) {
                    proxy.tf().b.M();
                } else {
                    Table table = schema.getTable(SharedText.class);
                    long tableNativePtr = table.A;
                    v3_2 columnInfo = (v3_2) schema.getColumnInfo(SharedText.class);
                    long rowKey = OsObject.createRow(table);
                    cache.put(sharedText, rowKey);
                    String text = sharedText.getText();
                    if (text != null) {
                        Table.nativeSetString(tableNativePtr, columnInfo.e, rowKey, text, false);
                    }
                }
            } else if (clazz.equals(LinkedEntry.class)) {
                // LinkedEntry is keyed by getId() in column e and links a SharedReference in
                // column f.
                LinkedEntry linkedEntry = (LinkedEntry) object;
                OsObjectSchemaInfo info = t3_2.N0;
                RealmObjectProxy proxy;
                if (linkedEntry instanceof RealmObjectProxy && !RealmObject.Rh(linkedEntry)
                        && (proxy = (RealmObjectProxy) linkedEntry).tf().c != null && proxy.tf().c.I.c.equals(configuration.c)) {
                    proxy.tf().b.M();
                } else {
                    Table table = schema.getTable(LinkedEntry.class);
                    long tableNativePtr = table.A;
                    s3_2 columnInfo = (s3_2) schema.getColumnInfo(LinkedEntry.class);
                    long pkColumnKey = columnInfo.e;
                    String primaryKey = linkedEntry.getId();
                    // The same duplicate-key rule as RecordEntry: a matching row ends the insert
                    // through Table.K.
                    if ((primaryKey != null ? Table.nativeFindFirstString(tableNativePtr, pkColumnKey, primaryKey) : -1L) != -1L) {
                        Table.K(primaryKey);
                        throw null;
                    }
                    long rowKey = OsObject.createRowWithPrimaryKey(table, pkColumnKey, primaryKey);
                    cache.put(linkedEntry, rowKey);
                    SharedReference reference = linkedEntry.getReference();
                    if (reference != null) {
                        // The reference's row key is taken from cache if it was already inserted
                        // during this call. Otherwise C3_2.ai inserts it, and the key it returns
                        // is used for the link.
                        Long cachedRowKey = cache.get(reference);
                        Long referenceRowKey = cachedRowKey == null ? Long.valueOf(C3_2.ai(realm, reference, cache)) : cachedRowKey;
                        Table.nativeSetLink(tableNativePtr, columnInfo.f, rowKey, referenceRowKey, false);
                    }
                    String label = linkedEntry.getLabel();
                    if (label != null) {
                        Table.nativeSetString(tableNativePtr, columnInfo.g, rowKey, label, false);
                    }
                    String value = linkedEntry.getValue();
                    if (value != null) {
                        Table.nativeSetString(tableNativePtr, columnInfo.h, rowKey, value, false);
                    }
                    // isActive() and getSortOrder() are written without a null check.
                    Table.nativeSetBoolean(tableNativePtr, columnInfo.i, rowKey, linkedEntry.isActive(), false);
                    Table.nativeSetLong(tableNativePtr, columnInfo.j, rowKey, linkedEntry.getSortOrder(), false);
                }
            } else if (clazz.equals(Item.class)) {
                // Item writes scalars, a SharedReference link, two string lists, a list of
                // ItemPart rows and more scalars, in column order e to q.
                Item item = (Item) object;
                OsObjectSchemaInfo info = q3_2.W0;
                RealmObjectProxy proxy;
                if (item instanceof RealmObjectProxy && !RealmObject.Rh(item)
                        && (proxy = (RealmObjectProxy) item).tf().c != null && proxy.tf().c.I.c.equals(configuration.c)) {
                    proxy.tf().b.M();
                } else {
                    Table table = schema.getTable(Item.class);
                    long tableNativePtr = table.A;
                    p3_2 columnInfo = (p3_2) schema.getColumnInfo(Item.class);
                    long pkColumnKey = columnInfo.e;
                    String primaryKey = item.getId();
                    if ((primaryKey != null ? Table.nativeFindFirstString(tableNativePtr, pkColumnKey, primaryKey) : -1L) != -1L) {
                        Table.K(primaryKey);
                        throw null;
                    }
                    long rowKey = OsObject.createRowWithPrimaryKey(table, pkColumnKey, primaryKey);
                    cache.put(item, rowKey);
                    Date createdAt = item.getCreatedAt();
                    if (createdAt != null) {
                        Table.nativeSetTimestamp(tableNativePtr, columnInfo.f, rowKey, createdAt.getTime(), false);
                    }
                    String description = item.getDescription();
                    if (description != null) {
                        Table.nativeSetString(tableNativePtr, columnInfo.g, rowKey, description, false);
                    }
                    String name = item.getName();
                    if (name != null) {
                        Table.nativeSetString(tableNativePtr, columnInfo.h, rowKey, name, false);
                    }
                    // getVersion() is written unconditionally into column i.
                    Table.nativeSetLong(tableNativePtr, columnInfo.i, rowKey, item.getVersion(), false);
                    SharedReference reference = item.getReference();
                    if (reference != null) {
                        Long cachedRowKey = cache.get(reference);
                        // As in LinkedEntry, the reference is inserted through C3_2.ai only if it
                        // has no cached row key yet.
                        Long referenceRowKey = cachedRowKey == null ? Long.valueOf(C3_2.ai(realm, reference, cache)) : cachedRowKey;
                        Table.nativeSetLink(tableNativePtr, columnInfo.j, rowKey, referenceRowKey, false);
                    }
                    RealmList<String> tags = item.getTags();
                    if (tags != null) {
                        // Each string list is written through an OsList opened on the new row's
                        // column. A null element calls h() in place of l(tag).
                        OsList list = new OsList(table.s(rowKey), columnInfo.k);
                        for (String tag : tags) {
                            if (tag == null) {
                                list.h();
                                continue;
                            }
                            list.l(tag);
                        }
                    }
                    RealmList<String> keywords = item.getKeywords();
                    if (keywords != null) {
                        // keywords go into column l, with the same null handling as tags.
                        OsList list = new OsList(table.s(rowKey), columnInfo.l);
                        for (String keyword : keywords) {
                            if (keyword == null) {
                                list.h();
                                continue;
                            }
                            list.l(keyword);
                        }
                    }
                    String value = item.getValue();
                    if (value != null) {
                        Table.nativeSetString(tableNativePtr, columnInfo.m, rowKey, value, false);
                    }
                    RealmList<ItemPart> parts = item.getParts();
                    if (parts != null) {
                        OsList list = new OsList(table.s(rowKey), columnInfo.n);
                        for (ItemPart part : parts) {
                            // A part already inserted in this call reuses its cached row key. A
                            // new part is inserted by h3_2.Vh, the same handler used when an
                            // ItemPart is the first object, and its key is added to the list with
                            // k().
                            Long partRowKey = cache.get(part);
                            if (partRowKey == null) {
                                partRowKey = h3_2.Vh(realm, part, cache);
                            }
                            list.k(partRowKey);
                        }
                    }
                    String type = item.getType();
                    if (type != null) {
                        Table.nativeSetString(tableNativePtr, columnInfo.o, rowKey, type, false);
                    }
                    // priority is a Number and its longValue() is stored. For a Double such as
                    // 2.7, the stored value is 2.
                    Number priority = item.getPriority();
                    if (priority != null) {
                        Table.nativeSetLong(tableNativePtr, columnInfo.p, rowKey, priority.longValue(), false);
                    }
                    String comment = item.getComment();
                    if (comment != null) {
                        Table.nativeSetString(tableNativePtr, columnInfo.q, rowKey, comment, false);
                    }
                }
            } else if (clazz.equals(ItemInfo.class)) {
                // ItemInfo, ItemState and ItemPart are inserted by their handlers with this cache.
                n3_2.Vh(realm, (ItemInfo) object, cache);
            } else if (clazz.equals(ItemState.class)) {
                k3_2.Wh(realm, (ItemState) object, cache);
            } else if (clazz.equals(ItemPart.class)) {
                h3_2.Vh(realm, (ItemPart) object, cache);
            } else if (clazz.equals(ElementInfo.class)) {
                // The element classes up to ElementDetail are likewise handled by static methods.
                // ElementGroup is written inline below.
                e3_2.Vh(realm, (ElementInfo) object, cache);
            } else if (clazz.equals(ElementState.class)) {
                Y2_2.Vh(realm, (ElementState) object, cache);
            } else if (clazz.equals(ElementData.class)) {
                b3_2.Vh(realm, (ElementData) object, cache);
            } else if (clazz.equals(ElementUnit.class)) {
                V2_2.Vh(realm, (ElementUnit) object, cache);
            } else if (clazz.equals(ElementNode.class)) {
                S2_2.Vh(realm, (ElementNode) object, cache);
            } else if (clazz.equals(ElementBlock.class)) {
                P2_2.Vh(realm, (ElementBlock) object, cache);
            } else if (clazz.equals(ElementSection.class)) {
                J2_2.Vh(realm, (ElementSection) object, cache);
            } else if (clazz.equals(ElementDetail.class)) {
                M2_2.Vh(realm, (ElementDetail) object, cache);
            } else if (clazz.equals(ElementGroup.class)) {
                // ElementGroup is keyed by getId(). Its elements list goes through D2_2.Vh, the
                // same handler used when an Element is the first object.
                ElementGroup elementGroup = (ElementGroup) object;
                OsObjectSchemaInfo info = G2_2.M0;
                RealmObjectProxy proxy;
                if (elementGroup instanceof RealmObjectProxy && !RealmObject.Rh(elementGroup)
                        && (proxy = (RealmObjectProxy) elementGroup).tf().c != null && proxy.tf().c.I.c.equals(configuration.c)) {
                    proxy.tf().b.M();
                } else {
                    Table table = schema.getTable(ElementGroup.class);
                    long tableNativePtr = table.A;
                    F2_2 columnInfo = (F2_2) schema.getColumnInfo(ElementGroup.class);
                    long pkColumnKey = columnInfo.e;
                    String primaryKey = elementGroup.getId();
                    if ((primaryKey != null ? Table.nativeFindFirstString(tableNativePtr, pkColumnKey, primaryKey) : -1L) != -1L) {
                        Table.K(primaryKey);
                        throw null;
                    }
                    long rowKey = OsObject.createRowWithPrimaryKey(table, pkColumnKey, primaryKey);
                    cache.put(elementGroup, rowKey);
                    String title = elementGroup.getTitle();
                    if (title != null) {
                        Table.nativeSetString(tableNativePtr, columnInfo.f, rowKey, title, false);
                    }
                    RealmList<Element> elements = elementGroup.getElements();
                    if (elements != null) {
                        OsList list = new OsList(table.s(rowKey), columnInfo.g);
                        for (Element element : elements) {
                            Long elementRowKey = cache.get(element);
                            if (elementRowKey == null) {
                                elementRowKey = D2_2.Vh(realm, element, cache);
                            }
                            list.k(elementRowKey);
                        }
                    }
                    // isVisible() is written unconditionally into column h.
                    Table.nativeSetBoolean(tableNativePtr, columnInfo.h, rowKey, elementGroup.isVisible(), false);
                    String description = elementGroup.getDescription();
                    if (description != null) {
                        Table.nativeSetString(tableNativePtr, columnInfo.i, rowKey, description, false);
                    }
                }
            } else if (clazz.equals(Element.class)) {
                D2_2.Vh(realm, (Element) object, cache);
            } else if (clazz.equals(Group.class)) {
                // Group is keyed by getName() in column e, not by an id. It holds a list of
                // GroupMember rows inserted through u2_2.Wh.
                Group group = (Group) object;
                OsObjectSchemaInfo info = A2_2.X;
                RealmObjectProxy proxy;
                if (group instanceof RealmObjectProxy && !RealmObject.Rh(group)
                        && (proxy = (RealmObjectProxy) group).tf().c != null && proxy.tf().c.I.c.equals(configuration.c)) {
                    proxy.tf().b.M();
                } else {
                    Table table = schema.getTable(Group.class);
                    long tableNativePtr = table.A;
                    z2_2 columnInfo = (z2_2) schema.getColumnInfo(Group.class);
                    long pkColumnKey = columnInfo.e;
                    String primaryKey = group.getName();
                    if ((primaryKey != null ? Table.nativeFindFirstString(tableNativePtr, pkColumnKey, primaryKey) : -1L) != -1L) {
                        Table.K(primaryKey);
                        throw null;
                    }
                    long rowKey = OsObject.createRowWithPrimaryKey(table, pkColumnKey, primaryKey);
                    cache.put(group, rowKey);
                    RealmList<GroupMember> members = group.getMembers();
                    if (members != null) {
                        OsList list = new OsList(table.s(rowKey), columnInfo.f);
                        for (GroupMember member : members) {
                            Long memberRowKey = cache.get(member);
                            if (memberRowKey == null) {
                                memberRowKey = u2_2.Wh(realm, member, cache);
                            }
                            list.k(memberRowKey);
                        }
                    }
                }
            } else if (clazz.equals(GroupInfo.class)) {
                // GroupInfo and GroupMember are handled by x2_2.Vh and u2_2.Wh.
                x2_2.Vh(realm, (GroupInfo) object, cache);
            } else if (clazz.equals(GroupMember.class)) {
                u2_2.Wh(realm, (GroupMember) object, cache);
            } else if (clazz.equals(Entity.class)) {
                // Entity is keyed by getId() and writes four nullable strings into columns f to i.
                Entity entity = (Entity) object;
                OsObjectSchemaInfo info = r2_2.Z;
                RealmObjectProxy proxy;
                if (entity instanceof RealmObjectProxy && !RealmObject.Rh(entity)
                        && (proxy = (RealmObjectProxy) entity).tf().c != null && proxy.tf().c.I.c.equals(configuration.c)) {
                    proxy.tf().b.M();
                } else {
                    Table table = schema.getTable(Entity.class);
                    long tableNativePtr = table.A;
                    q2_2 columnInfo = (q2_2) schema.getColumnInfo(Entity.class);
                    long pkColumnKey = columnInfo.e;
                    String primaryKey = entity.getId();
                    if ((primaryKey != null ? Table.nativeFindFirstString(tableNativePtr, pkColumnKey, primaryKey) : -1L) != -1L) {
                        Table.K(primaryKey);
                        throw null;
                    }
                    long rowKey = OsObject.createRowWithPrimaryKey(table, pkColumnKey, primaryKey);
                    cache.put(entity, rowKey);
                    String label = entity.getLabel();
                    if (label != null) {
                        Table.nativeSetString(tableNativePtr, columnInfo.f, rowKey, label, false);
                    }
                    String subtitle = entity.getSubtitle();
                    if (subtitle != null) {
                        Table.nativeSetString(tableNativePtr, columnInfo.g, rowKey, subtitle, false);
                    }
                    String icon = entity.getIcon();
                    if (icon != null) {
                        Table.nativeSetString(tableNativePtr, columnInfo.h, rowKey, icon, false);
                    }
                    String text = entity.getText();
                    if (text != null) {
                        Table.nativeSetString(tableNativePtr, columnInfo.i, rowKey, text, false);
                    }
                }
            } else if (clazz.equals(EntityInfo.class)) {
                // EntityInfo and EntityState, then the content classes, are all handled by static
                // methods.
                o2_2.Vh(realm, (EntityInfo) object, cache);
            } else if (clazz.equals(EntityState.class)) {
                l2_2.Uh(realm, (EntityState) object, cache);
            } else if (clazz.equals(ContentInfo.class)) {
                f2_2.Wh(realm, (ContentInfo) object, cache);
            } else if (clazz.equals(ContentState.class)) {
                c2_2.Vh(realm, (ContentState) object, cache);
            } else if (clazz.equals(ContentData.class)) {
                Z1_2.Wh(realm, (ContentData) object, cache);
            } else if (clazz.equals(ContentPart.class)) {
                i2_2.Vh(realm, (ContentPart) object, cache);
            } else if (clazz.equals(CatalogInfo.class)) {
                // The catalog classes up to CatalogDetail are handled by static methods.
                // CatalogEntry is written inline.
                W1_2.Vh(realm, (CatalogInfo) object, cache);
            } else if (clazz.equals(CatalogState.class)) {
                T1_2.Vh(realm, (CatalogState) object, cache);
            } else if (clazz.equals(CatalogData.class)) {
                Q1_2.Wh(realm, (CatalogData) object, cache);
            } else if (clazz.equals(CatalogUnit.class)) {
                N1_2.Vh(realm, (CatalogUnit) object, cache);
            } else if (clazz.equals(CatalogNode.class)) {
                K1_2.Wh(realm, (CatalogNode) object, cache);
            } else if (clazz.equals(CatalogBlock.class)) {
                H1_2.Vh(realm, (CatalogBlock) object, cache);
            } else if (clazz.equals(CatalogSection.class)) {
                E1_2.Vh(realm, (CatalogSection) object, cache);
            } else if (clazz.equals(CatalogDetail.class)) {
                B1_2.Vh(realm, (CatalogDetail) object, cache);
            } else if (clazz.equals(CatalogEntry.class)) {
                // CatalogEntry is keyed by getKey() in column e. Its values are a list of strings,
                // handled like Item's tags.
                CatalogEntry catalogEntry = (CatalogEntry) object;
                OsObjectSchemaInfo info = v1_2.M0;
                RealmObjectProxy proxy;
                if (catalogEntry instanceof RealmObjectProxy && !RealmObject.Rh(catalogEntry)
                        && (proxy = (RealmObjectProxy) catalogEntry).tf().c != null && proxy.tf().c.I.c.equals(configuration.c)) {
                    proxy.tf().b.M();
                } else {
                    Table table = schema.getTable(CatalogEntry.class);
                    long tableNativePtr = table.A;
                    u1_2 columnInfo = (u1_2) schema.getColumnInfo(CatalogEntry.class);
                    long pkColumnKey = columnInfo.e;
                    String primaryKey = catalogEntry.getKey();
                    if ((primaryKey != null ? Table.nativeFindFirstString(tableNativePtr, pkColumnKey, primaryKey) : -1L) != -1L) {
                        Table.K(primaryKey);
                        throw null;
                    }
                    long rowKey = OsObject.createRowWithPrimaryKey(table, pkColumnKey, primaryKey);
                    cache.put(catalogEntry, rowKey);
                    String caption = catalogEntry.getCaption();
                    if (caption != null) {
                        Table.nativeSetString(tableNativePtr, columnInfo.f, rowKey, caption, false);
                    }
                    String label = catalogEntry.getLabel();
                    if (label != null) {
                        Table.nativeSetString(tableNativePtr, columnInfo.g, rowKey, label, false);
                    }
                    String name = catalogEntry.getName();
                    if (name != null) {
                        Table.nativeSetString(tableNativePtr, columnInfo.h, rowKey, name, false);
                    }
                    RealmList<String> values = catalogEntry.getValues();
                    if (values != null) {
                        OsList list = new OsList(table.s(rowKey), columnInfo.i);
                        for (String value : values) {
                            if (value == null) {
                                list.h();
                                continue;
                            }
                            list.l(value);
                        }
                    }
                }
            } else if (clazz.equals(CatalogSummary.class)) {
                // CatalogSummary, CatalogHeader and CatalogValue go to y1_2.Yh, s1_2.Vh and
                // p1_2.Vh.
                y1_2.Yh(realm, (CatalogSummary) object, cache);
            } else if (clazz.equals(CatalogHeader.class)) {
                s1_2.Vh(realm, (CatalogHeader) object, cache);
            } else if (clazz.equals(CatalogValue.class)) {
                p1_2.Vh(realm, (CatalogValue) object, cache);
            } else if (clazz.equals(RegistryInfo.class)) {
                // The registry classes, StoredItem, DomainObject and the data classes that follow
                // are all handled by static methods.
                m1_2.Vh(realm, (RegistryInfo) object, cache);
            } else if (clazz.equals(RegistryState.class)) {
                g1_2.Vh(realm, (RegistryState) object, cache);
            } else if (clazz.equals(RegistryEntry.class)) {
                j1_2.Vh(realm, (RegistryEntry) object, cache);
            } else if (clazz.equals(StoredItem.class)) {
                d1_2.Zh(realm, (StoredItem) object, cache);
            } else if (clazz.equals(DomainObject.class)) {
                a1_2.Uh(realm, (DomainObject) object, cache);
            } else if (clazz.equals(DataInfo.class)) {
                X0_2.Uh(realm, (DataInfo) object, cache);
            } else if (clazz.equals(DataState.class)) {
                U0_2.Zh(realm, (DataState) object, cache);
            } else if (clazz.equals(DataUnit.class)) {
                R0_2.Wh(realm, (DataUnit) object, cache);
            } else if (clazz.equals(DataNode.class)) {
                O0_2.Vh(realm, (DataNode) object, cache);
            } else if (clazz.equals(DataBlock.class)) {
                L0_2.Zh(realm, (DataBlock) object, cache);
            } else if (clazz.equals(DataSection.class)) {
                I0_2.bi(realm, (DataSection) object, cache);
            } else if (clazz.equals(DataDetail.class)) {
                F0_2.Vh(realm, (DataDetail) object, cache);
            } else if (clazz.equals(DataSummary.class)) {
                C0_2.Wh(realm, (DataSummary) object, cache);
            } else if (clazz.equals(DataHeader.class)) {
                w0_2.Wh(realm, (DataHeader) object, cache);
            } else if (clazz.equals(DataValue.class)) {
                t0_2.Vh(realm, (DataValue) object, cache);
            } else if (clazz.equals(DataSegment.class)) {
                z0_2.ai(realm, (DataSegment) object, cache);
            } else if (clazz.equals(DataPart.class)) {
                q0_2.ai(realm, (DataPart) object, cache);
            } else if (clazz.equals(DataRecord.class)) {
                // DataRecord's handler class is n0, without the _2 suffix.
                n0.Vh(realm, (DataRecord) object, cache);
            } else if (clazz.equals(DataEntry.class)) {
                k0_2.Xh(realm, (DataEntry) object, cache);
            } else if (clazz.equals(DataObject.class)) {
                h0_2.ji(realm, (DataObject) object, cache);
            } else if (clazz.equals(StoreInfo.class)) {
                b0_2.Wh(realm, (StoreInfo) object, cache);
            } else {
                // StoreEntry is the last class accepted. Any other class throws here before
                // anything is inserted.
                if (!clazz.equals(StoreEntry.class)) {
                    throw RealmProxyMediator.getMissingProxyClassException(clazz);
                }
                e0_2.Xh(realm, (StoreEntry) object, cache);
            }

            // All remaining objects are handed to the bulk handler chosen by the first object's
            // class. The iterator has already passed the first element, so that object is not
            // inserted a second time.
            if (iterator.hasNext()) {
                if (clazz.equals(RecordEntry.class)) {
                    // RecordEntry, whose first object was inserted inline above, goes to F3_2.Th
                    // for the rest.
                    F3_2.Th(realm, iterator, cache);
                } else if (clazz.equals(SharedReference.class)) {
                    C3_2.bi(realm, iterator, cache);
                } else if (clazz.equals(SharedValue.class)) {
                    z3_2.ci(realm, iterator, cache);
                } else if (clazz.equals(SharedText.class)) {
                    // Each class inserted inline above also has a bulk handler in this chain. The
                    // inline code covers only the first object.
                    w3_2.Th(realm, iterator, cache);
                } else if (clazz.equals(LinkedEntry.class)) {
                    t3_2.Xh(realm, iterator, cache);
                } else if (clazz.equals(Item.class)) {
                    q3_2.Wh(realm, iterator, cache);
                } else if (clazz.equals(ItemInfo.class)) {
                    n3_2.Wh(realm, iterator, cache);
                } else if (clazz.equals(ItemState.class)) {
                    k3_2.Xh(realm, iterator, cache);
                } else if (clazz.equals(ItemPart.class)) {
                    h3_2.Wh(realm, iterator, cache);
                } else if (clazz.equals(ElementInfo.class)) {
                    e3_2.Wh(realm, iterator, cache);
                } else if (clazz.equals(ElementState.class)) {
                    Y2_2.Wh(realm, iterator, cache);
                } else if (clazz.equals(ElementData.class)) {
                    b3_2.Wh(realm, iterator, cache);
                } else if (clazz.equals(ElementUnit.class)) {
                    V2_2.Wh(realm, iterator, cache);
                } else if (clazz.equals(ElementNode.class)) {
                    S2_2.Wh(realm, iterator, cache);
                } else if (clazz.equals(ElementBlock.class)) {
                    P2_2.Wh(realm, iterator, cache);
                } else if (clazz.equals(ElementSection.class)) {
                    J2_2.Wh(realm, iterator, cache);
                } else if (clazz.equals(ElementDetail.class)) {
                    M2_2.Wh(realm, iterator, cache);
                } else if (clazz.equals(ElementGroup.class)) {
                    // ElementGroup's bulk handler is G2_2.Uh, and Group's is A2_2.Zh two branches
                    // below.
                    G2_2.Uh(realm, iterator, cache);
                } else if (clazz.equals(Element.class)) {
                    D2_2.Wh(realm, iterator, cache);
                } else if (clazz.equals(Group.class)) {
                    A2_2.Zh(realm, iterator, cache);
                } else if (clazz.equals(GroupInfo.class)) {
                    x2_2.Wh(realm, iterator, cache);
                } else if (clazz.equals(GroupMember.class)) {
                    u2_2.Xh(realm, iterator, cache);
                } else if (clazz.equals(Entity.class)) {
                    r2_2.Uh(realm, iterator, cache);
                } else if (clazz.equals(EntityInfo.class)) {
                    o2_2.Wh(realm, iterator, cache);
                } else if (clazz.equals(EntityState.class)) {
                    l2_2.Vh(realm, iterator, cache);
                } else if (clazz.equals(ContentInfo.class)) {
                    f2_2.Xh(realm, iterator, cache);
                } else if (clazz.equals(ContentState.class)) {
                    c2_2.Wh(realm, iterator, cache);
                } else if (clazz.equals(ContentData.class)) {
                    Z1_2.Xh(realm, iterator, cache);
                } else if (clazz.equals(ContentPart.class)) {
                    i2_2.Wh(realm, iterator, cache);
                } else if (clazz.equals(CatalogInfo.class)) {
                    W1_2.Wh(realm, iterator, cache);
                } else if (clazz.equals(CatalogState.class)) {
                    T1_2.Wh(realm, iterator, cache);
                } else if (clazz.equals(CatalogData.class)) {
                    Q1_2.Xh(realm, iterator, cache);
                } else if (clazz.equals(CatalogUnit.class)) {
                    N1_2.Wh(realm, iterator, cache);
                } else if (clazz.equals(CatalogNode.class)) {
                    K1_2.Xh(realm, iterator, cache);
                } else if (clazz.equals(CatalogBlock.class)) {
                    H1_2.Wh(realm, iterator, cache);
                } else if (clazz.equals(CatalogSection.class)) {
                    E1_2.Wh(realm, iterator, cache);
                } else if (clazz.equals(CatalogDetail.class)) {
                    B1_2.Wh(realm, iterator, cache);
                } else if (clazz.equals(CatalogEntry.class)) {
                    // CatalogEntry's bulk handler is v1_2.Uh.
                    v1_2.Uh(realm, iterator, cache);
                } else if (clazz.equals(CatalogSummary.class)) {
                    y1_2.Zh(realm, iterator, cache);
                } else if (clazz.equals(CatalogHeader.class)) {
                    s1_2.Wh(realm, iterator, cache);
                } else if (clazz.equals(CatalogValue.class)) {
                    p1_2.Wh(realm, iterator, cache);
                } else if (clazz.equals(RegistryInfo.class)) {
                    m1_2.Wh(realm, iterator, cache);
                } else if (clazz.equals(RegistryState.class)) {
                    g1_2.Wh(realm, iterator, cache);
                } else if (clazz.equals(RegistryEntry.class)) {
                    j1_2.Uh(realm, iterator, cache);
                } else if (clazz.equals(StoredItem.class)) {
                    d1_2.ai(realm, iterator, cache);
                } else if (clazz.equals(DomainObject.class)) {
                    a1_2.Vh(realm, iterator, cache);
                } else if (clazz.equals(DataInfo.class)) {
                    X0_2.Vh(realm, iterator, cache);
                } else if (clazz.equals(DataState.class)) {
                    U0_2.ai(realm, iterator, cache);
                } else if (clazz.equals(DataUnit.class)) {
                    R0_2.Xh(realm, iterator, cache);
                } else if (clazz.equals(DataNode.class)) {
                    O0_2.Wh(realm, iterator, cache);
                } else if (clazz.equals(DataBlock.class)) {
                    L0_2.ai(realm, iterator, cache);
                } else if (clazz.equals(DataSection.class)) {
                    I0_2.ci(realm, iterator, cache);
                } else if (clazz.equals(DataDetail.class)) {
                    F0_2.Wh(realm, iterator, cache);
                } else if (clazz.equals(DataSummary.class)) {
                    C0_2.Xh(realm, iterator, cache);
                } else if (clazz.equals(DataHeader.class)) {
                    w0_2.Xh(realm, iterator, cache);
                } else if (clazz.equals(DataValue.class)) {
                    t0_2.Wh(realm, iterator, cache);
                } else if (clazz.equals(DataSegment.class)) {
                    z0_2.bi(realm, iterator, cache);
                } else if (clazz.equals(DataPart.class)) {
                    q0_2.bi(realm, iterator, cache);
                } else if (clazz.equals(DataRecord.class)) {
                    n0.Wh(realm, iterator, cache);
                } else if (clazz.equals(DataEntry.class)) {
                    k0_2.Yh(realm, iterator, cache);
                } else if (clazz.equals(DataObject.class)) {
                    h0_2.ki(realm, iterator, cache);
                } else if (clazz.equals(StoreInfo.class)) {
                    b0_2.Xh(realm, iterator, cache);
                } else {
                    // This chain repeats the test, so a class accepted by the first chain but
                    // absent from this one would fail only when the collection has more than one
                    // element.
                    if (!clazz.equals(StoreEntry.class)) {
                        throw RealmProxyMediator.getMissingProxyClassException(clazz);
                    }
                    e0_2.Yh(realm, iterator, cache);
                }
            }
        }
    }

    // Dispatches the object to the proxy class of its model class.
    @Override
    public final long m(Realm realm, RealmModel object, HashMap cache) {
        // A proxy is mapped to its superclass, so a managed object and an unmanaged one of the
        // same model take the same branch. The long returned by the handler is passed back
        // unchanged.
        Class<?> clazz = (object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass();
        if (clazz.equals(RealmMessageEntity.class)) {
            return F3_2.Uh(realm, (RealmMessageEntity) object, cache);
        } else if (clazz.equals(RefineOptions.class)) {
            // RefineOptions goes to C3_2.ci here. copyOrUpdate uses C3_2.Yh and insertOrUpdate
            // uses C3_2's insertOrUpdate for the same class.
            return C3_2.ci(realm, (RefineOptions) object, cache);
        } else if (clazz.equals(FormItemValue.class)) {
            return z3_2.di(realm, (FormItemValue) object, cache);
        } else if (clazz.equals(FormItemSubValue.class)) {
            // FormItemSubValue goes to w3_2.Uh, while copyOrUpdate writes it inline.
            return w3_2.Uh(realm, (FormItemSubValue) object, cache);
        } else if (clazz.equals(SavedSearch.class)) {
            // SavedSearch and RealmRecentSearchEntity go to t3_2.Yh and q3_2.Xh, while
            // copyOrUpdate handles both inline.
            return t3_2.Yh(realm, (SavedSearch) object, cache);
        } else if (clazz.equals(RealmRecentSearchEntity.class)) {
            return q3_2.Xh(realm, (RealmRecentSearchEntity) object, cache);
        } else if (clazz.equals(RealmFilterOptionValues.class)) {
            return n3_2.Xh(realm, (RealmFilterOptionValues) object, cache);
        } else if (clazz.equals(RealmFilterItemValues.class)) {
            return k3_2.Yh(realm, (RealmFilterItemValues) object, cache);
        } else if (clazz.equals(RealmFilterGroupValues.class)) {
            return h3_2.Xh(realm, (RealmFilterGroupValues) object, cache);
        } else if (clazz.equals(RealmSpecsParentData.class)) {
            return e3_2.Xh(realm, (RealmSpecsParentData) object, cache);
        } else if (clazz.equals(RealmSpecsFilterOptionData.class)) {
            return Y2_2.Xh(realm, (RealmSpecsFilterOptionData) object, cache);
        } else if (clazz.equals(RealmSpecsFilterOption.class)) {
            return b3_2.Xh(realm, (RealmSpecsFilterOption) object, cache);
        } else if (clazz.equals(RealmSpecsFilterGroup.class)) {
            return V2_2.Xh(realm, (RealmSpecsFilterGroup) object, cache);
        } else if (clazz.equals(RealmSpecsFilterDisplayItem.class)) {
            return S2_2.Xh(realm, (RealmSpecsFilterDisplayItem) object, cache);
        } else if (clazz.equals(RealmParentData.class)) {
            return P2_2.Xh(realm, (RealmParentData) object, cache);
        } else if (clazz.equals(RealmFilterOptionData.class)) {
            return J2_2.Xh(realm, (RealmFilterOptionData) object, cache);
        } else if (clazz.equals(RealmFilterOption.class)) {
            return M2_2.Xh(realm, (RealmFilterOption) object, cache);
        } else if (clazz.equals(RealmFilterGroup.class)) {
            // RealmFilterGroup uses G2_2.Vh, where most neighbouring filter classes use Xh.
            return G2_2.Vh(realm, (RealmFilterGroup) object, cache);
        } else if (clazz.equals(RealmFilterDisplayItem.class)) {
            return D2_2.Xh(realm, (RealmFilterDisplayItem) object, cache);
        } else if (clazz.equals(UserPreferences.class)) {
            // UserPreferences uses A2_2.ai.
            return A2_2.ai(realm, (UserPreferences) object, cache);
        } else if (clazz.equals(CustomizeHomeItem.class)) {
            return x2_2.Xh(realm, (CustomizeHomeItem) object, cache);
        } else if (clazz.equals(CustomizeHomeGroup.class)) {
            return u2_2.Yh(realm, (CustomizeHomeGroup) object, cache);
        } else if (clazz.equals(RealmSponsorInfo.class)) {
            return r2_2.Vh(realm, (RealmSponsorInfo) object, cache);
        } else if (clazz.equals(RealmRateMonths.class)) {
            return o2_2.Xh(realm, (RealmRateMonths) object, cache);
        } else if (clazz.equals(RealmCarCalculatorDefaults.class)) {
            // RealmCarCalculatorDefaults uses l2_2.Wh, while copyOrUpdate uses l2_2.Th.
            return l2_2.Wh(realm, (RealmCarCalculatorDefaults) object, cache);
        } else if (clazz.equals(RealmCategorySpecificationListingEntry.class)) {
            return f2_2.Yh(realm, (RealmCategorySpecificationListingEntry) object, cache);
        } else if (clazz.equals(RealmCategorySpecificationInputConfigValue.class)) {
            return c2_2.Xh(realm, (RealmCategorySpecificationInputConfigValue) object, cache);
        } else if (clazz.equals(RealmCategorySpecificationInputConfig.class)) {
            return Z1_2.Yh(realm, (RealmCategorySpecificationInputConfig) object, cache);
        } else if (clazz.equals(RealmCategorySpecification.class)) {
            return i2_2.Xh(realm, (RealmCategorySpecification) object, cache);
        } else if (clazz.equals(UtilityOption.class)) {
            return W1_2.Xh(realm, (UtilityOption) object, cache);
        } else if (clazz.equals(SubOption.class)) {
            return T1_2.Xh(realm, (SubOption) object, cache);
        } else if (clazz.equals(RealmCategory.class)) {
            return Q1_2.Yh(realm, (RealmCategory) object, cache);
        } else if (clazz.equals(CarTrim.class)) {
            return N1_2.Xh(realm, (CarTrim) object, cache);
        } else if (clazz.equals(CarModel.class)) {
            return K1_2.Yh(realm, (CarModel) object, cache);
        } else if (clazz.equals(CarMake.class)) {
            return H1_2.Xh(realm, (CarMake) object, cache);
        } else if (clazz.equals(CarConditionValueEnum.class)) {
            return E1_2.Xh(realm, (CarConditionValueEnum) object, cache);
        } else if (clazz.equals(CarConditionValueBool.class)) {
            return B1_2.Xh(realm, (CarConditionValueBool) object, cache);
        } else if (clazz.equals(CarConditionItem.class)) {
            return v1_2.Vh(realm, (CarConditionItem) object, cache);
        } else if (clazz.equals(CarCondition.class)) {
            // CarCondition uses y1_2.ai and Photo further down uses d1_2.bi; the method names vary
            // from one handler class to the next.
            return y1_2.ai(realm, (CarCondition) object, cache);
        } else if (clazz.equals(BaseOption.class)) {
            return s1_2.Xh(realm, (BaseOption) object, cache);
        } else if (clazz.equals(Amenity.class)) {
            return p1_2.Xh(realm, (Amenity) object, cache);
        } else if (clazz.equals(ClassifiedsDealerInfo.class)) {
            return m1_2.Xh(realm, (ClassifiedsDealerInfo) object, cache);
        } else if (clazz.equals(CarDealerInfoOption.class)) {
            return g1_2.Xh(realm, (CarDealerInfoOption) object, cache);
        } else if (clazz.equals(CarDealerInfo.class)) {
            return j1_2.Wh(realm, (CarDealerInfo) object, cache);
        } else if (clazz.equals(Photo.class)) {
            return d1_2.bi(realm, (Photo) object, cache);
        } else if (clazz.equals(LocationSearchItem.class)) {
            return a1_2.Wh(realm, (LocationSearchItem) object, cache);
        } else if (clazz.equals(ViewedListing.class)) {
            return X0_2.Wh(realm, (ViewedListing) object, cache);
        } else if (clazz.equals(FlatListing.class)) {
            // FlatListing, JobListing and AdListing2 use U0_2.bi, L0_2.bi and I0_2.di.
            return U0_2.bi(realm, (FlatListing) object, cache);
        } else if (clazz.equals(RealmServiceListing.class)) {
            return R0_2.Yh(realm, (RealmServiceListing) object, cache);
        } else if (clazz.equals(RealmRibbon.class)) {
            return O0_2.Xh(realm, (RealmRibbon) object, cache);
        } else if (clazz.equals(JobListing.class)) {
            return L0_2.bi(realm, (JobListing) object, cache);
        } else if (clazz.equals(AdListing2.class)) {
            return I0_2.di(realm, (AdListing2) object, cache);
        } else if (clazz.equals(OpenHouse.class)) {
            return F0_2.Xh(realm, (OpenHouse) object, cache);
        } else if (clazz.equals(LeaseTerms.class)) {
            return C0_2.Yh(realm, (LeaseTerms) object, cache);
        } else if (clazz.equals(HomeListingCommunity.class)) {
            return w0_2.Yh(realm, (HomeListingCommunity) object, cache);
        } else if (clazz.equals(HomeListingBuilder.class)) {
            return t0_2.Xh(realm, (HomeListingBuilder) object, cache);
        } else if (clazz.equals(AdListing.class)) {
            // AdListing and FloorPlanListing both use a method named ci on their own handler.
            return z0_2.ci(realm, (AdListing) object, cache);
        } else if (clazz.equals(FloorPlanListing.class)) {
            return q0_2.ci(realm, (FloorPlanListing) object, cache);
        } else if (clazz.equals(ContactMethod.class)) {
            return n0.Xh(realm, (ContactMethod) object, cache);
        } else if (clazz.equals(CommunityListing.class)) {
            return k0_2.Zh(realm, (CommunityListing) object, cache);
        } else if (clazz.equals(CarListing.class)) {
            // CarListing uses h0_2.li.
            return h0_2.li(realm, (CarListing) object, cache);
        } else if (clazz.equals(CustomBannerBodyElement.class)) {
            return b0_2.Yh(realm, (CustomBannerBodyElement) object, cache);
        } else if (clazz.equals(CustomBanner.class)) {
            // CustomBanner uses e0_2.Zh.
            return e0_2.Zh(realm, (CustomBanner) object, cache);
        } else {
            // A class not tested above throws the missing-proxy exception and writes nothing.
            throw RealmProxyMediator.getMissingProxyClassException(clazz);
        }
    }

    /**
     * Inserts each object or overwrites its row by primary key where the class has one. The first
     * object goes to its handler's single-object insertOrUpdate. The rest are written either
     * inline here, for six classes, or by the handler's iterator form. One cache from object to
     * row key spans both phases.
     */
    @Override
    public final void insertOrUpdate(Realm realm, Collection<? extends RealmModel> objects) {
        Iterator<? extends RealmModel> iterator = objects.iterator();
        RealmModel object = null;
        // The cache is sized to the collection and lives only for this call.
        Map<RealmModel, Long> cache = new HashMap<>(objects.size());
        // For an empty collection object stays null and neither phase runs.
        if (iterator.hasNext()) {
            object = iterator.next();
            Class clazz = (object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass();

            if (clazz.equals(RealmMessageEntity.class)) {
                // The first RealmMessageEntity goes to the single-object method of F3_2, and any
                // later ones are written by the inline loop below.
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
                // An unknown class throws before the second phase begins, so nothing from the rest
                // of the collection is written.
                throw getMissingProxyClassException(clazz);
            }
        }
        if (iterator.hasNext()) {
            // The class is computed again from the first object, not from the next element. Later
            // objects are cast to that class, so a mixed collection fails with ClassCastException
            // at the first object of another class.
            Class clazz = (object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass();
            if (clazz.equals(RealmMessageEntity.class)) {
                OsObjectSchemaInfo info = F3_2.expectedObjectSchemaInfo;
                Table table = realm.schema.getTable(RealmMessageEntity.class);
                // table.nativeTableRefPtr is passed to every static setter in this loop.
                long tableNativePtr = table.nativeTableRefPtr;
                E3_2 columnInfo = (E3_2) realm.schema.getColumnInfo(RealmMessageEntity.class);
                long pkColumnKey = columnInfo.e;
                while (iterator.hasNext()) {
                    RealmMessageEntity entity = (RealmMessageEntity) iterator.next();
                    // An object already handled, earlier in this loop or as a link of another
                    // object, is skipped.
                    if (cache.containsKey(entity)) {
                        continue;
                    }
                    // an object already managed by this Realm keeps its existing row
                    if (entity instanceof RealmObjectProxy && !RealmObject.isFrozen(entity)) {
                        RealmObjectProxy proxy = (RealmObjectProxy) entity;
                        // Whether it is the same Realm is decided by comparing
                        // configuration.canonicalPath. On a match the proxy's own object key is
                        // cached and no column is rewritten.
                        if (proxy.realmGet$proxyState().realm != null && proxy.realmGet$proxyState().realm.configuration.canonicalPath.equals(realm.configuration.canonicalPath)) {
                            cache.put(entity, proxy.realmGet$proxyState().row.getObjectKey());
                            continue;
                        }
                    }
                    // A null id is not searched for, and always leads to a new row created with a
                    // null key.
                    String id = entity.getId();
                    long objKey;
                    if (id != null) {
                        objKey = Table.nativeFindFirstString(tableNativePtr, pkColumnKey, id);
                    } else {
                        objKey = -1L;
                    }
                    // When the key is found, the existing row is reused and every column below is
                    // overwritten.
                    if (objKey == -1L) {
                        objKey = OsObject.createRowWithPrimaryKey(table, pkColumnKey, id);
                    }
                    cache.put(entity, objKey);
                    // Each nullable column is either set or cleared with nativeSetNull, because
                    // objKey may name an existing row that still holds an older value.
                    String conversationId = entity.getConversationId();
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
                    // getStatus(), getRetryCount(), getSortOrder() and getVersion() are written
                    // without a null check, into columns m, s, t and u.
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
                    // A null Boolean clears column r in the same way as a null string.
                    Boolean isRead = entity.getIsRead();
                    if (isRead != null) {
                        Table.nativeSetBoolean(tableNativePtr, columnInfo.r, objKey, isRead, false);
                    } else {
                        Table.nativeSetNull(tableNativePtr, columnInfo.r, objKey, false);
                    }
                    Table.nativeSetLong(tableNativePtr, columnInfo.s, objKey, entity.getRetryCount(), false);
                    Table.nativeSetLong(tableNativePtr, columnInfo.t, objKey, entity.getSortOrder(), false);
                    Table.nativeSetLong(tableNativePtr, columnInfo.u, objKey, entity.getVersion(), false);
                }
            } else if (clazz.equals(RefineOptions.class)) {
                // RefineOptions has no primary key here. Every object that is not cached or
                // already managed gets a fresh row from OsObject.createRow.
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
                    long objKey = OsObject.createRow(table);
                    cache.put(refineOptions, objKey);
                    // getCategoryId() goes into column e. Column f is the FormItemValue list
                    // handled next.
                    Table.nativeSetLong(tableNativePtr, columnInfo.e, objKey, refineOptions.getCategoryId(), false);
                    // The OsList is opened on the row just created by createRow, and a new row's
                    // list starts empty. So here the equal-size branch is taken only for an empty
                    // source list, and its loop then runs zero times.
                    OsList formItemValuesList = new OsList(table.getUncheckedRow(objKey), columnInfo.f);
                    RealmList<FormItemValue> formItemValues = refineOptions.getFormItemValues();
                    if (formItemValues != null && formItemValues.size() == formItemValuesList.size()) {
                        // same length: each item's row key is written in place
                        int size = formItemValues.size();
                        FormItemValue item;
                        Long cacheItemIndex;
                        // The loop's update expression does the work: it passes the cached or
                        // newly inserted row key, the OsList and the index to O1_2.A, and the
                        // value returned becomes the next i. The body only reads the item and its
                        // cached key.
                        for (int i = 0; i < size; i = com.google.android.gms.internal.measurement.O1_2.A(cacheItemIndex == null
                                ? Long.valueOf(z3_2.insertOrUpdate(realm, item, cache)) : cacheItemIndex, formItemValuesList, i, i, 1)) {
                            item = formItemValues.get(i);
                            cacheItemIndex = cache.get(item);
                        }
                    } else {
                        // If the sizes differ or the source is null, the stored list is emptied
                        // and rebuilt in source order. For example, a stored size of 0 and a
                        // source of 2 items leads to removeAll and then two addRow calls; a null
                        // source leaves the list empty.
                        formItemValuesList.removeAll();
                        if (formItemValues != null) {
                            for (FormItemValue item : formItemValues) {
                                Long cacheItemIndex = cache.get(item);
                                if (cacheItemIndex == null) {
                                    // An item not yet in cache is inserted through
                                    // z3_2.insertOrUpdate, which returns the key added to the
                                    // list.
                                    cacheItemIndex = z3_2.insertOrUpdate(realm, item, cache);
                                }
                                formItemValuesList.addRow(cacheItemIndex);
                            }
                        }
                    }
                    // Latitude and longitude are doubles written without a null check.
                    Table.nativeSetDouble(tableNativePtr, columnInfo.g, objKey, refineOptions.getLatitude(), false);
                    Table.nativeSetDouble(tableNativePtr, columnInfo.h, objKey, refineOptions.getLongitude(), false);
                    // The four strings that follow are either set or cleared, like the
                    // RealmMessageEntity columns.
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
                // FormItemValue has no primary key in this loop, and each new object gets a fresh
                // row.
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
                    long objKey = OsObject.createRow(table);
                    cache.put(formItemValue, objKey);
                    // isSelected() is written unconditionally into column e. The five strings in f
                    // to j are set or cleared.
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
                // FormItemSubValue writes its single column e, or clears it when the value is
                // null.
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
                // SavedSearch is keyed by column e and links RefineOptions in column f.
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
                    // A non-null RefineOptions is linked by its cached row key, or inserted first
                    // through C3_2.insertOrUpdate. A null one nullifies the link, so an older link
                    // on an existing row is removed.
                    RefineOptions refineOptions = savedSearch.getRefineOptions();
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
                    // isNotificationsEnabled() and getLastViewedTime() are written without a null
                    // check.
                    Table.nativeSetBoolean(tableNativePtr, columnInfo.i, objKey, savedSearch.isNotificationsEnabled(), false);
                    Table.nativeSetLong(tableNativePtr, columnInfo.j, objKey, savedSearch.getLastViewedTime(), false);
                }
            } else if (clazz.equals(RealmRecentSearchEntity.class)) {
                // RealmRecentSearchEntity, RealmFilterOptionValues and RealmFilterItemValues hand
                // the iterator itself to their handler, which carries on from the second element.
                q3_2.insertOrUpdate(realm, iterator, cache);
            } else if (clazz.equals(RealmFilterOptionValues.class)) {
                n3_2.insertOrUpdate(realm, iterator, cache);
            } else if (clazz.equals(RealmFilterItemValues.class)) {
                k3_2.insertOrUpdate(realm, iterator, cache);
            } else if (clazz.equals(RealmFilterGroupValues.class)) {
                // RealmFilterGroupValues is written inline, with no primary key: a fresh row, two
                // scalars, then the item list in column g.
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
                    long objKey = OsObject.createRow(table);
                    cache.put(groupValues, objKey);
                    String groupKey = groupValues.getGroupKey();
                    if (groupKey != null) {
                        Table.nativeSetString(tableNativePtr, columnInfo.e, objKey, groupKey, false);
                    } else {
                        Table.nativeSetNull(tableNativePtr, columnInfo.e, objKey, false);
                    }
                    // A null isExpanded clears column f.
                    Boolean isExpanded = groupValues.getIsExpanded();
                    if (isExpanded != null) {
                        Table.nativeSetBoolean(tableNativePtr, columnInfo.f, objKey, isExpanded, false);
                    } else {
                        Table.nativeSetNull(tableNativePtr, columnInfo.f, objKey, false);
                    }
                    // The item list follows the same two-branch rule as RefineOptions'
                    // FormItemValue list, with k3_2 inserting any item that is not cached.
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
                        // If the sizes differ, the stored list is emptied and rebuilt from the
                        // source items in order. A null source leaves it empty.
                        itemValuesList.removeAll();
                        if (itemValues != null) {
                            for (RealmFilterItemValues item : itemValues) {
                                Long cacheItemIndex = cache.get(item);
                                if (cacheItemIndex == null) {
                                    // k3_2.insertOrUpdate is the single-object form, the same one
                                    // used for the first object when it is a
                                    // RealmFilterItemValues.
                                    cacheItemIndex = k3_2.insertOrUpdate(realm, item, cache);
                                }
                                itemValuesList.addRow(cacheItemIndex);
                            }
                        }
                    }
                }
            } else if (clazz.equals(RealmSpecsParentData.class)) {
                // From here to the end of the chain every class hands the iterator to the iterator
                // form of its handler's insertOrUpdate.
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
                // RealmCategory's rows are written by Q1_2's iterator form, like those of its
                // neighbours.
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
                // An unknown class throws here only when the collection has a second element. The
                // first phase would already have thrown for it.
                throw getMissingProxyClassException(clazz);
            }
        }
    }

    /**
     * Mediator for the default module: it pairs every model class listed here with its generated proxy
     * class. Both methods below must cover the same set of classes. A class added to one chain but not
     * the other is accepted by one call and rejected by the other with the missing-proxy exception.
     */
    // None of the model classes of this module is embedded.
    @Override
    public final boolean isEmbedded(java.lang.Class clazz) {
        // Each of the 63 classes tested here answers false, in the same order as modelClasses. A
        // null clazz fails with NullPointerException at this first equals call, since this method
        // has no null check.
        if (clazz.equals(RealmMessageEntity.class)) {
            return false;
        } else if (clazz.equals(RefineOptions.class)) {
            return false;
        } else if (clazz.equals(FormItemValue.class)) {
            return false;
        } else if (clazz.equals(FormItemSubValue.class)) {
            return false;
        } else if (clazz.equals(SavedSearch.class)) {
            return false;
        } else if (clazz.equals(RealmRecentSearchEntity.class)) {
            return false;
        } else if (clazz.equals(RealmFilterOptionValues.class)) {
            return false;
        } else if (clazz.equals(RealmFilterItemValues.class)) {
            return false;
        } else if (clazz.equals(RealmFilterGroupValues.class)) {
            return false;
        } else if (clazz.equals(RealmSpecsParentData.class)) {
            return false;
        } else if (clazz.equals(RealmSpecsFilterOptionData.class)) {
            return false;
        } else if (clazz.equals(RealmSpecsFilterOption.class)) {
            return false;
        } else if (clazz.equals(RealmSpecsFilterGroup.class)) {
            return false;
        } else if (clazz.equals(RealmSpecsFilterDisplayItem.class)) {
            return false;
        } else if (clazz.equals(RealmParentData.class)) {
            return false;
        } else if (clazz.equals(RealmFilterOptionData.class)) {
            return false;
        } else if (clazz.equals(RealmFilterOption.class)) {
            return false;
        } else if (clazz.equals(RealmFilterGroup.class)) {
            return false;
        } else if (clazz.equals(RealmFilterDisplayItem.class)) {
            return false;
        } else if (clazz.equals(UserPreferences.class)) {
            return false;
        } else if (clazz.equals(CustomizeHomeItem.class)) {
            return false;
        } else if (clazz.equals(CustomizeHomeGroup.class)) {
            return false;
        } else if (clazz.equals(RealmSponsorInfo.class)) {
            return false;
        } else if (clazz.equals(RealmRateMonths.class)) {
            return false;
        } else if (clazz.equals(RealmCarCalculatorDefaults.class)) {
            return false;
        } else if (clazz.equals(RealmCategorySpecificationListingEntry.class)) {
            return false;
        } else if (clazz.equals(RealmCategorySpecificationInputConfigValue.class)) {
            return false;
        } else if (clazz.equals(RealmCategorySpecificationInputConfig.class)) {
            return false;
        } else if (clazz.equals(RealmCategorySpecification.class)) {
            return false;
        } else if (clazz.equals(UtilityOption.class)) {
            return false;
        } else if (clazz.equals(SubOption.class)) {
            return false;
        } else if (clazz.equals(RealmCategory.class)) {
            return false;
        } else if (clazz.equals(CarTrim.class)) {
            return false;
        } else if (clazz.equals(CarModel.class)) {
            return false;
        } else if (clazz.equals(CarMake.class)) {
            return false;
        } else if (clazz.equals(CarConditionValueEnum.class)) {
            return false;
        } else if (clazz.equals(CarConditionValueBool.class)) {
            return false;
        } else if (clazz.equals(CarConditionItem.class)) {
            return false;
        } else if (clazz.equals(CarCondition.class)) {
            return false;
        } else if (clazz.equals(BaseOption.class)) {
            return false;
        } else if (clazz.equals(Amenity.class)) {
            return false;
        } else if (clazz.equals(ClassifiedsDealerInfo.class)) {
            return false;
        } else if (clazz.equals(CarDealerInfoOption.class)) {
            return false;
        } else if (clazz.equals(CarDealerInfo.class)) {
            return false;
        } else if (clazz.equals(Photo.class)) {
            return false;
        } else if (clazz.equals(LocationSearchItem.class)) {
            return false;
        } else if (clazz.equals(ViewedListing.class)) {
            return false;
        } else if (clazz.equals(FlatListing.class)) {
            return false;
        } else if (clazz.equals(RealmServiceListing.class)) {
            return false;
        } else if (clazz.equals(RealmRibbon.class)) {
            return false;
        } else if (clazz.equals(JobListing.class)) {
            return false;
        } else if (clazz.equals(AdListing2.class)) {
            return false;
        } else if (clazz.equals(OpenHouse.class)) {
            return false;
        } else if (clazz.equals(LeaseTerms.class)) {
            return false;
        } else if (clazz.equals(HomeListingCommunity.class)) {
            return false;
        } else if (clazz.equals(HomeListingBuilder.class)) {
            return false;
        } else if (clazz.equals(AdListing.class)) {
            return false;
        } else if (clazz.equals(FloorPlanListing.class)) {
            return false;
        } else if (clazz.equals(ContactMethod.class)) {
            return false;
        } else if (clazz.equals(CommunityListing.class)) {
            return false;
        } else if (clazz.equals(CarListing.class)) {
            return false;
        } else if (clazz.equals(CustomBannerBodyElement.class)) {
            return false;
        } else if (clazz.equals(CustomBanner.class)) {
            return false;
        } else {
            // Any other class throws the missing-proxy exception rather than answering false.
            throw io.realm.internal.RealmProxyMediator.getMissingProxyClassException(clazz);
        }
    }

    /**
     * Builds the object for clazz that is bound to row. The thread-local context is filled with
     * the arguments before construction and cleared in finally, whatever the outcome.
     */
    @Override
    public final <E extends RealmModel> E newInstance(java.lang.Class<E> clazz, java.lang.Object baseRealm, io.realm.internal.Row row, io.realm.internal.ColumnInfo columnInfo, boolean acceptDefaultValue, List<String> excludeFields) {
        final io.realm.BaseRealm.RealmObjectContext objectContext = io.realm.BaseRealm.objectContext.get();
        try {
            // baseRealm arrives as Object and is cast to BaseRealm here. A value of any other type
            // fails with ClassCastException before any class test.
            objectContext.set((BaseRealm) baseRealm, row, columnInfo, acceptDefaultValue, excludeFields);

            // clazz is checked for null only after the context is set. The NullPointerException
            // raised below still passes through finally, so the context is cleared.
            if (clazz != null) {
                if (clazz.equals(RealmMessageEntity.class)) {
                    // No constructor argument carries the row. The context set above is the only
                    // place this method stores its arguments before construction.
                    return clazz.cast(new RealmMessageEntityProxy());
                } else if (clazz.equals(RefineOptions.class)) {
                    return clazz.cast(new RefineOptionsProxy());
                } else if (clazz.equals(FormItemValue.class)) {
                    return clazz.cast(new FormItemValueProxy());
                } else if (clazz.equals(FormItemSubValue.class)) {
                    return clazz.cast(new FormItemSubValueProxy());
                } else if (clazz.equals(SavedSearch.class)) {
                    return clazz.cast(new SavedSearchProxy());
                } else if (clazz.equals(RealmRecentSearchEntity.class)) {
                    return clazz.cast(new RealmRecentSearchEntityProxy());
                } else if (clazz.equals(RealmFilterOptionValues.class)) {
                    return clazz.cast(new RealmFilterOptionValuesProxy());
                } else if (clazz.equals(RealmFilterItemValues.class)) {
                    return clazz.cast(new RealmFilterItemValuesProxy());
                } else if (clazz.equals(RealmFilterGroupValues.class)) {
                    return clazz.cast(new RealmFilterGroupValuesProxy());
                } else if (clazz.equals(RealmSpecsParentData.class)) {
                    return clazz.cast(new RealmSpecsParentDataProxy());
                } else if (clazz.equals(RealmSpecsFilterOptionData.class)) {
                    return clazz.cast(new RealmSpecsFilterOptionDataProxy());
                } else if (clazz.equals(RealmSpecsFilterOption.class)) {
                    return clazz.cast(new RealmSpecsFilterOptionProxy());
                } else if (clazz.equals(RealmSpecsFilterGroup.class)) {
                    return clazz.cast(new RealmSpecsFilterGroupProxy());
                } else if (clazz.equals(RealmSpecsFilterDisplayItem.class)) {
                    return clazz.cast(new RealmSpecsFilterDisplayItemProxy());
                } else if (clazz.equals(RealmParentData.class)) {
                    return clazz.cast(new RealmParentDataProxy());
                } else if (clazz.equals(RealmFilterOptionData.class)) {
                    return clazz.cast(new RealmFilterOptionDataProxy());
                } else if (clazz.equals(RealmFilterOption.class)) {
                    return clazz.cast(new RealmFilterOptionProxy());
                } else if (clazz.equals(RealmFilterGroup.class)) {
                    return clazz.cast(new RealmFilterGroupProxy());
                } else if (clazz.equals(RealmFilterDisplayItem.class)) {
                    return clazz.cast(new RealmFilterDisplayItemProxy());
                } else if (clazz.equals(UserPreferences.class)) {
                    return clazz.cast(new UserPreferencesProxy());
                } else if (clazz.equals(CustomizeHomeItem.class)) {
                    return clazz.cast(new CustomizeHomeItemProxy());
                } else if (clazz.equals(CustomizeHomeGroup.class)) {
                    return clazz.cast(new CustomizeHomeGroupProxy());
                } else if (clazz.equals(RealmSponsorInfo.class)) {
                    return clazz.cast(new RealmSponsorInfoProxy());
                } else if (clazz.equals(RealmRateMonths.class)) {
                    return clazz.cast(new RealmRateMonthsProxy());
                } else if (clazz.equals(RealmCarCalculatorDefaults.class)) {
                    return clazz.cast(new RealmCarCalculatorDefaultsProxy());
                } else if (clazz.equals(RealmCategorySpecificationListingEntry.class)) {
                    return clazz.cast(new RealmCategorySpecificationListingEntryProxy());
                } else if (clazz.equals(RealmCategorySpecificationInputConfigValue.class)) {
                    return clazz.cast(new RealmCategorySpecificationInputConfigValueProxy());
                } else if (clazz.equals(RealmCategorySpecificationInputConfig.class)) {
                    return clazz.cast(new RealmCategorySpecificationInputConfigProxy());
                } else if (clazz.equals(RealmCategorySpecification.class)) {
                    return clazz.cast(new RealmCategorySpecificationProxy());
                } else if (clazz.equals(UtilityOption.class)) {
                    return clazz.cast(new UtilityOptionProxy());
                } else if (clazz.equals(SubOption.class)) {
                    return clazz.cast(new SubOptionProxy());
                } else if (clazz.equals(RealmCategory.class)) {
                    return clazz.cast(new RealmCategoryProxy());
                } else if (clazz.equals(CarTrim.class)) {
                    return clazz.cast(new CarTrimProxy());
                } else if (clazz.equals(CarModel.class)) {
                    return clazz.cast(new CarModelProxy());
                } else if (clazz.equals(CarMake.class)) {
                    return clazz.cast(new CarMakeProxy());
                } else if (clazz.equals(CarConditionValueEnum.class)) {
                    return clazz.cast(new CarConditionValueEnumProxy());
                } else if (clazz.equals(CarConditionValueBool.class)) {
                    return clazz.cast(new CarConditionValueBoolProxy());
                } else if (clazz.equals(CarConditionItem.class)) {
                    return clazz.cast(new CarConditionItemProxy());
                } else if (clazz.equals(CarCondition.class)) {
                    return clazz.cast(new CarConditionProxy());
                } else if (clazz.equals(BaseOption.class)) {
                    return clazz.cast(new BaseOptionProxy());
                } else if (clazz.equals(Amenity.class)) {
                    return clazz.cast(new AmenityProxy());
                } else if (clazz.equals(ClassifiedsDealerInfo.class)) {
                    return clazz.cast(new ClassifiedsDealerInfoProxy());
                } else if (clazz.equals(CarDealerInfoOption.class)) {
                    return clazz.cast(new CarDealerInfoOptionProxy());
                } else if (clazz.equals(CarDealerInfo.class)) {
                    return clazz.cast(new CarDealerInfoProxy());
                } else if (clazz.equals(Photo.class)) {
                    return clazz.cast(new PhotoProxy());
                } else if (clazz.equals(LocationSearchItem.class)) {
                    return clazz.cast(new LocationSearchItemProxy());
                } else if (clazz.equals(ViewedListing.class)) {
                    return clazz.cast(new ViewedListingProxy());
                } else if (clazz.equals(FlatListing.class)) {
                    return clazz.cast(new FlatListingProxy());
                } else if (clazz.equals(RealmServiceListing.class)) {
                    return clazz.cast(new RealmServiceListingProxy());
                } else if (clazz.equals(RealmRibbon.class)) {
                    return clazz.cast(new RealmRibbonProxy());
                } else if (clazz.equals(JobListing.class)) {
                    return clazz.cast(new JobListingProxy());
                } else if (clazz.equals(AdListing2.class)) {
                    return clazz.cast(new AdListing2Proxy());
                } else if (clazz.equals(OpenHouse.class)) {
                    return clazz.cast(new OpenHouseProxy());
                } else if (clazz.equals(LeaseTerms.class)) {
                    return clazz.cast(new LeaseTermsProxy());
                } else if (clazz.equals(HomeListingCommunity.class)) {
                    return clazz.cast(new HomeListingCommunityProxy());
                } else if (clazz.equals(HomeListingBuilder.class)) {
                    return clazz.cast(new HomeListingBuilderProxy());
                } else if (clazz.equals(AdListing.class)) {
                    return clazz.cast(new AdListingProxy());
                } else if (clazz.equals(FloorPlanListing.class)) {
                    return clazz.cast(new FloorPlanListingProxy());
                } else if (clazz.equals(ContactMethod.class)) {
                    return clazz.cast(new ContactMethodProxy());
                } else if (clazz.equals(CommunityListing.class)) {
                    return clazz.cast(new CommunityListingProxy());
                } else if (clazz.equals(CarListing.class)) {
                    return clazz.cast(new CarListingProxy());
                } else if (clazz.equals(CustomBannerBodyElement.class)) {
                    return clazz.cast(new CustomBannerBodyElementProxy());
                } else if (clazz.equals(CustomBanner.class)) {
                    return clazz.cast(new CustomBannerProxy());
                } else {
                    // A non-null class outside the 63 tested throws here, and the finally clause
                    // still clears the context.
                    throw io.realm.internal.RealmProxyMediator.getMissingProxyClassException(clazz);
                }
            } else {
                throw new java.lang.NullPointerException("A class extending RealmObject must be provided");
            }
        } finally {
            // Clearing in finally means an exception from any constructor or from the class tests
            // leaves no row in the thread-local context.
            objectContext.clear();
        }
    }

    /**
     * Returns a constant true. It reads no state and gives the same answer on every call.
     */
    @Override
    public final boolean transformerApplied() {
        return true;
    }

    /**
     * Mediator for the default module. The set of model classes it knows is fixed by the branches
     * below, so a model class added to the module also needs a branch here, or it falls through to the
     * missing-proxy error.
     */
    // No model class of this module is embedded, so every known class is rejected here.
    @Override
    public final void updateEmbeddedObject(Realm realm, RealmModel unmanagedObject, RealmModel managedObject, HashMap cache, Set flags) {
        // clazz is always the superclass of managedObject's class. managedObject must therefore be
        // an instance whose superclass is one of the tested classes for any branch to match.
        Class clazz = managedObject.getClass().getSuperclass();
        // For each class recognised here, the exception message carries the fully qualified model
        // class name. No object is read or changed before the throw.
        if (clazz.equals(RealmMessageEntity.class)) {
            
            throw io.realm.internal.RealmProxyMediator.getNotEmbeddedClassException("com.dranovan.classifieds.feature.stackedmessages.data.models.RealmMessageEntity");
        }
        if (clazz.equals(RefineOptions.class)) {
            
            throw io.realm.internal.RealmProxyMediator.getNotEmbeddedClassException("com.dranovan.classifieds.feature.search.data.models.RefineOptions");
        }
        if (clazz.equals(FormItemValue.class)) {
            
            throw io.realm.internal.RealmProxyMediator.getNotEmbeddedClassException("com.dranovan.classifieds.feature.search.data.models.FormItemValue");
        }
        if (clazz.equals(FormItemSubValue.class)) {
            
            throw io.realm.internal.RealmProxyMediator.getNotEmbeddedClassException("com.dranovan.classifieds.feature.search.data.models.FormItemSubValue");
        }
        if (clazz.equals(SavedSearch.class)) {
            
            throw io.realm.internal.RealmProxyMediator.getNotEmbeddedClassException("com.dranovan.classifieds.feature.savedsearches.data.models.SavedSearch");
        }
        if (clazz.equals(RealmRecentSearchEntity.class)) {
            
            throw io.realm.internal.RealmProxyMediator.getNotEmbeddedClassException("com.dranovan.classifieds.feature.recentsearches.data.models.RealmRecentSearchEntity");
        }
        if (clazz.equals(RealmFilterOptionValues.class)) {
            
            throw io.realm.internal.RealmProxyMediator.getNotEmbeddedClassException("com.dranovan.classifieds.feature.recentsearches.data.models.RealmFilterOptionValues");
        }
        if (clazz.equals(RealmFilterItemValues.class)) {
            
            throw io.realm.internal.RealmProxyMediator.getNotEmbeddedClassException("com.dranovan.classifieds.feature.recentsearches.data.models.RealmFilterItemValues");
        }
        if (clazz.equals(RealmFilterGroupValues.class)) {
            
            throw io.realm.internal.RealmProxyMediator.getNotEmbeddedClassException("com.dranovan.classifieds.feature.recentsearches.data.models.RealmFilterGroupValues");
        }
        if (clazz.equals(RealmSpecsParentData.class)) {
            
            throw io.realm.internal.RealmProxyMediator.getNotEmbeddedClassException("com.dranovan.classifieds.feature.newSearch.data.models.RealmSpecsParentData");
        }
        if (clazz.equals(RealmSpecsFilterOptionData.class)) {
            
            throw io.realm.internal.RealmProxyMediator.getNotEmbeddedClassException("com.dranovan.classifieds.feature.newSearch.data.models.RealmSpecsFilterOptionData");
        }
        if (clazz.equals(RealmSpecsFilterOption.class)) {
            
            throw io.realm.internal.RealmProxyMediator.getNotEmbeddedClassException("com.dranovan.classifieds.feature.newSearch.data.models.RealmSpecsFilterOption");
        }
        if (clazz.equals(RealmSpecsFilterGroup.class)) {
            
            throw io.realm.internal.RealmProxyMediator.getNotEmbeddedClassException("com.dranovan.classifieds.feature.newSearch.data.models.RealmSpecsFilterGroup");
        }
        if (clazz.equals(RealmSpecsFilterDisplayItem.class)) {
            
            throw io.realm.internal.RealmProxyMediator.getNotEmbeddedClassException("com.dranovan.classifieds.feature.newSearch.data.models.RealmSpecsFilterDisplayItem");
        }
        if (clazz.equals(RealmParentData.class)) {
            
            throw io.realm.internal.RealmProxyMediator.getNotEmbeddedClassException("com.dranovan.classifieds.feature.newSearch.data.models.RealmParentData");
        }
        if (clazz.equals(RealmFilterOptionData.class)) {
            
            throw io.realm.internal.RealmProxyMediator.getNotEmbeddedClassException("com.dranovan.classifieds.feature.newSearch.data.models.RealmFilterOptionData");
        }
        if (clazz.equals(RealmFilterOption.class)) {
            
            throw io.realm.internal.RealmProxyMediator.getNotEmbeddedClassException("com.dranovan.classifieds.feature.newSearch.data.models.RealmFilterOption");
        }
        if (clazz.equals(RealmFilterGroup.class)) {
            
            throw io.realm.internal.RealmProxyMediator.getNotEmbeddedClassException("com.dranovan.classifieds.feature.newSearch.data.models.RealmFilterGroup");
        }
        if (clazz.equals(RealmFilterDisplayItem.class)) {
            
            throw io.realm.internal.RealmProxyMediator.getNotEmbeddedClassException("com.dranovan.classifieds.feature.newSearch.data.models.RealmFilterDisplayItem");
        }
        if (clazz.equals(UserPreferences.class)) {
            
            throw io.realm.internal.RealmProxyMediator.getNotEmbeddedClassException("com.dranovan.classifieds.feature.customize.data.models.UserPreferences");
        }
        if (clazz.equals(CustomizeHomeItem.class)) {
            
            throw io.realm.internal.RealmProxyMediator.getNotEmbeddedClassException("com.dranovan.classifieds.feature.customize.data.models.CustomizeHomeItem");
        }
        if (clazz.equals(CustomizeHomeGroup.class)) {
            
            throw io.realm.internal.RealmProxyMediator.getNotEmbeddedClassException("com.dranovan.classifieds.feature.customize.data.models.CustomizeHomeGroup");
        }
        if (clazz.equals(RealmSponsorInfo.class)) {
            
            throw io.realm.internal.RealmProxyMediator.getNotEmbeddedClassException("com.dranovan.classifieds.feature.carpaymentcalculator.data.models.RealmSponsorInfo");
        }
        if (clazz.equals(RealmRateMonths.class)) {
            
            throw io.realm.internal.RealmProxyMediator.getNotEmbeddedClassException("com.dranovan.classifieds.feature.carpaymentcalculator.data.models.RealmRateMonths");
        }
        if (clazz.equals(RealmCarCalculatorDefaults.class)) {
            
            throw io.realm.internal.RealmProxyMediator.getNotEmbeddedClassException("com.dranovan.classifieds.feature.carpaymentcalculator.data.models.RealmCarCalculatorDefaults");
        }
        if (clazz.equals(RealmCategorySpecificationListingEntry.class)) {
            
            throw io.realm.internal.RealmProxyMediator.getNotEmbeddedClassException("com.dranovan.classifieds.data.specification.RealmCategorySpecificationListingEntry");
        }
        if (clazz.equals(RealmCategorySpecificationInputConfigValue.class)) {
            
            throw io.realm.internal.RealmProxyMediator.getNotEmbeddedClassException("com.dranovan.classifieds.data.specification.RealmCategorySpecificationInputConfigValue");
        }
        if (clazz.equals(RealmCategorySpecificationInputConfig.class)) {
            
            throw io.realm.internal.RealmProxyMediator.getNotEmbeddedClassException("com.dranovan.classifieds.data.specification.RealmCategorySpecificationInputConfig");
        }
        if (clazz.equals(RealmCategorySpecification.class)) {
            
            throw io.realm.internal.RealmProxyMediator.getNotEmbeddedClassException("com.dranovan.classifieds.data.specification.RealmCategorySpecification");
        }
        if (clazz.equals(UtilityOption.class)) {
            
            throw io.realm.internal.RealmProxyMediator.getNotEmbeddedClassException("com.dranovan.classifieds.data.option.models.UtilityOption");
        }
        if (clazz.equals(SubOption.class)) {
            
            throw io.realm.internal.RealmProxyMediator.getNotEmbeddedClassException("com.dranovan.classifieds.data.option.models.SubOption");
        }
        if (clazz.equals(RealmCategory.class)) {
            
            throw io.realm.internal.RealmProxyMediator.getNotEmbeddedClassException("com.dranovan.classifieds.data.option.models.RealmCategory");
        }
        if (clazz.equals(CarTrim.class)) {
            
            throw io.realm.internal.RealmProxyMediator.getNotEmbeddedClassException("com.dranovan.classifieds.data.option.models.CarTrim");
        }
        if (clazz.equals(CarModel.class)) {
            
            throw io.realm.internal.RealmProxyMediator.getNotEmbeddedClassException("com.dranovan.classifieds.data.option.models.CarModel");
        }
        if (clazz.equals(CarMake.class)) {
            
            throw io.realm.internal.RealmProxyMediator.getNotEmbeddedClassException("com.dranovan.classifieds.data.option.models.CarMake");
        }
        if (clazz.equals(CarConditionValueEnum.class)) {
            
            throw io.realm.internal.RealmProxyMediator.getNotEmbeddedClassException("com.dranovan.classifieds.data.option.models.CarConditionValueEnum");
        }
        if (clazz.equals(CarConditionValueBool.class)) {
            
            throw io.realm.internal.RealmProxyMediator.getNotEmbeddedClassException("com.dranovan.classifieds.data.option.models.CarConditionValueBool");
        }
        if (clazz.equals(CarConditionItem.class)) {
            
            throw io.realm.internal.RealmProxyMediator.getNotEmbeddedClassException("com.dranovan.classifieds.data.option.models.CarConditionItem");
        }
        if (clazz.equals(CarCondition.class)) {
            
            throw io.realm.internal.RealmProxyMediator.getNotEmbeddedClassException("com.dranovan.classifieds.data.option.models.CarCondition");
        }
        if (clazz.equals(BaseOption.class)) {
            
            throw io.realm.internal.RealmProxyMediator.getNotEmbeddedClassException("com.dranovan.classifieds.data.option.models.BaseOption");
        }
        if (clazz.equals(Amenity.class)) {
            
            throw io.realm.internal.RealmProxyMediator.getNotEmbeddedClassException("com.dranovan.classifieds.data.option.models.Amenity");
        }
        if (clazz.equals(ClassifiedsDealerInfo.class)) {
            
            throw io.realm.internal.RealmProxyMediator.getNotEmbeddedClassException("com.dranovan.classifieds.data.member.models.ClassifiedsDealerInfo");
        }
        if (clazz.equals(CarDealerInfoOption.class)) {
            
            throw io.realm.internal.RealmProxyMediator.getNotEmbeddedClassException("com.dranovan.classifieds.data.member.models.CarDealerInfoOption");
        }
        if (clazz.equals(CarDealerInfo.class)) {
            
            throw io.realm.internal.RealmProxyMediator.getNotEmbeddedClassException("com.dranovan.classifieds.data.member.models.CarDealerInfo");
        }
        if (clazz.equals(Photo.class)) {
            
            throw io.realm.internal.RealmProxyMediator.getNotEmbeddedClassException("com.dranovan.classifieds.data.media.photo.models.Photo");
        }
        if (clazz.equals(LocationSearchItem.class)) {
            
            throw io.realm.internal.RealmProxyMediator.getNotEmbeddedClassException("com.dranovan.classifieds.data.location.models.LocationSearchItem");
        }
        if (clazz.equals(ViewedListing.class)) {
            
            throw io.realm.internal.RealmProxyMediator.getNotEmbeddedClassException("com.dranovan.classifieds.data.listing.models.ViewedListing");
        }
        if (clazz.equals(RentalHomeListing.class)) {
            
            throw io.realm.internal.RealmProxyMediator.getNotEmbeddedClassException("com.dranovan.classifieds.data.listing.models.RentalHomeListing");
        }
        if (clazz.equals(RealmServiceListing.class)) {
            
            throw io.realm.internal.RealmProxyMediator.getNotEmbeddedClassException("com.dranovan.classifieds.data.listing.models.RealmServiceListing");
        }
        if (clazz.equals(RealmRibbon.class)) {
            
            throw io.realm.internal.RealmProxyMediator.getNotEmbeddedClassException("com.dranovan.classifieds.data.listing.models.RealmRibbon");
        }
        if (clazz.equals(RealmJobListing.class)) {
            
            throw io.realm.internal.RealmProxyMediator.getNotEmbeddedClassException("com.dranovan.classifieds.data.listing.models.RealmJobListing");
        }
        if (clazz.equals(RealmGeneralListing.class)) {
            
            throw io.realm.internal.RealmProxyMediator.getNotEmbeddedClassException("com.dranovan.classifieds.data.listing.models.RealmGeneralListing");
        }
        if (clazz.equals(OpenHouse.class)) {
            
            throw io.realm.internal.RealmProxyMediator.getNotEmbeddedClassException("com.dranovan.classifieds.data.listing.models.OpenHouse");
        }
        if (clazz.equals(LeaseTerms.class)) {
            
            throw io.realm.internal.RealmProxyMediator.getNotEmbeddedClassException("com.dranovan.classifieds.data.listing.models.LeaseTerms");
        }
        if (clazz.equals(HomeListingCommunity.class)) {
            
            throw io.realm.internal.RealmProxyMediator.getNotEmbeddedClassException("com.dranovan.classifieds.data.listing.models.HomeListingCommunity");
        }
        if (clazz.equals(HomeListingBuilder.class)) {
            
            throw io.realm.internal.RealmProxyMediator.getNotEmbeddedClassException("com.dranovan.classifieds.data.listing.models.HomeListingBuilder");
        }
        if (clazz.equals(HomeListing.class)) {
            
            throw io.realm.internal.RealmProxyMediator.getNotEmbeddedClassException("com.dranovan.classifieds.data.listing.models.HomeListing");
        }
        if (clazz.equals(FloorPlanListing.class)) {
            
            throw io.realm.internal.RealmProxyMediator.getNotEmbeddedClassException("com.dranovan.classifieds.data.listing.models.FloorPlanListing");
        }
        if (clazz.equals(ContactMethod.class)) {
            
            throw io.realm.internal.RealmProxyMediator.getNotEmbeddedClassException("com.dranovan.classifieds.data.listing.models.ContactMethod");
        }
        if (clazz.equals(CommunityListing.class)) {
            
            throw io.realm.internal.RealmProxyMediator.getNotEmbeddedClassException("com.dranovan.classifieds.data.listing.models.CommunityListing");
        }
        if (clazz.equals(CarListing.class)) {
            
            throw io.realm.internal.RealmProxyMediator.getNotEmbeddedClassException("com.dranovan.classifieds.data.listing.models.CarListing");
        }
        if (clazz.equals(CustomBannerBodyElement.class)) {
            
            throw io.realm.internal.RealmProxyMediator.getNotEmbeddedClassException("com.dranovan.classifieds.data.banner.models.CustomBannerBodyElement");
        }
        if (clazz.equals(CustomBanner.class)) {
            
            throw io.realm.internal.RealmProxyMediator.getNotEmbeddedClassException("com.dranovan.classifieds.data.banner.models.CustomBanner");
        }
        // A class that matches none of the tests gets the missing-proxy exception instead of the
        // not-embedded one.
        throw io.realm.internal.RealmProxyMediator.getMissingProxyClassException(clazz);
    }
}
