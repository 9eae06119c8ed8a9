/*
 * Defines the response event types that match the request events by name, each holding what a
 * finished call yields. Some receive their results through constructors, while others expose
 * mutable fields that are filled in after construction. @JvmField exposes those fields to Java as
 * plain fields without getters. Several only subclass KslResponseEvents or the generic listing
 * response bases and add nothing.
 */
package com.dranovan.classifieds.api.event

import com.dranovan.classifieds.model.DealerInfo
import com.dranovan.classifieds.model.GeneralListing
import com.dranovan.classifieds.model.Listing
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.model.api.JsonResponse

class GeneralResponseEvents {
    class BaseOptions : ResponseEvent()

    /**
     * imageRequestError is a plain constructor parameter rather than a property, and it is copied
     * into the field declared by PostListingResponseEvent.
     */
    class PostListing(var response: JsonResponse?, var listing: GeneralListing?, imageRequestError: Boolean, var postType: Listing.PostType) : PostListingResponseEvent() {
        init {
            this.imageRequestError = imageRequestError
        }
    }

    /**
     * Passes the listings and their count straight to the generic base, and both the list and its
     * items may be null.
     */
    class ListingsSearch constructor(listings: List<GeneralListing?>?, listingsCount: Int) : ResultsListingsResponseEvent<GeneralListing?>(listings, listingsCount)

    /**
     * Carries listing ids as strings instead of full listing objects.
     */
    class FeaturedListingIdsSearch : ListingsResponseEvent<String?>() {}
    class LocationInfo : ResponseEvent() {
        var response: JsonResponse? = null
        /**
         * Both coordinates stay at 0.0 until they are assigned.
         */
        var latitude = 0.0
        var longitude = 0.0

    }

    class EmailSeller : EmailSellerResponseEvent() {}
    class ListingDetail : ResponseEvent() {
        @JvmField
        var listing: GeneralListing? = null

    }

    class FlagListing : FlagListingResponseEvent() {}
    class DeleteListing : DeleteListingResponseEvent() {}
    class UserFavoriteListingsSearch : FavoriteListingsSearchResponseEvent<GeneralListing?>() {}
    class RenewListing : RenewListingResponseEvent() {}
    /**
     * The out projection on dealerInfos accepts a list of any DealerInfo subtype, but nothing can
     * be added through this reference.
     */
    class Dealers : ResponseEvent() {
        @JvmField
        var dealerInfos: MutableList<out DealerInfo?>? = null

    }

    class AdamaticStatus : ResponseEvent() {
        @JvmField
        var active = false

    }

    class SavedSearches : KslResponseEvents.SavedSearches() {}
    class SavedSearch(id: String?, vertical: Vertical?) : KslResponseEvents.SavedSearch(id, vertical)
    class CreateSavedSearch : KslResponseEvents.CreateSavedSearch()
    class CreateSavedSearchWithAlerts : KslResponseEvents.CreateSavedSearchWithAlerts()
    class UpdateSavedSearch : KslResponseEvents.UpdateSavedSearch()
    class DeleteSavedSearch : KslResponseEvents.DeleteSavedSearch()
    class AlertListingsSearch : ListingsResponseEvent<GeneralListing?>()
    class RemoveListingAlert : KslResponseEvents.RemoveSavedSearchAlert()
    class UpdateAlertSettings : KslResponseEvents.UpdateAlertSettings()
    class UpdatedViewedAlerts : ResponseEvent() {}
    /**
     * tryCount is fixed at construction, while authToken is assigned afterwards and stays null
     * until then.
     */
    class RefreshAuthToken(val tryCount: Int = 0) : ResponseEvent() {
        var authToken: String? = null

    }

    class GetCitiesAndStatesByZip : KslResponseEvents.GetCitiesAndStatesByZip() {
    }
    /**
     * Holds only the listing, because unlike the request event it carries no sold flag.
     */
    class MarkAsSold(val listing: Listing) : ResponseEvent()
    // used by app/KochavaManager.java
    class KochavaStatus : ResponseEvent() {
        @JvmField
        var active = false
    }
}
