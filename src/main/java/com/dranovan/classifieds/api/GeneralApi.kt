/*
 * Handles request events for the general classifieds vertical that arrive on ApiBus. Each event
 * becomes a Retrofit call on GeneralService, CapiService or kslService, and the outcome is
 * reported through a callback class or handleRetrofitError. One instance is built by initInstance
 * and registered with the bus, so the @Subscribe methods receive events. Posting may first create
 * a server stub to get an id, then posts or edits the listing, saves it to Realm in
 * onListingPosted and uploads photos. Searches may geocode a zip first, caching it in
 * mGeocodedZips. Client errors clear the CAPI auth token and start a token refresh, retried with a
 * doubling delay up to MAX_AUTH_RETRY_COUNT times.
 */
package com.dranovan.classifieds.api

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.dranovan.classifieds.api.builder.RestAdapterBuilder
import com.dranovan.classifieds.api.event.GeneralDataLoadEvents
import com.dranovan.classifieds.api.event.GeneralRequestEvents
import com.dranovan.classifieds.api.event.GeneralResponseEvents
import com.dranovan.classifieds.api.event.KslRequestEvents
import com.dranovan.classifieds.api.event.ListingsSearchRequestEvent
import com.dranovan.classifieds.api.event.RequestEvent
import com.dranovan.classifieds.api.event.ResponseEvent
import com.dranovan.classifieds.api.model.GeneralElasticSearch
import com.dranovan.classifieds.api.service.CapiService
import com.dranovan.classifieds.api.service.GeneralService
import com.dranovan.classifieds.helper.DeviceHelper
import com.dranovan.classifieds.helper.FormatHelper
import com.dranovan.classifieds.helper.JsonFromFileHelper
import com.dranovan.classifieds.helper.JsonHelper
import com.dranovan.classifieds.helper.LogHelper
import com.dranovan.classifieds.helper.isClientError
import com.dranovan.classifieds.model.AccountManager
import com.dranovan.classifieds.model.AppData
import com.dranovan.classifieds.model.BaseOption
import com.dranovan.classifieds.model.DataStore
import com.dranovan.classifieds.model.GeneralListing
import com.dranovan.classifieds.model.Listing
import com.dranovan.classifieds.model.SearchLocation
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.model.api.JsonResponse
import com.dranovan.classifieds.model.api.ListingTypeMeta
import com.squareup.otto.Subscribe
import java.util.Date
import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response

/**
 * Bus subscriber for general-vertical requests. The constructor is private, so initInstance is the
 * only way to build one.
 */
class GeneralApi private constructor(context: Context) : KslApi() {

    // geocoded search locations, keyed by zip
    @JvmField
    internal val mGeocodedZips = HashMap<String?, SearchLocation>()

    init {
        // mContext is inherited from KslApi; onGetBaseOptions later uses it to read assets and
        // write Realm options.
        mContext = context
    }

    companion object {

        /**
         * Set only by initInstance; nothing in this class clears it.
         */
        private var sInstance: GeneralApi? = null

        /**
         * Once an instance exists, later calls do nothing: the bus registration happens once, and
         * any new context is ignored.
         */
        fun initInstance(context: Context) {
            if (sInstance == null) {
                sInstance = GeneralApi(context)
                ApiBus.register(sInstance)
            }
        }

        /**
         * Upper bound on the tryCount of a token refresh that handleRetrofitError will re-post
         * after a client error.
         */
        const val MAX_AUTH_RETRY_COUNT = 4

        /**
         * Base delay, doubled per retry: tries 1 to 4 wait 300, 600, 1200 and 2400 ms.
         */
        const val AUTH_RETRY_DELAY_MS = 300L

        /**
         * Starts from the "zip" refine option. The search location's zip overrides it only when
         * that zip is non-empty, has no lat/lng set and matches the zip format. Returns null when
         * neither source gives a value.
         */
        private fun getZipForSearch(e: GeneralRequestEvents.ListingsSearch): String? {
            val zipLocation = e.refineOptions?.searchLocation
            var zip = e.refineOptions?.getValueWithKey("zip")?.singleValue
            if (zipLocation != null && !TextUtils.isEmpty(zipLocation.zip) && !zipLocation.isLatLngSet && FormatHelper.matchesZipCodeFormat(zipLocation.zip, false)) {
                zip = zipLocation.zip
            }
            return zip
        }

        /**
         * Starts from the "distance" refine option. It is replaced by the search location's
         * radius, truncated to a whole number, under the same zip and lat/lng conditions when the
         * radius is not negative; for example, 25.7 miles becomes "25".
         */
        private fun getDistanceForSearch(e: GeneralRequestEvents.ListingsSearch): String? {
            val zipLocation = e.refineOptions?.searchLocation
            var distance = e.refineOptions?.getValueWithKey("distance")?.singleValue
            if (zipLocation != null && !TextUtils.isEmpty(zipLocation.zip) && !zipLocation.isLatLngSet &&
                    zipLocation.radiusMiles >= 0) {
                distance = zipLocation.radiusMiles.toInt().toString()
            }
            return distance
        }

        /**
         * Decides whether the zip must be turned into a location before searching. A null event or
         * null refine options gives false.
         */
        private fun needsLocationGeocode(e: GeneralRequestEvents.ListingsSearch?): Boolean {
            if (e == null || e.refineOptions == null) {
                return false
            }
            val zipLocation = e.refineOptions?.searchLocation
            val zip = getZipForSearch(e)
            val distance = getDistanceForSearch(e)
            // Needs both a zip and a distance. For example, zip "84101" with distance "0" gives
            // false, so the search runs without geocoding.
            return if (zip != null && distance != null) {
                when {
                    // A lat/lng or lat/lng-box location whose coordinates are already set needs no
                    // geocode.
                    zipLocation != null && (zipLocation.isTypeLatLng && zipLocation.isLatLngSet || zipLocation.isTypeLatLngBox && zipLocation.isLatLngSet) -> false
                    distance != "0" && FormatHelper.matchesZipCodeFormat(zip) -> true
                    else                                                                                                       -> false
                }
            } else false
        }
    }

    @Subscribe
    fun onGetCategories(e: GeneralRequestEvents.Categories) {
        // This catch only covers errors thrown while issuing the call; a failed request is
        // reported to the Retrofit callback.
        try {
            // Only listingTypes, featurePrice and the renewal fees are requested, along with
            // listing counts per category.
            val fieldsToShow = JsonArray()
            fieldsToShow.add(JsonPrimitive("listingTypes"))
            fieldsToShow.add(JsonPrimitive("featurePrice"))
            fieldsToShow.add(JsonPrimitive("renewFee"))
            fieldsToShow.add(JsonPrimitive("renewRentalFee"))

            // The field list and the listing-count flag are sent as one JSON string parameter.
            val showFields = JsonObject().apply {
                add("showFields", fieldsToShow)
                addProperty("showListingCounts", true)
            }

            // GetCategoriesCallback receives the categories response.
            val cb = GetCategoriesCallback(e, this)
            generalService.getCategories(showFields.toString(), cb)
        } catch (re: RetrofitError) {
            handleRetrofitError(e, GeneralDataLoadEvents.Categories(), re)
        }
    }

    /**
     * Makes no network call: the options come from a bundled asset file, and the response is
     * posted before this method returns.
     */
    @Subscribe
    fun onGetBaseOptions(e: GeneralRequestEvents.BaseOptions) {
        val json = JsonFromFileHelper.loadJsonFromAssetsFile(mContext, "json/general_base_options.json")

        val options = BaseOption.buildOptionsFromJson(json, Vertical.General)
        // The General options are marked inactive before the upsert, so for each option present in
        // the file the upsert is the last write.
        BaseOption.markInactiveFor(mContext, Vertical.General)
        BaseOption.upsertToRealm(mContext, options)

        ApiBus.postResponse(e, GeneralResponseEvents.BaseOptions())
    }

    /**
     * Purchasing featured dates is shared logic in KslApi. The follow-up edit comes back through
     * editListingWithFeaturedDatesAfterPayment below.
     */
    @Subscribe
    fun onPurchaseFeaturedDates(e: GeneralRequestEvents.PurchaseFeaturedDates) {
        super.purchaseFeaturedDates(e)
    }

    @Subscribe
    fun onPostListing(e: GeneralRequestEvents.PostListing) {
        // A listing with no id, or with only a draft id, first gets a server stub. The stub's id
        // becomes the listing id before handlePostListing runs. A listing with a real id goes
        // straight to handlePostListing.
        if (TextUtils.isEmpty(e.listing.id) || e.listing.hasDraftListingId()) {
            val cb = object : ApiCallback() {
                override fun callSuccess(jsonResponse: JsonResponse, response: Response) {
                    val newId = JsonHelper.getStringFromElement(jsonResponse.jsonElement, "id", "")

                    // An empty id means the stub was not created. The message comes from the
                    // response's adStatus field when the response is a JSON object that has one;
                    // otherwise a default message is used.
                    if (newId.isEmpty()) {
                        val jsonError = jsonResponse.jsonElement
                        val jsonErrorStatusText =
                                if (jsonError == null || jsonError !is JsonObject || jsonError.get("adStatus") == null) "Couldn't create new listing." else jsonError["adStatus"].asString
                        handleRetrofitError(e, GeneralResponseEvents.PostListing(null, null, false, e.postType),
                                jsonErrorStatusText)

                    } else {
                        // Read before the id is overwritten on the next line. After that the draft
                        // id is lost, and onListingPosted needs it to delete the local draft row.
                        val draftId = if (e.listing.getPhase() == Listing.Phase.DRAFT && e.listing.hasDraftListingId())
                            e.listing.id
                        else
                            null

                        e.listing.id = newId
                        handlePostListing(e, draftId)
                    }
                }

                override fun callFailure(re: RetrofitError) {
                    handleRetrofitError(e, GeneralResponseEvents.PostListing(null, null, false,
                            e.postType), re)
                }
            }

            // The stub callback is wrapped by CreateStubForListingCallback, which passes the
            // result on to cb.
            createStubForListing(e.listing, cb)
        } else {
            handlePostListing(e, null)
        }

    }

    /**
     * Chooses between editing and creating. An edit updates photos first and then sends the edit
     * from the photo callback, passing whether the photo update succeeded. A create posts the
     * listing, saves it locally, and then uploads photos using the post response.
     */
    private fun handlePostListing(e: GeneralRequestEvents.PostListing, oldDraftId: String?) {
        try {
            // A listing counts as an edit only when it has a non-empty id that is not a draft id.
            val isEdit = !TextUtils.isEmpty(e.listing.id) && !e.listing.hasDraftListingId()
            // Serialized once here. The edit request sent later from the photo callback carries
            // the listing as it was at this point.
            val data = GeneralListing.convertToJsonForPost(e.listing, e.photos, e.postType).toString()
            if (isEdit) {

                val photoCallback = object : Callback<Boolean> {
                    override fun success(success: Boolean, response: Response?) {
                        val editListingCallback = PostListingSuccessCallback(this@GeneralApi, e, oldDraftId,
                                success)
                        generalService.editListing(data, AppData.getCurrentUser().memberId,
                                AppData.getCurrentUser().getPersistent(), editListingCallback)
                    }

                    override fun failure(re: RetrofitError) {
                        handleRetrofitError(e, GeneralResponseEvents.PostListing(null, null, false,
                                e.postType), re)
                    }
                }
                updateListingPhotos(e.listing, e.photos, photoCallback)
            } else {

                val listingCallback = object : ApiCallback() {

                    override fun callSuccess(jsonResponse: JsonResponse, response: Response) {
                        // The local save runs before the photo upload. Realm holds the posted
                        // listing even if the photo upload then fails.
                        onListingPosted(e, oldDraftId, jsonResponse)

                        val photoCallback = PostListingImageCallback(e, jsonResponse, this@GeneralApi)
                        updateListingPhotos(e.listing, e.photos, photoCallback)
                    }

                    override fun callFailure(re: RetrofitError) {
                        handleRetrofitError(e, GeneralResponseEvents.PostListing(null, null, false,
                                e.postType), re)
                    }
                }
                generalService.postListing(data, AppData.getCurrentUser().memberId,
                        AppData.getCurrentUser().getPersistent(), listingCallback)
            }
        } catch (re: RetrofitError) {
            handleRetrofitError(e, GeneralResponseEvents.PostListing(null, null, false,
                    e.postType), re)
        }
    }

    /**
     * Makes every local change in one Realm transaction: the new id, a status of "Stub" for stub
     * posts or "Active" otherwise, the POSTED phase, the current time as posted date, the upsert,
     * and removal of the old draft rows.
     */
    internal fun onListingPosted(e: GeneralRequestEvents.PostListing, oldDraftId: String?, jsonResponse: JsonResponse) {
        var draftId = oldDraftId
        // If the listing is still a draft with a draft id, that id replaces the oldDraftId passed
        // in.
        if (e.listing.getPhase() == Listing.Phase.DRAFT && e.listing.hasDraftListingId()) {
            draftId = e.listing.id
        }

        val newListingId = JsonHelper.getStringFromElement(jsonResponse.jsonElement, "id", "")
        val realm = DataStore.getRealm()
        realm.beginTransaction()
        // An empty id in the response leaves the listing's current id in place, for example the
        // stub id set in onPostListing.
        if (newListingId != null && newListingId.isNotEmpty()) {
            e.listing.id = newListingId
        }
        e.listing.status = if (e.postType == Listing.PostType.STUB) "Stub" else "Active"
        e.listing.setPhase(Listing.Phase.POSTED)
        e.listing.postedDate = Date()
        realm.copyToRealmOrUpdate(e.listing)

        // Removes every stored GeneralListing whose id equals the draft id, so the draft does not
        // sit next to the posted copy.
        if (draftId != null) {
            val drafts = realm.where(GeneralListing::class.java).equalTo("id", draftId).findAll()
            drafts?.deleteAllFromRealm()
        }

        realm.commitTransaction()
    }

    /**
     * Asks the server to create an empty listing for the current user. The resulting id comes back
     * through createCb.
     */
    private fun createStubForListing(l: GeneralListing, createCb: ApiCallback) {
        try {
            val user = AppData.getCurrentUser()
            generalService.createListingStub(user.memberId, user.persistent,
                    CreateStubForListingCallback(createCb))
        } catch (e: RetrofitError) {
            // The original request event is not available here, so a blank RequestEvent is used
            // when reporting a thrown error.
            handleRetrofitError(RequestEvent(), GeneralResponseEvents.PostListing(null, null,
                    false, Listing.PostType.STUB), e)
        }
    }

    /**
     * Runs after a featured-dates payment attempt. It records the outcome on the listing by
     * sending the dates, cost, success flag and gateway JSON as an edit.
     */
    override fun editListingWithFeaturedDatesAfterPayment(e: KslRequestEvents.PurchaseFeaturedDates, paymentSuccess: Boolean, paymentResponse: JsonResponse?, paymentError: RetrofitError?) {
        var gatewayResponse = ""
        val gatewayJson: JsonObject?

        if (paymentResponse != null) {
            gatewayJson = JsonHelper.jsonObjectFromElement(paymentResponse.jsonElement)
            // gatewayResponse stays empty when there is no payment response or when the
            // description field is missing. The callback receives it either way.
            gatewayResponse = JsonHelper.getStringFromObject(gatewayJson, "gateway_response_desc", "")
        } else {
            gatewayJson = null
        }

        val data = GeneralListing.convertToJsonForEditFeaturedDates(e.listing as GeneralListing, e.cost, e.dates,
                paymentSuccess, gatewayJson).toString()
        // The extra object tags the edit as an upgrade purchase and sends an empty sessionId.
        val extra = JsonObject()
        extra.addProperty("action", "purchaseUpgradeAction")
        extra.addProperty("sessionId", "")

        val cb = EditListingFeaturedDatesCallback(paymentSuccess, paymentError, this, e, gatewayResponse)
        generalService.editListingWithExtra(data, AppData.getCurrentUser().memberId,
                AppData.getCurrentUser().getPersistent(), extra, cb)
    }

    @Subscribe
    fun onListingsSearch(e: GeneralRequestEvents.ListingsSearch) {
        // FeaturedListingIdsSearch is a subtype of ListingsSearch, so Otto also delivers it here.
        // Returning early leaves it to onFeaturedListingsIdsSearch alone.
        if (e is GeneralRequestEvents.FeaturedListingIdsSearch) {
            return
        } else if (needsLocationGeocode(e)) {
            performLocationGeocodeThenSearch(e, getZipForSearch(e), getDistanceForSearch(e))
        } else {
            handleListingsSearch(e, false)
        }
    }

    @Subscribe
    fun onFeaturedListingsIdsSearch(e: GeneralRequestEvents.FeaturedListingIdsSearch) {
        // Uses the same geocode check as a normal search, but without geocoding the response type
        // is the featured-ids one.
        if (needsLocationGeocode(e)) {
            performLocationGeocodeThenSearch(e, getZipForSearch(e), getDistanceForSearch(e))
        } else {
            handleFeaturedListingsSearch(e, false)
        }
    }

    internal fun handleFeaturedListingsSearch(e: GeneralRequestEvents.ListingsSearch, ignoreZip: Boolean) {
        // When no search params can be built, the error is posted as a FeaturedListingIdsSearch
        // response with the text "Error with search".
        val params = GeneralElasticSearch.getElasticSearchParams(e, ignoreZip) ?: return handleRetrofitError(e,
                GeneralResponseEvents.FeaturedListingIdsSearch(), "Error with search")

        // Featured searches use FeaturedListingsSearchCallback instead of the inline parser in the
        // private performListingsSearch.
        val cb = FeaturedListingsSearchCallback(e, this)
        performListingsSearch(params, e as ListingsSearchRequestEvent, cb)
    }

    internal fun handleListingsSearch(e: GeneralRequestEvents.ListingsSearch, ignoreZip: Boolean) {
        // When no params can be built, an empty ListingsSearch response with count 0 is posted as
        // the error.
        val params = GeneralElasticSearch.getElasticSearchParams(e, ignoreZip)
                ?: return handleRetrofitError(e, GeneralResponseEvents.ListingsSearch(null, 0), "Error with search")

        performListingsSearch(params, e)
    }

    /**
     * If the zip is cached, the search uses the cached location. If it is not cached and the
     * request is past the first page, the search ignores the zip. Otherwise kslService geocodes
     * the zip, and its callback runs the search.
     */
    private fun performLocationGeocodeThenSearch(e: GeneralRequestEvents.ListingsSearch, zip: String?, distance: String?) {
        // check if we've already geocoded this zip
        if (mGeocodedZips != null && e.refineOptions != null) {
            val loc = mGeocodedZips[zip]
            if (loc != null) {
                try {
                    // "25" becomes 25.0. A null distance throws at !!, and a non-numeric one such
                    // as "10.5" fails to parse; both are swallowed, and the cached radius stays as
                    // it was.
                    loc.radiusMiles = Integer.parseInt(distance!!).toDouble()
                } catch (ex: Exception) {
                }

                // The cached SearchLocation object itself is given to the request, so the radius
                // set above also changes the cached entry for later searches.
                e.refineOptions?.searchLocation = loc
                if (e.featured) {
                    handleFeaturedListingsSearch(e, false)
                } else {
                    handleListingsSearch(e, false)
                }
                return
            }
            // Later pages skip geocoding and search with ignoreZip set to true.
            if (e.pageNum > ListingTypeMeta.getFirstListingPageNumber(Vertical.General)) {
                if (e.featured) {
                    handleFeaturedListingsSearch(e, true)
                } else {
                    handleListingsSearch(e, true)
                }
                return
            }
        }

        try {
            val service = kslService
            // With no kslService, nothing is requested and no response is posted.
            if (service != null) {
                val cb = GeneralApiPerformLocationGeocodeThenSearchCallback(zip, distance, e, this)
                service.locationDataForZip(zip, cb)
            }
        } catch (re: RetrofitError) {
            // If the geocode call throws, the search still runs but without the zip filter.
            if (e.featured) {
                handleFeaturedListingsSearch(e, true)
            } else {
                handleListingsSearch(e, true)
            }
        }

    }

    /**
     * Parses results.hits.hits from the elastic response into GeneralListing objects. If results
     * or hits is missing, the list stays empty, but a response with the parsed total count is
     * still posted.
     */
    private fun performListingsSearch(searchFields: GeneralElasticSearch, e: GeneralRequestEvents.ListingsSearch) {
        LogHelper.logVerbose("apiParams", searchFields.toString())

        val cb = object : ApiCallback() {
            override fun callSuccess(jsonResponse: JsonResponse, response: Response) {
                var fetchedListings: List<GeneralListing> = ArrayList()

                val jsonElement = jsonResponse.jsonElement

                val results = JsonHelper.getJsonObjectUnderElement(jsonElement, "results")

                if (results != null) {
                    val hits = JsonHelper.getJsonObjectUnderObject(results, "hits")

                    if (hits != null) {
                        val hitsArray = JsonHelper.getJsonArrayUnderObject(hits, "hits")
                        fetchedListings = GeneralListing.convertFromElasticJsonResponse(DataStore.getRealm(), hitsArray)
                    }
                }

                val totalListingsCount = getListingsCountFromJsonResponse(jsonElement)

                // Featured searches mark every fetched listing as featured so subscribers can tell
                // them apart.
                if (e.featured) {
                    for (l in fetchedListings) {
                        l.isFeatured = true
                    }
                }

                val response = GeneralResponseEvents.ListingsSearch(fetchedListings, totalListingsCount)
                response.totalListingsCount = totalListingsCount
                response.totalListingsCountSet = true
                // requestKey, featured and onlyIds are copied from the request so subscribers can
                // match this response to the request that caused it.
                response.requestKey = e.requestKey
                response.featured = e.featured
                response.onlyIds = e.onlyQueryIds

                ApiBus.postResponse(e, response)
            }

            override fun callFailure(re: RetrofitError) {
                handleRetrofitError(e, GeneralResponseEvents.ListingsSearch(null, 0), re)
            }
        }
        performListingsSearch(searchFields, e as ListingsSearchRequestEvent, cb)
    }

    /**
     * Only the non-null parts of the search are sent, as the form fields body, addlQueryCriteria
     * and options. A thrown error is passed to callback.failure, so callers see one failure path.
     */
    internal fun performListingsSearch(searchFields: GeneralElasticSearch, e: ListingsSearchRequestEvent, callback: ApiCallback) {
        try {
            Log.i("cbj", "performListingsSearch $searchFields")
            val fields = HashMap<String, String>()
            val body = searchFields.body
            if (body != null) {
                fields["body"] = body
            }
            val additionalQuery = searchFields.additionalQuery
            if (additionalQuery != null) {
                fields["addlQueryCriteria"] = additionalQuery
            }
            val options = searchFields.options
            if (options != null) {
                fields["options"] = options
            }

            generalService.listingsForSearch(fields, callback)
        } catch (re: RetrofitError) {
            callback.failure(re)
        }

    }

    @Subscribe
    fun onGetListingDetails(e: GeneralRequestEvents.ListingDetail) {
        // Flags go as "1" or "0" strings. The page-view counter is incremented only when the
        // request asks for it.
        val params = JsonObject()
        params.addProperty("pageviews", "1")
        params.addProperty("favorited", "1")
        params.addProperty("incrementPageviews", if (e.incrementViewed) "1" else "0")
        params.addProperty("memberInfo", "1")
        params.addProperty("dealer", "1")

        try {
            val detailCallback = GetListingDetailsCallback(e, this)
            generalService.getListingDetail(e.listingId, params.toString(), detailCallback)
        } catch (re: RetrofitError) {
            handleRetrofitError(e, GeneralResponseEvents.ListingDetail(), re)
        }

    }

    /**
     * Errors here are only logged. If the call throws or kslService is null, no response is
     * posted.
     */
    @Subscribe
    fun getLocationDataForZip(e: GeneralRequestEvents.LocationInfo) {
        try {
            val service = kslService
            if (service != null) {
                val zipCallback = LocationDataForZipCallback(e, this)
                service.locationDataForZip(e.zip, zipCallback)
            }
        } catch (re: RetrofitError) {
            Log.e("GeneralApi", re.toString())
        }

    }

    @Subscribe
    fun onDeleteListing(e: GeneralRequestEvents.DeleteListing) {
        try {
            val user = AppData.getCurrentUser()
            // The listing id fills both of the first two parameters of deleteListing. The user's
            // memberId and persistent value identify the owner.
            generalService.deleteListing(e.listingId, e.listingId, user.memberId, user.getPersistent(),
                    DeleteListingCallback(e, this))
        } catch (re: RetrofitError) {
            handleRetrofitError(e, GeneralResponseEvents.DeleteListing(), re)
        }

    }

    @Subscribe
    fun onEmailSeller(e: GeneralRequestEvents.EmailSeller) {
        try {
            val user = AppData.getCurrentUser()
            // The current user's memberId is sent alongside the contact details entered in the
            // event.
            generalService.emailSellerOfListing(e.listingId, e.listingMemberId, e.firstName, e.lastName, e.message, e.email, e.phone,
                    "", user.memberId, EmailSellerCallback(e, this))
        } catch (re: RetrofitError) {
            handleRetrofitError(e, GeneralResponseEvents.EmailSeller(), re)
        }

    }

    @Subscribe
    fun onFlagListing(e: GeneralRequestEvents.FlagListing) {
        try {
            // Each report reason is sent as 1 or 0, together with the device IP address and the
            // report time.
            generalService.flagListing(e.listingId, e.name, e.email, e.explanation,
                    DeviceHelper.getIPAddress(true), e.reportTime, e.memberId,
                    if (e.fraud) 1 else 0,
                    if (e.badInfo) 1 else 0,
                    if (e.miscategorized) 1 else 0,
                    if (e.inappropriate) 1 else 0,
                    if (e.duplicate) 1 else 0,
                    FlagListingCallback(e, this))
        } catch (re: RetrofitError) {
            handleRetrofitError(e, GeneralResponseEvents.FlagListing(), re)
        }

    }

    @Subscribe
    fun onUserFavorites(e: GeneralRequestEvents.UserFavoriteListingsSearch) {
        try {
            val user = AppData.getCurrentUser()
            val memberId = user.memberId
            val queryFields = HashMap<String, String>()
            // Favorites are requested for the current user in descending sort order.
            queryFields["member_id"] = memberId
            queryFields["persistent"] = user.persistent
            queryFields["sort"] = "desc"

            generalService.getFavoriteListingsForUser(memberId, queryFields, GeneralApiOnUserFavoritesCallback(e, this))
        } catch (re: RetrofitError) {
            handleRetrofitError(e, GeneralResponseEvents.UserFavoriteListingsSearch(), re)
        }

    }

    @Subscribe
    fun onRenewListing(e: GeneralRequestEvents.RenewListing) {
        try {
            val user = AppData.getCurrentUser()
            // As with deleteListing, the listing id is passed twice.
            generalService.renewListing(e.listing.id, e.listing.id, user.memberId,
                    user.persistent, RenewListingCallback(e, this))
        } catch (re: RetrofitError) {
            handleRetrofitError(e, GeneralResponseEvents.RenewListing(), re)
        }

    }

    @Subscribe
    fun onGetDealer(e: GeneralRequestEvents.Dealers) {
        try {
            generalService.getDealers(e.memberIds, GetDealerCallback(e, this))
        } catch (re: RetrofitError) {
            handleRetrofitError(e, GeneralResponseEvents.Dealers(), re)
        }

    }

    @Subscribe
    fun onCheckAdamaticStatus(e: GeneralRequestEvents.AdamaticStatus) {
        try {
            generalService.getAdamaticStatus(AdamaticStatusCallback(e, this))
        } catch (re: RetrofitError) {
            handleRetrofitError(e, GeneralResponseEvents.AdamaticStatus(), re)
        }

    }

    @Subscribe
    fun onSavedSearch(e: GeneralRequestEvents.SavedSearch) {
        try {
            val queryFields = HashMap<String, String>()
            // Fetches a single saved search by id for the current user.
            queryFields["id"] = e.id
            queryFields["member_id"] = AppData.getCurrentUser().memberId
            queryFields["persistent"] = AppData.getCurrentUser().getPersistent()

            generalService.getSavedSearch(queryFields, GeneralApiOnSavedSearchCallback(e, this))
        } catch (re: RetrofitError) {
            handleRetrofitError(e, GeneralResponseEvents.SavedSearch(e.id, Vertical.General), re)
        }

    }

    @Subscribe
    fun onSavedSearches(e: GeneralRequestEvents.SavedSearches) {
        try {
            val queryFields = HashMap<String, String>()
            queryFields["member_id"] = AppData.getCurrentUser().memberId
            queryFields["persistent"] = AppData.getCurrentUser().getPersistent()
            // Saved searches are scoped by the "general" vertical value.
            queryFields["vertical"] = "general"
            generalService.getSavedSearches(queryFields, GeneralApiOnSavedSearchesCallback(e, this))
        } catch (re: RetrofitError) {
            handleRetrofitError(e, GeneralResponseEvents.SavedSearches(), re)
        }

    }

    @Subscribe
    fun onCreateSavedSearch(e: GeneralRequestEvents.CreateSavedSearch) {
        try {
            generalService.addSavedSearch(getQueryMapForSavedSearch(e),
                    CreateSavedSearchCallback(e, this))
        } catch (re: RetrofitError) {
            handleRetrofitError(e, GeneralResponseEvents.CreateSavedSearch(), re)
        }

    }

    @Subscribe
    fun onCreateSavedSearchWithAlerts(e: GeneralRequestEvents.CreateSavedSearchWithAlerts) {
        // One response object is shared by both callbacks. The name is copied up front so it is
        // present whichever callback posts the response.
        val response = GeneralResponseEvents.CreateSavedSearchWithAlerts()
        if (e.savedSearch != null) {
            response.name = e.savedSearch.name
        }

        val alertsCb = CreateSavedSearchAlertsCallback(e, response)
        // The alerts callback is handed to the saved-search callback, which receives the
        // saved-search result.
        val searchCb = CreateSavedSearchWithAlertsCallback(response, e, this, alertsCb)

        try {
            generalService.addSavedSearch(getQueryMapForSavedSearch(e), searchCb)
        } catch (re: RetrofitError) {
            handleRetrofitError(e, response, re)
        }

    }

    @Subscribe
    fun onUpdateSavedSearch(e: GeneralRequestEvents.UpdateSavedSearch) {
        try {
            val queryFields = HashMap<String, String>()
            queryFields["member_id"] = AppData.getCurrentUser().memberId
            queryFields["persistent"] = AppData.getCurrentUser().getPersistent()
            queryFields["vertical"] = "general"
            // The update sends the full name and params JSON along with the saved search id.
            queryFields["searchName"] = e.savedSearch.name
            queryFields["searchParams"] = e.savedSearch.paramsJson
            queryFields["savedSearchId"] = e.savedSearch.id

            generalService.updateSavedSearch(queryFields, GeneralApiOnUpdateSavedSearchCallback(e, this))
        } catch (re: RetrofitError) {
            handleRetrofitError(e, GeneralResponseEvents.UpdateSavedSearch(), re)
        }

    }

    @Subscribe
    fun onDeleteSavedSearch(e: GeneralRequestEvents.DeleteSavedSearch) {
        try {
            val queryFields = HashMap<String, String>()
            queryFields["member_id"] = AppData.getCurrentUser().memberId
            queryFields["persistent"] = AppData.getCurrentUser().getPersistent()
            queryFields["vertical"] = "general"
            queryFields["savedSearchId"] = e.id

            generalService.removeSavedSearch(queryFields, DeleteSavedSearchCallback(e, this))
        } catch (re: RetrofitError) {
            handleRetrofitError(e, GeneralResponseEvents.DeleteSavedSearch(), re)
        }

    }

    @Subscribe
    fun onAlertListingSearch(e: GeneralRequestEvents.AlertListingsSearch) {
        try {
            val queryFields = HashMap<String, String>()
            queryFields["member_id"] = AppData.getCurrentUser().memberId
            queryFields["persistent"] = AppData.getCurrentUser().getPersistent()
            queryFields["vertical"] = "general"
            queryFields["savedSearchId"] = e.savedSearchId
            // Paging values are sent as strings.
            queryFields["page"] = e.pageNum.toString()
            queryFields["perPage"] = e.perPage.toString()

            generalService.getAlertsForSavedSearch(queryFields, AlertListingSearchCallback(e, this))
        } catch (re: RetrofitError) {
            handleRetrofitError(e, GeneralResponseEvents.AlertListingsSearch(), re)
        }

    }

    @Subscribe
    fun onDeleteListingAlert(e: GeneralRequestEvents.RemoveListingAlert) {
        try {
            val queryFields = HashMap<String, String>()
            queryFields["memberId"] = AppData.getCurrentUser().memberId
            queryFields["persistent"] = AppData.getCurrentUser().getPersistent()
            queryFields["vertical"] = "general"
            queryFields["savedSearchId"] = e.savedSearchId
            queryFields["listingId"] = e.listingId

            generalService.removeAlert(queryFields, DeleteListingAlertCallback(e, this))
        } catch (re: RetrofitError) {
            handleRetrofitError(e, GeneralResponseEvents.RemoveListingAlert(), re)
        }

    }

    @Subscribe
    fun onSetAlert(e: GeneralRequestEvents.UpdateAlertSettings) {
        try {
            generalService.setAlert(getQueryMapForSetAlert(e), GeneralApiOnSetAlertCallback(e, this))
        } catch (re: RetrofitError) {
            handleRetrofitError(e, GeneralResponseEvents.UpdateAlertSettings(), re)
        }

    }

    @Subscribe
    fun onUpdateViewedAlerts(e: GeneralRequestEvents.UpdatedViewedAlerts) {
        try {
            val queryFields = HashMap<String, String>()
            queryFields["member_id"] = AppData.getCurrentUser().memberId
            queryFields["persistent"] = AppData.getCurrentUser().getPersistent()
            queryFields["vertical"] = "general"

            generalService.updateViewedAlerts(queryFields, e.ids, GeneralApiOnUpdateViewedAlertsCallback(e, this))
        } catch (re: RetrofitError) {
            handleRetrofitError(e, GeneralResponseEvents.UpdatedViewedAlerts(), re)
        }

    }

    @Subscribe
    fun onGetLocationsByZip(e: GeneralRequestEvents.GetCitiesAndStatesByZip) {
        // Refreshes the CAPI token only when it has expired, then fetches the cities. A refresh
        // error is reported as the cities response error.
        refreshAuthTokenIfExpired { _, error ->
            if (error == null) {
                try {
                    capiService.getCities(e.zip, GetLocationsByZipCallback(e, this))
                } catch (re: RetrofitError) {
                    handleRetrofitError(e, GeneralResponseEvents.GetCitiesAndStatesByZip(), re)
                }
            } else {
                handleRetrofitError(e, GeneralResponseEvents.GetCitiesAndStatesByZip(), error)
            }
        }
    }

    @Subscribe
    fun onAuthTokenRequest(e: GeneralRequestEvents.RefreshAuthToken) {
        // An explicit refresh; AuthTokenRequestCallback handles the result.
        refreshAuthToken(e, AuthTokenRequestCallback(e, this))
    }

    /**
     * When the token is still valid, refreshResponse is called at once on this thread with a null
     * error and the event's tryCount, or 0 when there is no event.
     */
    private fun refreshAuthTokenIfExpired(e: GeneralRequestEvents.RefreshAuthToken? = null,
                                          refreshResponse: (GeneralResponseEvents.RefreshAuthToken,
                                                            RetrofitError?) -> Unit) {
        if (AccountManager.getInstance().isCapiAuthTokenExpired) {
            refreshAuthToken(e, refreshResponse)
        } else {
            refreshResponse(GeneralResponseEvents.RefreshAuthToken(e?.tryCount ?: 0), null)
        }
    }

    /**
     * A logged-in user exchanges the account access token, sent as "jwt", for a CAPI token.
     * Otherwise an anonymous token is requested with an empty body. If the call throws, the stored
     * CAPI token is cleared and the error is passed to refreshResponse.
     */
    private fun refreshAuthToken(e: GeneralRequestEvents.RefreshAuthToken?,
                                 refreshResponse: (GeneralResponseEvents.RefreshAuthToken,
                                                   RetrofitError?) -> Unit) {

        val data = HashMap<String, String>()
        var callback: Callback<JsonElement>
        var needsAnonymousToken = true

        if (AppData.getCurrentUser().isLoggedIn) {
            data["jwt"] = AccountManager.getInstance().accessToken
            needsAnonymousToken = false
            callback = GeneralApiRefreshAuthTokenCallback(e, refreshResponse)
        } else {
            callback = GeneralApiRefreshAuthTokenCallback(e, refreshResponse)
        }

        if (needsAnonymousToken) {
            try {
                capiService.getAnonymousAuthToken(HashMap<String, String>(), callback)
            } catch (re: RetrofitError) {
                AccountManager.getInstance().clearCapiAuthToken()
                refreshResponse(GeneralResponseEvents.RefreshAuthToken(e?.tryCount
                                                                               ?: 0), re)
            }

        } else {
            try {
                capiService.getAuthToken(data, callback)
            } catch (re: RetrofitError) {
                AccountManager.getInstance().clearCapiAuthToken()
                refreshResponse(GeneralResponseEvents.RefreshAuthToken(e?.tryCount
                                                                               ?: 0), re)
            }

        }
    }

    @Subscribe
    fun onMarkAsSold(e: GeneralRequestEvents.MarkAsSold) {
        try {
            val data = JsonObject()
            data.addProperty("sold", e.sold)

            val cb = MarkAsSoldCallback(e.listing, e, this)
            // Mark-as-sold goes to a different host, so a service bound to that endpoint is built
            // for this call.
            getGeneralService("https://myaccount.marketplace.example").markAsSold(e.listing.id, data, cb)
        } catch (re: RetrofitError) {
            handleRetrofitError(e, GeneralResponseEvents.MarkAsSold(e.listing), re)
        }
    }

    /**
     * On a client error the CAPI token is cleared. If the failed call was itself a refresh, the
     * refresh is re-posted after a delay; any other failure triggers an immediate refresh. super
     * then always delivers the error response.
     */
    override fun handleRetrofitError(requestEvent: RequestEvent?, responseEvent: ResponseEvent, error: RetrofitError?) {
        if (error != null && error.isClientError) {
            AccountManager.getInstance().clearCapiAuthToken()

            // retry a failed token refresh with exponential backoff
            if (responseEvent is GeneralResponseEvents.RefreshAuthToken) {
                // For example, a failed refresh with tryCount 2 becomes try 3, delayed 300 × 2² =
                // 1200 ms. A failed try 4 would make 5, which is over the limit, so retrying
                // stops.
                val tryCount = responseEvent.tryCount + 1
                if (tryCount <= MAX_AUTH_RETRY_COUNT) {
                    val e = GeneralRequestEvents.RefreshAuthToken(tryCount)
                    val delay = AUTH_RETRY_DELAY_MS * Math.pow(2.0, Math.max(0, tryCount - 1).toDouble())

                    // Posted on the main looper's Handler, so the retry event reaches the bus on
                    // the main thread after the delay.
                    Handler(Looper.getMainLooper()).postDelayed({ ApiBus.postRequestWithoutId(e) }, delay.toLong())
                }
            } else {
                ApiBus.postRequestWithoutId(GeneralRequestEvents.RefreshAuthToken())
            }
        }
        super.handleRetrofitError(requestEvent, responseEvent, error)
    }

    /**
     * Builds the query for both create handlers. savedSearchId is added only when the saved search
     * has a non-empty id, so new searches omit it.
     */
    private fun getQueryMapForSavedSearch(e: KslRequestEvents.CreateSavedSearch): HashMap<String, String> {
        val queryMap = HashMap<String, String>()
        queryMap["member_id"] = AppData.getCurrentUser().memberId
        queryMap["persistent"] = AppData.getCurrentUser().getPersistent()
        queryMap["vertical"] = "general"
        queryMap["searchName"] = e.savedSearch.name
        queryMap["searchParams"] = e.savedSearch.paramsJson

        val id = e.savedSearch.id
        if (id != null && !id.isEmpty()) {
            queryMap["savedSearchId"] = id
        }

        return queryMap
    }

    //region API
    internal val generalService: GeneralService
        get() = getRestAdapter().create(GeneralService::class.java)

    /**
     * A null endpoint, or an adapter that cannot be built, falls back to the default rest adapter.
     */
    private fun getGeneralService(endPoint: String?): GeneralService {
        val adapter = if (endPoint == null) null else getRestAdapter(endPoint)
        return (adapter ?: getRestAdapter()).create(GeneralService::class.java)
    }

    /**
     * A new adapter is built on each access. The auth token is attached only when one is stored,
     * which lets the anonymous token request go out before any token exists.
     */
    private val capiService: CapiService
        get() {
            val builder = RestAdapterBuilder("https://api.marketplace.example")
            if (AccountManager.getInstance().hasCapiAuthToken()) {
                builder.useCapiAuthToken()
            }
            return builder.build()
                    .create(CapiService::class.java)
        }

    //endregion API
}
