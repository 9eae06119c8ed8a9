/*
 * Builds the ordered sort options for one vertical and answers a long set of per-vertical feature
 * questions. Constructing ListingTypeMeta fills a private list of SortParam entries for the given
 * vertical, and the list's order matters because its first entry is used as the default sort. The
 * companion helpers validateSortKeyOrDefault, defaultSortKey and getDefaultSortParam each build a
 * throwaway instance to read that list. Every other companion function is a fixed lookup by
 * vertical or result-page type, covering page numbering, ad placement, paging sizes, saved
 * searches, drafts, flags and payment strings. Companion code holds only constants, so calls share
 * no mutable state.
 */
package com.dranovan.classifieds.model.api

import com.dranovan.classifieds.model.SortParam
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.srp.SrpType

/**
 *  Sort options and per-vertical listing settings.
 */
class ListingTypeMeta(vertical: Vertical) {
    /**
     * Assigned in init before any method can read it, so the lateinit access never fails; entries
     * keep the display order given in init.
     */
    private lateinit var mSortParams: ArrayList<SortParam>

    /**
     * Sort key strings are sent as-is, and the helper functions look only at the vertical and
     * result-page type passed in.
     */
    companion object {
        // CONSTANTS
        // CONSTANTS: GENERAL
        const val SORT_GENERAL_PRICE_LOW_HIGH_KEY = "price asc"
        // General, Cars and Homes repeat identical key strings, so a key from one vertical matches
        // in another whenever that vertical's list contains the same string.
        const val SORT_GENERAL_PRICE_HIGH_LOW_KEY = "price desc"
        const val SORT_GENERAL_NEWEST_OLDEST_KEY = "displayTime desc"
        const val SORT_GENERAL_OLDEST_NEWEST_KEY = "displayTime asc"
        const val SORT_GENERAL_BEST_MATCH_KEY = "score desc"
        // CONSTANTS: CARS
        const val SORT_CARS_PRICE_LOW_HIGH_KEY = "price asc"
        const val SORT_CARS_PRICE_HIGH_LOW_KEY = "price desc"
        const val SORT_CARS_NEWEST_OLDEST_KEY = "displayTime desc"
        const val SORT_CARS_OLDEST_NEWEST_KEY = "displayTime asc"
        const val SORT_CARS_MILEAGE_LOW_HIGH_KEY = "mileage asc"
        const val SORT_CARS_MILEAGE_HIGH_LOW_KEY = "mileage desc"
        const val SORT_CARS_MODEL_NEWEST_OLDEST = "makeYear desc"
        const val SORT_CARS_MODEL_OLDEST_NEWEST = "makeYear asc"
        // CONSTANTS: HOMES
        const val SORT_HOMES_PRICE_LOW_HIGH_KEY = "price asc"
        const val SORT_HOMES_PRICE_HIGH_LOW_KEY = "price desc"
        const val SORT_HOMES_NEWEST_OLDEST_KEY = "displayTime desc"
        const val SORT_HOMES_OLDEST_NEWEST_KEY = "displayTime asc"
        const val SORT_HOMES_YEAR_NEWEST_OLDEST_KEY = "buildYear desc"
        const val SORT_HOMES_YEAR_OLDEST_NEWEST_KEY = "buildYear asc"
        // CONSTANTS: JOBS
        const val SORT_JOBS_NEWEST_OLDEST_KEY = "displayTime desc"
        const val SORT_JOBS_OLDEST_NEWEST_KEY = "displayTime asc"
        // CONSTANTS: SERVICES
        const val SORT_SERVICES_BEST_MATCH_KEY = "relevance_descending"
        // Services keys have a different shape: a bare field name, or a name with a suffix such as
        // _descending.
        const val SORT_SERVICES_DISTANCE_KEY = "distance"
        const val SORT_SERVICES_HIGHEST_RATED_KEY = "rating_descending"
        const val SORT_SERVICES_MOST_RATED_KEY = "most-rated_descending"
        const val SORT_SERVICES_NAME_ASC_KEY = "name"
        const val SORT_SERVICES_NAME_DESC_KEY = "name_descending"
        // CONSTANTS: COMMUNITIES
        const val SORT_COMMUNITIES_RANDOM_KEY = "SORTBY"
        // The random key is in no vertical's sort list, so getSortNameForKey returns null for it,
        // and validateSortKeyOrDefault(Communities, "SORTBY") falls back to defaultSortKey, which
        // returns that same key.
        const val SORT_COMMUNITIES_PRICE_LOW_HIGH_KEY = "PRICE_LOW_HIGH"
        const val SORT_COMMUNITIES_PRICE_HIGH_LOW_KEY = "PRICE_HIGH_LOW"
        // CONSTANTS: RENTALS
        const val SORT_RENTAL_HOMES_NEWEST_OLDEST_KEY = "POSTED_NEW_OLD"
        // Rental keys are upper-case tokens, and the two price keys have the same values as the
        // Communities price keys.
        const val SORT_RENTAL_HOMES_OLDEST_NEWEST_KEY = "POSTED_OLD_NEW"
        const val SORT_RENTAL_HOMES_PRICE_LOW_HIGH_KEY = "PRICE_LOW_HIGH"
        const val SORT_RENTAL_HOMES_PRICE_HIGH_LOW_KEY = "PRICE_HIGH_LOW"

        // General counts pages from 0 and every other listed vertical counts from 1; null or any
        // unlisted vertical gives -1.
        @JvmStatic
        fun getFirstListingPageNumber(vertical: Vertical?): Int {
            return when (vertical) {
                Vertical.General -> 0
                Vertical.Cars -> 1
                Vertical.Homes -> 1
                Vertical.Jobs -> 1
                Vertical.Services -> 1
                Vertical.Communities -> 1
                Vertical.RentalHomes -> 1
                else -> -1
            }
        }
        // Unlike the plain page number, Homes and Jobs start at 0 here, and RentalHomes is not
        // listed, so it gets -1.
        @JvmStatic
        fun getFirstListingPageNumberForFavorites(vertical: Vertical?): Int {
            return when (vertical) {
                Vertical.General -> 0
                Vertical.Cars -> 1
                Vertical.Homes -> 0
                Vertical.Jobs -> 0
                Vertical.Services -> 1
                Vertical.Communities -> 1
                else -> -1
            }
        }
        // Only five verticals are listed, so Communities, RentalHomes and null get -1.
        @JvmStatic
        fun getFirstListingPageNumberForAlerts(vertical: Vertical?): Int {
            return when (vertical) {
                Vertical.General -> 1
                Vertical.Cars -> 1
                Vertical.Homes -> 0
                Vertical.Jobs -> 1
                Vertical.Services -> 0
                else -> -1
            }
        }
        // Only General, Cars, Homes and Jobs allow keyword search.
        @JvmStatic
        fun isKeywordSearchSupported(vertical: Vertical): Boolean {
            return when (vertical) {
                Vertical.General -> true
                Vertical.Cars -> true
                Vertical.Homes -> true
                Vertical.Jobs -> true
                else -> false
            }
        }

        // Verticals where keyword search is off still get "search" from the else branch, so check
        // isKeywordSearchSupported before using this key.
        @JvmStatic
        fun getKeywordSearchKey(vertical: Vertical): String {
            return when (vertical) {
                Vertical.Homes -> "text"
                Vertical.Cars -> "text"
                Vertical.Jobs -> "keywords"
                else -> "search"
            }
        }

        // Banner ads are off only for Services and Communities.
        fun shouldDisplayBannerAds(vertical: Vertical): Boolean {
            return when (vertical) {
                Vertical.Services -> false
                Vertical.Communities -> false
                else -> true
            }
        }

        // Inline ads are off for Jobs, Services and Communities.
        fun shouldDisplayInlineAds(vertical: Vertical): Boolean {
            return when (vertical) {
                Vertical.Jobs -> false
                Vertical.Services -> false
                Vertical.Communities -> false
                else -> true
            }
        }
        // Uses the same vertical set as shouldDisplayInlineAds, but written separately, so a
        // change to one does not change the other.
        fun shouldDisplayListingDetailAds(vertical: Vertical): Boolean {
            return when (vertical) {
                Vertical.Jobs -> false
                Vertical.Services -> false
                Vertical.Communities -> false
                else -> true
            }
        }
        // Interstitials are off for RentalHomes as well as Services and Communities.
        fun shouldDisplayInterstitialAds(vertical: Vertical): Boolean {
            return when (vertical) {
                Vertical.Services -> false
                Vertical.Communities -> false
                Vertical.RentalHomes -> false
                else -> true
            }
        }
        // Gallery ads are off for Services and Communities.
        @JvmStatic
        fun shouldDisplayGalleryAds(vertical: Vertical): Boolean {
            return when (vertical) {
                Vertical.Services -> false
                Vertical.Communities -> false
                else -> true
            }
        }


        // Builds a fresh instance on each call. Example: (Jobs, "price asc") finds no Jobs entry
        // and returns "displayTime desc". A null key also takes the default branch, and if the
        // vertical has no default the original key, null included, is returned unchanged.
        @JvmStatic
        fun validateSortKeyOrDefault(vertical: Vertical, sortKey: String?): String? {
            val listingTypeMeta = ListingTypeMeta(vertical)
            val sortName = listingTypeMeta.getSortNameForKey(sortKey)
            // If there is a name found for the sortKey, this sortKey can be used
            if (sortName != null) {
                return sortKey
                //else return the default sort key
            } else {
                return defaultSortKey(vertical) ?: sortKey
            }
        }

        // Communities returns the random key instead of its first list entry. For other verticals
        // the result is the first entry's key, so Services gives "relevance_descending", and a
        // vertical with an empty list gives null.
        @JvmStatic
        fun defaultSortKey(vertical: Vertical): String? {
            if (vertical == Vertical.Communities) {
                return SORT_COMMUNITIES_RANDOM_KEY
            } else {
                val listingTypeMeta = ListingTypeMeta(vertical)
                return if (listingTypeMeta.getSortParams().isNotEmpty()) (listingTypeMeta.getSortParams()[0]).key else null
            }
        }

        // Follows the same rule as defaultSortKey but returns the whole SortParam. For Communities
        // a new SortParam with an empty name is built on every call.
        fun getDefaultSortParam(vertical: Vertical): SortParam? {
            if (vertical == Vertical.Communities) {
                return SortParam(SORT_COMMUNITIES_RANDOM_KEY, "")
            } else {
                val listingTypeMeta = ListingTypeMeta(vertical)
                return if (listingTypeMeta.getSortParams().isNotEmpty()) listingTypeMeta.getSortParams()[0] else null
            }
        }

        // Cars and Jobs show 1 featured ad per page, and every other vertical shows 3.
        @JvmStatic
        fun numFeaturedAdsPerPage(vertical: Vertical): Int {
            return if (vertical == Vertical.Cars || vertical == Vertical.Jobs) 1 else 3
        }

        // True only for Homes and Jobs.
        @JvmStatic
        fun isFeaturedIncludedInStandardResponse(vertical: Vertical): Boolean {
            return vertical == Vertical.Homes || vertical == Vertical.Jobs
        }

        // Only Homes randomizes featured listings with a seed.
        @JvmStatic
        fun isFeaturedRandomizedWithSeed(vertical: Vertical): Boolean {
            return vertical == Vertical.Homes
        }

        // Only Cars recycles featured ads.
        @JvmStatic
        fun shouldRecycleFeaturedAds(vertical: Vertical): Boolean {
            return vertical == Vertical.Cars
        }

        // Services pages hold 10 listings, and every other vertical holds 12.
        @JvmStatic
        fun numListingsPerPage(vertical: Vertical): Int {
            return if (vertical == Vertical.Services) 10 else 12
        }

        // Draft listings are remote for Cars, General and RentalHomes.
        @JvmStatic
        fun isDraftListingRemote(vertical: Vertical): Boolean {
            return vertical == Vertical.Cars || vertical == Vertical.General || vertical == Vertical.RentalHomes
        }

        // Draft badges are shown for every vertical except RentalHomes.
        fun isDraftBadgeSupported(vertical: Vertical): Boolean {
            // No Draft Badges on Rentals
            return vertical != Vertical.RentalHomes
        }

        // Flagging is supported for every listed vertical except Services and Communities.
        fun isFlagListingSupported(vertical: Vertical): Boolean {
            return vertical == Vertical.Cars || vertical == Vertical.General || vertical == Vertical.Jobs || vertical == Vertical.Homes || vertical == Vertical.RentalHomes
        }

        // MY_LISTINGS always returns false whatever the vertical; a null or any other srpType
        // falls through to the vertical check.
        fun isFlagListingSupported(vertical: Vertical, srpType: SrpType?): Boolean {
            return if (srpType == SrpType.MY_LISTINGS) {
                false
            } else {
                isFlagListingSupported(vertical)
            }
        }

        // Swipe-to-contact is off only on the MY_LISTINGS page.
        fun isSwipeToContactSupported(srpType: SrpType): Boolean {
            return srpType != SrpType.MY_LISTINGS
        }

        // Tapping to open a listing is off only on the MY_LISTINGS page.
        fun isTapToOpenListingSupported(srpType: SrpType): Boolean {
            return srpType != SrpType.MY_LISTINGS
        }

        // Favorites are allowed for Cars, General, Jobs and Homes.
        fun isFavoriteListingSupported(vertical: Vertical): Boolean {
            return vertical == Vertical.Cars || vertical == Vertical.General || vertical == Vertical.Jobs || vertical == Vertical.Homes
        }

        // Saved searches use the same four verticals as isFavoriteListingSupported.
        fun isSavedSearchesSupported(vertical: Vertical): Boolean {
            // expose alerts/ saved searches for cars, general, jobs & homes
            return vertical == Vertical.Cars || vertical == Vertical.General || vertical == Vertical.Jobs || vertical == Vertical.Homes
        }

        // Rebuilds the list on each call and checks membership with a linear scan over three
        // entries.
        @JvmStatic
        fun isSavedSearchRemote(vertical: Vertical): Boolean {
            val savedSearchVerticals = getSavedSearchRemoteVerticals()
            return savedSearchVerticals.contains(vertical)
        }

        // Covers the same three verticals as getSavedSearchRemoteVerticals, but the list is
        // written out separately here.
        @JvmStatic
        fun isSavedSearchAlertsEnabled(vertical: Vertical): Boolean {
            // expose Alert Config UI elements ONLY for vertical(s) that can generate alerts (cars, general & jobs)
            return vertical == Vertical.Cars || vertical == Vertical.General || vertical == Vertical.Jobs
        }

        // Only Cars and General pass, because membership is read from
        // getSavedSearchInAppAlertsEnabledVerticals.
        @JvmStatic
        fun isSavedSearchInAppAlertsEnabled(vertical: Vertical): Boolean {
            // expose in-app alerts ONLY for vertical(s) that support them
            val alertVerticals = getSavedSearchInAppAlertsEnabledVerticals()
            return alertVerticals.contains(vertical)
        }

        // Returns a new ArrayList on each call, so a caller changing it does not affect later
        // results.
        @JvmStatic
        fun getSavedSearchRemoteVerticals(): List<Vertical> {
            val verticals = ArrayList<Vertical>()
            verticals.add(Vertical.Cars)
            verticals.add(Vertical.General)
            verticals.add(Vertical.Jobs)
            return verticals
        }

        // A subset of the remote verticals, without Jobs.
        @JvmStatic
        fun getSavedSearchInAppAlertsEnabledVerticals(): List<Vertical> {
            val verticals = ArrayList<Vertical>()
            verticals.add(Vertical.Cars)
            verticals.add(Vertical.General)
            return verticals
        }

        // The alert checkbox starts checked only for General and Cars.
        fun isSetAnAlertCheckedByDefault(vertical: Vertical): Boolean {
            return vertical == Vertical.General || vertical == Vertical.Cars
        }

        // Checks run in order. Jobs returns 75 whether or not the listing is featured. Cars or
        // Homes return 10 if featured, otherwise 0. General returns 1 only if featured. Everything
        // else returns 0.
        fun getDefaultPostingPriceFeatured(vertical: Vertical, featured: Boolean): Int {
            if (vertical === Vertical.Jobs) {
                return 75
            } else if (vertical === Vertical.Cars || vertical === Vertical.Homes) {
                return if (featured) 10 else 0
            } else if (vertical === Vertical.General && featured) {
                return 1
            }
            return 0
        }

        // Buying featured placement is possible only for General and Cars.
        fun isPurchasingFeaturedSupported(vertical: Vertical): Boolean {
            return vertical == Vertical.General || vertical === Vertical.Cars
        }

        // Verticals other than General and Cars get an empty key.
        @JvmStatic
        fun getPaymentProductKey(vertical: Vertical): String {
            if (vertical === Vertical.General) {
                return "GEN"
            } else if (vertical === Vertical.Cars) {
                return "AUT"
            }
            return ""
        }

        // Inserts listingId directly into the text, so Cars with "123" gives "Sample Motors
        // Upgrades - Ad ID 123"; verticals other than General and Cars get "".
        @JvmStatic
        fun getPaymentUpgradeDesc(vertical: Vertical, listingId: String): String {
            if (vertical === Vertical.General) {
                return "Sample Market Upgrades - AD ID $listingId"
            } else if (vertical === Vertical.Cars) {
                return "Sample Motors Upgrades - Ad ID $listingId"
            }
            return ""
        }

        // Built the same way as getPaymentUpgradeDesc: General and Cars get text ending with the
        // listing id, and other verticals get "".
        @JvmStatic
        fun getPaymentStandardFeaturedListingsDesc(vertical: Vertical, listingId: String): String {
            if (vertical === Vertical.General) {
                return "Classifieds - Featured Listing - Ad: $listingId"
            } else if (vertical === Vertical.Cars) {
                return "Cars - Regular Featured Ads - Ad: $listingId"
            }
            return ""
        }

        // Only General sorts categories alphabetically.
        @JvmStatic
        fun isCategoriesAlphabetized(vertical: Vertical): Boolean {
            return vertical == Vertical.General
        }

        // Only General supports make-available.
        @JvmStatic
        fun isMakeAvailableSupported(vertical: Vertical): Boolean {
            return vertical === Vertical.General
        }

        // Same expiration for every vertical
        fun getDefaultListingExpirationDays(vertical: Vertical?): Int {
            // The vertical argument, null included, is not read.
            return 30
        }
    }

    /**
     * Runs during construction, so the sort list is filled before any instance method can be
     * called.
     */
    init {
        init(vertical)
    }

    /**
     * Starts from a fresh list and then appends entries in display order, so index 0 becomes the
     * default sort. A vertical not named in the when leaves the list empty, which makes the
     * default helpers return null.
     */
    private fun init(vertical: Vertical) {
        mSortParams = ArrayList()
        when (vertical) {
            // Newest-first is listed first, so it is General's default; Best Match comes last even
            // though Services lists its Best Match first.
            Vertical.General -> {
                mSortParams.add(SortParam(SORT_GENERAL_NEWEST_OLDEST_KEY, "Newest to Oldest Posting"))
                mSortParams.add(SortParam(SORT_GENERAL_OLDEST_NEWEST_KEY, "Oldest to Newest Posting"))
                mSortParams.add(SortParam(SORT_GENERAL_PRICE_LOW_HIGH_KEY, "Price Low to High"))
                mSortParams.add(SortParam(SORT_GENERAL_PRICE_HIGH_LOW_KEY, "Price High to Low"))
                mSortParams.add(SortParam(SORT_GENERAL_BEST_MATCH_KEY, "Best Match"))
            }
            Vertical.Cars -> {
                mSortParams.add(SortParam(SORT_CARS_NEWEST_OLDEST_KEY, "Newest to Oldest Posting"))
                mSortParams.add(SortParam(SORT_CARS_OLDEST_NEWEST_KEY, "Oldest to Newest Posting"))
                mSortParams.add(SortParam(SORT_CARS_PRICE_LOW_HIGH_KEY, "Price Low to High"))
                mSortParams.add(SortParam(SORT_CARS_PRICE_HIGH_LOW_KEY, "Price High to Low"))
                mSortParams.add(SortParam(SORT_CARS_MODEL_NEWEST_OLDEST, "Newest to Oldest Model Year"))
                mSortParams.add(SortParam(SORT_CARS_MODEL_OLDEST_NEWEST, "Oldest to Newest Model Year"))
                mSortParams.add(SortParam(SORT_CARS_MILEAGE_LOW_HIGH_KEY, "Mileage Low to High"))
                mSortParams.add(SortParam(SORT_CARS_MILEAGE_HIGH_LOW_KEY, "Mileage High to Low"))
            }
            Vertical.Homes -> {
                mSortParams.add(SortParam(SORT_HOMES_NEWEST_OLDEST_KEY, "Newest to Oldest"))
                mSortParams.add(SortParam(SORT_HOMES_OLDEST_NEWEST_KEY, "Oldest to Newest"))
                mSortParams.add(SortParam(SORT_HOMES_PRICE_LOW_HIGH_KEY, "Price Low to High"))
                mSortParams.add(SortParam(SORT_HOMES_PRICE_HIGH_LOW_KEY, "Price High to Low"))
                mSortParams.add(SortParam(SORT_HOMES_YEAR_NEWEST_OLDEST_KEY, "Year Built Newest to Oldest"))
                mSortParams.add(SortParam(SORT_HOMES_YEAR_OLDEST_NEWEST_KEY, "Year Built Oldest to Newest"))
            }
            // Jobs offers only posting-date sorts, with newest first as the default.
            Vertical.Jobs -> {
                mSortParams.add(SortParam(SORT_JOBS_NEWEST_OLDEST_KEY, "Newest to Oldest Posting"))
                mSortParams.add(SortParam(SORT_JOBS_OLDEST_NEWEST_KEY, "Oldest to Newest Posting"))
            }
            // Best Match comes first, so "relevance_descending" is the Services default.
            Vertical.Services -> {
                mSortParams.add(SortParam(SORT_SERVICES_BEST_MATCH_KEY, "Best Match"))
                mSortParams.add(SortParam(SORT_SERVICES_DISTANCE_KEY, "Distance"))
                mSortParams.add(SortParam(SORT_SERVICES_HIGHEST_RATED_KEY, "Highest Rated"))
                mSortParams.add(SortParam(SORT_SERVICES_MOST_RATED_KEY, "Most Rated"))
                mSortParams.add(SortParam(SORT_SERVICES_NAME_ASC_KEY, "Name (A-Z)"))
                mSortParams.add(SortParam(SORT_SERVICES_NAME_DESC_KEY, "Name (Z-A)"))
            }
            // The random key is left out of this list; the Communities default is supplied in the
            // companion instead.
            Vertical.Communities -> {
                mSortParams.add(SortParam(SORT_COMMUNITIES_PRICE_LOW_HIGH_KEY, "Price Low to High"))
                mSortParams.add(SortParam(SORT_COMMUNITIES_PRICE_HIGH_LOW_KEY, "Price High to Low"))
            }
            // Newest first is the RentalHomes default.
            Vertical.RentalHomes -> {
                mSortParams.add(SortParam(SORT_RENTAL_HOMES_NEWEST_OLDEST_KEY, "Newest to Oldest"))
                mSortParams.add(SortParam(SORT_RENTAL_HOMES_OLDEST_NEWEST_KEY, "Oldest to Newest"))
                mSortParams.add(SortParam(SORT_RENTAL_HOMES_PRICE_LOW_HIGH_KEY, "Price Low to High"))
                mSortParams.add(SortParam(SORT_RENTAL_HOMES_PRICE_HIGH_LOW_KEY, "Price High to Low"))
            }
            else -> {}
        }
    }

    /**
     * Returns this instance's own list, not a copy.
     */
    fun getSortParams(): List<SortParam> {
        return mSortParams
    }

    /**
     * Scans in list order with exact string equality, and the first match wins. Example: for Cars,
     * "mileage asc" gives "Mileage Low to High". A null or unknown key gives null, which
     * validateSortKeyOrDefault treats as invalid.
     */
    fun getSortNameForKey(sortKey: String?): String? {
        if (sortKey != null) {
            // Loop through each sortParam and check if the key is the same
            for (sortParam in mSortParams) {
                if (sortParam.key == sortKey) {
                    return sortParam.name
                }
            }
        }
        return null
    }
}
