/*
 * Groups the request event types, with one nested class for each API call, each carrying the
 * inputs that call needs. Most of them extend RequestEvent directly, list searches extend
 * ListingsSearchRequestEvent, and several reuse KslRequestEvents types. Inputs are read-only
 * constructor values, except where a base class exposes mutable state, such as the featured flag.
 */
package com.dranovan.classifieds.api.event

import com.dranovan.classifieds.model.GeneralListing
import com.dranovan.classifieds.model.Listing
import com.dranovan.classifieds.model.Photo
import com.dranovan.classifieds.model.RefineOptions
import com.dranovan.classifieds.model.RemoteSavedSearch

class GeneralRequestEvents {
    class BaseOptions : RequestEvent()
    class Categories : RequestEvent()
    /**
     * Declared open so that FeaturedListingIdsSearch can subclass it, and refineOptions defaults
     * to null when no options are passed.
     */
    open class ListingsSearch(val refineOptions: RefineOptions? = null) : ListingsSearchRequestEvent()
    /**
     * Reuses the parent's refine options and only sets the inherited featured flag during
     * construction.
     */
    class FeaturedListingIdsSearch(refineOptions: RefineOptions?) : ListingsSearch(refineOptions) {
        init {
            featured = true
        }
    }
    class UserFavoriteListingsSearch : ListingsSearchRequestEvent()
    class AlertListingsSearch(val savedSearchId: String) : ListingsSearchRequestEvent()
    /**
     * incrementViewed defaults to false, so a caller must pass true to ask for the increment.
     */
    class ListingDetail(val listingId: String, val incrementViewed: Boolean = false) : RequestEvent()
    /**
     * photos is nullable and kept apart from the listing itself, and postType comes from
     * Listing.PostType.
     */
    class PostListing(val listing: GeneralListing, val photos: List<Photo>?, val postType: Listing.PostType) : RequestEvent()
    class FlagListing : FlagListingRequestEvent()
    class DeleteListing : DeleteListingRequestEvent()
    class RenewListing : RenewListingRequestEvent()
    class PurchaseFeaturedDates : KslRequestEvents.PurchaseFeaturedDates()
    class EmailSeller : EmailSellerRequestEvent()
    class Dealers(val memberIds: List<String>) : RequestEvent()
    class SavedSearches : RequestEvent()
    class SavedSearch(val id: String) : RequestEvent()
    class CreateSavedSearch : KslRequestEvents.CreateSavedSearch()
    class CreateSavedSearchWithAlerts : KslRequestEvents.CreateSavedSearchWithAlerts()
    class UpdateSavedSearch(val savedSearch: RemoteSavedSearch) : RequestEvent()
    class DeleteSavedSearch(val id: String) : RequestEvent()
    class RemoveListingAlert : KslRequestEvents.RemoveSavedSearchAlert()
    class UpdateAlertSettings: KslRequestEvents.UpdateAlertSettings()
    class UpdatedViewedAlerts(val ids: List<String>) : RequestEvent()
    /**
     * tryCount starts at 0, and the matching response event declares the same field with the same
     * default.
     */
    class RefreshAuthToken(val tryCount: Int = 0) : RequestEvent()
    class AdamaticStatus : RequestEvent()
    class LocationInfo(val zip: String) : RequestEvent()
    /**
     * The nullable zip is handed unchanged to the KslRequestEvents base constructor.
     */
    class GetCitiesAndStatesByZip(zip: String?) : KslRequestEvents.GetCitiesAndStatesByZip(zip)
    class MarkAsSold(val listing: Listing, val sold: Boolean): RequestEvent()
    // used by app/KochavaManager.java
    class KochavaStatus : RequestEvent()
}
