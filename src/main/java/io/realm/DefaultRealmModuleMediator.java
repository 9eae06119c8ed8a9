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

/**
 * Lists the model classes of this module in one static, read-only set. The class holds no
 * per-instance state, so every instance reports the same classes.
 */
@RealmModule
class DefaultRealmModuleMediator extends RealmProxyMediator {

    // Model classes managed by this module.
    public static final Set modelClasses;
    static {
        // Capacity 63 equals the number of classes added below. With the default 0.75 load factor,
        // the table still grows once after 48 entries, which only costs time at class load. A
        // HashSet keeps no insertion order, so the order of these adds carries no meaning. Adding
        // a class twice leaves one entry.
        Set set = new HashSet(63);
        // Each model class that belongs to this module needs its own add here. A class left out is
        // not in modelClasses.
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
        // Wrapped read-only so no caller can change the module's classes after class
        // initialization. add or remove on it throws UnsupportedOperationException. The mutable
        // set is never published, so the listed classes stay fixed for the life of the class.
        modelClasses = Collections.unmodifiableSet(set);
    }

    /**
     * Takes no arguments and sets nothing, because everything this class exposes is static.
     */
    public DefaultRealmModuleMediator() {
    }

}
