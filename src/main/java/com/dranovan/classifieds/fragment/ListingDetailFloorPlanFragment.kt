/*
 * Shows a floor-plan listing on the shared listing-detail screen, adding a builder logo, a "from"
 * price, a tappable community name and a virtual-tour link. When the view is built it may post a
 * floor-plan request. The Otto bus delivers the response, whose fields are copied onto the held
 * listing before updateUI redraws. Tapping the community name shows a progress dialog and posts a
 * community detail request. Its response closes the dialog and opens that listing. updateUI
 * dereferences mLinksView with !! when a tour URL is present, so setupLinksView must have run by
 * then.
 */
package com.dranovan.classifieds.fragment

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.analytics.Analytics
import com.dranovan.classifieds.analytics.AnalyticsFormat
import com.dranovan.classifieds.api.event.CommunityRequestEvents
import com.dranovan.classifieds.api.event.CommunityResponseEvents
import com.dranovan.classifieds.api.event.FavoriteListingsSearchResponseEvent
import com.dranovan.classifieds.api.event.KslResponseEvents
import com.dranovan.classifieds.helper.ActivityHelper
import com.dranovan.classifieds.helper.ApiError
import com.dranovan.classifieds.helper.ImageLoader
import com.dranovan.classifieds.helper.ListingHelper
import com.dranovan.classifieds.model.FloorPlanListing
import com.dranovan.classifieds.ui.views.DisclosureTextButton
import com.dranovan.classifieds.view.NoUnderlineClickableSpan
import com.dranovan.classifieds.view.ProgressAlertDialog
import com.squareup.otto.Subscribe

class ListingDetailFloorPlanFragment : ListingDetailFragment() {
    // UI references
    private var mLogoImage: SimpleDraweeView? = null
    private var mCommunityTitle: TextView? = null

    // Floor plan info
    private var mLinksView: View? = null
    private var mViewVirtualTour: DisclosureTextButton? = null

    /**
     * Shown while a community detail request is pending. Each tap on the community name replaces
     * it, and onCommunityListingDetailResponse dismisses it.
     */
    private var mSubmitProgress: ProgressAlertDialog? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)

        // Request update if needed
        val listing = listing
        val floorPlanListing = if (listing is FloorPlanListing) listing else null
        // A fetch is posted only for a FloorPlanListing that reports needsExtraPopulate and has a
        // non-null slug. Any other listing is shown with the data it already holds.
        if (floorPlanListing != null && floorPlanListing.needsExtraPopulate()) {
            floorPlanListing.slug?.let { requestListingDetail(it) }
        }

        // Both fixed ad containers are hidden on this screen.
        adFixedOuterContainerView?.visibility = View.GONE
        adFixedContainerView?.visibility = View.GONE

        setupLinksView()
        return view
    }

    override fun requestListingDetail(listingId: String) {
        val request = CommunityRequestEvents.FloorPlan()
        request.slug = listingId
        // communityId stays null when the held listing is not a FloorPlanListing. The slug is
        // still sent.
        request.communityId = if (listing is FloorPlanListing) (listing as FloorPlanListing).communityId else null
        request.requestCommunity = false
        postApiRequest(request)
    }

    override fun initViews(view: View) {
        super.initViews(view)

        mCommunityTitle = view.findViewById(R.id.title_community)
        mLogoImage = view.findViewById(R.id.logo)

        // Hide both name views
        contactName?.visibility = View.GONE
        // The contact name and secondary line are hidden even though the base class found them.
        contactSecondary?.visibility = View.GONE
    }

    /**
     * Left empty, so nothing is loaded for other listings on this screen.
     */
    override fun updateOtherListings() {
        // Do nothing.
    }

    private fun setupLinksView() {
        // Inflate a separate layout and grab the subviews
        mLinksView = layoutInflater.inflate(R.layout.view_details_links_floor_plans, null)
        mLinksView!!.visibility = View.GONE
        // If linksContainer is null, the view is never attached, but it is still kept and used by
        // updateUI.
        linksContainer?.addView(mLinksView)
        mViewVirtualTour = mLinksView!!.findViewById(R.id.view_virtual_tour)
        // Taps go to this fragment's onClick, which matches on R.id.view_virtual_tour.
        mViewVirtualTour!!.setOnClickListener(this)
    }

    protected override fun updateUI() {
        super.updateUI()

        // Additional Floor Plan Listing views
        val listing = listing
        if (listing is FloorPlanListing) {
            val floorPlan = listing
            ImageLoader.getInstance().loadImageNoReplace(lifecycleActivity, floorPlan.logoUrl, mLogoImage)

            // Price should be visible
            val price = floorPlan.price
            // A non-null price is formatted into R.string.from_price. A null price falls back to
            // the contact-seller text.
            var priceText = if (price == null) null else String.format(
                resources.getString(R.string.from_price),
                price
            )
            if (priceText == null) {
                priceText = resources.getString(R.string.contact_seller_for_price)
            }
            this.price?.text = priceText

            // Part of shown for community listings
            if (!TextUtils.isEmpty(floorPlan.communityName)) {
                val fullText =
                    String.format(resources.getString(R.string.part_of_community), floorPlan.communityName)
                val miniStrSpan = SpannableStringBuilder(fullText)
                // The span covers the last communityName.length characters, which assumes the
                // format places the name at the end. For example, "Part of Oak Ridge" (17 chars)
                // with "Oak Ridge" (9) spans 8 to 17.
                val startSpan = fullText.length - floorPlan.communityName!!.length
                val endSpan = fullText.length
                val noUnderlineClickableSpan = object : NoUnderlineClickableSpan() {
                    override fun onClick(widget: View) {
                        // Does nothing once the fragment has no activity.
                        val activity = lifecycleActivity ?: return
                        mSubmitProgress = ProgressAlertDialog(
                            activity,
                            resources.getString(R.string.loading_listing)
                        )
                        mSubmitProgress!!.show()
                        val request = CommunityRequestEvents.ListingDetail()
                        // Posts the community's slug as the listing id. The result arrives in
                        // onCommunityListingDetailResponse.
                        request.listingId = floorPlan.communitySlug
                        postApiRequest(request)
                    }
                }
                miniStrSpan.setSpan(noUnderlineClickableSpan, startSpan, endSpan, 0)
                miniStrSpan.setSpan(
                    ForegroundColorSpan(resources.getColor(R.color.link_text)),
                    startSpan,
                    endSpan,
                    0
                )
                // The movement method lets the TextView pass taps to the ClickableSpan.
                mCommunityTitle?.movementMethod = LinkMovementMethod.getInstance()
                mCommunityTitle?.setText(miniStrSpan, TextView.BufferType.SPANNABLE)
            }

            // Floor plans can have virtual tours
            if (!TextUtils.isEmpty(floorPlan.tourUrl)) {
                // Once shown, the links view stays visible. No branch here hides it again.
                mLinksView!!.visibility = View.VISIBLE

                // Hide the top divider of the section tabs
                val topTabDivider = view?.findViewById<View>(R.id.section_tabs_top_divider)
                topTabDivider?.visibility = View.GONE
            }
        }
    }

    /**
     * Always reports null, and assigned values are ignored.
     */
    protected override var analyticsCategoryName: String?
        get() = null
        set(value) {}

    /**
     * Builds the base tabs first, then hides the tab at index 2.
     */
    override fun initTabSections() {
        super.initTabSections()
        // Hide the tab at position 2 for floor plans
        sectionTabs?.setTabHidden(2, true)
    }

    @Subscribe
    override fun onFavoritesResponse(event: FavoriteListingsSearchResponseEvent<*>?) {
        // Delegates unchanged to the base handler. The @Subscribe annotation here marks it as a
        // bus subscriber of this class.
        super.onFavoritesResponse(event)
    }

    /* KslResponseEvent Method Overrides */
    @Subscribe
    override fun onAddFavoriteResponse(event: KslResponseEvents.AddFavorite) {
        super.onAddFavoriteResponse(event)
    }

    @Subscribe
    override fun onRemoveFavoriteResponse(event: KslResponseEvents.RemoveFavorite) {
        super.onRemoveFavoriteResponse(event)
    }

    /* Subscribe to NewCommunity events */
    @Subscribe
    fun onCommunityListingDetailResponse(event: CommunityResponseEvents.ListingDetail) {
        // Dismissed before the error check, so the dialog also closes when the response is
        // invalid.
        if (mSubmitProgress != null) {
            mSubmitProgress!!.dismiss()
        }
        // An invalid response is handled by ApiError and nothing is opened.
        if (ApiError.invalidResponseAndHandle(this, context, event)) {
            return
        }

        // Launch the Community Detail page
        val activity = lifecycleActivity
        if (activity != null) {
            // Opens the returned community listing. The other arguments are null or -1.
            ActivityHelper.openListingActivity(activity, null, event.listing, null, -1)
        }
    }

    @Subscribe
    fun onFloorPlanDetailResponse(event: CommunityResponseEvents.FloorPlan) {
        if (ApiError.invalidResponseAndHandle(this, lifecycleActivity, event)) {
            return
        }
        // Computed before the photos are replaced. A listing with 0 photos that receives 5
        // refreshes the carousel. One that already had 3 does not, even though its photos are
        // replaced.
        val requestPhotoUpdate = this.listing == null || this.listing?.photos.isNullOrEmpty()
        val listing = listing
        val floorPlanListing = if (listing is FloorPlanListing) listing else null
        // If the held listing is not a FloorPlanListing, nothing is copied, but updateUI still
        // runs.
        if (floorPlanListing != null) {
            floorPlanListing.builderName = event.listing.builderName
            floorPlanListing.logoUrl = event.listing.logoUrl
            floorPlanListing.memberId = event.listing.memberId
            floorPlanListing.photos = event.listing.photos
            floorPlanListing.createdDate = event.listing.createdDate
            floorPlanListing.numViews = event.listing.numViews
            floorPlanListing.numFavorites = event.listing.numFavorites
        }
        if (requestPhotoUpdate) {
            refreshPhotoCarousel()
        }
        updateUI()
    }

    /* OnClickListener Method Overrides */
    override fun onClick(view: View) {
        when (view.id) {
            // Only a FloorPlanListing starts a virtual tour. Its id, tour URL, community id and
            // member id are passed on.
            R.id.view_virtual_tour -> if (listing is FloorPlanListing) {
                val listing = listing as FloorPlanListing
                ListingHelper.handleVirtualTourAction(
                    requireActivity(),
                    listing.id,
                    listing.tourUrl,
                    listing.communityId,
                    listing.memberId
                )
            }

            // The web button is handled here with the "detail" source and the analytics position,
            // not by the base class.
            R.id.button_web -> ListingHelper.handleWebAction(
                requireActivity(),
                listing,
                listing?.url,
                "detail",
                analyticsListingPosition
            )

            else -> super.onClick(view)
        }
    }

    /**
     * Sends "<detail title>|share" under "new communities", together with the poster/listing id
     * and the price as a long. Listings that are not floor plans send nothing.
     */
    override fun triggerShareAnalyticEvent() {
        if (listing is FloorPlanListing) {
            val detailTitle = (listing as FloorPlanListing?)!!.listingDetailTitle
            Analytics.triggerListingGaEvent(
                "$detailTitle|share",
                "new communities",
                AnalyticsFormat.getMemberPosterListingIdString(listing),
                AnalyticsFormat.formatListingPriceAsLong(listing)
            )
        }
    }
}
