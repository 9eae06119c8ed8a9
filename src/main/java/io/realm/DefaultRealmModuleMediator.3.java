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
import home.CustomizeHomeGroup;
import home.CustomizeHomeItem;
import home.UserPreferences;
import io.realm.annotations.RealmModule;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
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
import messages.RealmMessageEntity;
import photos.Photo;
import recentsearch.RealmFilterGroupValues;
import recentsearch.RealmFilterItemValues;
import recentsearch.RealmFilterOptionValues;
import recentsearch.RealmRecentSearchEntity;
import refine.FormItemSubValue;
import refine.FormItemValue;
import refine.RefineOptions;
import savedsearch.SavedSearch;
import specs.RealmCategorySpecification;
import specs.RealmCategorySpecificationInputConfig;
import specs.RealmCategorySpecificationInputConfigValue;
import specs.RealmCategorySpecificationListingEntry;

/**
 * Maps each model class of this module to the column info for its table. Every class the module
 * handles needs a branch in createColumnInfo, or a lookup for it ends in the exception thrown at
 * the bottom.
 */
@RealmModule
class DefaultRealmModuleMediator extends io.realm.internal.RealmProxyMediator {

    /**
     * Builds a new column-info object for one model class from the given schema. Nothing is
     * cached, so every call reads the schema again. Classes are compared with equals, so only the
     * exact model class matches; a subclass of a model class falls through every branch to the
     * final throw. Branches are tried top to bottom, so a lookup costs more the further down its
     * class sits. The order never changes the result, because no class is tested twice.
     */
    @Override
    public final io.realm.internal.ColumnInfo createColumnInfo(Class<? extends RealmModel> clazz, OsSchemaInfo schemaInfo) {
        // This is checked first so that a null argument fails with a message saying what was
        // expected, not with a bare NullPointerException from the first equals call.
        if (clazz == null) {
            throw new NullPointerException("A class extending RealmObject must be provided");
        }

        // Return the Column Info
        if (clazz.equals(RealmMessageEntity.class)) {
            io.realm.internal.OsObjectSchemaInfo expectedObjectSchemaInfo = F3_2.X0;
            // The first constructor argument equals the number of addColumnDetails calls in this
            // branch: 17 here. Adding or removing a column means changing both. The same holds in
            // every inline branch below.
            E3_2 columnInfo = new E3_2(17, true);

            // This name must match the table name the schema was built with. Renaming the Java
            // class without changing this string would look up a different object schema.
            io.realm.internal.OsObjectSchemaInfo realmObjectSchema = schemaInfo.getObjectSchemaInfo("RealmMessageEntity");

            // The first string is the Java field name and the second the column name in the
            // schema. They are equal throughout this method, so renaming a stored column means
            // changing the second string, not only the model field.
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
            columnInfo.r = columnInfo.addColumnDetails("isManualClose", "isManualClose", realmObjectSchema);
            columnInfo.s = columnInfo.addColumnDetails("closeCount", "closeCount", realmObjectSchema);
            columnInfo.t = columnInfo.addColumnDetails("manualCloseCount", "manualCloseCount", realmObjectSchema);
            columnInfo.u = columnInfo.addColumnDetails("actionSelectedCount", "actionSelectedCount", realmObjectSchema);

            return columnInfo;
        }
        if (clazz.equals(RefineOptions.class)) {
            io.realm.internal.OsObjectSchemaInfo expectedObjectSchemaInfo = C3_2.P0;
            // Eight columns, from verticalInt through searchLocationJson, matching the 8 passed
            // here.
            B3_2 columnInfo = new B3_2(8, true);

            io.realm.internal.OsObjectSchemaInfo realmObjectSchema = schemaInfo.getObjectSchemaInfo("RefineOptions");

            columnInfo.e = columnInfo.addColumnDetails("verticalInt", "verticalInt", realmObjectSchema);
            columnInfo.f = columnInfo.addColumnDetails("refineValues", "refineValues", realmObjectSchema);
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
            // Six columns, matching the 6 passed here.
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
            // Only one column, so the count is 1.
            v3_2 columnInfo = new v3_2(1, true);

            io.realm.internal.OsObjectSchemaInfo realmObjectSchema = schemaInfo.getObjectSchemaInfo("FormItemSubValue");

            columnInfo.e = columnInfo.addColumnDetails("subValue", "subValue", realmObjectSchema);

            return columnInfo;
        }
        if (clazz.equals(SavedSearch.class)) {
            io.realm.internal.OsObjectSchemaInfo expectedObjectSchemaInfo = t3_2.N0;
            // Six columns, from id through verticalInt.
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
            // Thirteen columns, from id through keyword, matching the 13 passed here.
            p3_2 columnInfo = new p3_2(13, true);

            io.realm.internal.OsObjectSchemaInfo realmObjectSchema = schemaInfo.getObjectSchemaInfo("RealmRecentSearchEntity");

            columnInfo.e = columnInfo.addColumnDetails("id", "id", realmObjectSchema);
            columnInfo.f = columnInfo.addColumnDetails("updated", "updated", realmObjectSchema);
            columnInfo.g = columnInfo.addColumnDetails("vertical", "vertical", realmObjectSchema);
            columnInfo.h = columnInfo.addColumnDetails("type", "type", realmObjectSchema);
            columnInfo.i = columnInfo.addColumnDetails("runCount", "runCount", realmObjectSchema);
            columnInfo.j = columnInfo.addColumnDetails("refineOptions", "refineOptions", realmObjectSchema);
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
            // Nine columns, from optionLabel through optionFilters.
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
            // Nine columns, from itemLabel through isSpec. The count happens to match
            // RealmFilterOptionValues above, but the columns differ.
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
            // Three columns: groupLabel, isSpec and filters.
            g3_2 columnInfo = new g3_2(3, true);

            io.realm.internal.OsObjectSchemaInfo realmObjectSchema = schemaInfo.getObjectSchemaInfo("RealmFilterGroupValues");

            columnInfo.e = columnInfo.addColumnDetails("groupLabel", "groupLabel", realmObjectSchema);
            columnInfo.f = columnInfo.addColumnDetails("isSpec", "isSpec", realmObjectSchema);
            columnInfo.g = columnInfo.addColumnDetails("filters", "filters", realmObjectSchema);

            return columnInfo;
        }
        if (clazz.equals(RealmSpecsParentData.class)) {
            io.realm.internal.OsObjectSchemaInfo expectedObjectSchemaInfo = e3_2.X;
            // Three columns. RealmParentData further down adds a fourth, parent, so its count is
            // 4, not 3.
            d3_2 columnInfo = new d3_2(3, true);

            io.realm.internal.OsObjectSchemaInfo realmObjectSchema = schemaInfo.getObjectSchemaInfo("RealmSpecsParentData");

            columnInfo.e = columnInfo.addColumnDetails("id", "id", realmObjectSchema);
            columnInfo.f = columnInfo.addColumnDetails("name", "name", realmObjectSchema);
            columnInfo.g = columnInfo.addColumnDetails("value", "value", realmObjectSchema);

            return columnInfo;
        }
        if (clazz.equals(RealmSpecsFilterOptionData.class)) {
            io.realm.internal.OsObjectSchemaInfo expectedObjectSchemaInfo = Y2_2.Z;
            // Same four columns in the same order as RealmFilterOptionData further down. A change
            // to one is not carried over to the other.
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
            // Three columns. RealmFilterOption further down has six, so the two are not
            // interchangeable despite the shared id, label and option names.
            a3_2 columnInfo = new a3_2(3, true);

            io.realm.internal.OsObjectSchemaInfo realmObjectSchema = schemaInfo.getObjectSchemaInfo("RealmSpecsFilterOption");

            columnInfo.e = columnInfo.addColumnDetails("id", "id", realmObjectSchema);
            columnInfo.f = columnInfo.addColumnDetails("label", "label", realmObjectSchema);
            columnInfo.g = columnInfo.addColumnDetails("option", "option", realmObjectSchema);

            return columnInfo;
        }
        if (clazz.equals(RealmSpecsFilterGroup.class)) {
            io.realm.internal.OsObjectSchemaInfo expectedObjectSchemaInfo = V2_2.Z;
            // Four columns. This branch has no expanded column, unlike RealmFilterGroup, which has
            // five.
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
            // Seventeen columns with the same names as RealmFilterDisplayItem, but the order
            // differs. Here options and isMultiSelect come before filterType; there, filterType
            // comes first. The same assignment target therefore receives a different column in the
            // two branches, so lines cannot be copied between them unchanged.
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
            // Four columns: the three of RealmSpecsParentData plus parent.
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
            // Same four columns, in the same order, as RealmSpecsFilterOptionData above.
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
            // Six columns, from id through searchFilters.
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
            // Five columns. This includes expanded, which RealmSpecsFilterGroup does not have.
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
            // Seventeen columns. filterType is added before options and isMultiSelect here, the
            // reverse of RealmSpecsFilterDisplayItem, so assignment targets do not line up between
            // the two branches.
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
            // Two columns, type and homeGroups.
            z2_2 columnInfo = new z2_2(2, true);

            io.realm.internal.OsObjectSchemaInfo realmObjectSchema = schemaInfo.getObjectSchemaInfo("UserPreferences");

            columnInfo.e = columnInfo.addColumnDetails("type", "type", realmObjectSchema);
            columnInfo.f = columnInfo.addColumnDetails("homeGroups", "homeGroups", realmObjectSchema);

            return columnInfo;
        }
        if (clazz.equals(CustomizeHomeItem.class)) {
            io.realm.internal.OsObjectSchemaInfo expectedObjectSchemaInfo = x2_2.U;
            // Two columns. vertical is added before id here.
            w2_2 columnInfo = new w2_2(2, true);

            io.realm.internal.OsObjectSchemaInfo realmObjectSchema = schemaInfo.getObjectSchemaInfo("CustomizeHomeItem");

            columnInfo.e = columnInfo.addColumnDetails("vertical", "vertical", realmObjectSchema);
            columnInfo.f = columnInfo.addColumnDetails("id", "id", realmObjectSchema);

            return columnInfo;
        }
        if (clazz.equals(CustomizeHomeGroup.class)) {
            io.realm.internal.OsObjectSchemaInfo expectedObjectSchemaInfo = u2_2.X;
            // Two columns, type and items.
            t2_2 columnInfo = new t2_2(2, true);

            io.realm.internal.OsObjectSchemaInfo realmObjectSchema = schemaInfo.getObjectSchemaInfo("CustomizeHomeGroup");

            columnInfo.e = columnInfo.addColumnDetails("type", "type", realmObjectSchema);
            columnInfo.f = columnInfo.addColumnDetails("items", "items", realmObjectSchema);

            return columnInfo;
        }
        if (clazz.equals(RealmSponsorInfo.class)) {
            io.realm.internal.OsObjectSchemaInfo expectedObjectSchemaInfo = r2_2.Z;
            // Five columns, from id through phone.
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
            // Six columns, from id through defaultUnderBreakpoint, matching the 6 passed here.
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
            // Five columns, from id through listingLabel.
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
            // Four columns, from id through weight.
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
            // Five columns, from id through weight.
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
            // Seven columns, from id through weight.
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
            // Three columns. key comes first; there is no id column.
            V1_2 columnInfo = new V1_2(3, true);

            io.realm.internal.OsObjectSchemaInfo realmObjectSchema = schemaInfo.getObjectSchemaInfo("UtilityOption");

            columnInfo.e = columnInfo.addColumnDetails("key", "key", realmObjectSchema);
            columnInfo.f = columnInfo.addColumnDetails("name", "name", realmObjectSchema);
            columnInfo.g = columnInfo.addColumnDetails("paidBy", "paidBy", realmObjectSchema);

            return columnInfo;
        }
        if (clazz.equals(SubOption.class)) {
            io.realm.internal.OsObjectSchemaInfo expectedObjectSchemaInfo = T1_2.X;
            // Three columns: id, name and baseOption.
            S1_2 columnInfo = new S1_2(3, true);

            io.realm.internal.OsObjectSchemaInfo realmObjectSchema = schemaInfo.getObjectSchemaInfo("SubOption");

            columnInfo.e = columnInfo.addColumnDetails("id", "id", realmObjectSchema);
            columnInfo.f = columnInfo.addColumnDetails("name", "name", realmObjectSchema);
            columnInfo.g = columnInfo.addColumnDetails("baseOption", "baseOption", realmObjectSchema);

            return columnInfo;
        }
        if (clazz.equals(RealmCategory.class)) {
            io.realm.internal.OsObjectSchemaInfo expectedObjectSchemaInfo = Q1_2.n1;
            // Thirty columns, from id down to hiddenSellFormFields. This is the longest list in
            // the method, so recount against the 30 after any edit.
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
            // Six columns, from id through active.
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
            // Five columns, from id through active.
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
            // Three columns. name comes first; there is no id column.
            G1_2 columnInfo = new G1_2(3, true);

            io.realm.internal.OsObjectSchemaInfo realmObjectSchema = schemaInfo.getObjectSchemaInfo("CarMake");

            columnInfo.e = columnInfo.addColumnDetails("name", "name", realmObjectSchema);
            columnInfo.f = columnInfo.addColumnDetails("nameLowercase", "nameLowercase", realmObjectSchema);
            columnInfo.g = columnInfo.addColumnDetails("active", "active", realmObjectSchema);

            return columnInfo;
        }
        if (clazz.equals(CarConditionValueEnum.class)) {
            io.realm.internal.OsObjectSchemaInfo expectedObjectSchemaInfo = E1_2.Y;
            // Three columns: id, key and value, the same names as CarConditionValueBool below.
            D1_2 columnInfo = new D1_2(3, true);

            io.realm.internal.OsObjectSchemaInfo realmObjectSchema = schemaInfo.getObjectSchemaInfo("CarConditionValueEnum");

            columnInfo.e = columnInfo.addColumnDetails("id", "id", realmObjectSchema);
            columnInfo.f = columnInfo.addColumnDetails("key", "key", realmObjectSchema);
            columnInfo.g = columnInfo.addColumnDetails("value", "value", realmObjectSchema);

            return columnInfo;
        }
        if (clazz.equals(CarConditionValueBool.class)) {
            io.realm.internal.OsObjectSchemaInfo expectedObjectSchemaInfo = B1_2.Y;
            // Three columns: id, key and value, the same names as CarConditionValueEnum above.
            A1_2 columnInfo = new A1_2(3, true);

            io.realm.internal.OsObjectSchemaInfo realmObjectSchema = schemaInfo.getObjectSchemaInfo("CarConditionValueBool");

            columnInfo.e = columnInfo.addColumnDetails("id", "id", realmObjectSchema);
            columnInfo.f = columnInfo.addColumnDetails("key", "key", realmObjectSchema);
            columnInfo.g = columnInfo.addColumnDetails("value", "value", realmObjectSchema);

            return columnInfo;
        }
        if (clazz.equals(CarConditionItem.class)) {
            io.realm.internal.OsObjectSchemaInfo expectedObjectSchemaInfo = v1_2.M0;
            // Five columns. key comes first; there is no id column.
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
            // Three columns: id, valuesBool and valuesEnum.
            x1_2 columnInfo = new x1_2(3, true);

            io.realm.internal.OsObjectSchemaInfo realmObjectSchema = schemaInfo.getObjectSchemaInfo("CarCondition");

            columnInfo.e = columnInfo.addColumnDetails("id", "id", realmObjectSchema);
            columnInfo.f = columnInfo.addColumnDetails("valuesBool", "valuesBool", realmObjectSchema);
            columnInfo.g = columnInfo.addColumnDetails("valuesEnum", "valuesEnum", realmObjectSchema);

            return columnInfo;
        }
        if (clazz.equals(BaseOption.class)) {
            io.realm.internal.OsObjectSchemaInfo expectedObjectSchemaInfo = s1_2.P0;
            // Nine columns, from id through isChild.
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
            // Two columns, key and value.
            o1_2 columnInfo = new o1_2(2, true);

            io.realm.internal.OsObjectSchemaInfo realmObjectSchema = schemaInfo.getObjectSchemaInfo("Amenity");

            columnInfo.e = columnInfo.addColumnDetails("key", "key", realmObjectSchema);
            columnInfo.f = columnInfo.addColumnDetails("value", "value", realmObjectSchema);

            return columnInfo;
        }
        if (clazz.equals(ClassifiedsDealerInfo.class)) {
            io.realm.internal.OsObjectSchemaInfo expectedObjectSchemaInfo = m1_2.P0;
            // Nine columns, from name through activeFeed. There is no id column.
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
            // Three columns. id is added last here, after key and value.
            f1_2 columnInfo = new f1_2(3, true);

            io.realm.internal.OsObjectSchemaInfo realmObjectSchema = schemaInfo.getObjectSchemaInfo("CarDealerInfoOption");

            columnInfo.e = columnInfo.addColumnDetails("key", "key", realmObjectSchema);
            columnInfo.f = columnInfo.addColumnDetails("value", "value", realmObjectSchema);
            columnInfo.g = columnInfo.addColumnDetails("id", "id", realmObjectSchema);

            return columnInfo;
        }
        if (clazz.equals(CarDealerInfo.class)) {
            io.realm.internal.OsObjectSchemaInfo expectedObjectSchemaInfo = j1_2.N0;
            // Six columns, from id through options.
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
            // Five columns. isLocal comes first and id third.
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
            // Seven columns. zip comes first and id second.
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
            // Two columns, listingId and listingType. There is no id column.
            W0_2 columnInfo = new W0_2(2, true);

            io.realm.internal.OsObjectSchemaInfo realmObjectSchema = schemaInfo.getObjectSchemaInfo("ViewedListing");

            columnInfo.e = columnInfo.addColumnDetails("listingId", "listingId", realmObjectSchema);
            columnInfo.f = columnInfo.addColumnDetails("listingType", "listingType", realmObjectSchema);

            return columnInfo;
        }
        if (clazz.equals(FlatListing.class)) {
            // FlatListing has no inline branch. schemaInfo is passed through unchanged, and
            // whatever the call returns is returned as is.
            return U0_2.Yh(schemaInfo);
        }
        if (clazz.equals(RealmServiceListing.class)) {
            // RealmServiceListing is delegated the same way as FlatListing, with schemaInfo passed
            // through unchanged.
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
            // JobListing is delegated, with schemaInfo passed through unchanged.
            return L0_2.Xh(schemaInfo);
        }
        if (clazz.equals(AdListing2.class)) {
            // AdListing2 is delegated, with schemaInfo passed through unchanged.
            return I0_2.Zh(schemaInfo);
        }
        if (clazz.equals(OpenHouse.class)) {
            io.realm.internal.OsObjectSchemaInfo expectedObjectSchemaInfo = F0_2.Z;
            // Two columns, startDate and endDate.
            E0_2 columnInfo = new E0_2(2, true);

            io.realm.internal.OsObjectSchemaInfo realmObjectSchema = schemaInfo.getObjectSchemaInfo("OpenHouse");

            columnInfo.e = columnInfo.addColumnDetails("startDate", "startDate", realmObjectSchema);
            columnInfo.f = columnInfo.addColumnDetails("endDate", "endDate", realmObjectSchema);

            return columnInfo;
        }
        if (clazz.equals(LeaseTerms.class)) {
            // LeaseTerms is delegated, with schemaInfo passed through unchanged.
            return C0_2.Uh(schemaInfo);
        }
        if (clazz.equals(HomeListingCommunity.class)) {
            // HomeListingCommunity is delegated, with schemaInfo passed through unchanged.
            return w0_2.Uh(schemaInfo);
        }
        if (clazz.equals(HomeListingBuilder.class)) {
            io.realm.internal.OsObjectSchemaInfo expectedObjectSchemaInfo = t0_2.M0;
            // Six columns, from id through status.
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
            // AdListing is delegated, with schemaInfo passed through unchanged.
            return z0_2.Yh(schemaInfo);
        }
        if (clazz.equals(FloorPlanListing.class)) {
            // FloorPlanListing is delegated, with schemaInfo passed through unchanged.
            return q0_2.Yh(schemaInfo);
        }
        if (clazz.equals(ContactMethod.class)) {
            // ContactMethod has no inline branch. The result of the delegated call is returned
            // unchanged.
            return n0.Uh(schemaInfo);
        }
        if (clazz.equals(CommunityListing.class)) {
            // CommunityListing is delegated, with schemaInfo passed through unchanged.
            return k0_2.Vh(schemaInfo);
        }
        if (clazz.equals(CarListing.class)) {
            // CarListing is delegated, with schemaInfo passed through unchanged.
            return h0_2.hi(schemaInfo);
        }
        if (clazz.equals(CustomBannerBodyElement.class)) {
            // CustomBannerBodyElement is delegated, with schemaInfo passed through unchanged.
            return b0_2.Uh(schemaInfo);
        }
        if (clazz.equals(CustomBanner.class)) {
            // CustomBanner is delegated, with schemaInfo passed through unchanged.
            return e0_2.Wh(schemaInfo);
        }
        // Reached for any class not matched above, including a subclass of a listed model class.
        // The base mediator builds the exception and this method throws it, so the method never
        // returns null.
        throw getMissingProxyClassException(clazz);
    }

}
