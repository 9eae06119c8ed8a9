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
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.RealmProxyMediator;
import java.util.HashMap;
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

@RealmModule
class DefaultRealmModuleMediator extends RealmProxyMediator {
    // Dispatches the object to the proxy class of its model class.
    @Override
    public final long m(Realm realm, RealmModel object, HashMap cache) {
        // Managed objects are instances of a proxy subclass, so their own class would never equal
        // any model class below. Stepping up one level gives the model class. A null object fails
        // here with a NullPointerException, because instanceof is false for null and getClass is
        // then called on it.
        Class<?> clazz = (object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass();
        // Every test uses exact equals, not instanceof. A subclass of a model class that is not a
        // proxy therefore matches no branch and ends at the final throw. Because each class
        // appears only once, the order of the branches never changes which one matches. It only
        // changes how many comparisons run before a match, and the last branches pay for every
        // earlier test.
        if (clazz.equals(RealmMessageEntity.class)) {
            // Each branch casts to the class it has just matched, so the cast cannot fail. The
            // realm and the cache are passed through unchanged, and the callee's long is returned
            // as is.
            return F3_2.Uh(realm, (RealmMessageEntity) object, cache);
        } else if (clazz.equals(RefineOptions.class)) {
            return C3_2.ci(realm, (RefineOptions) object, cache);
        } else if (clazz.equals(FormItemValue.class)) {
            return z3_2.di(realm, (FormItemValue) object, cache);
        } else if (clazz.equals(FormItemSubValue.class)) {
            return w3_2.Uh(realm, (FormItemSubValue) object, cache);
        } else if (clazz.equals(SavedSearch.class)) {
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
            return G2_2.Vh(realm, (RealmFilterGroup) object, cache);
        } else if (clazz.equals(RealmFilterDisplayItem.class)) {
            return D2_2.Xh(realm, (RealmFilterDisplayItem) object, cache);
        } else if (clazz.equals(UserPreferences.class)) {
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
            return z0_2.ci(realm, (AdListing) object, cache);
        } else if (clazz.equals(FloorPlanListing.class)) {
            return q0_2.ci(realm, (FloorPlanListing) object, cache);
        } else if (clazz.equals(ContactMethod.class)) {
            // This branch calls n0 rather than a name with the _2 suffix the other branches use.
            // Keep the call as written when editing nearby branches.
            return n0.Xh(realm, (ContactMethod) object, cache);
        } else if (clazz.equals(CommunityListing.class)) {
            return k0_2.Zh(realm, (CommunityListing) object, cache);
        } else if (clazz.equals(CarListing.class)) {
            return h0_2.li(realm, (CarListing) object, cache);
        } else if (clazz.equals(CustomBannerBodyElement.class)) {
            return b0_2.Yh(realm, (CustomBannerBodyElement) object, cache);
        } else if (clazz.equals(CustomBanner.class)) {
            return e0_2.Zh(realm, (CustomBanner) object, cache);
        } else {
            // Any class without a branch above ends here, including a newly added model class.
            // Every new model needs its own equals branch, or passing it to this method throws
            // instead of returning a value.
            throw RealmProxyMediator.getMissingProxyClassException(clazz);
        }
    }

}
