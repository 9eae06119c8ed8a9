/*
 * Shows and fills in the detail screen for a GeneralListing, driven by responses posted on an Otto
 * event bus. The flow starts in onCreateView, which posts a detail request.
 * onListingDetailResponse replaces the listing, which may lead to a follow-up Dealers request.
 * onDealersResponse then merges the dealer's phone into that same listing, and each step ends by
 * calling updateUI. The payment-calculator link is added once, in onViewCreated, if the category
 * pair qualifies. The "interested in" tab lazily builds a query store that this fragment keeps and
 * destroys in onDestroy.
 */
package com.dranovan.classifieds.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.content.Intent
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.search.srp.OtherListingsActivity
import com.dranovan.classifieds.activity.ResultsActivity
import com.dranovan.classifieds.analytics.Analytics
import com.dranovan.classifieds.analytics.AnalyticsFormat
import com.dranovan.classifieds.api.event.FavoriteListingsSearchResponseEvent
import com.dranovan.classifieds.api.event.GeneralRequestEvents
import com.dranovan.classifieds.api.event.GeneralResponseEvents
import com.dranovan.classifieds.api.event.KslResponseEvents
import com.dranovan.classifieds.helper.ApiError
import com.dranovan.classifieds.helper.FormatHelper
import com.dranovan.classifieds.helper.ListingHelper
import com.dranovan.classifieds.model.AppData
import com.dranovan.classifieds.model.GeneralListing
import com.dranovan.classifieds.model.ListingsQueryStore
import com.dranovan.classifieds.model.SpecItem
import com.dranovan.classifieds.feature.paymentcalculator.CalculatePaymentActivity
import com.dranovan.classifieds.feature.details.ListingDetailTabs
import com.squareup.otto.Subscribe

class ListingDetailGeneralFragment : ListingDetailFragment() {
    /**
     * Created on the first tap of the interested-in section and reused on later taps; this
     * fragment stays its owner and destroys it by storeId in onDestroy.
     */
    private var mInterestedInListingsQueryStore: ListingsQueryStore? = null
    private var mLinksView: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = super.onCreateView(inflater, container, savedInstanceState)
        // No request is posted when listingId is null; the result arrives later through
        // onListingDetailResponse.
        listingId?.let {
            requestListingDetail(it)
        }
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after super.onViewCreated so the fragment's view exists for the findViewById and
        // container lookups in setupLinksView.
        setupLinksView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only a store created by onUnhandledTabClicked is ever held here, so nothing is destroyed
        // if that tab was never opened.
        if (mInterestedInListingsQueryStore != null) {
            AppData.destroyListingsQueryStore(mInterestedInListingsQueryStore!!.storeId)
        }
    }

    override fun updateFeaturedPrice() {
        // Assumes the current listing is a GeneralListing; the price update is skipped when there
        // is no featured view.
        val general = listing as GeneralListing
        val fly = featureListingView
        fly?.updatePrice(mVertical, general.category, general.subcategory)
    }

    override fun requestListingDetail(listingId: String) {
        postApiRequest(GeneralRequestEvents.ListingDetail(listingId, true))
    }

    override fun onSpecClicked(item: SpecItem) {
        // Only the spec row keyed "Category" (any letter case) reacts, opening results for the
        // subcategory's parent and the subcategory itself; nothing happens when the subcategory is
        // null.
        if (item.key.equals("Category", ignoreCase = true)) {
            val listing = listing as GeneralListing
            listing.subcategory?.let {
                val intent = Intent(lifecycleActivity, ResultsActivity::class.java)
                intent.putExtra("EXTRA_VERTICAL", mVertical.ordinal)
                intent.putExtra("EXTRA_CATEGORY", it.parentId)
                intent.putExtra("EXTRA_SUBCATEGORY", it.catId)
                startActivity(intent)
            }
        }
    }

    override fun onUnhandledTabClicked(sectionName: String) {
        if ("SECTION_INTERESTED_IN" == sectionName) {
            // Setup runs once per fragment, so repeat taps reuse the same store and its paging
            // state; the current listing id is excluded from its results.
            if (mInterestedInListingsQueryStore == null) {
                mInterestedInListingsQueryStore = AppData.createListingQueryStore()
                mInterestedInListingsQueryStore!!.vertical = mVertical
                mInterestedInListingsQueryStore!!.initRequestPage()
                mInterestedInListingsQueryStore!!.setIncludeFeatured(true)
                mInterestedInListingsQueryStore!!.setIgnoreListingId(listing?.id)
            }
            val intent = Intent(lifecycleActivity, OtherListingsActivity::class.java)
            intent.putExtra("EXTRA_VERTICAL", mVertical.ordinal)
            val general = listing as GeneralListing
            val category = general.category
            // Category and subcategory extras are added only when their ids are non-null, so the
            // receiving screen may get neither, one, or both.
            category?.let {
                val catId = it.catId
                if (catId != null) intent.putExtra("EXTRA_CATEGORY", catId)
            }
            val subcategory = general.subcategory
            subcategory?.let {
                val catId = it.catId
                if (catId != null) intent.putExtra("EXTRA_SUBCATEGORY", catId)
            }
            intent.putExtra("EXTRA_LISTING_QUERY_STORE_ID", mInterestedInListingsQueryStore!!.storeId)
            // False keeps ownership of the store here, matching its destruction in onDestroy.
            intent.putExtra("EXTRA_OWNS_LISTING_QUERY_STORE", false)
            intent.putExtra(
                "EXTRA_LIST_TITLE", ListingDetailTabs.getSectionNameForKey(
                    lifecycleActivity, sectionName, mVertical
                )
            )
            startActivity(intent)
        } else {
            // Any section other than SECTION_INTERESTED_IN is left to the base class.
            super.onUnhandledTabClicked(sectionName)
        }
    }

    override fun updateUI() {
        super.updateUI()
        if (listing is GeneralListing) {
            val listing = listing as GeneralListing
            val dealerInfo = listing.dealerInfo
            // Business name and address are shown only when dealer info exists and its
            // showDealerInfo flag is set; otherwise these views stay as the base updateUI left
            // them.
            if (dealerInfo != null && dealerInfo.showDealerInfo) {
                val contactBusiness = contactBusiness
                contactBusiness?.visibility = View.VISIBLE
                contactBusiness?.text = dealerInfo.name
                val contactAddress = contactAddress
                contactAddress?.visibility = View.VISIBLE
                // Null is passed as the second address part, so the one-line address is built from
                // street, city, state and zip only.
                val address = FormatHelper.getAddressOneLine(
                    dealerInfo.address,
                    null,
                    dealerInfo.city,
                    dealerInfo.state,
                    dealerInfo.zip
                )
                contactAddress?.text = address
            }
        }
    }

    private fun setupLinksView() {
        // When the link qualifies, the top divider of the section tabs is hidden and the links
        // layout is appended to linksContainer.
        if (shouldShowCalculatePayment()) {
            val view = view
            view?.findViewById<View>(R.id.section_tabs_top_divider)?.setVisibility(View.GONE)
            mLinksView = layoutInflater.inflate(R.layout.view_details_links_general, null)
            linksContainer?.addView(mLinksView)
            mLinksView?.findViewById<View>(R.id.detail_link_calculate_payment)
                ?.setOnClickListener {
                    // The listing is read when the link is tapped, not when it was set up, so the
                    // tap does nothing while the listing is null.
                    if (listing != null) {
                        Analytics.triggerGaEvent(
                            "payment calculator|listing",
                            AnalyticsFormat.getVerticalName(mVertical),
                            AnalyticsFormat.getMemberPosterListingIdString(listing)
                        )
                        lifecycleActivity?.let {
                            startActivity(
                                CalculatePaymentActivity.getIntent(
                                    it, mVertical, listing!!.price!!
                                )
                            )
                        }
                    }
                }
        }
    }

    private fun shouldShowCalculatePayment(): Boolean {
        if (listing is GeneralListing) {
            val listing = listing as GeneralListing
            // For example, category "142" with subcategory "470" returns true. Category "142" with
            // a null subcategory returns false, because the list holds no null. A category not in
            // the first list returns false without checking the subcategory.
            val categoryId = listing.category?.catId
            // Category and subcategory ids for which the payment calculator link is shown
            val qualifyingCategories = listOf(
                "142",
                "790",
                "757"
            )
            if (qualifyingCategories.contains(categoryId)) {
                val subcategoryId = listing.subcategory?.catId
                val qualifyingSubcategories = listOf(
                    "470",
                    "145",
                    "651",
                    "210",
                    "471",
                    "469",
                    "143",
                    "150",
                    "434",
                    "436",
                    "236",
                    "144",
                    "152",
                    "209",
                    "149",
                    "788",
                    "789",
                    "809",
                    "811",
                    "813",
                    "806",
                    "783",
                    "782"
                )
                return qualifyingSubcategories.contains(subcategoryId)
            }
        }
        return false
    }

    @Subscribe
    fun onListingDetailResponse(e: GeneralResponseEvents.ListingDetail) {
        // Returns early when ApiError reports the response as invalid and has handled it.
        if (ApiError.invalidResponseAndHandle(this, lifecycleActivity, e)) return
        // Keep the phone number of the listing shown before the detail response
        val old = if (listing is GeneralListing) listing as GeneralListing? else null
        val general = ListingHelper.safeCopyListingFromDetailResponse(mVertical, e.listing) as GeneralListing
        old?.let {
            general.bandwidthPhone = it.bandwidthPhone
        }
        listing = general
        // The Dealers lookup is posted only for a non-empty memberId whose dealer data is not
        // merged yet; onDealersResponse sets mergedDealerInfo, so a later detail copy that keeps
        // that flag true does not request again.
        if (!general.mergedDealerInfo && !TextUtils.isEmpty(general.memberId)) {
            postApiRequest(GeneralRequestEvents.Dealers(listOf(general.memberId!!)))
        }
        // These run after the assignment so each one reads the new listing.
        updateOtherListings()
        refreshPhotoCarousel()
        updateUI()
        loadAdsIfNeededAfterListingDetailResponse()
    }

    @Subscribe
    override fun onFavoritesResponse(e: FavoriteListingsSearchResponseEvent<*>?) {
        super.onFavoritesResponse(e)
    }

    @Subscribe
    override fun onAddFavoriteResponse(e: KslResponseEvents.AddFavorite) {
        super.onAddFavoriteResponse(e)
    }

    @Subscribe
    override fun onRemoveFavoriteResponse(e: KslResponseEvents.RemoveFavorite) {
        super.onRemoveFavoriteResponse(e)
    }

    @Subscribe
    fun onDealersResponse(e: GeneralResponseEvents.Dealers) {
        val dealerInfos = e.dealerInfos
        if (dealerInfos != null) {
            val general = listing as GeneralListing
            // Null entries are skipped, and only dealers whose non-null memberId equals the
            // listing's memberId are merged; if several match, the last one's phone wins.
            for (dealerInfo in dealerInfos.filterNotNull()) {
                if (dealerInfo.memberId != null && dealerInfo.memberId == general.memberId) {
                    general.bandwidthPhone = dealerInfo.bandwidthPhone
                    general.isBandwidthPhoneIsTextable = dealerInfo.bandwidthPhoneIsTextable
                    general.mergedDealerInfo = true
                }
            }
            // The UI is refreshed whenever the list is non-null, even if no dealer matched.
            updateUI()
        }
    }
}
