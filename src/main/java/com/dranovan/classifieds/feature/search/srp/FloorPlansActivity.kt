/*
 * Shows the floor plans for one listing. onCreate reads the listing id and listing from the
 * intent, attaches a ListingAdapter to the list, and starts a one-time fetch through
 * SearchRepository whose results are shown on the main thread. Selecting a row or triggering its
 * action goes to FloorPlanLoader when the user is signed in. Otherwise the row view and listing
 * are parked in pending fields, and launchForResult is called with request code 500 or 400, which
 * onActivityResult replays on RESULT_OK. The activity also takes over the shared current screen id
 * while it is visible and puts the displaced id back in onStop.
 */
package com.dranovan.classifieds.feature.search.srp

import floorplans.FloorPlanLoader
import analytics.AdParams
import analytics.AnalyticsTrackerImpl
import account.AccountRepository
import ads.AdHelper
import com.dranovan.classifieds.R
import com.dranovan.classifieds.model.Category
import events.AppEventSink
import helpers.ListingHelper
import links.LinkSpan
import com.dranovan.classifieds.model.Listing
import listings.ListingRepository
import request.SearchRequest
import results.ListingAdapter
import saved.FavoritesRepository
import search.SearchRepository
import tooltips.TooltipHelper
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.view.FavoriteAdView
import favorites.ListingActionListener
import base.BaseActivity
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import com.dranovan.classifieds.feature.notifications.AppFirebaseMessagingService
import kotlinx.coroutines.Job
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@AndroidEntryPoint
class FloorPlansActivity : BaseActivity(), ListingActionListener {

    companion object {
        const val defaultIndex = 0

        /**
         * Runs at most once per activity instance. hasStartedFetch is set before the suspending
         * fetch, so a second call made while the first is still waiting returns at the guard
         * instead of sending a duplicate request. An isBusy return happens before the flag is set,
         * so a blocked call can still be retried later.
         */
        private suspend fun FloorPlansActivity.loadFloorPlans() {
            if (isBusy || hasStartedFetch) return
            hasStartedFetch = true

            val request = SearchRequest().apply {
                listingId = this@loadFloorPlans.listingId
            }

            // The caller is lifecycleScope, whose default dispatcher is the main thread, so any
            // move off it is up to fetch itself. The withContext below makes sure
            // showSearchResults runs on Main either way.
            val results = searchRepository.fetch(request, Vertical.FloorPlans)

            withContext(Dispatchers.Main) {
                showSearchResults(results)
            }
        }

        // For these ids, returns the second child of the view's parent; otherwise null.
        @JvmStatic
        fun findContentView(view: View): View? =
            when (view.id) {
                // The cast requires the parent to be a ViewGroup. If the parent has only one
                // child, getChildAt(1) returns null.
                2131362119, 2131362120, 2131362124 ->
                    (view.parent as ViewGroup).getChildAt(1)
                else -> null
            }
    }

    /**
     * Hilt fills these when super.onCreate runs, so they must not be read before that call.
     */
    @Inject lateinit var category: Category
    @Inject lateinit var adHelper: AdHelper
    @Inject lateinit var accountRepository: AccountRepository
    @Inject lateinit var searchRepository: SearchRepository
    @Inject lateinit var listingRepository: ListingRepository
    @Inject lateinit var favoritesRepository: FavoritesRepository
    @Inject lateinit var appEventSink: AppEventSink
    @Inject lateinit var listingHelper: ListingHelper

    /**
     * Null until onCreate copies it from the intent extra. loadFloorPlans then puts it into the
     * SearchRequest.
     */
    override var listingId: String? = null
    private lateinit var listingAdapter: ListingAdapter
    private var listView: ListView? = null
    /**
     * When this is true, loadFloorPlans returns before marking the fetch as started, so a later
     * call can still load.
     */
    var isBusy = false
    private lateinit var tooltipHelper: TooltipHelper
    private var hasStartedFetch: Boolean = false
    private lateinit var loadingLayout: RelativeLayout
    private var selectedListing: Listing? = null
    /**
     * The screen id that was current before this activity replaced it. onStop writes it back.
     */
    private var replacedScreenId: String? = null

    /**
     * This field and pendingListing carry the tapped row across the launchForResult round trip for
     * codes 400 and 500. Each new signed-out tap overwrites them.
     */
    private var pendingCallback: FavoriteAdView? = null
    private var pendingListing: Listing? = null

    /**
     * Read for request codes 100, 200 and 300. Nothing in this class assigns them, so they must be
     * set before such a result arrives. -1 means no page or position.
     */
    var pendingResultListing: Listing? = null
    var pendingPage: Int = -1
    var pendingPosition: Int = -1

    private lateinit var pushRegistrar: Job

    private lateinit var floorPlanLoader: FloorPlanLoader

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setToolbarTitle(R.string.floor_plans_title)

        // Tied to lifecycleScope, so the push token update is cancelled if the activity is
        // destroyed first.
        pushRegistrar = lifecycleScope.launch {
            AppFirebaseMessagingService.updatePushNotificationTokenIfNeeded(this@FloorPlansActivity, userData.profile.value?.userId, true)
        }

        // Order matters: the current id is saved as previous and in replacedScreenId before
        // "floorplan" overwrites it.
        sessionStore.previousScreenId = sessionStore.currentScreenId
        replacedScreenId = sessionStore.previousScreenId
        sessionStore.currentScreenId = "floorplan"

        // Must be set before FloorPlanLoader is built on the line below, which receives its
        // current value.
        listingType = Vertical.FloorPlans
        listingId = intent.getStringExtra("EXTRA_LISTING_ID")
        // getSerializableExtra gives null when the extra is absent, so the link span below may get
        // a null listing and url.
        selectedListing = intent.getSerializableExtra("EXTRA_LISTING") as Listing?

        listView = findViewById<View>(R.id.listViewPlans) as ListView
        loadingLayout = findViewById(R.id.layoutProgress)

        floorPlanLoader = FloorPlanLoader(listingType, userData, listingRepository, favoritesRepository)

        // The adapter serves both as the list's data source and as its scroll listener.
        listingAdapter = ListingAdapter(this, this)
        listView!!.adapter = listingAdapter
        listView!!.setOnScrollListener(listingAdapter)
        lifecycleScope.launch {
            loadFloorPlans()
        }

        findViewById<ConstraintLayout>(R.id.bottomNavigationContainer)?.visibility = View.VISIBLE
        setupNavigation()

        // Colors "builder's website" and makes it a link
        val prefix = getString(R.string.builders_provide_text)
        val linkText = "builder's website"

        // Indices come from the same string resource that is spanned. For example, with "See the
        // builder's website", start is 8 and end is 8 + 17 = 25.
        val start = prefix.indexOf(linkText)
        val end = start + linkText.length

        val color = getResources().getColor(R.color.our_color);
        val colorSpan = ForegroundColorSpan(color)
        val spannable = SpannableString(getString(R.string.builders_provide_text))

        // Both spans cover start to end. The link span only receives taps because
        // LinkMovementMethod is set on the text view below.
        spannable.setSpan(
            LinkSpan(findViewById(R.id.builderPhoneText), selectedListing, selectedListing?.url),
            start,
            end,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        spannable.setSpan(colorSpan, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

        (findViewById<View>(R.id.builderPhoneText) as TextView).text = spannable
        (findViewById<View>(R.id.builderPhoneText) as TextView).movementMethod = LinkMovementMethod.getInstance()

        lifecycleScope.launch {
            this@FloorPlansActivity.bindToActivityLifecycle()
        }
    }

    override fun onResume() {
        super.onResume()
        // Set again on every resume, since another screen may have replaced the shared id while
        // this one was in the background.
        sessionStore.currentScreenId = "floorplan"
    }

    override fun onStop() {
        super.onStop()

        // Restores the replaced id on every stop, then clears previousScreenId.
        val replaced = replacedScreenId
        if (replaced != null) {
            sessionStore.currentScreenId = replaced
            sessionStore.previousScreenId = null
        }
    }

    override suspend fun getScreenName(): String = "srp"

    override fun getAdParams(): AdParams {
        val params = super.getAdParams()
        // The base ad params are reused, but their config gets no ad text view.
        params.config.adTextView = null
        return params
    }

    override fun getLayoutRes() = R.layout.activity_floor_plans

    override suspend fun loadTitle() = "Floor Plans"

    /**
     * Signed-in users go straight to openMap. Otherwise the row is parked and request code 500 is
     * launched, and openMap runs later on RESULT_OK.
     */
    override fun onListingSelected(callback: FavoriteAdView?, listing: Listing) {
        if (authState.isSignedIn) {
            lifecycleScope.launch {
                floorPlanLoader.openMap(this@FloorPlansActivity, listing, callback)
            }
        } else {
            pendingCallback = callback
            pendingListing = listing
            launchForResult(500)
        }
    }

    /**
     * Same flow as onListingSelected, but with executeAction and request code 400.
     */
    override fun onListingAction(callback: FavoriteAdView?, listing: Listing) {
        if (authState.isSignedIn) {
            lifecycleScope.launch {
                floorPlanLoader.executeAction(this@FloorPlansActivity, listing, callback)
            }
        } else {
            pendingCallback = callback
            pendingListing = listing
            launchForResult(400)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only RESULT_OK is handled here. Any other result code, and any unknown request code,
        // goes to the superclass.
        when (resultCode) {
            RESULT_OK -> when (requestCode) {
                100 ->
                    trackAndOpenListing(pendingResultListing, pendingPage, pendingPosition)
                400 -> {
                    // The pending fields are copied into locals before launching, so the coroutine
                    // uses the values present when the result arrived even if a later tap
                    // overwrites the fields.
                    val listing = pendingListing
                    val callback = pendingCallback
                    lifecycleScope.launch {
                        floorPlanLoader.executeAction(this@FloorPlansActivity, listing, callback)
                    }
                }
                500 -> {
                    val listing = pendingListing
                    val callback = pendingCallback
                    lifecycleScope.launch {
                        floorPlanLoader.openMap(this@FloorPlansActivity, listing, callback)
                    }
                }
                // Both 200 and 300 log the click first, then pass the same pending listing to
                // ListingHelper in both listing arguments.
                200 -> {
                    (analyticsTracker as AnalyticsTrackerImpl).logListingClick(
                        pendingPosition, pendingResultListing, listingType, false)
                    listingHelper.askAgent(
                        pendingPage, listingType, this, pendingResultListing, pendingResultListing, false
                    )
                }
                300 -> {
                    (analyticsTracker as AnalyticsTrackerImpl).logListingClick(
                        pendingPosition, pendingResultListing, listingType, false)
                    listingHelper.contactAgent(
                        this, pendingResultListing, pendingResultListing, listingType,
                        "srp", false, pendingPage
                    )
                }
                else -> super.onActivityResult(requestCode, resultCode, data)
            }

            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    fun trackAndOpenListing(searchResult: Listing?, page: Int, position: Int) {
        (analyticsTracker as AnalyticsTrackerImpl).logListingClick(position, searchResult, listingType, false)

        // The click is logged even when searchResult is null; only opening the listing is skipped.
        if (searchResult == null) return

        listingHelper.openListing(
            this,
            listingType,
            searchResult,
            searchResult,
            "srp",
            false,
            page,
            false
        )
    }
}
