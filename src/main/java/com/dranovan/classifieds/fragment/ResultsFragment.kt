/*
 * Drives a search results screen on top of ListingsFragment: it builds the result rows with inline
 * ad slots, shows fixed top or bottom banner ads according to a placement label, and runs a
 * location search overlay that changes the query's search location. When an interstitial ad
 * applies, onCreateView sets holdListingsRequest before loading the ad, and the first results
 * request is released through doRequestResults by whichever comes first: the ad loading, the ad
 * failing, or a 2000 ms timer. The overlay search either applies a location at once or, while a
 * device location request is active, records a pending action in actionOnLocationFound that
 * onLocationResult runs and then clears. Banner ad views outlive the fragment's view and are
 * destroyed only in onDestroy.
 */
package com.dranovan.classifieds.fragment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.doubleclick.PublisherAdView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.activity.BaseActivity
import com.dranovan.classifieds.analytics.ListingsContentUrlBuilder
import com.dranovan.classifieds.analytics.ScreenViewBuilder
import com.dranovan.classifieds.api.event.CarResponseEvents
import com.dranovan.classifieds.api.event.FavoriteListingsSearchResponseEvent
import com.dranovan.classifieds.api.event.GeocodeRequestEvents
import com.dranovan.classifieds.api.event.GeocodeResponseEvents
import com.dranovan.classifieds.api.event.KslResponseEvents
import com.dranovan.classifieds.app.LocationManager
import com.dranovan.classifieds.helper.AdHelper
import com.dranovan.classifieds.helper.FormatHelper
import com.dranovan.classifieds.helper.LocationHelper
import com.dranovan.classifieds.helper.RemoteConfigManager
import com.dranovan.classifieds.model.AppData
import com.dranovan.classifieds.model.BaseListingsQueryStore
import com.dranovan.classifieds.model.RefineOptions
import com.dranovan.classifieds.model.SearchLocation
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.model.api.ListingTypeMeta
import com.dranovan.classifieds.srp.ResultListItem
import com.dranovan.classifieds.srp.ResultListItemType
import com.dranovan.classifieds.feature.search.refine.LocationSearchView
import com.squareup.otto.Subscribe

/**
 * Listens for sort changes from the listings query store and for device location results from
 * LocationManager. It is open, so subclasses can override updateSearchLocation,
 * shouldRequestAdOnListingsUpdated and onLocationDetermined.
 */
open class ResultsFragment : ListingsFragment(), BaseListingsQueryStore.SortChangeListener,
    LocationManager.Listener {

    // views
    protected var locationSearchWrapper: View? = null
    protected var locationSearchText: TextView? = null

    /**
     * Each outer wrapper only has its visibility toggled, while the inner container holds the
     * PublisherAdView that requestBannerAd creates lazily.
     */
    protected var topAdWrapper: RelativeLayout? = null
    private var topAdContainerView: RelativeLayout? = null
    private var topAdView: PublisherAdView? = null

    protected var bottomAdWrapper: RelativeLayout? = null
    private var bottomAdContainerView: RelativeLayout? = null
    private var bottomAdView: PublisherAdView? = null

    /**
     * Created by requestInterstitial and destroyed in onDestroy together with both banner views.
     */
    private var interstitialAdView: PublisherAdView? = null
    /**
     * This class only ever sets this flag to true, in updateSearchLocation, once a search location
     * or a legacy location applies.
     */
    protected var refineLocationDefaulted: Boolean = false
    /**
     * The timer checks hasInterstitialResult and the ad callbacks check interstitialTimeout, so
     * only one of them releases the held results request: whichever runs first blocks the other.
     */
    private var interstitialTimeout: Boolean = false
    private var hasInterstitialResult: Boolean = false

    /**
     * Holds a placement label such as "A (Fixed-Bottom, Inline-12)". Every comparison against it
     * ignores case.
     */
    protected var adPlacement: String? = null
    /**
     * Allows one banner load for each fresh query: requestBannerAd clears it and
     * onClearResultsForRequery sets it again.
     */
    private var requestAdOnResponse: Boolean = true

    /**
     * Reported through shouldHoldListingsRequest. It is set while waiting on the interstitial or
     * on a device location, and doRequestResults clears it.
     */
    protected var holdListingsRequest: Boolean = false

    // search location overlay
    protected var locationSearchOverlay: View? = null
    protected var locationSearchView: LocationSearchView? = null

    /**
     * A pending step for onLocationResult to perform. That method resets it to None after it runs.
     */
    protected var actionOnLocationFound = ActionOnLocationFound.None

    override fun shouldLoadInlineAds(): Boolean {
        return ListingTypeMeta.shouldDisplayInlineAds(vertical)
    }

    /**
     * Registers for location permission only while attached to an activity. Analytics logging
     * stays off until the first screen view is logged in onListingsAdded or
     * onListingsEmptyResults.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (lifecycleActivity != null) {
            LocationManager.registerForDeviceLocationPermission(this, requireActivity())
        }
        analyticsLogEnable = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        LocationManager.addListener(this)
        // Both banner wrappers start out GONE. onListingsUpdated later makes the one that matches
        // the placement visible or invisible.
        bottomAdWrapper = view!!.findViewById(R.id.bottom_ad_container)
        bottomAdContainerView = view.findViewById(R.id.bottom_ad_view)
        bottomAdWrapper?.visibility = View.GONE

        topAdWrapper = view.findViewById(R.id.top_ad_container)
        topAdContainerView = view.findViewById(R.id.top_ad_view)
        topAdWrapper?.visibility = View.GONE

        // An empty stored placement, or the "Test Group" label, falls back to the remote config
        // value for "srpAdPlacement".
        adPlacement = AppData.srpAdPlacement
        if (adPlacement.isNullOrEmpty() || adPlacement.equals("Test Group", true)) {
            adPlacement = RemoteConfigManager.getStringAsLocalValue("srpAdPlacement")
        }

        // Placements C and D shrink pages to 10 listings, but only for verticals that show inline
        // ads.
        if (ListingTypeMeta.shouldDisplayInlineAds(mVertical)) {
            if (adPlacement.equals("C (Fixed-None, Inline-10)", true) || adPlacement.equals("D (Fixed-Top, Inline-10)", true)) {
                listingsQueryStore!!.numListingsPerPage = 10
            }
        }

        // The hold is set before the ad request starts. It stays set until the ad callbacks or the
        // 2000 ms timer call doRequestResults.
        if (shouldRequestInterstitialAd()) {
            holdListingsRequest = true
            requestInterstitial()
        }

        // disable saved search for Services
        if (mVertical == Vertical.Services) {
            view.findViewById<View>(R.id.button_save_search).visibility = View.GONE
        }

        // find search bar views
        locationSearchWrapper = view.findViewById(R.id.location_search_wrapper)
        locationSearchWrapper?.setOnClickListener(this)
        locationSearchText = view.findViewById(R.id.location_search_text)

        // find search overlay views
        locationSearchOverlay = view.findViewById(R.id.search_location_overlay)
        locationSearchOverlay?.setOnClickListener(this)
        locationSearchView = view.findViewById(R.id.location_search_view)
        // Turning on "use my location" asks LocationManager for the device location, and the
        // answer arrives in onLocationResult. The keyboard action of the text field goes to
        // onEditorAction.
        locationSearchView?.let { locationView ->
            locationView.setUseMyLocationChangedListener { _, isChecked ->
                if (isChecked) {
                    LocationManager.getDeviceLocation(lifecycleActivity as BaseActivity?)
                }
            }
            locationView.isClickable = true
            locationView.setVertical(vertical)
            locationView.getTextEdit().setOnEditorActionListener(this)
        }

        // The reset button of the overlay bar is hidden. Search and cancel go to onClick, where
        // the cancel id comes from the other R class.
        val locationSearchBar = view.findViewById<ViewGroup>(R.id.location_search_view_bar)
        locationSearchBar?.let { lsb ->
            lsb.findViewById<View>(R.id.button_reset_fields).visibility = View.GONE
            lsb.findViewById<View>(R.id.button_search).setOnClickListener(this)
            lsb.findViewById<View>(com.dranovan.android.classifieds.R.id.button_cancel).setOnClickListener(this)
        }

        // onSortChanged is called once right after registering, so the featured flag matches the
        // sort that is already set. The listener is removed in onDestroyView.
        listingsQueryStore!!.addSortChangeListener(this)
        onSortChanged()
        return view
    }

    /**
     * A requery makes the next listings response eligible for a banner request again.
     */
    override fun onClearResultsForRequery() {
        super.onClearResultsForRequery()
        requestAdOnResponse = true
    }

    override fun onDestroyView() {
        super.onDestroyView()
        listingsQueryStore!!.removeSortChangeListener(this)
        LocationManager.removeListener(this)
    }

    /**
     * The ad views are released here rather than in onDestroyView, so a recreated view reuses
     * them. requestBannerAd moves a reused view into the new container.
     */
    override fun onDestroy() {
        super.onDestroy()
        AdHelper.destroyPublisherAdView(topAdView)
        AdHelper.destroyPublisherAdView(bottomAdView)
        AdHelper.destroyPublisherAdView(interstitialAdView)
    }

    /**
     * A banner wrapper turns VISIBLE only when listings exist; with zero listings it becomes
     * INVISIBLE, which keeps its layout space. Placement A uses the bottom slot, B and D use the
     * top slot, and any other placement leaves both slots unchanged.
     */
    override fun onListingsUpdated() {
        super.onListingsUpdated()

        if (ListingTypeMeta.shouldDisplayBannerAds(mVertical) && shouldRequestAdOnListingsUpdated()) {
            val responseCount: Int = getListingsCount()
            val hasListings = responseCount > 0
            adPlacement?.let {
                if (it.equals("A (Fixed-Bottom, Inline-12)", true)) {
                    bottomAdWrapper?.visibility = if (hasListings) View.VISIBLE else View.INVISIBLE
                } else if (it.equals("B (Fixed-Top, Inline-12)", true) ||
                    it.equals("D (Fixed-Top, Inline-10)", true)) {
                    topAdWrapper?.visibility = if (hasListings) View.VISIBLE else View.INVISIBLE
                }
            }
            // At most one banner request is made for each query, and none is made while the
            // response has no listings.
            if (requestAdOnResponse && hasListings) {
                requestBannerAd()
            }
        }
    }

    override fun onListingsAdded() {
        logScreenViewEvent(screenName())
        analyticsLogEnable = true
    }

    override fun onListingsEmptyResults() {
        logScreenViewEvent(screenName())
        analyticsLogEnable = true
    }

    /**
     * Rebuilds the row list from scratch. A counter of listings placed since the last ad is
     * compared with getNumDisplayedListingsPerAd for the current ad index. For example, if that
     * call returned 12 for index 0 and 10 for index 1, ads would follow the 12th and the 22nd
     * listing. A Loading row, when wanted, always comes last.
     */
    override fun buildResultListItems(items: ArrayList<ResultListItem>) {
        items.clear()
        var curListingPlacements = 0
        var curInlineAdIndex = 0
        listingsQueryStore!!.listings.forEach { listing ->
            var item = ResultListItem()
            item.type = ResultListItemType.resultListItemTypeForListing(listing!!)
            item.listing = listing
            items.add(item)

            if (ListingTypeMeta.shouldDisplayInlineAds(vertical)) {
                curListingPlacements++
                // insert an inline ad once enough listings have been placed since the previous one
                if (curListingPlacements >= listingsQueryStore!!.getNumDisplayedListingsPerAd(curInlineAdIndex)
                ) {
                    item = ResultListItem()
                    item.type = ResultListItemType.Ad
                    item.adIndex = curInlineAdIndex
                    items.add(item)
                    // Each inserted ad carries its own index, and the counter restarts so that the
                    // spacing for the next ad is measured from this one.
                    curInlineAdIndex++
                    curListingPlacements = 0
                }
            }
        }

        if (shouldDisplayLoadingResultListItem()) {
            val item = ResultListItem()
            item.type = ResultListItemType.Loading
            items.add(item)
        }
    }

    override fun initListingsItemsParams() {
        super.initListingsItemsParams()
        // For Services, the zip code from the item params becomes the store's services filter.
        if (mVertical == Vertical.Services) {
            listingsQueryStore!!.setServicesFilterZip(listingsItemParams!!.servicesDisplayZipCode())
        }
    }

    /**
     * The first sort param counts as the default. A non-null, non-default key turns featured
     * results off. A null or default key turns them on, except for Services, Communities and
     * RentalHomes, which are left unchanged. The list is only indexed when the key is non-null,
     * and it must then have at least one entry.
     */
    override fun onSortChanged() {
        listingsQueryStore?.let { store ->
            val key = store.sortKey
            val sortParams = ListingTypeMeta(vertical).getSortParams()
            if (key != null && key != sortParams[0].key) {
                // If a non default sort is selected, remove any featured results
                store.setIncludeFeatured(false)
            } else if (vertical != Vertical.Services && vertical != Vertical.Communities && vertical != Vertical.RentalHomes) {
                store.setIncludeFeatured(true)
            }
        }
    }

    override fun shouldHoldListingsRequest(): Boolean {
        return holdListingsRequest
    }

    /**
     * Both the vertical's metadata and AdHelper's per-vertical check must allow an interstitial.
     */
    private fun shouldRequestInterstitialAd(): Boolean {
        return ListingTypeMeta.shouldDisplayInterstitialAds(mVertical) &&
            AdHelper.shouldShowInterstitialForVertical(mVertical)
    }

    /**
     * Requests a single 320x480 ad. The listener either shows the ad or requests results, but only
     * if the timer has not fired yet.
     */
    private fun requestInterstitial() {
        interstitialAdView = PublisherAdView(lifecycleActivity)
        val sizes = arrayOfNulls<AdSize>(1)
        sizes[0] = AdSize(320, 480)
        interstitialAdView!!.setAdSizes(*sizes)
        interstitialAdView!!.setAdUnitId(AdHelper.getAdUnitId(vertical, refineOptions, null))
        interstitialAdView!!.setAdListener(object : AdListener() {
            override fun onAdLoaded() {
                hasInterstitialResult = true
                if (!interstitialTimeout) {
                    displayInterstitial()
                }
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                hasInterstitialResult = true
                if (!interstitialTimeout) {
                    doRequestResults()
                }
            }
        })

        // Both flags are reset before loadAd, so only this load's callbacks or this timer can
        // decide how the hold is released.
        interstitialTimeout = false
        hasInterstitialResult = false

        val request = AdHelper.getInterstitialAdRequest()
        interstitialAdView!!.loadAd(request)

        // The no-argument Handler uses the calling thread's looper. After 2000 ms the runnable
        // releases results if no ad result has come in.
        Handler().postDelayed(interstitialLoadTimerRunnable, 2000)
    }

    /**
     * Records the viewed date for the vertical, shows the ad dialog, then requests results. When
     * no activity is attached, none of these steps happen.
     */
    private fun displayInterstitial() {
        lifecycleActivity?.let {
            AdHelper.setInterstitialViewedDateForVertical(mVertical)
            AdHelper.showInterstitialDialog(interstitialAdView, it)
            doRequestResults()
        }
    }

    /**
     * The hold is cleared first, so shouldHoldListingsRequest already reports false when
     * handleRequestNextResults runs.
     */
    protected fun doRequestResults() {
        holdListingsRequest = false
        handleRequestNextResults()
    }

    /**
     * Fires only if neither callback has come in and the fragment is still added to an activity.
     * It marks the timeout so that a late ad result is ignored.
     */
    private val interstitialLoadTimerRunnable = Runnable {
        if (!hasInterstitialResult && isAdded && lifecycleActivity != null) {
            interstitialTimeout = true
            doRequestResults()
        }
    }

    /**
     * The request carries the view's own ad height, the ResultsFixed position and a content URL
     * built from the current vertical and refine options.
     */
    private fun requestBannerAd(adView: PublisherAdView, adUnitId: String) {
        val request = AdHelper.getAdRequest(lifecycleActivity, vertical, refineOptions, adView.adSize.height, AdHelper.AdPosition.ResultsFixed, null, ListingsContentUrlBuilder.build(vertical, refineOptions), adUnitId)
        adView.loadAd(request)
    }

    /**
     * The flag is cleared before the placement check, so placement C and a null placement also use
     * up this query's banner turn without loading anything.
     */
    private fun requestBannerAd() {
        requestAdOnResponse = false
        adPlacement?.let {
            if (it.equals("C (Fixed-None, Inline-10)", true)) {
                return
            }

            // One ad unit id is computed from the current vertical and refine options and used by
            // whichever slot the placement picks.
            val adUnitId = AdHelper.getAdUnitId(vertical, refineOptions, null)
            val topAdView = this.topAdView
            val bottomAdView = this.bottomAdView

            if (it.equals("A (Fixed-Bottom, Inline-12)", true)) {
                if (bottomAdView != null) {
                    val curAdUnitId: String? = bottomAdView.adUnitId
                    // An existing banner view is reused only when its ad unit id matches, ignoring
                    // case. Otherwise it is taken out of the container and destroyed, and a new
                    // view is created for the new ad unit.
                    if (!curAdUnitId.equals(adUnitId, true)) {
                        bottomAdContainerView?.removeAllViews()
                        AdHelper.destroyPublisherAdView(bottomAdView)
                        this.bottomAdView = null
                    }
                }

                // With no view left, a new banner-sized view is created and added. An existing
                // view whose parent is not the current container, for example after the view was
                // recreated, is moved into it.
                if (this.bottomAdView == null) {
                    this.bottomAdView = PublisherAdView(lifecycleActivity)
                    this.bottomAdView!!.setAdSizes(AdSize.BANNER)
                    this.bottomAdView!!.adUnitId = adUnitId
                    val localBottomAdView = this.bottomAdView!!
                    bottomAdContainerView?.addView(localBottomAdView)
                } else if (this.bottomAdView!!.parent !== bottomAdContainerView) {
                    (this.bottomAdView!!.parent as? ViewGroup)?.removeView(this.bottomAdView)
                    bottomAdContainerView?.addView(this.bottomAdView)
                }

                val localBottomAdView = this.bottomAdView
                if (localBottomAdView != null) {
                    requestBannerAd(localBottomAdView, adUnitId)
                }
            } else if (it.equals("B (Fixed-Top, Inline-12)", true) || it.equals("D (Fixed-Top, Inline-10)", true)) {
                // The top slot follows the same steps as the bottom one: reuse on a matching unit
                // id, otherwise destroy the old view and create a new one, then load.
                if (topAdView != null) {
                    val curAdUnitId: String? = topAdView.adUnitId
                    if (!curAdUnitId.equals(adUnitId, true)) {
                        topAdContainerView!!.removeAllViews()
                        AdHelper.destroyPublisherAdView(topAdView)
                        this.topAdView = null
                    }
                }

                if (this.topAdView == null) {
                    this.topAdView = PublisherAdView(lifecycleActivity)
                    this.topAdView!!.setAdSizes(AdSize.BANNER)
                    this.topAdView!!.adUnitId = adUnitId
                    val localTopAdView = this.topAdView!!
                    topAdContainerView?.addView(localTopAdView)
                } else if (this.topAdView!!.parent !== topAdContainerView) {
                    (this.topAdView!!.parent as? ViewGroup)?.removeView(this.topAdView)
                    topAdContainerView?.addView(this.topAdView)
                }

                val localTopAdView = this.topAdView
                if (localTopAdView != null) {
                    requestBannerAd(localTopAdView, adUnitId)
                }
            }
        }
    }

    /* search location overlay */

    protected fun toggleSearchView() {
        // Fades the overlay in or out over 230 ms and animates the location view's height between
        // 0 and the overlay height dimension over 280 ms. The fade-out hides the overlay with GONE
        // when it ends.
        var fadingIn = false
        locationSearchOverlay?.let { overlay ->
            if (locationSearchOverlay!!.visibility == View.VISIBLE) {
                fadingIn = false
                overlay.alpha = 1F
                overlay.animate().alpha(0F).setDuration(230).setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animator: Animator) {
                        overlay.visibility = View.GONE
                    }
                })
            } else {
                fadingIn = true
                // update overlay
                if (locationSearchView?.getLocationText().isNullOrEmpty() && mVertical == Vertical.Services) {
                    locationSearchView?.bindSearchLocation(null, null, null, null)
                }
                overlay.alpha = 0F
                overlay.visibility = View.VISIBLE
                // Clearing the listener matters because a ViewPropertyAnimator keeps its last
                // listener. Without this, the fade-out's end listener would set the overlay back
                // to GONE.
                overlay.animate().alpha(1F).setDuration(230).setListener(null)
            }

            // animate size
            val heightLimit = resources.getDimensionPixelSize(R.dimen.location_search_overlay_height)
            val startValue = if (fadingIn) 0 else heightLimit
            val endValye = if (fadingIn) heightLimit else 0
            val anim = ValueAnimator.ofInt(startValue, endValye)
            anim.addUpdateListener { valueAnimator ->
                val value = valueAnimator.animatedValue as Int
                val locationSearchView = locationSearchView!!
                val layoutParams = locationSearchView.layoutParams
                layoutParams.height = value
                locationSearchView?.layoutParams = layoutParams
            }
            anim.duration = 280
            anim.start()
        }
    }

    /**
     * Takes LocationManager's best search location, keeps the radius currently chosen in the view,
     * and binds it to the view.
     */
    protected fun updateSearchViewForDeviceLocation() {
        locationSearchView?.let { locationView ->
            val searchLocation = LocationManager.bestSearchLocation
            searchLocation.radiusMiles = locationView.getRadiusMiles().toDouble()
            locationView.bindSearchLocation(searchLocation, null, null, null)
        }
    }

    /**
     * Applies the overlay's choice. With "use my location" or typed text it builds a
     * SearchLocation, stores it in refineOptions and the query store, and clears the dataset; with
     * neither it calls clearLocation. While a device location request is active, the refine step,
     * the saved options and the results request are all skipped and left pending for
     * onLocationResult. A missing view means a radius of 0.
     */
    protected fun handleSearchOverlayRefine() {
        val locationText = locationSearchView?.getLocationText()
        val useMyLocations = locationSearchView?.isUseMyLocation ?: false
        val distance: Int = locationSearchView?.getRadiusMiles() ?: 0

        var requestNow = true

        if (useMyLocations || !TextUtils.isEmpty(locationText)) {
            if (refineOptions == null) {
                refineOptions = RefineOptions.newForVertical(vertical)
            }

            var location = SearchLocation()
            if (useMyLocations) {
                location = LocationManager.bestSearchLocation
                // Requesting is deferred only while LocationManager reports an active location
                // request.
                requestNow = !LocationManager.isLocationRequestActive

                if (!requestNow) {
                    holdListingsRequest = true
                    actionOnLocationFound = ActionOnLocationFound.GetResultsFromSearchOverlay
                }
            } else {
                // Typed text is stored as the zip whatever its format. The geocoding in
                // updateSearchLocation decides whether it is usable.
                location.zip = locationText
            }

            location.radiusMiles = distance.toDouble()
            refineOptions?.searchLocation = location
            listingsQueryStore?.refineOptions = refineOptions

            listingsDatasetClearedForReload()

            if (requestNow) {
                handleRefineOptionsUpdated()
                updateSearchLocation()
            }
        } else {
            clearLocation()
        }
        // Search options are saved for the vertical only when results are requested now.
        if (refineOptions != null) {
            if (requestNow) {
                AppData.setSearchOptions(refineOptions, vertical)
            }
        }

        // hide soft keyboard
        val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The keyboard is hidden only while the input method reports it is accepting text.
        if (imm.isAcceptingText) {
            imm.hideSoftInputFromWindow((requireActivity().currentFocus)?.windowToken, 0)
        }

        // close the overlay
        locationSearchOverlay?.let { overlay ->
            if (overlay.visibility == View.VISIBLE) {
                toggleSearchView()
            }
        }

        // This is the last step, after the overlay has started closing. It also releases a hold
        // set earlier by the interstitial.
        if (requestNow) {
            doRequestResults()
        }
    }

    protected fun setupLocationOrDefault() {
        updateSearchLocation()
        updateLocationText()
    }

    /**
     * Runs three steps in order: fill in a missing location, flag that a location applies, and
     * geocode a city/state/zip location. It then refreshes the displayed text.
     */
    protected open fun updateSearchLocation() {
        val refineContainsLegacyLocation = LocationHelper.refineContainsLegacyLocation(vertical, refineOptions)

        // The saved location for the vertical is used only when refineOptions exists but has no
        // search location, carries no legacy location, and was not opened from a saved search.
        if (refineOptions != null && refineOptions?.searchLocation == null &&
            !(refineContainsLegacyLocation || presentedFromSavedSearch)) {
            // No search area set, fall back to the saved location for this vertical
            val location = LocationHelper.getInstance().getSearchLocation(vertical)
            if (location != null) {
                refineOptions!!.searchLocation = location
            }
        }

        // Flag that a location should be used
        if (refineOptions != null && (refineOptions?.searchLocation != null || refineContainsLegacyLocation)) {
            refineLocationDefaulted = true
        }

        // Only city/state/zip locations are geocoded. A value in zip format shorter than 5
        // characters is skipped, while any other non-empty text is sent.
        if (refineOptions != null && refineOptions?.searchLocation != null && refineOptions?.searchLocation!!.isTypeCityStateZip) {
            val searchLocation = refineOptions?.searchLocation
            val location = FormatHelper.getCityStateZip(searchLocation!!.city, searchLocation.state, searchLocation.zip, true)
            val isZipCode = FormatHelper.matchesZipCodeFormat(location, false)

            // a zip code needs at least 5 characters before it is geocoded
            val validZip = !TextUtils.isEmpty(location) && (!isZipCode || location.length >= 5)

            if (validZip) {
                postApiRequest(GeocodeRequestEvents.Search(location, 0))
            }
        }
        updateLocationText()
    }

    /**
     * Does nothing unless both the text view and refineOptions exist. The label comes from the
     * location's srpDisplayName, or from the legacy field text when there is no location, and
     * falls back to the select_location string when it is empty.
     */
    protected fun updateLocationText() {
        if (locationSearchText != null && refineOptions != null) {
            val location = refineOptions?.searchLocation
            val displayName = if (location == null) {
                LocationHelper.getLocationFieldText(vertical, refineOptions)
            } else {
                location.srpDisplayName
            }
            if (TextUtils.isEmpty(displayName)) {
                locationSearchText?.text = getString(R.string.select_location)
            } else {
                locationSearchText?.text = displayName
            }

            // The overlay is bound with the zip, state and distance values stored in the refine
            // options as well as the location object.
            if (locationSearchView != null) {
                val searchZip = refineOptions?.getValueWithKey("zip")
                val searchState = refineOptions?.getValueWithKey("state")
                val searchRadius = refineOptions?.getValueWithKey("distance")
                locationSearchView?.bindSearchLocation(location, searchZip, searchState, searchRadius)
            }
        }
    }

    /**
     * Clears the location both from the current refine options and from the location saved for the
     * vertical, then requeries. For Services the label shows the field text for no refine options
     * instead of the select_location string.
     */
    protected fun clearLocation() {
        refineOptions?.setSearchLocation(null)
        LocationHelper.getInstance().setSearchLocation(vertical, null)
        locationSearchText?.text = getString(R.string.select_location)

        if (mVertical == Vertical.Services) {
            val locationText = LocationHelper.getLocationFieldText(vertical, null)
            locationSearchText?.text = locationText
        }

        listingsQueryStore?.clearResultsAndRequery()
    }

    /**
     * Only the search action of the keyboard is consumed; every other action returns false.
     */
    override fun onEditorAction(textView: TextView?, actionId: Int, keyEvent: KeyEvent?): Boolean {
        var handledAction = false
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            handledAction = true
            handleSearchOverlayRefine()
        }
        return handledAction
    }

    /**
     * Tapping the search bar, its text or the overlay background toggles the overlay. Search and
     * cancel are handled here only while the overlay is visible; every other click goes to
     * ListingsFragment.
     */
    override fun onClick(v: View) {
        if (v === locationSearchWrapper || v === locationSearchText || v === locationSearchOverlay) {
            toggleSearchView()
        } else if (locationSearchOverlay != null && locationSearchOverlay!!.visibility == View.VISIBLE &&
            (v.id == R.id.button_search || v.id == com.dranovan.android.classifieds.R.id.button_cancel)) {
            if (v.id == R.id.button_search) {
                handleSearchOverlayRefine()
            } else if (v.id == com.dranovan.android.classifieds.R.id.button_cancel) {
                toggleSearchView()
            }
        } else {
            super.onClick(v)
        }
    }

    /**
     * The bus subscriptions are declared again here and simply forward to ListingsFragment.
     */
    @Suppress("unused")
    @Subscribe
    override fun onFavoritesResponse(e: FavoriteListingsSearchResponseEvent<*>?) {
        super.onFavoritesResponse(e)
    }

    @Suppress("unused")
    @Subscribe
    override fun onAddFavoriteResponse(e: KslResponseEvents.AddFavorite) {
        super.onAddFavoriteResponse(e)
    }

    @Suppress("unused")
    @Subscribe
    override fun onRemoveFavoriteResponse(e: KslResponseEvents.RemoveFavorite) {
        super.onRemoveFavoriteResponse(e)
    }

    /**
     * With no location, "use my location" is switched off. A first, non-null location is shown in
     * the overlay unless an overlay search is waiting for it. For example, a null result while an
     * overlay search is pending runs handleSearchOverlayRefine with "use my location" now off, so
     * it uses the typed text or clears the location.
     */
    override fun onLocationResult(location: Location?, updated: Boolean) {
        // No location available, turn off "use my location"
        if (location == null) {
            locationSearchView?.let {
                if (it.isUseMyLocation) {
                    it.setUseMyLocation(false)
                }
            }
        }
        // Show the device location in the search view unless the overlay search is waiting on it
        if (!updated && location != null &&
            actionOnLocationFound != ActionOnLocationFound.GetResultsFromSearchOverlay) {
            updateSearchViewForDeviceLocation()
        }
        when (actionOnLocationFound) {
            ActionOnLocationFound.GetResultsFromSearchOverlay -> {
                handleSearchOverlayRefine()
            }
            ActionOnLocationFound.GetResultsFromRefine -> {
                updateListingsAfterRefine()
            }
            else -> {} // Do nothing
        }
        // The pending action is cleared after it runs, whether or not a location was found.
        actionOnLocationFound = ActionOnLocationFound.None
    }

    /**
     * Refreshes the overlay and, when the current search location came from the device, replaces
     * it with the best location while keeping its radius. A radius of 25 stays 25, for example.
     */
    override fun onLocationReverseGeocoded(e: GeocodeResponseEvents.LatLngToCityStateZip) {
        // show the device location in the search view
        if (locationSearchView != null) {
            updateSearchViewForDeviceLocation()
        }

        // refresh a search location that is based on the device location
        if (refineOptions != null && refineOptions?.searchLocation != null &&
            refineOptions?.searchLocation!!.isDeviceLocation
        ) {
            val startingLocation = refineOptions?.searchLocation
            val updatedLocation = LocationManager.bestSearchLocation
            updatedLocation.radiusMiles = startingLocation!!.radiusMiles
            refineOptions?.searchLocation = updatedLocation

            updateLocationText()
        }
    }

    @Suppress("unused")
    @Subscribe
    open fun onLocationDetermined(e: GeocodeResponseEvents.LatLngToCityStateZip) {
        initListingsItemsParams()
        // trigger adapter to update rows
        adapter?.notifyDataSetChanged()
    }

    @Suppress("unused")
    @Subscribe
    override fun onCarsCreateSavedSearch(e: CarResponseEvents.CreateSavedSearchWithAlerts) {
        super.onCarsCreateSavedSearch(e)
    }

    override fun getAnalyticsTemplateName(): String {
        return "srp"
    }

    /**
     * The returned count is left out when there is no store or the store reports -1. Page depth is
     * the store's requested page count.
     */
    override fun getAnalyticsData(): ScreenViewBuilder {
        val analyticsData = super.getAnalyticsData()
        val returnedResults: Int = if (listingsQueryStore == null) -1 else listingsQueryStore!!.lastResponseTotalListingCount
        if (returnedResults != -1) {
            analyticsData.returnedResults(returnedResults.toString())
        }
        analyticsData.isUsingMyLocation(refineOptions?.searchLocation?.isDeviceLocation ?: false)
        listingsQueryStore?.let { store ->
            analyticsData.pageDepth(store.requestedPageCount.toString())
        }
        return analyticsData
    }

    /**
     * A hook that subclasses can override to stop onListingsUpdated from showing and requesting
     * banners.
     */
    protected open fun shouldRequestAdOnListingsUpdated(): Boolean {
        return true
    }

    override val layoutId: Int
        get() = R.layout.fragment_results

    /**
     * Lists the steps onLocationResult can run once a location request finishes.
     */
    enum class ActionOnLocationFound {
        None,
        GetResultsFromSearchOverlay,
        GetResultsFromRefine
    }
}
