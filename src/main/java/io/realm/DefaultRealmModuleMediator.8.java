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
import java.util.List;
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
import refine.FormItemSubValue;
import refine.FormItemValue;
import refine.RefineOptions;
import savedsearch.SavedSearch;
import searchfilters.RealmFilterGroupValues;
import searchfilters.RealmFilterItemValues;
import searchfilters.RealmFilterOptionValues;
import searchfilters.RealmRecentSearchEntity;
import specifications.RealmCategorySpecification;
import specifications.RealmCategorySpecificationInputConfig;
import specifications.RealmCategorySpecificationInputConfigValue;
import specifications.RealmCategorySpecificationListingEntry;

/**
 * Mediator for the default module: it pairs every model class listed here with its generated proxy
 * class. Both methods below must cover the same set of classes. A class added to one chain but not
 * the other is accepted by one call and rejected by the other with the missing-proxy exception.
 */
@RealmModule
class DefaultRealmModuleMediator extends io.realm.internal.RealmProxyMediator {

    // None of the model classes of this module is embedded.
    @Override
    public final boolean isEmbedded(java.lang.Class clazz) {
        // Same classes, in the same order, as the chain in newInstance. Keep the two lists in step
        // when a model class is added or removed.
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
            // An unknown class throws instead of falling back to false. A model class missing from
            // this chain therefore shows up as an error, not as a silent non-embedded answer. A
            // null class fails earlier, at clazz.equals, with a plain NullPointerException.
            throw io.realm.internal.RealmProxyMediator.getMissingProxyClassException(clazz);
        }
    }

    /**
     * Builds the proxy object for a model class. The per-thread object context is filled with the
     * realm, row, column info, default-value flag and excluded field names before the proxy is
     * constructed, so these values are in place at construction time. acceptDefaultValue and
     * excludeFields are passed through unchanged; this method never reads them itself.
     */
    @Override
    public final <E extends RealmModel> E newInstance(java.lang.Class<E> clazz, java.lang.Object baseRealm, io.realm.internal.Row row, io.realm.internal.ColumnInfo columnInfo, boolean acceptDefaultValue, List<String> excludeFields) {
        // Fetched once per call and reused for the set and the clear, so both operate on the same
        // context object of the current thread.
        final io.realm.BaseRealm.RealmObjectContext objectContext = io.realm.BaseRealm.objectContext.get();
        try {
            // baseRealm is typed as Object. If it is not a BaseRealm, this cast throws
            // ClassCastException before anything is stored. The finally block still runs and
            // clears the context.
            objectContext.set((BaseRealm) baseRealm, row, columnInfo, acceptDefaultValue, excludeFields);

            // The null check comes after the context has been set, so a null class still goes
            // through the finally block that clears it. The caller gets a NullPointerException
            // carrying a message. isEmbedded has no such check and would fail on clazz.equals
            // without one.
            if (clazz != null) {
                // Matching uses equals on the exact Class object, so a subclass of a listed model
                // class matches no branch and ends in the exception at the bottom. Because every
                // branch tests a distinct class, at most one branch can match, and the order of
                // the branches does not change the result.
                if (clazz.equals(RealmMessageEntity.class)) {
                    // clazz.cast keeps the generic return type checked at run time. Each proxy has
                    // to be a subtype of the model class it is paired with, or this cast throws
                    // ClassCastException instead of returning.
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
                    // A class that is not part of this module is rejected with an exception rather
                    // than null, so callers never receive a missing instance.
                    throw io.realm.internal.RealmProxyMediator.getMissingProxyClassException(clazz);
                }
            } else {
                throw new java.lang.NullPointerException("A class extending RealmObject must be provided");
            }
        } finally {
            // Runs on every exit path: after a successful return, after the null check fails, and
            // after an unknown class. This way the row and realm from this call never stay in the
            // thread's context for a later, unrelated construction.
            objectContext.clear();
        }
    }

    /**
     * Always reports true; no path in this mediator returns false.
     */
    @Override
    public final boolean transformerApplied() {
        return true;
    }
}
