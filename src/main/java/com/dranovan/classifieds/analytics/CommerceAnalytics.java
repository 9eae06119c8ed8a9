/*
 * Builds ecommerce-style Firebase event parameters for listings and logs them. Each public log
 * method picks an event name with eventForType, builds a bundle whose "items" array holds one
 * bundle per listing from paramsForListing, and hands it to logEvent, which merges the last
 * screen-view parameters, cleans the result and sends it to Firebase and the debug logs. All state
 * is static and shared: resetSession sets sessionId and zeroes hitNumber, incrementHitNumber
 * raises it, and both end up in item names and transaction ids. Until resetSession runs, sessionId
 * is null and String.format writes it as the text "null".
 */
package com.dranovan.classifieds.analytics;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dranovan.classifieds.logging.DebugLogger;
import com.dranovan.classifieds.logging.LogEntry;
import com.dranovan.classifieds.model.CarListing;
import com.dranovan.classifieds.model.CommunityListing;
import com.dranovan.classifieds.model.FloorPlanListing;
import com.dranovan.classifieds.model.GeneralListing;
import com.dranovan.classifieds.model.HomeListing;
import com.dranovan.classifieds.model.JobListing;
import com.dranovan.classifieds.model.Listing;
import com.dranovan.classifieds.model.RentalHomeListing;
import com.dranovan.classifieds.model.ServiceListing;
import com.dranovan.classifieds.model.Vertical;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.RandomStringUtils;

/**
 * The instance holds no fields and every member is static, so getInstance only returns a shared
 * empty object.
 */
public class CommerceAnalytics {
    public static final String SOURCE_HOME = "homepage";
    public static final String SOURCE_SRP = "srp";
    public static final String SOURCE_HOME_SCREEN = "homescreen";
    public static final String SOURCE_FLOOR_PLAN = "floorplan";
    public static final String SOURCE_MOVE_IN_READY = "move-in ready";

    /**
     * Each constant maps to one Firebase event name in eventForType.
     */
    public enum Type {
        Impression,
        Click,
        Detail,
        Purchase
    }

    private static CommerceAnalytics sInstance;

    /**
     * Set only by resetSession to 16 random letters; used in transaction ids and in the names of
     * general, home, rental and some community listings.
     */
    private static String sessionId;
    /**
     * Nothing in this class raises it while logging, so every event between two incrementHitNumber
     * calls carries the same number.
     */
    private static int hitNumber;
    /**
     * Default "item_list" for impressions and clicks when the caller passes an empty list name,
     * and the only "item_list" purchases ever use.
     */
    private static String analyticsSource = SOURCE_HOME;
    /**
     * Only stored and returned here; no event reads it.
     */
    private static String previousAnalyticsSource = SOURCE_HOME;

    private CommerceAnalytics() {
    }

    public static CommerceAnalytics getInstance() {
        if (sInstance == null) {
            sInstance = new CommerceAnalytics();
        }

        return sInstance;
    }


    public static void resetSession() {
        // Calling this again starts a new session: name and transaction-id prefixes change and the
        // hit count restarts at 0.
        sessionId = RandomStringUtils.randomAlphabetic(16);
        hitNumber = 0;
    }

    public static void setAnalyticsSource(String source) {
        analyticsSource = source;
    }

    public static String getAnalyticsSource() {
        return analyticsSource;
    }

    public static void setPreviousAnalyticsSource(String source) {
        previousAnalyticsSource = source;
    }

    public static String getPreviousAnalyticsSource() {
        return previousAnalyticsSource;
    }


    public static void incrementHitNumber() {
        hitNumber++;
    }

    /**
     * Log a purchase event when the source of the event is a potential buyer of a listing
     *
     * @param buyer       source of the event
     * @param listing     the listing that was purchased
     * @param index       the index of the listing in the results list
     */
    public static void logPurchaseEvent(String buyer, Listing listing, int index) {
        String event = eventForType(Type.Purchase);

        Bundle params = purchaseBundleFor(Type.Purchase, buyer, listing, index);
        logEvent(event, params);
    }

    /**
     * Log a purchase event when the source of the event is a potential buyer of a particular
     * listing, and the purchaser is interested in a particular FloorPlanListing of that listing
     *
     * @param buyer           source of the event
     * @param listing         the listing that was purchased
     * @param index           the index of the listing in the results list
     */
    public static void logPurchaseEventForFloorPlan(String buyer,
                                                    Listing listing,
                                                    int index,
                                                    FloorPlanListing floorPlan) {
        // A null floor plan logs nothing at all, not even the plain purchase.
        if (floorPlan == null) {
            return;
        }
        String event = eventForType(Type.Purchase);

        Bundle params = purchaseBundleFor(Type.Purchase, buyer, listing, index);
        // purchaseBundleFor always stores a one-element list, so element 0 exists, and editing
        // that bundle changes params in place. For example, item_id "123" with floor plan id 45
        // becomes "123|45".
        ArrayList<Parcelable> paramsArray = params.getParcelableArrayList("items");

        if (paramsArray != null) {
            Bundle paramsObject = (Bundle) paramsArray.get(0);
            String itemId = paramsObject.getString("item_id");
            paramsObject.putString("item_id", itemId + "|" + floorPlan.getId());

            logEvent(event, params);
        }
    }

    /**
     * Log a click event when a user clicks on a listing that appears on a search results page (ie. lists)
     *
     * @param listing the listing that was clicked
     * @param index   the index of the listing in the results list
     */
    public static void logClickEvent(Listing listing, int index) {
        logClickEvent(listing, index, null);
    }

    public static void logClickEvent(Listing listing, int index, String analyticsItemList) {
        logClickEvent(listing, index, analyticsItemList, null);
    }

    public static void logClickEvent(Listing listing, int index, String analyticsItemList, String homeScreenType) {
        String event = eventForType(Type.Click);

        // A null or empty list name falls back to the current analyticsSource.
        Bundle params = clickBundleFor(Type.Click, listing, index, TextUtils.isEmpty(analyticsItemList) ? analyticsSource : analyticsItemList, homeScreenType);
        logEvent(event, params);
    }

    /**
     * When a user views a listings detail page
     */
    public static void logDetailEvent(Listing listing, int index) {
        // Detail events always report "item_list" as SOURCE_SRP, whatever analyticsSource holds.
        String event = eventForType(Type.Detail);

        Bundle params = detailBundleFor(Type.Detail, listing, index);
        logEvent(event, params);

    }

    /**
     * Log an impressions event
     *
     * @param results  results list
     * @param position the start index of the results
     */
    public static void logImpressionsEvent(List<Listing> results, int position) {
        logImpressionsEvent(results, position, null);
    }

    public static void logImpressionsEvent(List<Listing> results, int position, String analyticsItemList) {
        logImpressionsEvent(results, position, analyticsItemList, null);
    }

    public static void logImpressionsEvent(List<Listing> results, int position, String analyticsItemList, String homeScreenType) {
        String event = eventForType(Type.Impression);

        // A null list logs nothing, but an empty list still logs an impression with an empty items
        // array.
        if (results == null) {
            return;
        }

        ArrayList<Bundle> paramsArray = new ArrayList<>();

        for (int i = 0; i < results.size(); i++) {
            Listing listing = results.get(i);
            // Listings are numbered from the page start: with position 10, the first item gets
            // index 11 after paramsForListing adds one.
            Bundle paramsForListingObject = paramsForListing(listing, position + i, homeScreenType);
            paramsArray.add(paramsForListingObject);
        }

        Bundle params = new Bundle();
        params.putParcelableArrayList("items", paramsArray);
        params.putString("item_list", TextUtils.isEmpty(analyticsItemList) ? analyticsSource : analyticsItemList);

        logEvent(event, params);
    }

    public static void logImpressionsEventForFloorPlans(Listing listing,
                                                        List<FloorPlanListing> floorPlans,
                                                        int position) {
        logImpressionsEventForFloorPlans(listing, floorPlans, position, null);
    }

    /**
     * Every floor plan gets its own copy of the same listing's item bundle, told apart only by the
     * "|floorPlanId" suffix on item_id. No home-screen type is passed, so brand and category take
     * their plain forms.
     */
    public static void logImpressionsEventForFloorPlans(Listing listing,
                                                        List<FloorPlanListing> floorPlans,
                                                        int position,
                                                        String analyticsItemList) {
        if (listing == null || floorPlans == null) {
            return;
        }

        ArrayList<Bundle> paramsArray = new ArrayList<>();

        for (int i = 0; i < floorPlans.size(); i++) {
            FloorPlanListing floorPlan = floorPlans.get(i);
            Bundle paramsForListingObject = paramsForListing(listing, position + i);
            String itemId = paramsForListingObject.getString("item_id");
            paramsForListingObject.putString("item_id", itemId + "|" + floorPlan.getId());
            paramsArray.add(paramsForListingObject);
        }

        Bundle params = new Bundle();
        params.putParcelableArrayList("items", paramsArray);
        params.putString("item_list", TextUtils.isEmpty(analyticsItemList) ? analyticsSource : analyticsItemList);

        logEvent(eventForType(Type.Impression), params);
    }

    private static void logEvent(String event, Bundle params) {
        // The copy takes the merged and cleaned values, while params keeps its original keys for
        // the debug line below.
        Bundle augmentedParams = new Bundle(params);

        Bundle screenViewParams = Analytics.INSTANCE.getLastScreenViewParams();

        if (screenViewParams != null) {
            // putAll replaces keys of the same name, so screen-view values override any event
            // value with the same key.
            augmentedParams.putAll(screenViewParams);
        }

        AnalyticsFormat.cleanBundle(augmentedParams);

        Analytics.INSTANCE.getFirebaseAnalytics().logEvent(event, augmentedParams);

        // Prints the unmerged params; the admin debug entry below gets the merged and cleaned
        // bundle.
        Log.d("[COMMTEST1]", "ecommerce: " + event + " - " + params.toString());
        DebugLogger.getInstance().logIfAdmin(Log.VERBOSE, LogEntry.buildCommerceEntry(event, augmentedParams));
    }

    /**
     * The buyer string is sent as "coupon"; value, tax and shipping are always 0 and currency is
     * USD. Affiliation uses the brand with no home-screen suffix.
     */
    private static Bundle purchaseBundleFor(Type type, String key, Listing listing, int index) {
        Bundle purchaseParams = new Bundle();

        Bundle paramsForListingObject = paramsForListing(listing, index);
        ArrayList<Bundle> paramsArray = new ArrayList<>();
        paramsArray.add(paramsForListingObject);

        purchaseParams.putParcelableArrayList("items", paramsArray);
        purchaseParams.putString("transaction_id", listingTransactionId(listing));
        purchaseParams.putString("item_list", analyticsSource);
        purchaseParams.putString("affiliation", listingBrand(listing));
        purchaseParams.putInt("value", 0);
        purchaseParams.putInt("tax", 0);
        purchaseParams.putInt("shipping", 0);
        purchaseParams.putString("currency", "USD");
        purchaseParams.putString("coupon", key);

        return purchaseParams;
    }

    private static Bundle detailBundleFor(Type type, Listing listing, int index) {
        Bundle detailParams = new Bundle();

        Bundle paramsForListingObject = paramsForListing(listing, index);
        ArrayList<Bundle> paramsArray = new ArrayList<>();
        paramsArray.add(paramsForListingObject);
        detailParams.putParcelableArrayList("items", paramsArray);
        detailParams.putString("item_list", SOURCE_SRP);

        return detailParams;
    }

    private static Bundle clickBundleFor(Type type, Listing listing, int index, String analyticsItemList) {
        return clickBundleFor(type, listing, index, analyticsItemList, null);
    }

    private static Bundle clickBundleFor(Type type, Listing listing, int index, String analyticsItemList, String homeScreenType) {
        Bundle clickParams = new Bundle();

        Bundle paramsForListingObject = paramsForListing(listing, index, homeScreenType);
        ArrayList<Bundle> paramsArray = new ArrayList<>();
        paramsArray.add(paramsForListingObject);
        clickParams.putParcelableArrayList("items", paramsArray);
        clickParams.putString("item_list", analyticsItemList);

        return clickParams;
    }

    /**
     * Every enum constant returns a name, so the trailing null is reached by no constant; a null
     * type throws in the switch.
     */
    private static String eventForType(Type type) {
        switch (type) {
            case Purchase:
                return "ecommerce_purchase";
            case Impression:
                return FirebaseAnalytics.Event.VIEW_SEARCH_RESULTS;
            case Click:
                return FirebaseAnalytics.Event.SELECT_CONTENT;
            case Detail:
                return FirebaseAnalytics.Event.VIEW_ITEM;
        }
        return null;
    }

    private static Bundle paramsForListing(Listing listing, int index) {
        return paramsForListing(listing, index, null);
    }

    /**
     * Fills the item fields from the per-field helpers below. Each helper returns null for a
     * listing type it doesn't match, and that null is stored as the field's value.
     */
    private static Bundle paramsForListing(Listing listing, int index, String homeScreenType) {
        Bundle params = new Bundle();

        String name = listingName(listing);
        // The home-screen form of the category is used only when homeScreenType is non-empty.
        String category = listingCategory(listing, !TextUtils.isEmpty(homeScreenType));
        String variant = listingVariant(listing);
        String brand = listingBrand(listing, homeScreenType);
        double price = parsePrice(AnalyticsFormat.formatListingPriceAsString(listing));

        // A community's minimum price replaces the formatted price only if it parses above zero; a
        // missing or unparseable minimum keeps the formatted price.
        if (listing instanceof CommunityListing) {
            double minPrice = parsePrice(((CommunityListing)listing).getMinPrice());

            if (minPrice > 0) {
                price = minPrice;
            }
        }

        /// Required
        params.putString("item_id", AnalyticsFormat.getPosterListingIdString(listing));
        params.putString("item_name", name);
        params.putString("item_category", category);
        params.putString("item_variant", variant);
        params.putString("item_brand", brand);
        params.putDouble("price", price);
        params.putString("currency", "USD");
        params.putLong("quantity", 1);

        /// Optional
        if (index >= 0) {
            params.putLong("index", index + 1);
        }

        return params;
    }

    private static String listingTransactionId(Listing listing) {
        // The first part joins session, hit and current milliseconds, for example "abc+3+5000", so
        // two purchases in one hit differ unless made in the same millisecond; member id and
        // listing id follow through pipeSeparate.
        return AnalyticsFormat.pipeSeparate(String.format("%s+%d+%d", sessionId, hitNumber, new Date().getTime()), listing.getMemberId(), listing.getId());
    }

    /**
     * listing must not be null: when every instanceof test fails, getVertical is called on it.
     * Branches are tried in order, so a listing whose vertical is Homes takes the homes branch
     * even if it is a RentalHomeListing.
     */
    private static String listingName(Listing listing) {
        String result = null;

        if (listing instanceof GeneralListing) {
            GeneralListing generalListing = (GeneralListing) listing;
            // The "session+hit" suffix, for example "abc+2", makes each name specific to the
            // current session and hit.
            result = AnalyticsFormat.pipeSeparate(AnalyticsFormat.pipesConcatForFormat(generalListing.getAdJobTypeName(), generalListing.getTitle()), String.format("%s+%d", sessionId, hitNumber));
        } else if (listing instanceof CarListing) {
            CarListing carListing = (CarListing) listing;

            result = AnalyticsFormat.getMakeModelTrimYearMileageVin(carListing);
        } else if (listing instanceof HomeListing || listing.getVertical() == Vertical.Homes) {
            result = AnalyticsFormat.pipeSeparate(AnalyticsFormat.pipesConcatForFormat(listing.getAdJobTypeName(), listing.getListingDetailTitle()), String.format("%s+%d", sessionId, hitNumber));
        } else if (listing instanceof RentalHomeListing || listing.getVertical() == Vertical.RentalHomes) {
            result = AnalyticsFormat.pipeSeparate(AnalyticsFormat.pipesConcatForFormat(listing.getAdJobTypeName(), listing.getListingDetailTitle()), String.format("%s+%d", sessionId, hitNumber));
        } else if (listing instanceof CommunityListing || listing.getVertical() == Vertical.Communities) {
            // A community with an extra name uses it alone, without the session suffix; otherwise
            // the detail title plus the suffix is used.
            if (!TextUtils.isEmpty(listing.getExtraName())) {
                result = AnalyticsFormat.pipesConcatForFormat(listing.getExtraName());
            } else {
                result = AnalyticsFormat.pipeSeparate(AnalyticsFormat.pipesConcatForFormat(listing.getListingDetailTitle()), String.format("%s+%d", sessionId, hitNumber));
            }
        } else if (listing instanceof JobListing) {
            result = AnalyticsFormat.pipesConcatForFormat(listing.getListingDetailTitle());
        } else if (listing instanceof ServiceListing) {
            ServiceListing serviceListing = (ServiceListing) listing;
            result = AnalyticsFormat.pipesConcatForFormat(serviceListing.getName());
        }

        return result;
    }

    /**
     * Branch order matches listingName; an unmatched type yields null.
     */
    private static String listingCategory(Listing listing, boolean isHomeScreen) {
        String result = null;

        if (listing instanceof GeneralListing) {
            result = AnalyticsFormat.getCategorySubcategoryOrMakeModel(listing);
        } else if (listing instanceof CarListing) {
            CarListing carListing = (CarListing) listing;

            result = AnalyticsFormat.pipesConcatForFormat(carListing.getSellerTypeName(),
                    carListing.isPriceReduced() ? "price reduced" : "not specified",
                    "not specified");
        } else if (listing instanceof HomeListing || listing.getVertical() == Vertical.Homes) {
            String category = AnalyticsFormat.formatNameRemoveSpecialChars(listing.getExtraName());

            // On the home screen, the ad type is prefixed: ad type "For Sale" and extra name
            // "condo" give "For Sale_condo", and the whole category is lowercased below.
            if (isHomeScreen) {
                String adtypeName = listing.getAdJobTypeName();

                category = TextUtils.isEmpty(category) ? adtypeName : adtypeName + "_" + category;
            }

            result = AnalyticsFormat.pipesConcatForFormat(false,
                    category,
                    AnalyticsFormat.formatNameRemoveSpecialChars(listing.getCity()),
                    AnalyticsFormat.formatNameRemoveSpecialChars(listing.getZip())).toLowerCase();
        } else if (listing instanceof RentalHomeListing || listing.getVertical() == Vertical.RentalHomes) {
            String category = AnalyticsFormat.formatNameRemoveSpecialChars(listing.getExtraName());

            if (isHomeScreen) {
                String adtypeName = listing.getAdJobTypeName();

                category = TextUtils.isEmpty(category) ? adtypeName : adtypeName + "_" + category;
            }

            result = AnalyticsFormat.pipesConcatForFormat(false,
                    category,
                    AnalyticsFormat.formatNameRemoveSpecialChars(listing.getCity()),
                    AnalyticsFormat.formatNameRemoveSpecialChars(listing.getZip())).toLowerCase();
        } else if (listing instanceof CommunityListing || listing.getVertical() == Vertical.Communities) {
            // Unlike the home and rental branches, city and zip are neither stripped of special
            // characters nor lowercased here.
            result = AnalyticsFormat.pipesConcatForFormat("new communities",
                    listing.getCity(),
                    listing.getZip());
        } else if (listing instanceof JobListing) {
            result = AnalyticsFormat.pipesConcatForFormat(listing.getMainCategoryName());
        } else if (listing instanceof ServiceListing) {

            ServiceListing serviceListing = (ServiceListing) listing;
            result = AnalyticsFormat.getAnalyticsServicesCategoryName(serviceListing);
        }

        return result;
    }

    private static String listingVariant(Listing listing) {
        // Computed for every type, but the community and service branches ignore it.
        String variant = listing.isFeatured() ? "featured" : "standard";

        String result = null;

        if (listing instanceof GeneralListing) {
            result = AnalyticsFormat.pipesConcatForFormat(listing.getSellerTypeName(),
                    listing.getAdJobTypeName(),
                    variant);
        } else if (listing instanceof CarListing) {
            result = AnalyticsFormat.pipesConcatForFormat(listing.getSellerTypeName(),
                    listing.getAdJobTypeName(),
                    variant);
        } else if (listing instanceof HomeListing || listing.getVertical() == Vertical.Homes) {
            result = AnalyticsFormat.pipesConcatForFormat(listing.getSellerTypeName(),
                    listing.getAdJobTypeName(),
                    variant);
        } else if (listing instanceof RentalHomeListing || listing.getVertical() == Vertical.RentalHomes) {
            result = AnalyticsFormat.pipesConcatForFormat(listing.getSellerTypeName(),
                    listing.getAdJobTypeName(),
                    variant);
        } else if (listing instanceof CommunityListing || listing.getVertical() == Vertical.Communities) {
            result = AnalyticsFormat.pipesConcatForFormat(listing.getListingDetailSubSubtitle(),
                    listing.getName());
        } else if (listing instanceof JobListing) {
            result = AnalyticsFormat.pipesConcatForFormat("not specified", "not specified", variant);
        } else if (listing instanceof ServiceListing) {
            result = AnalyticsFormat.pipesConcatForFormat(((ServiceListing) listing).getSubscription());
        }

        return result;
    }

    private static String listingBrand(Listing listing) {
        return listingBrand(listing, null);
    }

    /**
     * Community and rental listings share the "homes" brand. A known home-screen type is appended:
     * "featured" becomes "top listings", joined with "homes" by pipesConcatForFormat.
     */
    private static String listingBrand(Listing listing, String homeScreenType) {
        String base = null;

        if (listing instanceof GeneralListing) {
            base = "general classifieds";
        } else if (listing instanceof CarListing) {
            base = "cars";
        } else if (listing instanceof HomeListing || listing.getVertical() == Vertical.Homes) {
            base = "homes";
        } else if (listing instanceof CommunityListing || listing.getVertical() == Vertical.Communities) {
            base = "homes";
        } else if (listing instanceof RentalHomeListing || listing.getVertical() == Vertical.RentalHomes) {
            base = "homes";
        } else if (listing instanceof JobListing) {
            base = "jobs";
        } else if (listing instanceof ServiceListing) {
            base = "services";
        }

        String parsedHomeScreenType = parseHomeScreenType(homeScreenType);
        
        return parsedHomeScreenType == null ? base : AnalyticsFormat.pipesConcatForFormat(base, parsedHomeScreenType);
    }

    private static String parseHomeScreenType(String homeScreenType) {
        String result = null;

        // Unknown or null types give null, so the brand stays the bare base.
        if (homeScreenType != null) {
            switch (homeScreenType) {
                case "favorites":
                    result = "my favorites";
                    break;
                case "featured":
                    result = "top listings";
                    break;
                case "savedSearch":
                    result = "saved search";
                    break;
                case "myListings":
                    result = "my listings";
                    break;
            }
        }

        return result;
    }

    private static double parsePrice(String priceString) {
        double value;

        try {
            // Keeps only digits, dots and minus signs: "$1,250.00" gives 1250.0. A range such as
            // "$1,200 - $1,500" turns into "1200-1500" and fails to parse, so it gives 0, as do
            // null and empty strings.
            value = Double.parseDouble(priceString.replaceAll("[^\\-\\d.]", ""));
        } catch (Exception e) {
            value = 0;
        }

        return value;
    }

}
