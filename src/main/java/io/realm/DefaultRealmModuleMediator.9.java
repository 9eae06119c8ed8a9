package io.realm;

import banner.CustomBanner;
import banner.CustomBannerBodyElement;
import carpaymentcalculator.RealmCarCalculatorDefaults;
import carpaymentcalculator.RealmRateMonths;
import carpaymentcalculator.RealmSponsorInfo;
import customize.CustomizeHomeGroup;
import customize.CustomizeHomeItem;
import customize.UserPreferences;
import io.realm.annotations.RealmModule;
import java.util.HashMap;
import java.util.Set;
import listing.CarListing;
import listing.CommunityListing;
import listing.ContactMethod;
import listing.FloorPlanListing;
import listing.HomeListing;
import listing.HomeListingBuilder;
import listing.HomeListingCommunity;
import listing.LeaseTerms;
import listing.OpenHouse;
import listing.RealmGeneralListing;
import listing.RealmJobListing;
import listing.RealmRibbon;
import listing.RealmServiceListing;
import listing.RentalHomeListing;
import listing.ViewedListing;
import location.LocationSearchItem;
import member.CarDealerInfo;
import member.CarDealerInfoOption;
import member.ClassifiedsDealerInfo;
import newsearch.RealmFilterDisplayItem;
import newsearch.RealmFilterGroup;
import newsearch.RealmFilterOption;
import newsearch.RealmFilterOptionData;
import newsearch.RealmParentData;
import newsearch.RealmSpecsFilterDisplayItem;
import newsearch.RealmSpecsFilterGroup;
import newsearch.RealmSpecsFilterOption;
import newsearch.RealmSpecsFilterOptionData;
import newsearch.RealmSpecsParentData;
import option.Amenity;
import option.BaseOption;
import option.CarCondition;
import option.CarConditionItem;
import option.CarConditionValueBool;
import option.CarConditionValueEnum;
import option.CarMake;
import option.CarModel;
import option.CarTrim;
import option.RealmCategory;
import option.SubOption;
import option.UtilityOption;
import photo.Photo;
import recentsearches.RealmFilterGroupValues;
import recentsearches.RealmFilterItemValues;
import recentsearches.RealmFilterOptionValues;
import recentsearches.RealmRecentSearchEntity;
import savedsearches.SavedSearch;
import search.FormItemSubValue;
import search.FormItemValue;
import search.RefineOptions;
import specification.RealmCategorySpecification;
import specification.RealmCategorySpecificationInputConfig;
import specification.RealmCategorySpecificationInputConfigValue;
import specification.RealmCategorySpecificationListingEntry;
import stackedmessages.RealmMessageEntity;

/**
 * Mediator for the default module. The set of model classes it knows is fixed by the branches
 * below, so a model class added to the module also needs a branch here, or it falls through to the
 * missing-proxy error.
 */
@RealmModule
class DefaultRealmModuleMediator extends io.realm.internal.RealmProxyMediator {

    // No model class of this module is embedded, so every known class is rejected here.
    @Override
    public final void updateEmbeddedObject(Realm realm, RealmModel unmanagedObject, RealmModel managedObject, HashMap cache, Set flags) {
        // A managed object is an instance of a generated proxy subclass, so its superclass is the
        // model class being matched. An unmanaged model instance passed here would resolve to its
        // own parent class instead and reach the final throw. A null managedObject throws
        // NullPointerException before any check.
        Class clazz = managedObject.getClass().getSuperclass();
        // Matching uses equals on Class, so only the exact model class hits a branch, not any
        // other subclass of it. The branches are mutually exclusive, so their order has no effect
        // on the outcome.
        if (clazz.equals(RealmMessageEntity.class)) {
            
            // The message carries this literal string, not clazz.getName(). A renamed or moved
            // model class keeps reporting the old name until the literal is changed too. This
            // holds for every branch below.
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
        // The Specs filter classes are separate model classes from the plain filter classes that
        // follow, so each needs its own branch even where the names pair up.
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
        // Reached only when clazz is none of this module's model classes, for example a class from
        // another module or the parent of an unmanaged object. The exception names clazz itself.
        // Every path through this method throws, so it never returns normally.
        throw io.realm.internal.RealmProxyMediator.getMissingProxyClassException(clazz);
    }

}
