/*
 * Drives the detail page for one classified listing, shared by per-vertical subclasses that
 * newInstance picks and that supply requestListingDetail. onCreateView reads the arguments, puts
 * in a blank listing and starts a fetch when none was handed in, binds views, builds the photo
 * carousel, may request ads and starts a search for the seller's other listings. onResume and each
 * favorites response then redraw everything through updateUI. Call, text, email, favorite and flag
 * taps go through a login check; when login is needed a request code is kept and onActivityResult
 * resumes the same action on success. Results arrive as bus events (@Subscribe) and query-store
 * callbacks, while shouldLoadAds, adsLoaded and analyticsLogged keep ads and the first screen-view
 * log to one run each.
 */
package com.dranovan.classifieds.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.doubleclick.PublisherAdView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.flagging.FlagActivity
import com.dranovan.classifieds.activity.ListingDetailActivity
import com.dranovan.classifieds.feature.details.activities.ListingSpecsActivity
import com.dranovan.classifieds.feature.search.srp.OtherListingsActivity
import com.dranovan.classifieds.feature.gallery.PhotoGalleryActivity
import com.dranovan.classifieds.activity.PlaceAdActivity
import com.dranovan.classifieds.analytics.Analytics
import com.dranovan.classifieds.analytics.AnalyticsFormat
import com.dranovan.classifieds.analytics.CommerceAnalytics
import com.dranovan.classifieds.analytics.ScreenViewBuilder
import com.dranovan.classifieds.api.event.FavoriteListingsSearchResponseEvent
import com.dranovan.classifieds.api.event.KslResponseEvents
import com.dranovan.classifieds.api.event.ListingDetailResponseEvent
import com.dranovan.classifieds.api.event.ResponseEvent
import com.dranovan.classifieds.api.event.UserResponseEvents
import com.dranovan.classifieds.app.AdamaticCoordinator
import com.dranovan.classifieds.event.EventBus
import com.dranovan.classifieds.event.ListingEvents
import com.dranovan.classifieds.helper.AdHelper
import com.dranovan.classifieds.helper.ApiError
import com.dranovan.classifieds.helper.AppIndexer
import com.dranovan.classifieds.helper.BaseOptionHelper
import com.dranovan.classifieds.helper.ContactSellerHelper
import com.dranovan.classifieds.helper.DateHelper
import com.dranovan.classifieds.helper.FavoritesHelper
import com.dranovan.classifieds.helper.ListingHelper
import com.dranovan.classifieds.helper.RemoteConfigManager
import com.dranovan.classifieds.helper.setVisible
import com.dranovan.classifieds.model.AppData
import com.dranovan.classifieds.model.BaseListingsQueryStore
import com.dranovan.classifieds.model.CarListing
import com.dranovan.classifieds.model.CommunityListing
import com.dranovan.classifieds.model.FloorPlanListing
import com.dranovan.classifieds.model.GeneralListing
import com.dranovan.classifieds.model.HomeListing
import com.dranovan.classifieds.model.JobListing
import com.dranovan.classifieds.model.Listing
import com.dranovan.classifieds.model.ListingsItemsParams
import com.dranovan.classifieds.model.ListingsQueryStore
import com.dranovan.classifieds.model.RefineOptions
import com.dranovan.classifieds.model.RentalHomeListing
import com.dranovan.classifieds.model.SpecItem
import com.dranovan.classifieds.model.Tutorial
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.model.api.ListingTypeMeta
import com.dranovan.classifieds.view.FavoriteAdView
import com.dranovan.classifieds.view.FavoriteDetailAdView
import com.dranovan.classifieds.view.FeatureYourListingView
import com.dranovan.classifieds.ui.views.ListingBadgeView
import com.dranovan.classifieds.feature.details.ListingDetailTabs
import com.dranovan.classifieds.view.ListingPhotoViewPager
import com.dranovan.classifieds.ui.views.PaginationScrollDots
import com.dranovan.classifieds.view.SpecTableConfig
import com.dranovan.classifieds.ui.views.SpecTableListener
import com.dranovan.classifieds.ui.views.SpecTableView
import models.SpecRow
import com.dranovan.classifieds.view.StickyScrollView
import com.dranovan.classifieds.widget.OnPhotoPagerItemClickListener
import com.dranovan.classifieds.widget.PhotoPagerAdapter
import com.squareup.otto.Subscribe

import java.io.Serializable
import java.lang.ref.WeakReference
import java.util.ArrayList

/**
 * One instance receives view clicks, favorite taps, photo-pager scroll, query-store updates,
 * sticky-scroll changes, tab clicks, spec clicks and the feature switch, because it implements all
 * those listeners itself. Subclasses must supply requestListingDetail; ListingDetailResponseEvent
 * results are handled by onListingDetailResult.
 */
abstract class ListingDetailFragment() : BaseFragment(), View.OnClickListener,
    FavoriteAdView.FavoriteAdViewListener, ListingPhotoViewPager.ListingPhotoViewPagerListener,
    BaseListingsQueryStore.ListingsQueryStoreListener, StickyScrollView.StickScrollViewListener,
    ListingDetailTabs.Listener, SpecTableListener, CompoundButton.OnCheckedChangeListener {

    override fun getAnalyticsTemplateName(): String {
        return "detail page"
    }

    /**
     * Setting the listing also hands it to the photo adapter. Before refreshPhotoCarousel has
     * built the adapter, for example when newInstance sets it, only the field changes. After
     * onCreateView it holds at least a placeholder.
     */
    var listing: Listing? = null
        set(listing) {
            field = listing
            photoAdapter?.setListing(listing)
        }

    /**
     * Built in refreshPhotoCarousel. updateUI and onListingDetailResult dereference it with !!, so
     * the carousel must exist before either runs.
     */
    protected var photoAdapter: PhotoPagerAdapter? = null
    /**
     * Created in onCreateView and added as an observer of the view lifecycle, not the fragment's.
     * onClick uses it to ask whether a contact action needs login.
     */
    private var contactSellerHelper: ContactSellerHelper? = null
    protected var favoritesHelper: FavoritesHelper? = null
    protected var listingsItemsParams: ListingsItemsParams? = null
    /**
     * Result position of this listing, passed to commerce analytics and to the call, text and
     * email helpers. It stays -1 only when the fragment has no arguments.
     */
    protected var analyticsListingPosition = -1
    protected var photosWrapper: View? = null
    protected var photosViewPager: ListingPhotoViewPager? = null
    protected var photosPagination: PaginationScrollDots? = null
    protected var badge: ListingBadgeView? = null
    protected var title: TextView? = null
    protected var subTitle: TextView? = null
    protected var subSubTitle: TextView? = null
    protected var price: TextView? = null
    protected var contactBusiness: TextView? = null
    protected var contactAddress: TextView? = null
    protected var contactName: TextView? = null
    protected var contactSecondary: TextView? = null
    protected var contactButtonsWrapper: LinearLayout? = null
    protected var adNumber: TextView? = null
    protected var viewCount: TextView? = null
    protected var favoriteCountWrapper: View? = null
    protected var buttonFavorite: FavoriteDetailAdView? = null
    protected var buttonFavoriteWrapper: View? = null
    /**
     * Together with listingToFavoriteAfterLogin, remembers which favorite tap led to a login
     * prompt, so onActivityResult can finish the add or remove once login succeeds.
     * onAddFavoriteResponse clears both.
     */
    protected var favoriteAdViewToFavoriteAfterLogin: FavoriteAdView? = null
    private var listingToFavoriteAfterLogin: Listing? = null
    protected var buttonApplyNow: View? = null
    protected var buttonApplyNowWrapper: View? = null
    protected var buttonLoginToContact: View? = null
    protected var buttonLoginToContactWrapper: View? = null
    protected var buttonMessage: View? = null
    protected var buttonMessageWrapper: View? = null
    protected var buttonCall: View? = null
    protected var buttonCallWrapper: View? = null
    protected var buttonText: View? = null
    protected var buttonTextWrapper: View? = null
    protected var buttonEmail: View? = null
    protected var buttonEmailWrapper: View? = null
    protected var buttonWeb: View? = null
    protected var buttonWebWrapper: View? = null
    protected var buttonFlag: View? = null
    protected var buttonFlagBottom: View? = null
    protected var buttonShare: View? = null
    protected var buttonMapWrapper: View? = null
    protected var buttonMap: View? = null
    protected var linksContainer: FrameLayout? = null
    protected var featureListingView: FeatureYourListingView? = null
    protected var safetyTipWrapper: View? = null
    protected var footerSpecTable: SpecTableView? = null
    protected var footerContainer: LinearLayout? = null
    protected var footerText: TextView? = null
    protected var newAdWarning: TextView? = null
    protected var disclaimerView: View? = null
    protected var stickyContactDivider: View? = null
    protected var disclaimerTitle: TextView? = null
    protected var disclaimerDesc: TextView? = null
    protected var sectionTabs: ListingDetailTabs? = null

    /**
     * Taken from AppData in onCreateView. Used for the screen name and to choose the ad unit and
     * build the ad request.
     */
    private var refineOptions: RefineOptions? = null
    /**
     * Set by the first loadAdsLogAnalyticsIfNeeded call and never reset. A request made before the
     * view exists is therefore carried out later, when onCreateView or a detail response calls
     * back.
     */
    private var shouldLoadAds = false
    /**
     * Stops repeat ad requests: the inline and fixed banners are requested at most once per
     * fragment instance.
     */
    private var adsLoaded = false
    /**
     * When true, loadAdsLogAnalyticsIfNeeded skips the screen-view and commerce detail logging.
     */
    private var analyticsManualLog = false

    /**
     * Search for the seller's other listings, created lazily by updateOtherListings. It is kept in
     * AppData and released by store id in onDestroy.
     */
    private var otherAdsListingsQueryStore: ListingsQueryStore? = null
    /**
     * False until the first onResume finishes. This keeps the first resume from logging a screen
     * view a second time, while later resumes log again.
     */
    private var firstResumed = false
    /**
     * Makes favoritesHelper.requestFavorites run only on the first updateUiFavorites call, even
     * though updateUI runs on every resume and after every favorites response.
     */
    private var favoritesRequested = false

    /**
     * Containers for the fixed banner, plus the two ad views. requestBannerAdInline and
     * requestBannerAdFixed create the views, and onDestroy destroys them.
     */
    protected var adFixedOuterContainerView: RelativeLayout? = null
    protected var adFixedContainerView: RelativeLayout? = null
    protected var adFixedView: PublisherAdView? = null
    protected var adInlineView: PublisherAdView? = null

    /*
     * Override Fragment
     */

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val rootView = inflater.inflate(layoutResourceId, container, false)
        // Disables analyticsLogEnable, an inherited flag. In this class the screen view is logged
        // from loadAdsLogAnalyticsIfNeeded and onResume instead.
        analyticsLogEnable = false

        arguments.let {
            // EXTRA_VERTICAL is the same key that newInstance writes as ARG_VERTICAL. A missing
            // key or missing arguments fall back to General, and an ordinal outside
            // Vertical.values() would throw.
            mVertical = Vertical.values()[it?.getInt(
                EXTRA_VERTICAL,
                Vertical.General.ordinal
            ) ?: Vertical.General.ordinal]

            val listingId = it?.getString(ARG_LISTING_ID)
            this.listingId = listingId

            // Bundle.getInt returns 0 when a key is absent. So the position below ends up -1 only
            // when arguments itself is null.
            listingsItemsParams = it?.getSerializable(
                ARG_LISTINGS_ITEMS_PARAMS
            ) as ListingsItemsParams?

            analyticsListingPosition = it?.getInt(
                ARG_ANALYTICS_LISTING_POSITION
            ) ?: -1
        }

        // No listing was passed through newInstance. Put in an empty one for this vertical, mark
        // it for extra population, and fetch the real one when there is an id. With a null or
        // empty id the placeholder stays.
        if (listing == null) {
            listing = ListingHelper.blankListingForVertical(mVertical)
            listing!!.setNeedsExtraPopulate(true)

            val listingId = this.listingId
            if (listingId != null && listingId.isNotEmpty()) {
                requestListingDetail(listingId)
            }
        }

        // Covers the opposite case: no id came in the arguments but a listing was set, so the id
        // is taken from the listing's idForDetailCall.
        if (listingId == null) {
            this.listingId = listing?.idForDetailCall
        }

        // Helpers are created per view. ContactSellerHelper is tied to the view lifecycle through
        // the observer added below.
        contactSellerHelper = ContactSellerHelper(this)
        favoritesHelper = FavoritesHelper(lifecycleActivity, mVertical)
        viewLifecycleOwner.lifecycle.addObserver(contactSellerHelper as ContactSellerHelper)

        refineOptions = AppData.listingDetailRefineOptions

        // Order matters here. Views must be bound before the carousel and the ads use them.
        // updateOtherListings returns without searching when listing.memberId is null or empty.
        initViews(rootView)

        refreshPhotoCarousel()

        // Does nothing on a fresh fragment unless loadAdsLogAnalyticsIfNeeded was already called,
        // because shouldLoadAds starts false.
        loadAdsIfNeeded(rootView)

        updateOtherListings()

        return rootView
    }

    /**
     * Binds every view field, wires this fragment as click and checked-change listener, then lets
     * initTabSections set up the tabs. It is open so subclasses can bind extra views. An id
     * missing from the layout leaves its field null, which the ?. calls tolerate.
     */
    protected open fun initViews(rootView: View) {
        // Runs first because it inflates the vertical's heading layout into its wrapper, so views
        // from that layout exist before the lookups below.
        initHeadingSection(rootView)

        adFixedOuterContainerView = rootView.findViewById<View>(
            R.id.ad_container_fixed
        ) as RelativeLayout?
        adFixedContainerView = rootView.findViewById<View>(R.id.ad_view_fixed) as RelativeLayout?

        photosViewPager = rootView.findViewById<View>(R.id.pager_photos) as ListingPhotoViewPager?
        badge = rootView.findViewById<View>(R.id.badge) as ListingBadgeView?
        photosWrapper = rootView.findViewById(R.id.photos_wrapper)
        photosPagination = rootView.findViewById<View>(
            R.id.photos_pagination
        ) as PaginationScrollDots?
        title = rootView.findViewById<View>(R.id.title) as TextView?
        subTitle = rootView.findViewById<View>(R.id.subtitle) as TextView?
        price = rootView.findViewById<View>(com.dranovan.android.classifieds.R.id.price) as TextView?
        subSubTitle = rootView.findViewById<View>(R.id.subsubtitle) as TextView?
        contactBusiness = rootView.findViewById<View>(R.id.contact_business) as TextView?
        contactAddress = rootView.findViewById<View>(R.id.contact_address) as TextView?
        contactName = rootView.findViewById<View>(R.id.contact_name) as TextView?
        contactSecondary = rootView.findViewById<View>(R.id.contact_name_secondary) as TextView?
        adNumber = rootView.findViewById<View>(R.id.ad_number) as TextView?
        viewCount = rootView.findViewById<View>(R.id.view_count_field) as TextView?
        favoriteCountWrapper = rootView.findViewById(R.id.favorite_count_wrapper)
        contactButtonsWrapper = rootView.findViewById<View>(
            R.id.contact_buttons_wrapper
        ) as LinearLayout?
        buttonFavorite = rootView.findViewById<View>(R.id.button_favorite) as FavoriteDetailAdView?
        buttonFavoriteWrapper = rootView.findViewById(R.id.button_favorite_wrapper)
        buttonApplyNow = rootView.findViewById(R.id.button_apply_now)
        buttonApplyNowWrapper = rootView.findViewById(R.id.button_apply_now_wrapper)
        buttonLoginToContact = rootView.findViewById(R.id.button_login_to_contact)
        buttonLoginToContactWrapper = rootView.findViewById(R.id.button_login_to_contact_wrapper)
        buttonMessage = rootView.findViewById(R.id.button_message)
        buttonMessageWrapper = rootView.findViewById(R.id.button_message_wrapper)
        buttonCall = rootView.findViewById(R.id.button_call)
        buttonCallWrapper = rootView.findViewById(R.id.button_call_wrapper)
        buttonText = rootView.findViewById(R.id.button_text)
        buttonTextWrapper = rootView.findViewById(R.id.button_text_wrapper)
        buttonEmail = rootView.findViewById(R.id.button_email)
        buttonEmailWrapper = rootView.findViewById(R.id.button_email_wrapper)
        buttonWeb = rootView.findViewById(R.id.button_web)
        buttonWebWrapper = rootView.findViewById(R.id.button_web_wrapper)
        buttonFlag = rootView.findViewById(R.id.button_flag_ad)
        buttonFlagBottom = rootView.findViewById(R.id.button_flag_ad_bottom)
        buttonShare = rootView.findViewById(R.id.button_share)
        buttonMapWrapper = rootView.findViewById(R.id.button_map_wrapper)
        buttonMap = rootView.findViewById(R.id.button_map)
        linksContainer = rootView.findViewById<View>(R.id.links_container) as FrameLayout?
        sectionTabs = rootView.findViewById<View>(R.id.section_tabs) as ListingDetailTabs?
        footerText = rootView.findViewById<View>(R.id.footer_text) as TextView?
        footerContainer = rootView.findViewById<View>(
            R.id.footer_container
        ) as LinearLayout?
        featureListingView = rootView.findViewById<View>(
            R.id.view_feature_listing
        ) as FeatureYourListingView?
        safetyTipWrapper = rootView.findViewById(R.id.safety_tip_wrapper)
        newAdWarning = rootView.findViewById<View>(R.id.new_ad_warning) as TextView?
        disclaimerView = rootView.findViewById(R.id.view_disclaimer)
        disclaimerTitle = rootView.findViewById<View>(R.id.disclaimer_title) as TextView?
        disclaimerDesc = rootView.findViewById<View>(R.id.disclaimer_desc) as TextView?
        stickyContactDivider = rootView.findViewById(R.id.sticky_contact_divider)

        // Tabs report the clicks they do not handle themselves back to onUnhandledTabClicked.
        sectionTabs?.setListener(this)

        // The feature switch drives onCheckedChanged, which opens the feature editor when the
        // switch is turned on.
        featureListingView?.enableSwitch?.setOnCheckedChangeListener(this)

        // Business and address lines start hidden on every view creation.
        contactBusiness?.visibility = View.GONE
        contactAddress?.visibility = View.GONE
        buttonFlag?.setOnClickListener(this)
        buttonFlagBottom?.setOnClickListener(this)
        buttonFavorite?.setOnClickListener(this)
        buttonApplyNow?.setOnClickListener(this)
        buttonLoginToContact?.setOnClickListener(this)
        buttonMessage?.setOnClickListener(this)
        buttonCall?.setOnClickListener(this)
        buttonText?.setOnClickListener(this)
        buttonEmail?.setOnClickListener(this)
        buttonWeb?.setOnClickListener(this)
        buttonShare?.setOnClickListener(this)
        buttonMap?.setOnClickListener(this)

        // Only on Homes does tapping the title open the map, through the same onClick branch as
        // the map button.
        if (mVertical == Vertical.Homes) {
            title?.setOnClickListener(this)
        }

        (rootView.findViewById<View>(R.id.sticky_scroll_view) as? StickyScrollView)?.setListener(
            this
        )

        initTabSections()
    }

    override fun onResume() {
        super.onResume()

        // Redraws from the current listing on every resume.
        updateUI()

        // The first resume is skipped because loadAdsLogAnalyticsIfNeeded logs the initial screen
        // view. Example: resume 1 logs nothing; resume 2, after returning from another screen,
        // logs once analyticsLogged is true.
        if (analyticsLogged && firstResumed) {
            screenName()?.let {
                logScreenViewEvent(it)
            }
        }
        firstResumed = true
    }

    override fun onStop() {
        super.onStop()

        // Pairs with AppIndexer.startListing in logScreenViewEvent.
        listing?.let { listing ->
            AppIndexer.stopListing(listing,
                lifecycleActivity
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Frees the seller-listings store kept in AppData, then both ad views. An ad view that was
        // never created is passed as null.
        otherAdsListingsQueryStore?.let {
            AppData.destroyListingsQueryStore(it.getStoreId())
        }

        AdHelper.destroyPublisherAdView(adInlineView)
        AdHelper.destroyPublisherAdView(adFixedView)
    }

    /*
     * UI Methods
     */

    protected val layoutResourceId: Int
        get() = R.layout.fragment_listing_detail

    /**
     * Pushes the whole listing into the views and returns early when no listing is set. It needs
     * photoAdapter and photosViewPager to exist, because both are dereferenced with !!.
     */
    protected open fun updateUI() {
        if (listing == null) {
            return
        }

        // The badge appears only when the listing's ad type name exactly equals the localized
        // for-rent string.
        if (listing!!.adJobTypeName != null && listing!!.adJobTypeName == getString(R.string.ad_type_for_rent)) {
            badge?.let {
                it.visibility = View.VISIBLE
                it.text = getString(R.string.ad_type_for_rent)
                it.setType(ListingBadgeView.Type.Primary)
            }
        } else {
            badge?.visibility = View.GONE
        }

        title?.text = listing!!.listingDetailTitle

        // The action bar title is only changed while resumed. A fragment that is built but not
        // resumed leaves the activity's title alone.
        if (isResumed) {
            val activity = lifecycleActivity as AppCompatActivity?
            activity?.supportActionBar?.title = listing!!.listingDetailTitle
        }

        price?.text = listing!!.price

        subTitle?.text = listing!!.listingDetailSubtitle

        subSubTitle?.text = listing!!.listingDetailSubSubtitle

        updateContactName()

        if (listing!!.id == null || listing!!.id.isEmpty()) {
            adNumber?.visibility = View.GONE
        } else {
            adNumber?.visibility = View.VISIBLE
            adNumber?.text = "Ad #${listing!!.id}"
        }

        // Start from what the listing offers, then let the remote-config rules below override it.
        // Flag on, user logged out, login required: call, text and email are hidden and the login
        // button shows. Flag on, message-center listing with no call, text or email: the message
        // button shows. Flag off: the listing's values stand and both extra buttons stay hidden.
        var callingAvailable = listing!!.callingAvailable()
        var textingAvailable = listing!!.textingAvailable()
        var emailingAvailable = listing!!.emailingAvailable()
        var loginToContactVisible = false
        var messageCenterVisible = false

        if (RemoteConfigManager.getBoolean("showLoginToContact")) {
            if (!AppData.getCurrentUser().isLoggedIn && ListingHelper.isLoginRequiredForContact(listing)) {
                callingAvailable = false
                textingAvailable = false
                emailingAvailable = false
                loginToContactVisible = true

            } else if (ListingHelper.isMessageCenterContactOption(listing, getVertical())
                && !callingAvailable
                && !textingAvailable
                && !emailingAvailable) {
                messageCenterVisible = true
            }
        }

        buttonCallWrapper?.setVisible(callingAvailable)
        buttonTextWrapper?.setVisible(textingAvailable)
        buttonEmailWrapper?.setVisible(emailingAvailable)
        buttonLoginToContactWrapper?.setVisible(loginToContactVisible)
        buttonMessageWrapper?.setVisible(messageCenterVisible)

        // Apply Now is hidden on every pass of this method. The web button follows
        // websiteAvailable.
        buttonApplyNowWrapper?.visibility = View.GONE
        buttonWebWrapper?.visibility = if (listing!!.websiteAvailable()) View.VISIBLE else View.GONE

        // Pagination gets the item count and the current item position. The pager index is
        // converted through the adapter's getItemPosition rather than used directly.
        val hasVideo = listing!!.video != null && listing!!.video!!.isNotEmpty()
        photosPagination?.setHasVideo(hasVideo)
        photosPagination?.updatePagination(photoAdapter!!.itemCount,
            photoAdapter!!.getItemPosition(photosViewPager!!.currentItem))
        photoAdapter?.notifyDataSetChanged()

        // Shown when there is no adapter or it has at least one page. Hidden only for an adapter
        // with zero pages.
        photosWrapper?.visibility =
            if (photoAdapter == null || photoAdapter!!.count != 0) View.VISIBLE else View.GONE

        updateNumberOfViewsUI()

        favoriteCountWrapper?.visibility = View.GONE

        // A listing counts as the user's own when the user is logged in and the listing's memberId
        // equals the user's memberId. A null memberId never matches.
        val isOwnListing = AppData.getCurrentUser()
            .isLoggedIn && listing!!.memberId != null && listing!!.memberId == AppData.getCurrentUser()
            .memberId
        val footerSpecs = listing!!.footerSpecifications
        // For the owner only, a featured-dates row is added to the items of the first footer
        // section when the listing has featured dates.
        if (isOwnListing && footerSpecs != null && footerSpecs.size > 0) {
            val featuredDates = listing!!.featuredDates
            if (featuredDates != null && featuredDates.size > 0) {
                val datesText = DateHelper.getSelectedDatesText(featuredDates)
                footerSpecs[0].items.add(SpecItem.build(getString(R.string.featured_dates), datesText))
            }
        }

        // Footer views are rebuilt from scratch on each pass, one SpecTableView per section.
        // Values are bold only when the section has a title. This fragment is the spec listener,
        // so taps reach onSpecClick.
        footerContainer?.removeAllViews()
        if (footerSpecs != null && footerSpecs.size > 0) {
            for (specItems in footerSpecs) {
                val specTitle = specItems.title
                val specList = specItems.items

                val config = SpecTableConfig.forFooter()
                config.title = specTitle
                config.boldValues = !TextUtils.isEmpty(specTitle)
                val v = SpecTableView(lifecycleActivity, config)
                v.layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                v.listener = this

                // The table is added to the container first, then filled by clearItems and
                // addItems.
                footerContainer!!.addView(v)
                v.clearItems()
                v.addItems(specList)
            }
            footerContainer?.visibility = View.VISIBLE
        } else {
            footerContainer?.visibility = View.GONE
        }

        if (TextUtils.isEmpty(listing!!.listingDetailFooter)) {
            footerText?.visibility = View.GONE
        } else {
            footerText?.visibility = View.VISIBLE
            footerText?.text = listing!!.listingDetailFooter
        }

        // Shown for the owner when the vertical supports buying featured placement, and the price
        // is refreshed through the overridable updateFeaturedPrice.
        if (isOwnListing && ListingTypeMeta.isPurchasingFeaturedSupported(getVertical())) {
            featureListingView?.visibility = View.VISIBLE
            updateFeaturedPrice()
        }

        // The new-ad warning shows for listings less than one day old by DateHelper.daysFromDate.
        // A null createdDate hides it.
        if (listing!!.createdDate != null && DateHelper.daysFromDate(listing!!.createdDate) < 1) {
            newAdWarning?.visibility = View.VISIBLE
        } else {
            newAdWarning?.visibility = View.GONE
        }

        // The disclaimer comes from the listing for this activity. A null result hides the whole
        // disclaimer block.
        val disclaimer = listing!!.getLegalDisclaimer(lifecycleActivity)
        if (disclaimer != null) {
            disclaimerView?.visibility = View.VISIBLE
            disclaimerTitle?.text = disclaimer.title
            disclaimerDesc?.text = disclaimer.desc
        } else {
            disclaimerView?.visibility = View.GONE
        }

        updateUiFavorites()

        sectionTabs?.setupForListing(listing!!)

        triggerTutorialsDisplay()
    }

    /**
     * Builds a new PhotoPagerAdapter from the listing's photos, video and thumbnail and attaches
     * it to the pager. Returns quietly when the fragment has no context; otherwise listing must be
     * non-null. Tapping a page opens the gallery at that position with the analytics and vertical
     * extras, while the photo list itself goes through AppData.viewingPhotos rather than the
     * intent.
     */
    protected fun refreshPhotoCarousel() {
        context ?: return

        val listing = listing!!
        val photoAdapter = PhotoPagerAdapter(
            requireContext(), listing.photos, listing.video, listing.thumbnailUrl, object : OnPhotoPagerItemClickListener() {

            override fun onItemClicked(view: View, itemPosition: Int) {
                val intent =
                    Intent(lifecycleActivity, PhotoGalleryActivity::class.java)
                // Read from the field at tap time, so a listing that replaced the original after
                // the carousel was built supplies the photos.
                AppData.viewingPhotos = this@ListingDetailFragment.listing!!.photos
                intent.putExtra("EXTRA_CATEGORY_NAME", analyticsCategoryName)
                intent.putExtra(
                    "EXTRA_SUB_CATEGORY_NAME",
                    analyticsSubCategoryName
                )
                intent.putExtra("EXTRA_ANALYTICS_DATA", getAnalyticsData() as Serializable)
                intent.putExtra("EXTRA_LISTING_ID", listingId)
                intent.putExtra("EXTRA_START_INDEX", itemPosition)
                intent.putExtra("EXTRA_VERTICAL", mVertical.ordinal)
                intent.putExtra("EXTRA_VIDEO_URL", this@ListingDetailFragment.listing!!.video)
                startActivity(intent)
            }
        })
        this.photoAdapter = photoAdapter
        photosViewPager?.adapter = photoAdapter
        // Starts at pager index 1. updateUI turns pager indexes into item positions with
        // getItemPosition.
        photosViewPager?.currentItem = 1
        // The adapter listens to page changes and gets the dots and a weak reference to the pager.
        // It can update them itself without keeping the pager reachable.
        photosViewPager?.addOnPageChangeListener(this.photoAdapter!!)
        photosViewPager?.offscreenPageLimit = 4
        photosViewPager?.setListener(this)

        this.photoAdapter!!.setPaginationDots(photosPagination)
        this.photoAdapter!!.setViewPager(WeakReference(photosViewPager))
    }

    /**
     * Called for the user's own listing when purchasing featured is supported for the vertical.
     */
    protected open fun updateFeaturedPrice() {
        featureListingView?.updatePrice(mVertical)
    }

    /**
     * Images tutorial only when the carousel has pages. Share tutorial always. Flag tutorial only
     * where the vertical supports flagging. The list is handed to the inherited displayTutorials.
     */
    override fun onDisplayTutorials() {
        super.onDisplayTutorials()

        val tutorials = ArrayList<Tutorial>()

        if (photoAdapter != null && photoAdapter!!.count > 0) {
            tutorials.add(
                Tutorial.Builder()
                    .id(Tutorial.Id.LISTING_DETAIL_IMAGES)
                    .position(Tutorial.Position.TOP)
                    .anchor(WeakReference(photosPagination))
                    .arrowVisible(false)
                    .displayOffsetY(-100)
                    .build()
            )
        }

        tutorials.add(
            Tutorial.Builder()
                .id(Tutorial.Id.LISTING_DETAIL_SHARE)
                .position(Tutorial.Position.TOP)
                .anchor(WeakReference(buttonShare))
                .build()
        )

        if (ListingTypeMeta.isFlagListingSupported(getVertical())) {
            tutorials.add(
                Tutorial.Builder()
                    .id(Tutorial.Id.LISTING_DETAIL_FLAG)
                    .position(Tutorial.Position.TOP)
                    .anchor(WeakReference(buttonFlag))
                    .build()
            )
        }

        displayTutorials(tutorials)
    }

    protected fun updateNumberOfViewsUI() {
        // With a null listing the text becomes "null", since Kotlin's toString on a null value
        // returns that string.
        viewCount?.text = listing?.numViews.toString()
    }

    /**
     * Open so subclasses can show a different name. By default it shows the contact's first name.
     */
    protected open fun updateContactName() {
        contactName?.text = listing?.contactFirstName
    }

    /**
     * Binds the favorite button to the listing, with this fragment as listener. The favorited
     * state comes from favoritesHelper, or false when the helper is missing. The count is
     * numFavorites, or 0 when the listing is null. Needs a non-null listing because of the !!.
     */
    protected open fun updateUiFavorites() {
        buttonFavorite?.init(listing!!, this)
        buttonFavorite?.setBackgroundColor(resources.getColor(R.color.text_white))
        buttonFavorite?.setFavorited(favoritesHelper?.isListingFavoritedAndMerge(listing) ?: false)
        buttonFavorite?.updateFavoriteCount(listing?.numFavorites ?: 0)

        // Only request favorites once.
        if (!favoritesRequested) {
            favoritesHelper?.requestFavorites(this)
            favoritesRequested = true
        }
    }

    /**
     * Used after a detail response: if ads were asked for earlier, it requests them again with the
     * attached view. adsLoaded still prevents a second load.
     */
    protected fun loadAdsIfNeededAfterListingDetailResponse() {
        if (shouldLoadAds) {
            loadAdsLogAnalyticsIfNeeded(null)
        }
    }

    /**
     * Called only from onCreateView. Skips ads for Services, Communities and RentalHomes, and for
     * General when the listing has no memberId. Example: General with memberId "" gets no ads;
     * Cars with shouldLoadAds already true loads them.
     */
    private fun loadAdsIfNeeded(view: View) {
        val memberIdNullOrEmpty = listing?.memberId.isNullOrEmpty()

        val prohibit = mVertical === Vertical.General && memberIdNullOrEmpty
        val prohibitExtra = mVertical === Vertical.Services
        val prohibitExtra2 = mVertical === Vertical.Communities
        val prohibitExtra3 = mVertical === Vertical.RentalHomes
        if (shouldLoadAds && !prohibit && !prohibitExtra && !prohibitExtra2 && !prohibitExtra3) {
            loadAdsLogAnalyticsIfNeeded(view)
        }
    }

    /**
     * Public entry point that marks ads as wanted. When a view is available, it logs the screen
     * view and commerce detail event once, hides the fixed ad area for verticals without detail
     * ads, and otherwise requests the banners once. No per-vertical ban applies here apart from
     * shouldDisplayListingDetailAds.
     */
    fun loadAdsLogAnalyticsIfNeeded(view: View?) {
        // Remember that ads should be loaded, also for later calls.
        shouldLoadAds = true

        // Uses the passed view first, then the fragment's view. With neither, the rest waits for a
        // later call.
        val rootView = view ?: getView() ?: return

        if (!analyticsLogged && !analyticsManualLog) {
            // analyticsLogged is set before logging, so this block runs once. onResume handles
            // later views.
            analyticsLogged = true

            screenName()?.let {
                logScreenViewEvent(it)
            }

            CommerceAnalytics.logDetailEvent(listing, analyticsListingPosition)
        }

        // The analytics above are logged even for verticals that show no detail ads.
        if (!ListingTypeMeta.shouldDisplayListingDetailAds(mVertical)) {
            adFixedOuterContainerView?.visibility = View.GONE
            adFixedContainerView?.visibility = View.GONE
            return
        }

        if (!adsLoaded) {
            requestBannerAdInline(rootView)
            // Jobs get the inline banner only; their fixed banner area is hidden.
            if (mVertical === Vertical.Jobs) {
                adFixedOuterContainerView?.visibility = View.GONE
                adFixedContainerView?.visibility = View.GONE
            } else {
                requestBannerAdFixed()
            }

            adsLoaded = true
        }
    }

    /**
     * Inflates the vertical's heading layout into heading_view_wrapper. If the listing has no
     * photos, meaning a null or empty list, the ad number is moved below favorite_contact. With
     * photos it keeps the layout's placement. The ad number must have RelativeLayout params, or
     * the cast fails.
     */
    private fun initHeadingSection(rootView: View) {
        val layoutId = when (mVertical) {
            Vertical.Homes -> R.layout.view_listing_detail_heading_homes
            Vertical.Cars -> R.layout.view_listing_detail_heading_cars
            Vertical.Jobs -> R.layout.view_listing_detail_heading_jobs
            Vertical.General -> R.layout.view_listing_detail_heading_general
            Vertical.Services -> R.layout.view_listing_detail_heading_services
            Vertical.Communities -> R.layout.view_listing_detail_heading_communities
            Vertical.RentalHomes -> R.layout.view_listing_detail_heading_rental_homes
            Vertical.FloorPlans -> R.layout.view_listing_detail_heading_floor_plan
            else -> -1
        }
        val parent = rootView.findViewById<View>(R.id.heading_view_wrapper) as ViewGroup
        val inflater = requireActivity().layoutInflater
        inflater.inflate(layoutId, parent, true)

        if (listing?.photos != null && listing?.photos!!.size != 0) {
            return
        }

        adNumber = rootView.findViewById<View>(R.id.ad_number) as TextView?
        adNumber?.let {
            val params = it.layoutParams as RelativeLayout.LayoutParams
            // addRule with anchor 0 drops the baseline alignment, so only the BELOW rule positions
            // the view.
            params.addRule(RelativeLayout.ALIGN_BASELINE, 0)
            params.addRule(RelativeLayout.BELOW, R.id.favorite_contact)
            it.layoutParams = params
        }
    }

    override fun onUnhandledTabClicked(sectionName: String) {
        // Acts only when the seller store has at least one result. The store is shared by id, and
        // EXTRA_OWNS_LISTING_QUERY_STORE false leaves its release to this fragment's onDestroy.
        if ("SECTION_MORE_ADS" == sectionName) {
            otherAdsListingsQueryStore?.let {
                if (it.getListings() != null) {
                    if (it.getListings().size > 0) {
                        Analytics.triggerListingGaEvent(
                            "more by seller|" + AnalyticsFormat.getVerticalName(mVertical),
                            AnalyticsFormat.getCategorySubcategoryOrMakeModel(listing),
                            AnalyticsFormat.getMemberPosterListingIdString(listing),
                            AnalyticsFormat.formatListingPriceAsLong(listing)
                        )

                        val intent = Intent(lifecycleActivity, OtherListingsActivity::class.java)
                        intent.putExtra(EXTRA_VERTICAL, mVertical.ordinal)
                        intent.putExtra("EXTRA_LISTING_QUERY_STORE_ID", it.getStoreId())
                        intent.putExtra("EXTRA_OWNS_LISTING_QUERY_STORE", false)
                        intent.putExtra(
                            "EXTRA_LIST_TITLE", ListingDetailTabs.getSectionNameForKey(
                                lifecycleActivity, "SECTION_MORE_ADS", mVertical
                            )
                        )
                        startActivity(intent)
                    }
                }
            }

        } else if ("SECTION_SPECIFICATIONS" == sectionName) {
            Analytics.triggerListingGaEvent(
                "specs|expand",
                AnalyticsFormat.getDefaultActionForVertical(mVertical, listing),
                AnalyticsFormat.getMemberPosterListingIdString(listing),
                AnalyticsFormat.formatListingPriceAsLong(listing)
            )

            val intent = Intent(lifecycleActivity, ListingSpecsActivity::class.java)
            intent.putExtra(
                "EXTRA_HEADING_TEXT", ListingDetailTabs.getSectionNameForKey(
                    lifecycleActivity, sectionName, mVertical
                )
            )
            intent.putExtra(EXTRA_VERTICAL, mVertical.ordinal)
            // Each spec becomes a SpecRow keeping key, value and clickable, with false and null
            // for the other two fields. Null specifications give an empty list. Needs a non-null
            // listing.
            intent.putExtra("EXTRA_SPECIFICATIONS", ArrayList(listing!!.specifications.orEmpty().map { models.SpecRow(it.key, it.value, false, it.clickable, null) }))

            startActivity(intent)
        }
    }

    /**
     * Shows the specifications tab for every vertical except Undefined, General and Services.
     * Subclasses may override this.
     */
    protected open fun initTabSections() {
        if (mVertical != Vertical.Undefined && mVertical != Vertical.General && mVertical != Vertical.Services) {
            sectionTabs?.updateSectionVisibility("SECTION_SPECIFICATIONS", true)
        }
    }

    /**
     * Needs the activity, the inline container and a listing, or it returns without creating a
     * view. It makes a large banner, adds it to the container and loads a request built from the
     * ad's height and the listing URL.
     */
    private fun requestBannerAdInline(view: View) {
        val container = view.findViewById<View>(R.id.ad_view_inline) as RelativeLayout?

        if (lifecycleActivity == null || container == null || listing == null) {
            return
        }

        val adUnitId =
            AdHelper.getAdUnitId(mVertical, refineOptions, listing)
        adInlineView = PublisherAdView(lifecycleActivity)
        adInlineView!!.setAdSizes(AdSize.LARGE_BANNER)
        adInlineView!!.adUnitId = adUnitId
        container.addView(adInlineView)

        adInlineView!!.loadAd(
            AdHelper.getAdRequest(
                lifecycleActivity,
                mVertical,
                refineOptions,
                adInlineView!!.adSize.height,
                AdHelper.AdPosition.DetailInline,
                listing,
                listing!!.listingUrl,
                adUnitId
            )
        )
    }

    /**
     * Reuses the fixed banner when its ad unit id matches the new one, ignoring case. Otherwise it
     * empties the container and makes a new standard banner. Each call loads the view if one
     * exists; with no activity nothing is created or loaded.
     */
    private fun requestBannerAdFixed() {
        val adUnitId =
            AdHelper.getAdUnitId(mVertical, refineOptions, listing)

        if (adFixedView != null) {
            if (!adFixedView!!.adUnitId.equals(adUnitId, ignoreCase = true)) {
                adFixedContainerView?.removeAllViews()
                adFixedView = null
            }
        }

        if (adFixedView == null) {
            if (lifecycleActivity != null) {
                adFixedView = PublisherAdView(lifecycleActivity)
                adFixedView!!.setAdSizes(AdSize.BANNER)
                adFixedView!!.adUnitId = adUnitId
                adFixedContainerView?.addView(adFixedView)
            }
        }

        if (adFixedView != null) {
            adFixedView!!.loadAd(
                AdHelper.getAdRequest(
                    lifecycleActivity,
                    mVertical,
                    refineOptions,
                    adFixedView!!.adSize.height,
                    AdHelper.AdPosition.DetailFixed,
                    listing,
                    listing?.listingUrl,
                    adUnitId
                )
            )
        }
    }

    /**
     * The owner turned on the feature switch. If the listing can be edited, the place-ad screen
     * opens in feature mode, receiving the listing through AppData.viewingListing, and the switch
     * is reset 2000 ms later on the main thread. Otherwise the switch resets at once and an
     * in-process dialog is shown.
     */
    private fun openFeatureListingEdit() {
        if (ListingHelper.canEditListing(listing)) {
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed({ uncheckFeatureSwitch() }, 2000)

            AppData.viewingListing = listing
            val intent = Intent(lifecycleActivity, PlaceAdActivity::class.java)
            intent.putExtra(EXTRA_VERTICAL, mVertical.ordinal)
            intent.putExtra("EXTRA_IS_FEATURE", true)
            startActivity(intent)
        } else {
            uncheckFeatureSwitch()

            val builder = AlertDialog.Builder(requireActivity())
            builder
                .setTitle(R.string.in_process)
                .setMessage(R.string.ad_upload_can_take)
                .setPositiveButton(
                    R.string.ok
                ) { _, _ -> }
            builder.create()
            builder.show()
        }
    }

    private fun uncheckFeatureSwitch() {
        // Setting false calls onCheckedChanged again, which ignores unchecked events, so the
        // editor is not reopened.
        featureListingView?.enableSwitch?.isChecked = false
    }

    /*
     * Override Activity
     */

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Resumes the action that needed login, chosen by request code, but only on RESULT_OK.
        // Cancelled or unknown results go to super. Example: a call tap that needed login used
        // ACTIVITY_LOGIN_CALL_SELLER and comes back here to handleCallAction.
        var handled = true

        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                ACTIVITY_LOGIN_EMAIL_SELLER -> openEmailSellerActivity()
                ACTIVITY_LOGIN_TEXT_SELLER -> handleTextAction()
                ACTIVITY_LOGIN_CALL_SELLER -> handleCallAction()
                // Favorite add and remove reuse the listing and view saved before the login
                // prompt. If either is null, the handler does nothing.
                ACTIVITY_LOGIN_FAVORITING_AD -> handleFavoriteAction(
                    listingToFavoriteAfterLogin,
                    favoriteAdViewToFavoriteAfterLogin
                )
                ACTIVITY_LOGIN_REMOVE_FAVORITE_AD -> handleRemoveFavoriteAction(
                    listingToFavoriteAfterLogin,
                    favoriteAdViewToFavoriteAfterLogin
                )
                ACTIVITY_LOGIN_FLAG_AD -> handleFlagAction()
                // Reloads after login through the subclass's requestListingDetail.
                ACTIVITY_LOGIN_RELOAD -> listingId?.let {
                    requestListingDetail(it)
                }
                else -> handled = false
            }

        } else {
            handled = false
        }

        if (!handled) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /*
     * Override View.OnClickListener
     */

    override fun onClick(v: View) {
        // Looked up before the switch. Only call, text and email have a progress view, which is
        // the second child of the button's parent.
        val progressView = getProgressViewForContactAction(v)

        when (v.id) {
            R.id.button_map, R.id.title, R.id.contact_address ->
                ListingHelper.handleMapAction(requireActivity(), mVertical, listing)
            // The message button does not contact the seller here. It goes to
            // ListingHelper.handleAppUpdateAction.
            R.id.button_message -> ListingHelper.handleAppUpdateAction(requireActivity())
            // Shows the progress view in place of the button while ContactSellerHelper checks
            // whether login is needed, and every callback restores the button. If login is needed,
            // the prompt uses the call request code so onActivityResult can finish the call;
            // otherwise the call starts now.
            R.id.button_call -> {
                if (progressView != null) {
                    progressView.visibility = View.VISIBLE
                    v.visibility = View.GONE
                }
                contactSellerHelper!!.doesContactActionNeedLogin(
                    listing!!,
                    ListingHelper.ContactType.Call,
                    object : ContactSellerHelper.OnDoesContactActionNeedLogin {
                        override fun onSuccess(event: UserResponseEvents.CheckAccessToken?, isLoginNeeded: Boolean) {
                            if (isLoginNeeded) {
                                showLoginPrompt(ACTIVITY_LOGIN_CALL_SELLER)
                            } else {
                                handleCallAction()
                            }

                            if (progressView != null) {
                                progressView.visibility = View.GONE
                                v.visibility = View.VISIBLE
                            }
                        }

                        override fun onCancelled() {
                            if (progressView != null) {
                                progressView.visibility = View.GONE
                                v.visibility = View.VISIBLE
                            }
                        }

                        override fun onError(event: UserResponseEvents.CheckAccessToken) {
                            if (progressView != null) {
                                progressView.visibility = View.GONE
                                v.visibility = View.VISIBLE
                            }
                        }
                    })
            }
            // Same flow as call, with the text request code and handleTextAction.
            R.id.button_text -> {
                if (progressView != null) {
                    progressView.visibility = View.VISIBLE
                    v.visibility = View.GONE
                }
                contactSellerHelper!!.doesContactActionNeedLogin(
                    listing!!,
                    ListingHelper.ContactType.Text,
                    object : ContactSellerHelper.OnDoesContactActionNeedLogin {
                        override fun onSuccess(event: UserResponseEvents.CheckAccessToken?, isLoginNeeded: Boolean) {
                            if (isLoginNeeded) {
                                showLoginPrompt(ACTIVITY_LOGIN_TEXT_SELLER)
                            } else {
                                handleTextAction()
                            }

                            if (progressView != null) {
                                progressView.visibility = View.GONE
                                v.visibility = View.VISIBLE
                            }
                        }

                        override fun onCancelled() {
                            if (progressView != null) {
                                progressView.visibility = View.GONE
                                v.visibility = View.VISIBLE
                            }
                        }

                        override fun onError(event: UserResponseEvents.CheckAccessToken) {
                            if (progressView != null) {
                                progressView.visibility = View.GONE
                                v.visibility = View.VISIBLE
                            }
                        }
                    })
            }
            // Same flow as call, with the email request code and openEmailSellerActivity.
            R.id.button_email -> {
                if (progressView != null) {
                    progressView.visibility = View.VISIBLE
                    v.visibility = View.GONE
                }
                contactSellerHelper!!.doesContactActionNeedLogin(
                    listing!!,
                    ListingHelper.ContactType.Email,
                    object : ContactSellerHelper.OnDoesContactActionNeedLogin {
                        override fun onSuccess(event: UserResponseEvents.CheckAccessToken?, isLoginNeeded: Boolean) {
                            if (isLoginNeeded) {
                                showLoginPrompt(
                                    ACTIVITY_LOGIN_EMAIL_SELLER
                                )
                            } else {
                                openEmailSellerActivity()
                            }

                            if (progressView != null) {
                                progressView.visibility = View.GONE
                                v.visibility = View.VISIBLE
                            }
                        }

                        override fun onCancelled() {
                            if (progressView != null) {
                                progressView.visibility = View.GONE
                                v.visibility = View.VISIBLE
                            }
                        }

                        override fun onError(event: UserResponseEvents.CheckAccessToken) {
                            if (progressView != null) {
                                progressView.visibility = View.GONE
                                v.visibility = View.VISIBLE
                            }
                        }
                    })
            }
            R.id.button_share -> openShare()
            // Both flag buttons share one flow. ListingHelper decides from the listing whether
            // flagging needs login.
            R.id.button_flag_ad, R.id.button_flag_ad_bottom -> if (ListingHelper.doesFlagActionNeedLogin(listing)) {
                showLoginPrompt(ACTIVITY_LOGIN_FLAG_AD)
            } else {
                handleFlagAction()
            }
            // Logged-in users just reload the listing. Others go to login with the reload code,
            // and onActivityResult reloads when login succeeds.
            R.id.button_login_to_contact ->
                if (AppData.getCurrentUser().isLoggedIn) {
                    listingId?.let {
                        requestListingDetail(it)
                    }
                } else {
                    startLoginActivityForResult(ACTIVITY_LOGIN_RELOAD)
                }
        }
    }

    /*
     * Override CompoundButton.OnCheckedChangeListener
     */

    override fun onCheckedChanged(v: CompoundButton, isChecked: Boolean) {
        // Only turning the switch on opens the editor. Turning it off, including through
        // uncheckFeatureSwitch, does nothing.
        if (v.id == R.id.feature_enable && isChecked) {
            openFeatureListingEdit()
        }
    }

    /**
     * Bus handler for the detail fetch. ApiError returns true for an invalid response, which it
     * handles. Otherwise the fetched listing replaces the current one and goes to the adapter, but
     * only while a listing is already set. The screen is not redrawn here.
     */
    @Subscribe
    fun onListingDetailResult(event: ListingDetailResponseEvent) {
        if (ApiError.invalidResponseAndHandle(this, lifecycleActivity, event)) {
            return
        }

        if (listing != null) {
            listing = event.listing
            photoAdapter!!.setListing(listing)
        }
    }

    /*
     * Override FavoriteAdViewListener
     */

    override fun onListingFavoriteAddClicked(
        favoriteAdView: FavoriteAdView,
        listing: Listing
    ) {
        // When login is needed, the tapped view and listing are saved for onActivityResult.
        // Otherwise the add request goes out now.
        if (ListingHelper.doesFavoriteActionNeedLogin()) {
            favoriteAdViewToFavoriteAfterLogin = favoriteAdView
            listingToFavoriteAfterLogin = listing
            showLoginPrompt(ACTIVITY_LOGIN_FAVORITING_AD)

        } else {
            handleFavoriteAction(listing, favoriteAdView)
        }
    }

    override fun onListingFavoriteRemoveClicked(
        favoriteAdView: FavoriteAdView,
        listing: Listing
    ) {
        // Same pattern as adding, with the remove request code.
        if (ListingHelper.doesFavoriteActionNeedLogin()) {
            favoriteAdViewToFavoriteAfterLogin = favoriteAdView
            listingToFavoriteAfterLogin = listing
            showLoginPrompt(ACTIVITY_LOGIN_REMOVE_FAVORITE_AD)

        } else {
            handleRemoveFavoriteAction(listing, favoriteAdView)
        }
    }

    /*
     * Override ListingPhotoViewPagerListener
     */

    override fun onScrollStarted(listingPhotoViewPager: ListingPhotoViewPager) {
        (lifecycleActivity as? ListingDetailActivity)?.listingViewPagerPreventScroll(true)
        (lifecycleActivity as? com.dranovan.classifieds.feature.details.activities.ListingDetailActivity)?.viewPager?.setAllowScroll(false)
    }

    /**
     * Together with onScrollStarted, locks the host activity's listing pager during a photo swipe
     * and unlocks it afterwards. Either of two host activity types is handled; any other host is
     * left alone.
     */
    override fun onScrollEnded(listingPhotoViewPager: ListingPhotoViewPager) {
        (lifecycleActivity as? ListingDetailActivity)?.listingViewPagerPreventScroll(false)
        (lifecycleActivity as? com.dranovan.classifieds.feature.details.activities.ListingDetailActivity)?.viewPager?.setAllowScroll(true)
    }

    /*
     * Override ListingsQueryStoreListener
     */

    override fun onClearResultsForRequery() {
    }

    override fun onListingsAdded() {
    }

    override fun onListingsUpdated() {
        // Called when the seller search changes. The flag passed is true when there are no results
        // or the list is null.
        val listings = otherAdsListingsQueryStore?.getListings()
        sectionTabs?.updateSectionVisibility("SECTION_MORE_ADS", listings == null || listings.isEmpty())
    }

    override fun onExistingListingsChanged() {
    }

    override fun onFeaturedIdsError(event: ResponseEvent) {
    }

    override fun onListingLocationsUpdated() {
    }

    override fun onListingsEmptyResults() {
    }

    override fun onListingsQueryError(event: ResponseEvent) {
        // Of the store callbacks, only errors and updates act; the rest are left empty.
        ApiError.invalidResponseAndHandle(this, lifecycleActivity, event)
    }

    /*
     * Override StickyScrollViewListener
     */

    override fun onStickyChange(isSticky: Boolean) {
        // The divider shows only while the scroll view reports the sticky state.
        stickyContactDivider?.visibility = if (isSticky) View.VISIBLE else View.GONE
    }

    /*
     * Override SpecTableView.Listener
     */

    override fun onSpecClick(specRow: SpecRow?) {
        // Converts the table row back into a SpecItem with label, value and clickable, and passes
        // it to onSpecClicked. A null row is ignored.
        specRow?.let { onSpecClicked(SpecItem.build(it.label, it.value, it.clickable)) }
    }

    /**
     * Empty hook for subclasses that react to spec row taps.
     */
    open fun onSpecClicked(item: SpecItem) {
    }

    /*
     * Analytics Methods
     */


    override fun screenName(): String? {
        // Built from the vertical, the refine options and the detail page type.
        return Analytics.formatScreenName(mVertical, refineOptions, Analytics.PageType.Detail)
    }

    // Set by the base class but read from the listing, so the setters keep nothing.
    override var analyticsCategoryName: String?
        get() = listing?.mainCategoryName
        set(categoryName) {
        }

    override var analyticsSubCategoryName: String?
        get() = listing?.subCategoryName
        set(subCategoryName) {
        }

    /**
     * Besides the base logging, starts app indexing for the listing, paired with stopListing in
     * onStop. It also passes the listing to the coordinator's logListingDetailIfNeeded on every
     * logged view.
     */
    override fun logScreenViewEvent(screenName: String?) {
        super.logScreenViewEvent(screenName)

        listing?.let {
            AppIndexer.startListing(it,
                lifecycleActivity
            )
        }

        AdamaticCoordinator.getInstance().logListingDetailIfNeeded(listing)
    }

    /**
     * Adds the common listing fields to the inherited builder, then fields for the current
     * vertical. Each vertical block uses an as? cast, so a listing of another type adds nothing
     * there. Common fields use ?., while the vertical blocks read nested objects such as
     * leaseTerms directly.
     */
    override fun getAnalyticsData(): ScreenViewBuilder {
        val builder = super.getAnalyticsData()

        builder.sellerType(listing?.sellerTypeName)
        builder.adJobType(listing?.adJobTypeName)
        builder.sellerId(listing?.memberId)
        builder.price(AnalyticsFormat.formatListingPriceAsString(listing))
        builder.title(AnalyticsFormat.formatListingTitle(listing))
        builder.titleType(AnalyticsFormat.formatListingTitleType(listing))
        builder.trim(AnalyticsFormat.formatListingTrim(listing))
        // Photo count as text, or "0" when the list or the listing is null.
        builder.numberOfPhotos(if (listing?.photos == null) "0" else listing!!.photos!!.size.toString())
        builder.location(AnalyticsFormat.formatListingLocation(listing))
        builder.closingDate(AnalyticsFormat.formatListingClosingDate(listing))
        // Texting flag as "true" or "false". A null listing gives "false".
        builder.sellerAcceptsTexts(if (listing?.textingAvailable() == true) "true" else "false")
        builder.timePosted(AnalyticsFormat.getDate(listing?.createdDate))
        builder.zip(listing?.zip)
        builder.businessName(listing?.businessName)
        builder.city(listing?.city)

        if (mVertical === Vertical.General) {
            val listing = listing as? GeneralListing
            listing?.let {
                builder.condition(AnalyticsFormat.formatNameRemoveSpecialChars(BaseOptionHelper.nameOrNull(it.condition)))
            }
        }

        if (mVertical === Vertical.Cars) {
            val listing = listing as? CarListing
            listing?.let {
                builder.interiorCondition(AnalyticsFormat.formatNameRemoveSpecialChars(BaseOptionHelper.nameOrNull(it.interiorCondition)))
                builder.exteriorCondition(AnalyticsFormat.formatNameRemoveSpecialChars(BaseOptionHelper.nameOrNull(it.exteriorCondition)))
                builder.yearBuilt(it.year)
                builder.interiorColor(AnalyticsFormat.formatNameRemoveSpecialChars(it.getInteriorColor()))
                builder.exteriorColor(AnalyticsFormat.formatNameRemoveSpecialChars(it.getExteriorColor()))
                builder.fuelType(AnalyticsFormat.formatNameRemoveSpecialChars(BaseOptionHelper.nameOrNull(it.fuelType)))
                builder.numberOfDoors(AnalyticsFormat.formatNameRemoveSpecialChars(BaseOptionHelper.nameOrNull(it.numDoors)))
                builder.driveType(AnalyticsFormat.formatNameRemoveSpecialChars(BaseOptionHelper.nameOrNull(it.driveType)))
                builder.transmission(AnalyticsFormat.formatNameRemoveSpecialChars(BaseOptionHelper.nameOrNull(it.transmission)))
                builder.liters(BaseOptionHelper.nameOrNull(it.liters))
                builder.cylinders(BaseOptionHelper.nameOrNull(it.cylinder))
            }
        }

        if (mVertical === Vertical.Homes) {
            val listing = listing as? HomeListing
            listing?.let {
                // Property type is the listing's main category name, read through
                // analyticsCategoryName.
                builder.propertyType(analyticsCategoryName)
                builder.yearBuilt(it.buildYear)
                builder.specialFeatures(AnalyticsFormat.sortPipesFromBaseOptions(it.specialFeatures))
                builder.exteriorMaterial(AnalyticsFormat.sortPipesFromBaseOptions(it.exteriorMaterial))
                builder.floorCovering(AnalyticsFormat.sortPipesFromBaseOptions(it.floorCovering))
                builder.basementType(AnalyticsFormat.sortPipesFromBaseOptions(it.basementType))
                builder.schoolDistrict(AnalyticsFormat.formatNameRemoveSpecialChars(BaseOptionHelper.nameOrNull(it.schoolDistrict)))
                builder.includedAppliances(AnalyticsFormat.sortPipesFromBaseOptions(it.appliances))
                builder.yard(AnalyticsFormat.sortPipesFromBaseOptions(it.yard))
                builder.cooling(AnalyticsFormat.formatNameRemoveSpecialChars(BaseOptionHelper.nameOrNull(it.cooling)))
                builder.heating(AnalyticsFormat.formatNameRemoveSpecialChars(BaseOptionHelper.nameOrNull(it.heating)))
                builder.acres(it.acre)
                builder.squareFeet(it.squareFoot)
                builder.bathrooms(BaseOptionHelper.nameOrNull(it.bathrooms))
                builder.bedrooms(AnalyticsFormat.formatNameRemoveSpecialChars(BaseOptionHelper.nameOrNull(it.bedrooms)))
                builder.acres(it.acre)
                builder.squareFeet(AnalyticsFormat.formatNameRemoveSpecialChars(it.squareFoot))
                builder.parkingType(AnalyticsFormat.parkingFromBaseOptions(it.parking, it.subOptions))
                builder.mlsNumber(it.agentMls)
            }
        }

        if (mVertical === Vertical.RentalHomes) {
            val listing = listing as? RentalHomeListing
            listing?.let {
                builder.propertyType(analyticsCategoryName)
                builder.yearBuilt(it.buildYear)
                builder.acres(it.acre)
                builder.squareFeet(it.squareFoot)
                builder.bathrooms(BaseOptionHelper.nameOrNull(it.bathrooms))
                builder.bedrooms(AnalyticsFormat.formatNameRemoveSpecialChars(BaseOptionHelper.nameOrNull(it.bedrooms)))
                builder.squareFeet(AnalyticsFormat.formatNameRemoveSpecialChars(it.squareFoot))
                builder.adStatus(
                    AnalyticsFormat.formatAdStatus(
                        it.status
                    )
                )
                // Yes or no depends only on photos being non-null, so an empty list still counts
                // as yes.
                builder.hasPhotos(AnalyticsFormat.formatBooleanAsYesNo(it.photos != null))
                // Each utility is looked up in the listing by its label string and formatted by
                // AnalyticsFormat.
                builder.paysElectric(AnalyticsFormat.formatForUtility(it, "Electric"))
                builder.paysWater(AnalyticsFormat.formatForUtility(it, "Water"))
                builder.paysGarbage(AnalyticsFormat.formatForUtility(it, "Garbage"))
                builder.paysGas(AnalyticsFormat.formatForUtility(it, "Gas"))
                builder.paysSewer(AnalyticsFormat.formatForUtility(it, "Sewer"))
                builder.paysInternet(AnalyticsFormat.formatForUtility(it, "Internet"))
                builder.paysCable(AnalyticsFormat.formatForUtility(it, "Cable/Satellite"))
                builder.paysHOA(AnalyticsFormat.formatForUtility(it, "HOA Fees"))
                builder.paysRenterInsurance(AnalyticsFormat.formatForUtility(it, "Renter's Insurance"))
                builder.leaseLength(it.leaseTerms.leaseLengthFormatted)
                builder.securityDeposit(it.leaseTerms.securityDepositFormatted)
                builder.amountRefundable(it.leaseTerms.amountRefundable)
                builder.petDeposit(it.leaseTerms.petDeposit)
                builder.monthlyPetFee(it.leaseTerms.monthlyPetFee)
                builder.applicationFee(it.leaseTerms.applicationFee)
                builder.onApprovedCredit(AnalyticsFormat.formatBooleanAsYesNo(it.leaseTerms.isOnApprovedCredit))
                builder.backgroundCheck(AnalyticsFormat.formatBooleanAsYesNo(it.leaseTerms.isBackgroundCheckRequired))
                builder.pets(AnalyticsFormat.formatBooleanAsYesNo(it.petsAllowed))
                builder.smoking(AnalyticsFormat.formatBooleanAsYesNo(it.smokingAllowed))
                builder.propertyAmenities(AnalyticsFormat.formatAmenities(it.propertyAmenities))
                builder.communityAmenities(AnalyticsFormat.formatAmenities(it.communityAmenities))
            }
        }

        if (mVertical === Vertical.Communities) {
            val listing = listing as? CommunityListing
            listing?.let {
                // Sorted property types with each | turned into a space, for example A|B becomes A
                // B. A null result stays null. The same string fills both category and property
                // type, and the minimum price overwrites the earlier price.
                var propertyTypeCommaSeparatedString = AnalyticsFormat.sortPipesFromBaseOptions(it.propertyTypes)
                if (propertyTypeCommaSeparatedString != null) {
                    propertyTypeCommaSeparatedString = Regex("\\|").replace(propertyTypeCommaSeparatedString, " ")
                }
                builder.listingId(it.id)
                builder.categoryName(propertyTypeCommaSeparatedString)
                builder.propertyType(propertyTypeCommaSeparatedString)
                builder.bathrooms(AnalyticsFormat.formatNameRemoveSpecialChars(it.minBaths))
                builder.bedrooms(AnalyticsFormat.formatNameRemoveSpecialChars(it.minBeds))
                builder.price(it.minPrice)
                builder.squareFeet(AnalyticsFormat.formatNameRemoveSpecialChars(it.minSqft))
            }
        }

        if (mVertical === Vertical.Jobs) {
            val listing = listing as? JobListing
            listing?.let {
                // Years of experience is sent only when present, using its name.
                if (it.yearsOfExperience != null) {
                    builder.yearsOfExperience(it.yearsOfExperience.name)
                }
                builder.educationLevel(AnalyticsFormat.formatNameRemoveSpecialChars(BaseOptionHelper.nameOrNull(it.educationLevel)))
                builder.companyPerks(AnalyticsFormat.sortPipesFromBaseOptions(it.companyPerks))
            }
        }

        if (mVertical === Vertical.FloorPlans) {
            val listing = listing as? FloorPlanListing
            listing?.let {
                // Floor plans send the plain propertyType as both category and property type, with
                // minimum values as communities do.
                builder.listingId(it.id)
                builder.categoryName(it.propertyType)
                builder.propertyType(it.propertyType)
                builder.bathrooms(AnalyticsFormat.formatNameRemoveSpecialChars(it.minBaths))
                builder.bedrooms(AnalyticsFormat.formatNameRemoveSpecialChars(it.minBeds))
                builder.price(it.minPrice)
                builder.squareFeet(AnalyticsFormat.formatNameRemoveSpecialChars(it.minSqft))
            }
        }

        return builder
    }

    /*
     * Methods
     */

    protected abstract fun requestListingDetail(listingId: String)

    /*
     * Logic Methods
     */

    private fun getProgressViewForContactAction(contactView: View): View? {
        // Expects call, text and email buttons to sit in a ViewGroup whose child at index 1 is
        // their progress view. Any other view gets null.
        return when (contactView.id) {
            R.id.button_call, R.id.button_email, R.id.button_text -> (contactView.parent as ViewGroup).getChildAt(
                1
            )
            else -> null
        }
    }

    /**
     * Searches the seller's other listings and is skipped when memberId is null or empty. The
     * store is built once, for this vertical and seller, sorted by the vertical's first sort
     * option and excluding this listing and sold ones. Each call then asks for the next page, and
     * results return through the ListingsQueryStoreListener callbacks.
     */
    protected open fun updateOtherListings() {
        if (listing?.memberId.isNullOrEmpty()) {
            return
        }

        if (otherAdsListingsQueryStore == null) {
            val sortParam = ListingTypeMeta(mVertical).getSortParams()[0]

            otherAdsListingsQueryStore = AppData.createListingQueryStore()
            otherAdsListingsQueryStore!!.addListener(this)
            otherAdsListingsQueryStore!!.setVertical(mVertical)
            otherAdsListingsQueryStore!!.setMemberIdForSearch(listing!!.memberId)
            otherAdsListingsQueryStore!!.initRequestPage()
            otherAdsListingsQueryStore!!.setSortKey(sortParam.key)
            otherAdsListingsQueryStore!!.setIgnoreListingId(listing!!.id)
            otherAdsListingsQueryStore!!.setIgnoreStatusSold(true)
        }

        otherAdsListingsQueryStore!!.requestNextResults()
    }

    /**
     * Logs the share and tells AppIndexer, then opens the system chooser with a plain-text message
     * of share text plus listing URL and a subject built from the share text. Needs a non-null
     * listing.
     */
    private fun openShare() {
        triggerShareAnalyticEvent()

        AppIndexer.shareListing(listing!!, lifecycleActivity)

        val intent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_TEXT, "${listing?.shareText} ${listing!!.listingUrl}")
            putExtra(Intent.EXTRA_SUBJECT, "Northwind Listings: ${listing!!.shareText}")
            type = "text/plain"
        }
        startActivity(Intent.createChooser(intent, "Share Listing"))
    }

    /**
     * Open so subclasses can log a different share event.
     */
    protected open fun triggerShareAnalyticEvent() {
        Analytics.triggerListingGaEvent(
            "share",
            AnalyticsFormat.getDefaultActionForVertical(mVertical, listing),
            AnalyticsFormat.getMemberPosterListingIdString(listing),
            AnalyticsFormat.formatListingPriceAsLong(listing)
        )
    }

    protected fun openEmailSellerActivity() {
        // Passes the listing in both listing slots, with the detail source label and the analytics
        // position, to ListingHelper.
        ListingHelper.handleEmailAction(
            requireActivity(), mVertical, listing, listing, "detail", true,
            analyticsListingPosition
        )
    }

    private fun handleCallAction() {
        ListingHelper.handleCallAction(
            requireActivity(), listing, listing, getVertical(),
            "detail", true, analyticsListingPosition
        )
    }

    private fun handleTextAction() {
        // Logs a text contact both as a listing event and as a commerce purchase event before
        // handing off to ListingHelper.
        Analytics.triggerListingGaEvent("contact seller|text", listing, 4, 2)
        CommerceAnalytics.logPurchaseEvent("contact seller|text", listing, analyticsListingPosition)

        ListingHelper.handleTextAction(
            requireActivity(), listing, listing, getVertical(),
            true, analyticsListingPosition
        )
    }

    private fun handleFlagAction() {
        // Logs the event, puts the listing in AppData.viewingListing for the flag screen, and
        // opens that screen with the vertical ordinal.
        Analytics.triggerListingGaEvent(
            "report abuse|open",
            AnalyticsFormat.getDefaultActionForVertical(mVertical, listing).toString() + "|app",
            AnalyticsFormat.getMemberPosterListingIdString(listing),
            AnalyticsFormat.formatListingPriceAsLong(listing)
        )

        AppData.viewingListing = listing
        val intent = Intent(lifecycleActivity, FlagActivity::class.java)
        intent.putExtra("EXTRA_LISTING_VERTICAL", mVertical.ordinal)
        startActivity(intent)
    }

    private fun handleFavoriteAction(listing: Listing?, favoriteAdView: FavoriteAdView?) {
        // Does nothing unless both listing and view are given, which covers a login return with
        // nothing saved. The view stays in its loading state until onAddFavoriteResponse.
        if (listing != null && favoriteAdView != null) {
            Analytics.triggerListingGaEvent("favorited|detail", listing, 3, 2)

            favoriteAdView.setLoading(true)
            favoritesHelper!!.requestListingAddFavorite(this, listing)
            AppIndexer.favoriteListing(listing, lifecycleActivity)
        }
    }

    private fun handleRemoveFavoriteAction(listing: Listing?, favoriteAdView: FavoriteAdView?) {
        // Same guard as adding. The loading state ends in onRemoveFavoriteResponse.
        if (listing != null && favoriteAdView != null) {
            favoriteAdView.setLoading(true)
            favoritesHelper!!.requestListingRemoveFavorite(this, listing)
        }
    }

    /*
     * Api Events
     */

    @Subscribe
    open fun onFavoritesResponse(event: FavoriteListingsSearchResponseEvent<*>?) {
        // Lets the helper merge the fetched favorites, then redraws so the button reflects them.
        favoritesHelper?.onFavoritesResponse(event)
        updateUI()
    }

    @Subscribe
    open fun onAddFavoriteResponse(event: KslResponseEvents.AddFavorite) {
        // After an add, the detail button shows as favorited no matter which view started it, and
        // the saved after-login targets are cleared. An AddedToFavorites event is posted with the
        // listing id when the id is not null or empty.
        favoritesHelper?.onAddFavoriteResponse(this, event)

        buttonFavorite?.setLoading(false)
        buttonFavorite?.setFavorited(true, true, null)

        favoriteAdViewToFavoriteAfterLogin = null
        listingToFavoriteAfterLogin = null

        event.listing?.let {
            if (!it.id.isNullOrEmpty()) {
                EventBus.postEvent(ListingEvents.AddedToFavorites(it.id))
            }
        }
    }

    @Subscribe
    open fun onRemoveFavoriteResponse(event: KslResponseEvents.RemoveFavorite) {
        // Removal counterpart: the button shows as not favorited, and RemoveFromFavorites is
        // posted when the listing id is not null or empty.
        favoritesHelper?.onRemoveFavoriteResponse(this, event)

        buttonFavorite?.setLoading(false)
        buttonFavorite?.setFavorited(false, true, null)

        event.listing?.let {
            if (!it.id.isNullOrEmpty()) {
                EventBus.postEvent(ListingEvents.RemoveFromFavorites(it.id))
            }
        }
    }

    companion object {
        /**
         * ARG_VERTICAL and EXTRA_VERTICAL hold the same key, so arguments written under either
         * name are read by onCreateView.
         */
        const val ARG_VERTICAL = "EXTRA_VERTICAL"
        const val ARG_LISTING_ID = "ARG_LISTING_ID"
        const val ARG_LISTINGS_ITEMS_PARAMS = "ARG_LISTINGS_ITEMS_PARAMS"
        const val ARG_ANALYTICS_LISTING_POSITION = "ARG_ANALYTICS_LISTING_POSITION"

        /**
         * Request codes for the login screen. onActivityResult uses them to choose which action to
         * resume.
         */
        private const val ACTIVITY_LOGIN_EMAIL_SELLER = 1
        private const val ACTIVITY_LOGIN_TEXT_SELLER = 2
        private const val ACTIVITY_LOGIN_CALL_SELLER = 3
        private const val ACTIVITY_LOGIN_FAVORITING_AD = 4
        private const val ACTIVITY_LOGIN_REMOVE_FAVORITE_AD = 5
        private const val ACTIVITY_LOGIN_FLAG_AD = 6
        private const val ACTIVITY_LOGIN_RELOAD = 7

        const val EXTRA_VERTICAL = "EXTRA_VERTICAL"
        const val EXTRA_REFINE_OPTIONS = "EXTRA_REFINE_OPTIONS"

        /**
         * Creates the fragment for a known listing and sets it directly, so onCreateView skips the
         * blank placeholder and the fetch.
         */
        fun newInstance(
            vertical: Vertical, listing: Listing,
            listingsItemsParams: ListingsItemsParams?, analyticsListingPosition: Int
        ): ListingDetailFragment {
            val fragment = newInstance(vertical, listing.idForDetailCall, listingsItemsParams, analyticsListingPosition)!!
            fragment.listing = listing
            return fragment
        }

        /**
         * Picks the subclass for the vertical and stores the vertical ordinal, id, params and
         * position in the arguments. A vertical not listed here, such as Undefined, leaves
         * fragment null and the !! throws.
         */
        fun newInstance(
            vertical: Vertical, listingId: String?,
            listingsItemsParams: ListingsItemsParams?, analyticsListingPosition: Int
        ): ListingDetailFragment? {
            var fragment: ListingDetailFragment? = null

            when (vertical) {
                Vertical.General -> fragment = ListingDetailGeneralFragment()
                Vertical.FloorPlans -> fragment = ListingDetailFloorPlanFragment()
                Vertical.Cars -> fragment = ListingDetailCarFragment()
                Vertical.Communities -> fragment = ListingDetailCommunityFragment()
                Vertical.Jobs -> fragment = ListingDetailJobFragment()
                Vertical.Services -> fragment = ListingDetailServiceFragment()
                Vertical.Homes -> fragment = ListingDetailHomeFragment()
                Vertical.RentalHomes -> fragment = ListingDetailRentalHomeFragment()
                else -> {}
            }

            val bundle = Bundle()
            bundle.putInt(ARG_VERTICAL, vertical.ordinal)
            bundle.putString(ARG_LISTING_ID, listingId)
            bundle.putSerializable(ARG_LISTINGS_ITEMS_PARAMS, listingsItemsParams)
            bundle.putInt(ARG_ANALYTICS_LISTING_POSITION, analyticsListingPosition)
            fragment!!.arguments = bundle

            return fragment
        }
    }

    // used by feature/details/activities/ListingDetailActivity.kt
    /** What the page shows, for a screen asked about its content: the listing (null until it is known). */
    fun getPageContent(pageRequest: wi.PageRequest?): Any? = listing
}
