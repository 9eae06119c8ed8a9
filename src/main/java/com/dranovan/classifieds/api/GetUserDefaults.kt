/*
 * Works out which listing verticals the current user has favorites in and which they have their
 * own listings in, and hands the result to a callback. getDefaults registers this object on ApiBus
 * and posts ten searches tagged with REQUEST_ID: a favorites search and a my-listings search for
 * each of five verticals. Each @Subscribe method passes its response to one of two handlers along
 * with its vertical. The handlers drop responses with another request id, count the rest in
 * responseCount and add verticals to the shared responseEvent. When the count reaches
 * NUM_REQUESTS, invokeCallbackIfNecesary calls the callback and unregisters from the bus.
 */
package com.dranovan.classifieds.api

import com.dranovan.classifieds.api.event.CarRequestEvents
import com.dranovan.classifieds.api.event.CarResponseEvents
import com.dranovan.classifieds.api.event.GeneralRequestEvents
import com.dranovan.classifieds.api.event.GeneralResponseEvents
import com.dranovan.classifieds.api.event.HomeRequestEvents
import com.dranovan.classifieds.api.event.HomeResponseEvents
import com.dranovan.classifieds.api.event.JobRequestEvents
import com.dranovan.classifieds.api.event.JobResponseEvents
import com.dranovan.classifieds.api.event.ListingsResponseEvent
import com.dranovan.classifieds.api.event.ListingsSearchRequestEvent
import com.dranovan.classifieds.api.event.RentalHomeRequestEvents
import com.dranovan.classifieds.api.event.RentalHomeResponseEvents
import com.dranovan.classifieds.api.event.UserPreferencesResponseEvents
import com.dranovan.classifieds.homescreen.HomeScreenFilterRules
import com.dranovan.classifieds.model.AppData
import com.dranovan.classifieds.model.RentalHomeListing
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.model.api.ListingTypeMeta
import com.squareup.otto.Subscribe

/**
 * The callback receives the single accumulated responseEvent once, after all ten matching
 * responses have been counted.
 */
class GetUserDefaults(val callback: (UserPreferencesResponseEvents.GetDefaults) -> Unit) {

    /**
     * Created once per instance and filled by both handlers; the same object is passed to the
     * callback.
     */
    private val responseEvent = UserPreferencesResponseEvents.GetDefaults()
    /**
     * Reset at the start of getDefaults and raised by exactly one for every response carrying
     * REQUEST_ID, including responses with errors.
     */
    private var responseCount = 0 // A counter so we know when we've received all our responses

    fun getDefaults() {
        // Registering before any request is posted lets the @Subscribe methods receive responses
        // that come back quickly.
        ApiBus.register(this)
        responseCount = 0

        // The same member id goes into every favorites and my-listings request.
        val memberId = AppData.getCurrentUser().memberId

        // Only whether any favorite exists matters, so one result per page is enough; the
        // vertical's favorites-specific first page number is used.
        fun setupRequestForFavorites(memberId: String, listingsSearchRequestEvent: ListingsSearchRequestEvent, vertical: Vertical) {
            listingsSearchRequestEvent.memberId = memberId
            listingsSearchRequestEvent.pageNum = ListingTypeMeta.getFirstListingPageNumberForFavorites(vertical)
            listingsSearchRequestEvent.perPage = 1
        }

        // Non-rental verticals are judged by their counts alone, so they also ask for one result
        // per page.
        fun setupRequestForMyListings(memberId: String, listingsSearchRequestEvent: ListingsSearchRequestEvent, vertical: Vertical) {
            listingsSearchRequestEvent.memberId = memberId
            listingsSearchRequestEvent.pageNum = ListingTypeMeta.getFirstListingPageNumber(vertical)
            // Rental listings get the vertical's page size, since each one is checked against the home screen rule.
            listingsSearchRequestEvent.perPage = if (vertical == Vertical.RentalHomes) ListingTypeMeta.numListingsPerPage(vertical) else 1
        }

        // Favorites

        val classifiedsFavoritesEvent = GeneralRequestEvents.UserFavoriteListingsSearch()
        val carFavoritesEvent = CarRequestEvents.UserFavoriteListingsSearch()
        val homeFavoritesEvent = HomeRequestEvents.UserFavoriteListingsSearch()
        val rentalHomeFavoritesEvent = RentalHomeRequestEvents.UserFavoriteListingsSearch()
        val jobFavoritesEvent = JobRequestEvents.UserFavoriteListingsSearch()

        setupRequestForFavorites(memberId, classifiedsFavoritesEvent, Vertical.General)
        setupRequestForFavorites(memberId, carFavoritesEvent, Vertical.Cars)
        setupRequestForFavorites(memberId, homeFavoritesEvent, Vertical.Homes)
        setupRequestForFavorites(memberId, rentalHomeFavoritesEvent, Vertical.RentalHomes)
        setupRequestForFavorites(memberId, jobFavoritesEvent, Vertical.Jobs)

        // Every request carries REQUEST_ID so the handlers can skip responses of the same event
        // types posted by other callers.
        ApiBus.postRequest(REQUEST_ID, classifiedsFavoritesEvent)
        ApiBus.postRequest(REQUEST_ID, carFavoritesEvent)
        ApiBus.postRequest(REQUEST_ID, homeFavoritesEvent)
        ApiBus.postRequest(REQUEST_ID, rentalHomeFavoritesEvent)
        ApiBus.postRequest(REQUEST_ID, jobFavoritesEvent)

        // My Listings

        val classifiedsListingsEvent = GeneralRequestEvents.ListingsSearch()
        val carListingsEvent = CarRequestEvents.ListingsSearch()
        val homeListingsEvent = HomeRequestEvents.ListingsSearch()
        val rentalHomeListingsEvent = RentalHomeRequestEvents.ListingsSearch()
        val jobListingsEvent = JobRequestEvents.ListingsSearch()

        setupRequestForMyListings(memberId, classifiedsListingsEvent, Vertical.General)
        setupRequestForMyListings(memberId, carListingsEvent, Vertical.Cars)
        setupRequestForMyListings(memberId, homeListingsEvent, Vertical.Homes)
        setupRequestForMyListings(memberId, rentalHomeListingsEvent, Vertical.RentalHomes)
        setupRequestForMyListings(memberId, jobListingsEvent, Vertical.Jobs)

        // These five posts plus the five above make ten, which must match NUM_REQUESTS; otherwise
        // the callback fires early or never fires.
        ApiBus.postRequest(REQUEST_ID, classifiedsListingsEvent)
        ApiBus.postRequest(REQUEST_ID, carListingsEvent)
        ApiBus.postRequest(REQUEST_ID, homeListingsEvent)
        ApiBus.postRequest(REQUEST_ID, rentalHomeListingsEvent)
        ApiBus.postRequest(REQUEST_ID, jobListingsEvent)
    }

    // region Get Favorites

    @Subscribe
    fun onClassifiedsFavorites(event: GeneralResponseEvents.UserFavoriteListingsSearch) {
        // Each subscriber maps its response event type to a vertical and shares one handler with
        // the others in its group.
        handleFavoritesResponse(event, Vertical.General)
    }

    @Subscribe
    fun onCarsFavorites(event: CarResponseEvents.UserFavoriteListingsSearch) {
        handleFavoritesResponse(event, Vertical.Cars)
    }

    @Subscribe
    fun onHomesFavorites(event: HomeResponseEvents.UserFavoriteListingsSearch) {
        handleFavoritesResponse(event, Vertical.Homes)
    }

    @Subscribe
    fun onRentalHomesFavorites(event: RentalHomeResponseEvents.UserFavoriteListingsSearch) {
        handleFavoritesResponse(event, Vertical.RentalHomes)
    }

    @Subscribe
    fun onJobsFavorites(event: JobResponseEvents.UserFavoriteListingsSearch) {
        handleFavoritesResponse(event, Vertical.Jobs)
    }

    /**
     * A favorites response whose id does not match is ignored and does not move the counter. A
     * matching response is always counted, so an error cannot stop the callback from firing.
     */
    private fun handleFavoritesResponse(event: ListingsResponseEvent<*>, vertical: Vertical) {
        if (event.requestId != REQUEST_ID) {
            return
        }

        ++responseCount
        // An error means no favorites for that vertical. Otherwise one positive count is enough,
        // for example listingsCount 0 with totalListingsCount 3.
        val hasFavorites = !event.hasError() && (event.listingsCount > 0 || event.totalListingsCount > 0)
        if (hasFavorites) {
            when (vertical) {
                // Rental favorites are reported as Homes, so the Homes and RentalHomes responses
                // can both add Vertical.Homes.
                Vertical.RentalHomes -> responseEvent.favoritesVerticals.add(Vertical.Homes)
                else -> responseEvent.favoritesVerticals.add(vertical)
            }
        }

        invokeCallbackIfNecesary()
    }

    // endregion

    // region My Listings (Classifieds Only)

    @Subscribe
    fun onClassifiedsMyListings(event: GeneralResponseEvents.ListingsSearch) {
        handleMyListingsResponse(event, Vertical.General)
    }

    @Subscribe
    fun onCarsMyListings(event: CarResponseEvents.ListingsSearch) {
        handleMyListingsResponse(event, Vertical.Cars)
    }

    @Subscribe
    fun onHomesMyListings(event: HomeResponseEvents.ListingsSearch) {
        handleMyListingsResponse(event, Vertical.Homes)
    }

    @Subscribe
    fun onRentalHomesMyListings(event: RentalHomeResponseEvents.ListingsSearch) {
        handleMyListingsResponse(event, Vertical.RentalHomes)
    }

    @Subscribe
    fun onJobsMyListings(event: JobResponseEvents.ListingsSearch) {
        handleMyListingsResponse(event, Vertical.Jobs)
    }

    /**
     * A my-listings response is matched and counted in the same way as a favorites response, but
     * rental homes are judged by their content instead of their counts.
     */
    private fun handleMyListingsResponse(event: ListingsResponseEvent<*>, vertical: Vertical) {
        if (event.requestId != REQUEST_ID) {
            return
        }

        ++responseCount
        when (vertical) {
            Vertical.RentalHomes -> {
                // Rental listings are only counted if the home screen would show them, so the
                // actual listings are checked, not the counts. Only the listings on the single
                // returned page are checked.
                val rentalHomeListings = event.listings
                if (!event.hasError() && rentalHomeListings != null) {
                    // A listing that is not a RentalHomeListing reaches shouldDisplayListing as
                    // null, because the cast uses as?.
                    val hasMyListings = rentalHomeListings.any { HomeScreenFilterRules.shouldDisplayListing(it as? RentalHomeListing) }
                    if (hasMyListings) {
                        // As with favorites, a qualifying rental listing is reported under Homes.
                        responseEvent.myListingsVerticals.add(Vertical.Homes)
                    }
                }
            }
            else -> {
                // Same rule as for favorites: no error, and at least one of the two counts above
                // zero.
                val hasMyListings = !event.hasError() && (event.listingsCount > 0 || event.totalListingsCount > 0)
                if (hasMyListings) {
                    responseEvent.myListingsVerticals.add(vertical)
                }
            }
        }

        invokeCallbackIfNecesary()
    }

    // endregion

    /**
     * Checks the current [responseCount]. If it equals [NUM_REQUESTS], meaning we've received responses for all [NUM_REQUESTS] that
     * we originally sent out, invokes the callback and unregisters from the bus.
     */
    private fun invokeCallbackIfNecesary() {
        // The equality test fires exactly once, when the tenth matching response arrives, for
        // example after five favorites and five my-listings responses.
        if (responseCount == NUM_REQUESTS) {
            callback.invoke(responseEvent)
            // Unregistering only after the callback means the callback runs while this object is
            // still registered on the bus.
            ApiBus.unregister(this)
        }
    }

    companion object {

        // To differentiate between other events
        const val REQUEST_ID = -800
        /**
         * Five verticals times two searches (favorites and my listings).
         */
        const val NUM_REQUESTS = 10
    }
}
