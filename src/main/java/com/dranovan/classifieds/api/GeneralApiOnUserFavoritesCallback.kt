/*
 * Resolves a user's favorite listings in two calls. The first reply's items array yields up to
 * 1024 adId strings. If any are found, a ListingsSearch limited to those ids is built, including
 * sold listings, sorted by the General default and paged as the caller asked. It is turned into
 * Elastic search params and run through api.performListingsSearch. An inner callback converts
 * results.hits.hits into GeneralListing objects and posts a UserFavoriteListingsSearch response
 * for the original event. With no ids, an empty response is posted without a second call. A
 * failure at either step goes to handleRetrofitError with the original event.
 */
package com.dranovan.classifieds.api

import com.dranovan.classifieds.api.event.GeneralRequestEvents
import com.dranovan.classifieds.api.event.GeneralResponseEvents
import com.dranovan.classifieds.api.model.GeneralElasticSearch
import com.dranovan.classifieds.helper.JsonHelper
import com.dranovan.classifieds.model.DataStore
import com.dranovan.classifieds.model.GeneralListing
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.model.api.JsonResponse
import com.dranovan.classifieds.model.api.ListingTypeMeta
import retrofit.RetrofitError
import retrofit.client.Response

/**
 * Class GeneralApiOnUserFavoritesCallback performs the work to handle first getting the ids of user
 * favorite listings then performs a search to fetch the actual GeneralListings from Elastic.
 */
internal class GeneralApiOnUserFavoritesCallback(
        private val event: GeneralRequestEvents.UserFavoriteListingsSearch,
        private val api: GeneralApi
) : ApiCallback() {

    override fun callSuccess(jsonResponse: JsonResponse, httpResponse: Response) {
        // If jsonElement is null this yields null, and the method falls through to the
        // empty-result branch.
        val jsonFavorites = jsonResponse.jsonElement?.asJsonObject

        // Get the ids of listings the user has marked as favorites, at most 1024 of them
        val favoriteIds = ArrayList<String>()
        if (jsonFavorites != null) {
            val jsonItems = JsonHelper.getJsonArrayUnderObject(jsonFavorites, "items")
            if (jsonItems != null) {
                var count = 0
                for (jsonItem in jsonItems) {
                    val adId = JsonHelper.getStringFromElement(jsonItem, "adId", null)
                    if (adId != null) {
                        favoriteIds.add(adId)
                        // The counter only advances for items that have an adId, so the cap of
                        // 1024 applies to collected ids, not to scanned items. Because of the
                        // pre-increment, the 1024th id is added before the loop breaks.
                        if (++count >= 1024) break
                    }
                }
            }
        }

        if (favoriteIds.size > 0) {
            // There are listings marked as favorite, search for them
            val searchEvent = GeneralRequestEvents.ListingsSearch()
            searchEvent.requestIds = favoriteIds
            searchEvent.sort = ListingTypeMeta.defaultSortKey(Vertical.General)
            searchEvent.includeSold = true
            searchEvent.perPage = event.perPage
            searchEvent.pageNum = event.pageNum
            // A negative page is clamped to 0, so pageNum -1 becomes 0. Values of 0 or more pass
            // through unchanged.
            if (searchEvent.pageNum < 0) searchEvent.pageNum = 0

            val jsonObjectParams = GeneralElasticSearch.getElasticSearchParams(searchEvent, false)
            api.performListingsSearch(jsonObjectParams, event, object : ApiCallback() {
                override fun callSuccess(jsonResponseData: JsonResponse, httpResponse: Response) {
                    // Starts empty, so the response carries no listings when results or the outer
                    // hits object is missing.
                    var listings: List<GeneralListing>? = arrayListOf()

                    val jsonData = jsonResponseData.jsonElement
                    val jsonResultsObj = JsonHelper.getJsonObjectUnderElement(jsonData, "results")
                    if (jsonResultsObj != null) {
                        val jsonHits = JsonHelper.getJsonObjectUnderObject(jsonResultsObj, "hits")
                        if (jsonHits != null) {
                            val jsonHitsArray = JsonHelper.getJsonArrayUnderObject(jsonHits, "hits")
                            listings = GeneralListing.convertFromElasticJsonResponse(DataStore.getRealm(), jsonHitsArray)
                        }
                    }

                    // listingsCount and totalListingsCount both come from this same count of the
                    // response JSON, and totalListingsCountSet marks the total as present.
                    val listingsCount = api.getListingsCountFromJsonResponse(jsonData)

                    val responseEvent = GeneralResponseEvents.UserFavoriteListingsSearch()
                    responseEvent.listings = listings
                    responseEvent.listingsCount = api.getListingsCountFromJsonResponse(jsonData)
                    responseEvent.totalListingsCount = listingsCount
                    responseEvent.totalListingsCountSet = true
                    responseEvent.requestKey = event.requestKey

                    if (listings != null) {
                        for (listing in listings) {
                            // Every converted listing is flagged with setNeedsExtraPopulate(true)
                            // before the event is posted.
                            listing.setNeedsExtraPopulate(true)
                        }
                    }

                    // The response is posted against the original favorites event, not against the
                    // internal searchEvent.
                    ApiBus.postResponse(event, responseEvent)
                }

                override fun callFailure(retrofitError: RetrofitError) {
                    val responseEvent = GeneralResponseEvents.UserFavoriteListingsSearch()
                    // A failure of the second call is reported against the original favorites
                    // event, just like a failure of the first call.
                    api.handleRetrofitError(event, responseEvent, retrofitError)
                }
            })
        } else {
            // No listings are marked as favorite for the user, send an empty results response
            val responseEvent = GeneralResponseEvents.UserFavoriteListingsSearch()
            responseEvent.listings = arrayListOf()
            // This branch sets only listings, listingsCount and requestKey. totalListingsCount and
            // totalListingsCountSet are not assigned here.
            responseEvent.listingsCount = 0
            responseEvent.requestKey = event.requestKey
            ApiBus.postResponse(event, responseEvent)
        }
    }

    override fun callFailure(retrofitError: RetrofitError) {
        val responseEvent = GeneralResponseEvents.UserFavoriteListingsSearch()
        api.handleRetrofitError(event, responseEvent, retrofitError)
    }
}
