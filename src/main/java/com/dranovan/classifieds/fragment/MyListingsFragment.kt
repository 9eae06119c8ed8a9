/*
 * Shows the signed-in member's own listings for one vertical, with management controls on each
 * row. It merges listings kept in Realm into the server results held by listingsQueryStore: local
 * drafts, posts made in the last few minutes, recent renewals and deletions. onListingsUpdated
 * does the merge once per query cycle, guarded by localListingsAdded. It then reconciles
 * duplicates on every update and asks for view counts. Row buttons carry a ListingTagData tag and
 * go through onClick to the handlers, confirmation dialogs and API request events sent with
 * postApiRequest. Replies come back to the Otto @Subscribe methods, which write to Realm inside
 * transactions, clear each row's isLoading flag and redraw the adapter.
 */
package com.dranovan.classifieds.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RadioButton
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.interfaces.DraweeController
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.google.android.material.snackbar.Snackbar
import com.dranovan.android.classifieds.R
import com.dranovan.classifieds.activity.BaseActivity
import com.dranovan.classifieds.activity.ManageListingActivity
import com.dranovan.classifieds.activity.PlaceAdActivity
import com.dranovan.classifieds.analytics.Analytics
import com.dranovan.classifieds.analytics.AnalyticsFormat
import com.dranovan.classifieds.api.event.CarRequestEvents
import com.dranovan.classifieds.api.event.CarResponseEvents
import com.dranovan.classifieds.api.event.DeleteListingRequestEvent
import com.dranovan.classifieds.api.event.DeleteListingResponseEvent
import com.dranovan.classifieds.api.event.GeneralRequestEvents
import com.dranovan.classifieds.api.event.GeneralResponseEvents
import com.dranovan.classifieds.api.event.HomeRequestEvents
import com.dranovan.classifieds.api.event.HomeResponseEvents
import com.dranovan.classifieds.api.event.JobRequestEvents
import com.dranovan.classifieds.api.event.JobResponseEvents
import com.dranovan.classifieds.api.event.RenewListingRequestEvent
import com.dranovan.classifieds.api.event.RenewListingResponseEvent
import com.dranovan.classifieds.api.event.RentalHomeRequestEvents
import com.dranovan.classifieds.api.event.RentalHomeResponseEvents
import com.dranovan.classifieds.api.event.ResponseEvent
import com.dranovan.classifieds.event.ListingEvents
import com.dranovan.classifieds.helper.ActivityHelper
import com.dranovan.classifieds.helper.ApiError
import com.dranovan.classifieds.helper.AppRater
import com.dranovan.classifieds.helper.DateHelper
import com.dranovan.classifieds.helper.DeviceHelper
import com.dranovan.classifieds.helper.FormatHelper
import com.dranovan.classifieds.helper.ListingHelper
import com.dranovan.classifieds.helper.setVisible
import com.dranovan.classifieds.model.AppData
import com.dranovan.classifieds.model.CarListing
import com.dranovan.classifieds.model.DataStore
import com.dranovan.classifieds.model.GeneralListing
import com.dranovan.classifieds.model.HomeListing
import com.dranovan.classifieds.model.JobListing
import com.dranovan.classifieds.model.Listing
import com.dranovan.classifieds.model.RentalHomeListing
import com.dranovan.classifieds.model.SpecItem
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.model.isValid
import com.dranovan.classifieds.model.api.ListingTypeMeta
import com.dranovan.classifieds.srp.SrpType
import com.dranovan.classifieds.srp.childrecyclerview.CarsPrimaryViewHolder
import com.dranovan.classifieds.srp.childrecyclerview.JobsPrimaryViewHolder
import com.dranovan.classifieds.srp.childrecyclerview.PrimaryViewHolder
import com.dranovan.classifieds.srp.childrecyclerview.RentalHomesPrimaryViewHolder
import com.dranovan.classifieds.ui.views.ListingBadgeView
import com.dranovan.classifieds.view.SpecTableConfig
import com.dranovan.classifieds.ui.views.VerticalTabs
import listeners.VerticalTabsListener
import models.SpecRow
import com.squareup.otto.Subscribe
import java.util.Date
import java.util.Locale

/**
 * Registers itself as the click listener for the tab buttons, the create button, every manage
 * button and each row wrapper. onClick tells them apart by view id and reads the listing from the
 * view's ListingTagData tag.
 */
class MyListingsFragment : ListingsFragment(), View.OnClickListener {

    /**
     * The host activity implements this, and onAttach casts the host to it. The vertical tabs and
     * the homes for-sale/for-rent buttons report the chosen vertical through it, and the host
     * decides what to show next.
     */
    interface VerticalSelectedListener {
        fun onVerticalSelected(v: Vertical)
    }

    /**
     * Stays null if the host does not implement the interface. The for-sale and for-rent branches
     * of onClick dereference it with !!, so those buttons need a host that implements it.
     */
    private var verticalSelectedListener: VerticalSelectedListener? = null
    /**
     * Assigned only when the vertical is Homes or RentalHomes. Otherwise it stays null, and the
     * safe calls in updateCheckedVerticalButton do nothing.
     */
    private var forSaleButton: RadioButton? = null
    private var forRentButton: RadioButton? = null
    /**
     * Local POSTED listings posted at most STALE_POSTED_TIME seconds ago, refilled by addPosted.
     * removePostedListings matches them by id against server copies. Because the element type is
     * declared with `in Listing`, items read back as Any? and must be cast to Listing.
     */
    private var localPostedListings: MutableList<in Listing>? = ArrayList()
    /**
     * Local RENEWED listings refilled by addRenewed. updateListingsFromLocalSavedState copies
     * their createdDate onto matching server listings.
     */
    private var localRenewedListings: MutableList<in Listing>? = ArrayList()
    /**
     * Keeps the local drafts, posts and renewals from being added to the store more than once per
     * result set. Without it, every onListingsUpdated call would append them again. onCreateView
     * and onClearResultsForRequery reset it.
     */
    private var localListingsAdded: Boolean = false
    /**
     * The Realm-managed copy that deleteListing marked DELETED. handleDeleteListingResponse
     * deletes it if the server request fails. Only the latest delete is held, so a second delete
     * before the first reply replaces it.
     */
    private var deletedListing: Listing? = null
    private var verticalTabs: VerticalTabs? = null

    /**
     * The same name is passed to Analytics.logAddListingClick when the create button is tapped.
     */
    override fun getAnalyticsTemplateName(): String = "my listings"

    /**
     * Every position gets the same base height, whatever its vertical or state.
     */
    override fun getListingMinHeightBase(position: Int): Int {
        return resources.getDimension(R.dimen.list_row_height_my_listings).toInt()
    }

    /**
     * The base row height plus the height of the manage-button strip added under each row.
     */
    override val listingItemFullHeight: Int
        get() = (resources.getDimension(R.dimen.list_row_height_my_listings).toInt() + resources.getDimension(R.dimen.list_item_manage_height).toInt())

    /**
     * Runs the base inflation first, because all lookups here go through the view it returns.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)

        verticalTabs = view?.findViewById(R.id.vertical_tabs)
        // The tabs only forward the chosen vertical to the host listener and do not switch the
        // list themselves.
        verticalTabs?.listener = object : VerticalTabsListener {
            override fun onVerticalSelected(vertical: Vertical) {
                verticalSelectedListener?.onVerticalSelected(vertical)
            }
        }

        // The current host (base.BaseActivity) has no app bar elevation to set.
        val activity = lifecycleActivity as? BaseActivity
        activity?.setAppBarElevation(0f)
        // The create-listing button is routed through onClick and opens PlaceAdActivity for the
        // current vertical.
        view?.findViewById<View>(R.id.my_listings_create_listing)?.setOnClickListener(this)

        // setupViewForHomes must run before updateCheckedVerticalButton, because it assigns
        // forSaleButton and forRentButton, which the latter checks.
        setupViewForHomes(view)
        updateCheckedVerticalButton()
        // A freshly created view has to merge the local listings again, so the flag is cleared
        // here.
        localListingsAdded = false

        return view
    }

    private fun setupViewForHomes(v: View?) {
        // The for-sale/for-rent switcher applies to both home verticals, so either one shows it.
        val isForHomesVertical = getVertical() == Vertical.Homes || getVertical() == Vertical.RentalHomes

        v?.findViewById<View>(R.id.homes_vertical_tab_buttons_wrapper)?.visibility = if (isForHomesVertical) View.VISIBLE else View.GONE
        if (isForHomesVertical) {
            forSaleButton = v?.findViewById(R.id.button_for_sale)
            forRentButton = v?.findViewById(R.id.button_for_rent)
            forSaleButton?.setOnClickListener(this)
            forRentButton?.setOnClickListener(this)
            // In the Homes vertical the for-sale button shows the buy_existing string in place of
            // its layout text.
            forSaleButton?.setText(R.string.buy_existing)

            // Only the RentalHomes vertical shows the extra header divider. Homes leaves it as the
            // layout has it.
            if (getVertical() == Vertical.RentalHomes) {
                v?.findViewById<View>(R.id.rent_my_listings_header_divider)?.visibility = View.VISIBLE
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Stops at the first item whose listing fails isValid. One bad row is enough to throw away
        // all results and query again, so no row is drawn from a listing that is no longer usable.
        var hasInvalidListing = false
        for (item in items) {
            val listing = item.listing
            if (listing != null && !listing.isValid) {
                hasInvalidListing = true
                break
            }
        }
        if (hasInvalidListing) {
            listingsQueryStore?.clearResultsAndRequery()
        }
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        try {
            // If the cast fails, the error is logged and the listener stays null, so the host can
            // still attach.
            verticalSelectedListener = activity as VerticalSelectedListener
        } catch (e: ClassCastException) {
            Log.e(TAG, "Activity must implement VerticalSelectedListener", e)
        }
    }

    /**
     * Limits the base search to the signed-in member, which is what makes the results "my"
     * listings.
     */
    protected override val memberIdForSearch: String?
        get() = AppData.currentUser.memberId

    protected override val srpType: SrpType
        get() = SrpType.MY_LISTINGS

    override fun onClick(v: View) {
        // Views with no tag, such as the tab buttons and the create button, give null here.
        // Branches that need a listing check for null first.
        val data = v.tag as ListingTagData?
        when (v.id) {
            // Switching between Homes and RentalHomes is left to the host, which decides which
            // list to show.
            R.id.button_for_rent -> verticalSelectedListener!!.onVerticalSelected(Vertical.RentalHomes)
            R.id.button_for_sale -> verticalSelectedListener!!.onVerticalSelected(Vertical.Homes)
            R.id.button_edit -> {
                if (data != null) {
                    handleEditListingClick(data.listing)
                }
            }
            R.id.button_mark_as_sold -> {
                if (data != null) {
                    handleMarkAsSoldListingClick(data.listing)
                }
            }
            R.id.button_delete -> {
                if (data != null) {
                    handleDeleteListingClick(data.listing)
                }
            }
            // The row wrapper and the view button share one path. openListing ignores null data,
            // which is the case for draft rows whose wrapper tag was cleared.
            R.id.button_view, R.id.listing_wrapper -> openListing(data)
            R.id.button_renew -> {
                if (data != null) {
                    // Jobs listings are renewed by reopening the edit screen with a renew flag.
                    // The other verticals get a confirmation dialog followed by a renew request.
                    if (mVertical === Vertical.Jobs) {
                        handleJobsRenewListingClick(data.listing)
                    } else {
                        promptToRenewListing(data.listing)
                    }
                }
            }
            R.id.rent_my_listings_button_manage -> {
                if (data != null) {
                    // Passes the listing id and the query store id. onActivityResult reads the
                    // chosen action back under ACTIVITY_REQUEST_CODE_MANAGE_LISTING.
                    val intent = Intent(lifecycleActivity, com.dranovan.classifieds.feature.mylistings.ManageListingActivity::class.java)
                    intent.putExtra("ARG_LISTING_ID", data.listing!!.id)
                    intent.putExtra("ARG_QUERY_STORE_ID", listingsQueryStore!!.storeId)
                    startActivityForResult(intent, ACTIVITY_REQUEST_CODE_MANAGE_LISTING)
                }
            }
            R.id.my_listings_create_listing -> {
                Analytics.logAddListingClick(getAnalyticsTemplateName())
                val createIntent = Intent(lifecycleActivity, PlaceAdActivity::class.java)
                // The vertical is passed as its enum ordinal, so the receiving screen has to map
                // the integer back through the same enum order.
                createIntent.putExtra("EXTRA_VERTICAL", mVertical.ordinal)
                startActivity(createIntent)
            }
            R.id.rent_my_listings_state_switch -> {
                if (data != null) {
                    // Only RentalHomeListing rows respond. handleStateSwitchClick returns early
                    // for any other type.
                    handleStateSwitchClick(data.listing)
                }
            }
            else -> super.onClick(v)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)

        // Any result other than RESULT_OK, such as the user backing out, leaves the list
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == ACTIVITY_REQUEST_CODE_EDIT) {
                // Edit and Jobs renew both use this request code, so either one ending in success
                // reloads the whole list.
                listingsQueryStore?.clearResultsAndRequery()
            } else if (requestCode == ACTIVITY_REQUEST_CODE_MANAGE_LISTING && data != null) {
                // Action 1: the listing was chosen for deletion
                if (ManageListingActivity.actionFromIntent(data) == 1) {
                    // The listing is found in the current store by id. If it is no longer there,
                    // nothing is deleted.
                    val listingId = ManageListingActivity.listingIdFromIntent(data)
                    val listingToDelete = listingsQueryStore?.getListingById(listingId)
                    if (listingToDelete != null) {
                        // Goes through the same path as the delete button: the canEditListing
                        // check, then the confirmation dialog.
                        handleDeleteListingClick(listingToDelete)
                    }
                }
            }
        }
    }

    override fun onClearResultsForRequery() {
        // Cleared before the base clears results, so the next onListingsUpdated adds the local
        // drafts, posts and renewals to the new result set.
        localListingsAdded = false
        super.onClearResultsForRequery()
    }

    override fun onListingsUpdated() {
        // Stale local posts and renewals are deleted from Realm first, so addPosted and addRenewed
        // do not pick them up. Drafts and recent posts are then added to the store, and renewals
        // are only recorded for the date overlay.
        if (!localListingsAdded) {
            deleteStaleLocalPostedAds()
            deleteStaleLocalRenewedAds()
            addDrafts()
            addPosted()
            addRenewed()
            localListingsAdded = true
        }

        // Runs on every update, not only the first, so later result pages are also cleaned of
        // duplicates and deleted listings.
        updateListingsFromLocalSavedState()

        // The base refresh runs after the store has been changed, so the adapter draws the merged
        // list.
        super.onListingsUpdated()

        // Requested after the refresh, so the counts arrive for the merged list and are written
        // into it when the replies come back.
        requestNumberOfViewsForAllListings()
    }

    /**
     * Sends one request per valid listing, so a list of 20 listings produces 20 requests each time
     * the list updates.
     */
    private fun requestNumberOfViewsForAllListings() {
        for (listing in listingsQueryStore?.listings ?: emptyList()) {
            if (listing.isValid) {
                requestNumberOfViews(listing.id)
            }
        }
    }

    /**
     * Only the General and Cars verticals fetch view counts. Other verticals send nothing.
     */
    private fun requestNumberOfViews(listingId: String) {
        if (mVertical === Vertical.General) {
            val event = GeneralRequestEvents.ListingDetail(listingId, false)
            // The marker lets onListingDetailResponse tell a view-count reply from a mark-as-sold
            // detail reply, which carries a Boolean in data.
            event.data = NUMBER_OF_VIEWS_REQUEST
            postApiRequest(event)
        } else if (mVertical === Vertical.Cars) {
            val event = CarRequestEvents.ListingViews()
            event.listingId = listingId
            postApiRequest(event)
        }
    }

    private fun removeDeletedListings() {
        val deletedStorageListings = ArrayList<Listing>()
        // DELETED listings come from Realm, where deleteListing marked them. The server can keep
        // returning a listing until its delete request has been processed.
        val deletedListings = getListingsInPhase(Listing.Phase.DELETED, true)
        try {
            // Matches are collected first and removed after the loop, so the store's list is not
            // changed while it is being iterated.
            for (listingInStorage in listingsQueryStore!!.listings) {
                var alreadDeleted = false
                if (deletedListings != null) {
                    for (deletedListing in deletedListings) {
                        if (listingInStorage.isValid && (deletedListing as Listing).isValid) {
                            val deleteId = deletedListing.id
                            // Ids are compared ignoring case, so "AB12" and "ab12" are treated as
                            // the same listing.
                            if (deleteId.equals(listingInStorage.id, ignoreCase = true)) {
                                alreadDeleted = true
                                break
                            }
                        }
                    }
                }
                if (alreadDeleted) {
                    deletedStorageListings.add(listingInStorage)
                }
            }
        } catch (e: IllegalStateException) {
            // An IllegalStateException ends the scan early. Matches already collected are still
            // removed below.
            Log.e(TAG, "listing.id", e)
        }

        for (deletedStorageListing in deletedStorageListings) {
            listingsQueryStore?.removeListing(deletedStorageListing)
        }
        // The adapter is only notified when at least one listing was removed.
        if (deletedStorageListings.size > 0) {
            listingsDatasetChanged()
        }
    }

    /**
     * Resolves a just-posted listing that shows up twice: once as the local POSTED copy and once
     * as the server copy. The server copy is any phase other than POSTED.
     */
    private fun removePostedListings() {
        val deletedStorageListings = ArrayList<Listing>()
        if (localPostedListings != null) {
            if (localPostedListings!!.size > 0) {
                for (listingInStorage in listingsQueryStore?.listings ?: emptyList()) {
                    try {
                        if (listingInStorage.isValid) {
                            Log.d(TAG, "test listing = " + listingInStorage.id + " -> " + listingInStorage.listingDetailTitle + ", phase = " + listingInStorage.getPhase())
                            if (listingInStorage.getPhase() !== Listing.Phase.POSTED) {
                                for (localListing in localPostedListings!!) {
                                    if ((localListing as Listing).isValid && listingInStorage.id.equals(localListing.id, ignoreCase = true)) {
                                        // Compares the server copy's postedDate with the local
                                        // one. If the gap is at most 300 seconds (say it comes
                                        // back as 180), the server copy is dropped and the local
                                        // row stays. If the gap is larger (say 400), the server
                                        // copy takes the local postedDate and the local copy is
                                        // dropped.
                                        val secondBetween = DateHelper.secondsBetweenDates(listingInStorage.postedDate, localListing.postedDate)
                                        if (secondBetween <= STALE_POSTED_TIME) {
                                            deletedStorageListings.add(listingInStorage)
                                        } else {
                                            Log.d(TAG, "posted listing removed: " + localListing.listingDetailTitle)
                                            listingInStorage.postedDate = localListing.postedDate
                                            deletedStorageListings.add(localListing)

                                        }
                                    }

                                }
                            }
                        }
                    } catch (e: IllegalStateException) {
                        // An exception only skips the current store listing. The loop goes on with
                        // the next one.
                        Log.e(TAG, "listing.listingDetailTitle", e)
                    }

                }
            }
        }

        for (listing in deletedStorageListings) {
            listingsQueryStore?.removeListing(listing)
        }

        if (deletedStorageListings.size > 0) {
            listingsDatasetChanged()
        }
    }

    /**
     * Despite the name, valid listings are appended to the end of the store's list. Null input
     * returns without reconciling. Anything that is not a Listing is skipped.
     */
    private fun addListingsPrepend(listings: List<*>?) {
        if (listings == null) {
            return
        }

        val newListings = ArrayList<Listing>()
        for (listing in listings) {
            if (listing is Listing) {
                newListings.add(listing)
            }
        }

        for (newListing in newListings) {
            if (newListing.isValid) {
                // Nothing here checks for duplicates. The reconcile call below removes duplicates
                // of posted listings.
                listingsQueryStore?.listings?.add(newListing)
            }
        }

        // Reconciles straight away, so the appended listings are checked against deleted and
        // posted state before the list is drawn.
        updateListingsFromLocalSavedState()
    }

    /**
     * Runs three passes in order: drop listings marked deleted, resolve posted duplicates, then
     * copy renewal dates.
     */
    private fun updateListingsFromLocalSavedState() {
        removeDeletedListings()
        removePostedListings()
        try {
            if (localRenewedListings != null && localRenewedListings!!.isNotEmpty()) {
                for (listingInStorage in listingsQueryStore?.listings ?: emptyList()) {
                    for (j in localRenewedListings!!.indices) {
                        val localRenew = localRenewedListings!![j] as Listing
                        if (listingInStorage.isValid && localRenew.isValid && listingInStorage.id.equals(localRenew.id, ignoreCase = true)) {
                            // Only server copies in the DEFAULT phase take the local createdDate.
                            // The renewal date then shows before the server reports it, and local
                            // drafts and posts keep their own dates.
                            if (listingInStorage.getPhase() === Listing.Phase.DEFAULT) {
                                listingInStorage.createdDate = localRenew.createdDate
                            }

                        }
                    }
                }
            }
        } catch (e: IllegalStateException) {
            // As with the other passes, an exception ends the renewal overlay for the remaining
            // listings.
            Log.e(TAG, "listing.id", e)
        }

    }

    override fun bindJobsViewHolder(holder: JobsPrimaryViewHolder, listing: JobListing, position: Int, onClickListener: View.OnClickListener?) {
        super.bindJobsViewHolder(holder, listing, position, onClickListener)
        // Jobs rows never offer mark-as-sold.
        holder.buttonMarkAsSold?.visibility = View.GONE
        val btn = holder.buttonRenew
        // Drafts cannot be renewed. Other Jobs listings show the renew button with the refresh
        // label instead.
        if (listing.getPhase() === Listing.Phase.DRAFT) {
            btn?.visibility = View.GONE
        } else {
            btn?.visibility = View.VISIBLE
            btn?.text = resources.getString(R.string.refresh)
        }
    }

    override fun bindCarViewHolder(holder: CarsPrimaryViewHolder, listing: CarListing, position: Int, onClickListener: View.OnClickListener?) {
        super.bindCarViewHolder(holder, listing, position, onClickListener)
        holder.milesWrapper?.visibility = View.GONE
        // INVISIBLE rather than GONE, so the button still takes up its space in the row layout.
        holder.buttonMarkAsSold?.visibility = View.INVISIBLE
    }

    override fun bindRentalHomeViewHolder(holder: RentalHomesPrimaryViewHolder, listing: RentalHomeListing, position: Int, onClickListener: View.OnClickListener?) {
        super.bindRentalHomeViewHolder(holder, listing, position, onClickListener)

        // Rental rows swap the shared manage strip for their own manage, specs and performance
        // sections.
        holder.manageContainer?.visibility = View.GONE
        holder.rentMyListingsManageContainer?.visibility = View.VISIBLE
        holder.rentMyListingsSpecsContainer?.visibility = View.VISIBLE
        holder.rentMyListingsPerformanceContainer?.visibility = View.VISIBLE

        // The bottom margin is set to 0 because the rental sections follow directly below the info
        // wrapper.
        val params = holder.listingInfoAndContactWrapper?.layoutParams as LinearLayout.LayoutParams?
        params?.bottomMargin = 0
        holder.listingInfoAndContactWrapper?.layoutParams = params

        bindRentalStatusSpecs(holder, listing)
        bindRentalPerformanceStats(holder, listing)
    }

    /**
     * Fills the rental status line and switch from the listing status, and the spec table from the
     * listing's dates and id.
     */
    private fun bindRentalStatusSpecs(holder: RentalHomesPrimaryViewHolder, homeListing: RentalHomeListing) {
        val stateText = holder.rentMyListingsStatusState
        val stateSwitch = holder.rentMyListingsStateSwitch
        val progressBar = holder.rentMyListingsStateProgressBar

        val context: Context? = lifecycleActivity
        val status = homeListing.status
        // Shown by default. Only the "stub" status below hides it again. This reset matters
        // because row holders are reused.
        holder.rentMyListingsStateSwitchContainer?.visibility = View.VISIBLE

        if (context != null && status != null) {
            // "activeFree" shows active with the switch on, "ready" shows inactive with it off,
            // and "stub" shows draft with the switch hidden. Any other status, or a null context
            // or status, leaves the text and switch state as the holder had them.
            when (status) {
                "activeFree" -> {
                    stateText?.text = getString(R.string.active)
                    stateText?.setTextColor(ContextCompat.getColor(context, R.color.indicator_active))
                    stateSwitch?.isChecked = true
                }
                "ready" -> {
                    stateText?.text = getString(R.string.inactive)
                    stateText?.setTextColor(ContextCompat.getColor(context, R.color.indicator_inactive))
                    stateSwitch?.isChecked = false
                }
                "stub" -> {
                    stateText?.text = getString(R.string.draft)
                    stateText?.setTextColor(ContextCompat.getColor(context, R.color.text_normal))
                    stateSwitch?.isChecked = false
                    holder.rentMyListingsStateSwitchContainer?.visibility = View.GONE
                }
            }
        }

        val item = getItemByListingId(homeListing.id)
        if (item != null) {
            // While an activate or deactivate request is pending, the switch is replaced by a
            // progress bar. handleStateSwitchClick sets isLoading and handleStatusResponse clears
            // it.
            progressBar?.visibility = if (item.isLoading) View.VISIBLE else View.INVISIBLE
            stateSwitch?.visibility = if (item.isLoading) View.INVISIBLE else View.VISIBLE
        }

        val statusContainer = holder.rentMyListingsStatusContainer
        if (statusContainer != null) {
            // Existing rows are cleared first, because reused holders would otherwise keep adding
            // rows to the table.
            statusContainer.removeAllViews()
            statusContainer.config = SpecTableConfig.forFooter()

            // Adds four rows: listing number, created date (long format), expiry text and
            // active-since text.
            statusContainer.addRow(SpecRow(getString(R.string.listing_number), homeListing.id, false, false, null))
            statusContainer.addRow(SpecRow(getString(R.string.created), FormatHelper.getLongFormatDate(homeListing.createdDate), false, false, null))
            statusContainer.addRow(SpecRow(getString(R.string.expires), homeListing.expiresIn, false, false, null))
            statusContainer.addRow(SpecRow(getString(R.string.active), homeListing.activeSince, false, false, null))
        }
    }

    private fun bindRentalPerformanceStats(holder: RentalHomesPrimaryViewHolder, homeListing: RentalHomeListing) {
        val performanceContainer = holder.rentMyListingsPerformanceStatsContainer
        if (performanceContainer != null) {
            performanceContainer.removeAllViews()
            performanceContainer.config = SpecTableConfig.forFooter()

            // The favourite count is shown as a plain string, without the comma formatting used by
            // the non-rental counts.
            performanceContainer.addRow(SpecRow(getString(R.string.favorites), "" + homeListing.numFavorites, false, false, null))
        }
    }

    /**
     * The shared binding for every My Listings row. It resets each manage control to its default
     * on every bind, because holders are reused between listings in different states.
     */
    override fun bindListingViewHolder(holder: PrimaryViewHolder, listing: Listing, position: Int, onClickListener: View.OnClickListener?) {
        super.bindListingViewHolder(holder, listing, position, onClickListener)

        holder.itemView.setBackgroundColor(resources.getColor(R.color.list_item_bg_color))

        if (holder.listingImageWrapper != null) {
            // Makes the image wrapper square, with both sides set to the inner row-height
            // dimension.
            val layoutParams = holder.listingImageWrapper!!.getLayoutParams()
            layoutParams.height = resources.getDimension(R.dimen.list_item_height_my_listings_inner).toInt()
            layoutParams.width = layoutParams.height
            holder.listingImageWrapper!!.setLayoutParams(layoutParams)
        }

        holder.listingWrapper?.setBackgroundColor(resources.getColor(android.R.color.white))
        holder.manageContainer?.visibility = View.VISIBLE
        holder.favoriteContact?.visibility = View.GONE
        holder.favoriteContactPlaceholder?.visibility = View.INVISIBLE
        // The placeholder takes the place of the hidden favourite/contact control. It stays
        // invisible but keeps 40dp of height so the row does not shrink.
        var params = holder.favoriteContactPlaceholder?.layoutParams as LinearLayout.LayoutParams?
        if (params != null) {
            params.height = DeviceHelper.dp2px(lifecycleActivity, 40F).toInt()
        }
        holder.favoriteContactPlaceholder?.layoutParams = params

        holder.myListingsViewsFavoritesWrapper?.let { wrapper ->
            wrapper.visibility = View.VISIBLE
            // The count views are looked up inside the wrapper on each bind and stored on the
            // holder before use.
            holder.myListingsViews = wrapper.findViewById(R.id.view_count_field)
            holder.myListingsFavorites = wrapper.findViewById(R.id.favorite_count_field)
            holder.myListingsFavorites?.text = FormatHelper.getCommaSeparatedNumber(listing.numFavorites)
            holder.myListingsViews?.text = FormatHelper.getCommaSeparatedNumber(listing.numViews)
        }

        val deleteButton = holder.manageContainer?.findViewById<View>(R.id.button_delete)
        val renewButton = holder.manageContainer?.findViewById<View>(R.id.button_renew)
        val editButton = holder.manageContainer?.findViewById<View>(R.id.button_edit)
        val viewListingButton = holder.manageContainer?.findViewById<View>(R.id.button_view)
        val markAsSoldButton = holder.manageContainer?.findViewById<View>(R.id.button_mark_as_sold) as Button?

        viewListingButton?.visibility = View.VISIBLE
        markAsSoldButton?.visibility = View.VISIBLE
        markAsSoldButton?.text = getText(R.string.mark_as_sold)
        holder.buttonMarkAsSoldProgressBar?.visibility = View.GONE

        // In verticals that support make-available, a pending mark-as-sold request swaps the
        // button for a progress bar until the reply clears isLoading.
        if (ListingTypeMeta.isMakeAvailableSupported(mVertical)) {
            val item = getItemByListingId(listing.id)
            if (item != null) {
                holder.buttonMarkAsSoldProgressBar?.setVisible(item.isLoading)
                markAsSoldButton?.visibility = if (item.isLoading) View.INVISIBLE else View.VISIBLE
            }
        }

        deleteButton?.setOnClickListener(this)
        renewButton?.setOnClickListener(this)
        editButton?.setOnClickListener(this)
        viewListingButton?.setOnClickListener(this)
        markAsSoldButton?.setOnClickListener(this)
        // One tag object is shared by every control in the row. Its position is what openListing
        // passes as the paging index.
        val data = ListingTagData()
        data.listing = listing
        data.position = position
        deleteButton?.tag = data
        renewButton?.tag = data
        editButton?.tag = data
        viewListingButton?.tag = data
        markAsSoldButton?.tag = data

        holder.forRentMyListingManage?.setOnClickListener(this)
        holder.forRentMyListingManage?.tag = data

        holder.forRentStateSwitch?.setOnClickListener(this)
        holder.forRentStateSwitch?.tag = data

        holder.priceWrapper?.visibility = View.VISIBLE

        // Draft and stub rows cannot be viewed or marked sold. An empty or null price hides the
        // price area.
        val isDraftOrStub = listing.getPhase() === Listing.Phase.DRAFT || listing.isStub
        if (isDraftOrStub) {
            viewListingButton?.visibility = View.GONE
            markAsSoldButton?.visibility = View.GONE
            if (listing.price == null || listing.price!!.isEmpty()) {
                holder.priceWrapper?.visibility = View.GONE
            }

            val listingPhoto = holder.image
            if (listingPhoto != null && listing.photos != null && listing.photos!!.isNotEmpty()) {
                val photo = listing.photos!!.first()
                // Only a photo stored on the device is loaded here, from its file through Fresco,
                // resized to fit 300x300. A remote first photo keeps whatever the base binding
                // set.
                if (photo != null && photo.isLocal()) {
                    val imageRequest = ImageRequestBuilder
                            .newBuilderWithSource(Uri.fromFile(photo.file))
                            .setResizeOptions(ResizeOptions(300, 300))
                            .build()
                    val controller = Fresco.newDraweeControllerBuilder()
                            .setOldController(listingPhoto.controller)
                            .setImageRequest(imageRequest)
                            .build() as DraweeController
                    listingPhoto.controller = controller
                }
            }

            // With no listener and no tag, tapping a draft row does nothing.
            holder.listingWrapper?.setOnClickListener(null)
            holder.listingWrapper?.tag = null
        } else {
            // A sold listing either offers make-available or hides the button, depending on
            // whether the vertical supports make-available.
            if (listing.isSold) {
                if (ListingTypeMeta.isMakeAvailableSupported(mVertical))
                    markAsSoldButton?.text = getString(R.string.make_available)
                else
                    markAsSoldButton?.visibility = View.GONE
            }

            holder.listingWrapper?.setOnClickListener(this)
            holder.listingWrapper?.tag = data
        }

        // Set last, so renew eligibility decides the button's visibility whatever was set above.
        renewButton?.visibility = if (ListingHelper.listingEligibleForRenew(listing)) View.VISIBLE else View.GONE

    }

    /**
     * Adds these badges after the base badges: draft (only in verticals that support it),
     * featured, and expiring (General and RentalHomes only, when the listing can be renewed).
     */
    override fun bindBadgesView(badgesContainer: LinearLayout?, listing: Listing) {
        super.bindBadgesView(badgesContainer, listing)

        val badgeParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        // All three badges share one set of layout params with a bottom margin from the
        // badge-margin dimension.
        badgeParams.setMargins(0, 0, 0, resources.getDimension(R.dimen.view_listing_badge_bottom_margin).toInt())

        if(ListingTypeMeta.isDraftBadgeSupported(mVertical) && (listing.getPhase() === Listing.Phase.DRAFT || listing.isStub)) {
            val badge = ListingBadgeView(requireContext())
            badge.text = getString(R.string.draft)
            badge.setType(ListingBadgeView.Type.Secondary)
            badgesContainer?.addView(badge, badgeParams)
            badgesContainer?.visibility = View.VISIBLE
        }
        if (listing.hasActiveFeaturedDate(true)) {
            val badge = ListingBadgeView(requireContext())
            badge.text = getString(R.string.featured)
            badge.setType(ListingBadgeView.Type.Secondary)
            badgesContainer?.addView(badge, badgeParams)
            badgesContainer?.visibility = View.VISIBLE
        }

        if((mVertical === Vertical.General || mVertical === Vertical.RentalHomes) && ListingHelper.listingEligibleForRenew(listing)) {
            val badge = ListingBadgeView(requireContext())
            // Upper-cased with the device's default locale, so the result follows locale case
            // rules.
            badge.text = getString(R.string.expiring).uppercase(Locale.getDefault())
            badge.setType(ListingBadgeView.Type.Sold)
            badgesContainer?.addView(badge, badgeParams)
            badgesContainer?.visibility = View.VISIBLE
        }
    }

    private fun addDrafts() {
        // Drafts are queried with useSnapshot false and all go into the store, with no age limit.
        val drafts = getListingsInPhase(Listing.Phase.DRAFT, false)

        if (drafts != null) {
            for (draft in drafts) {
                val draftListing = draft as Listing
                Log.d(TAG, "draft listing: " + draftListing.id + " => " + draftListing.listingDetailTitle)
            }
            addListingsPrepend(drafts)
        }
    }

    private fun addPosted() {
        // The list is cleared rather than replaced, so there is one list instance unless it was
        // null.
        if (localPostedListings == null) {
            localPostedListings = ArrayList()
        } else {
            localPostedListings!!.clear()
        }

        val posted = getListingsInPhase(Listing.Phase.POSTED, false)
        if (posted != null) {
            for (p in posted) {
                val postedListing = p as Listing
                Log.d(TAG, "posted listing: " + postedListing.id + " => " + postedListing.listingDetailTitle)

                // Only recent posts are kept. A post from 120 s ago is added, one from 400 s ago
                // is skipped (deleteStaleLocalPostedAds has normally already removed it).
                val secondsBetween = DateHelper.secondsBetweenDates(postedListing.postedDate, Date())
                Log.d(TAG, "posted X seconds ago = $secondsBetween")
                if (secondsBetween <= STALE_POSTED_TIME) {
                    localPostedListings?.add(p)
                }
            }
            // Adds only the recent subset to the store, not every POSTED listing from the query.
            if (localPostedListings != null && !localPostedListings!!.isEmpty()) {
                addListingsPrepend(localPostedListings)
            }

        }
    }

    /**
     * Renewals are not added to the store. They are only kept for the createdDate overlay in
     * updateListingsFromLocalSavedState. Age filtering has already happened in
     * deleteStaleLocalRenewedAds.
     */
    private fun addRenewed() {
        if (localRenewedListings == null) {
            localRenewedListings = ArrayList()
        } else {
            localRenewedListings!!.clear()
        }

        val renewed = getListingsInPhase(Listing.Phase.RENEWED, false)
        if (renewed != null && localRenewedListings != null) {
            val renewedList = renewed
                    .filterIsInstance<Listing>()
            localRenewedListings!!.addAll(renewedList)
        }
    }

    /**
     * Sends the query to the model class of the current vertical. Any other vertical gives null,
     * which every caller treats as nothing to do.
     */
    private fun getListingsInPhase(phase: Listing.Phase, useSnapshot: Boolean): List<*>? {
        return when (getVertical()) {
            Vertical.General -> GeneralListing.queryListings(phase, useSnapshot)
            Vertical.Cars -> CarListing.queryListings(phase, useSnapshot)
            Vertical.Homes -> HomeListing.queryListings(phase, useSnapshot)
            Vertical.RentalHomes -> RentalHomeListing.queryListings(phase, useSnapshot)
            Vertical.Jobs -> JobListing.queryListings(phase, useSnapshot)
            else -> null
        }
    }

    private fun updateCheckedVerticalButton() {
        // The tabs follow mVertical. The homes radio buttons are checked from getVertical(), and
        // each one only for its own vertical.
        verticalTabs?.selectVertical(mVertical)

        when(getVertical()) {
            Vertical.Homes -> forSaleButton?.setChecked(getVertical() === Vertical.Homes)
            Vertical.RentalHomes -> forRentButton?.setChecked(getVertical() === Vertical.RentalHomes)
            else -> {}
        }
    }

    /**
     * Deletes local POSTED listings from Realm and from localPostedListings once they are older
     * than 300 s or have no postedDate. A post from 301 s ago is deleted, one from 300 s ago is
     * kept.
     */
    private fun deleteStaleLocalPostedAds() {
        val posted = getListingsInPhase(Listing.Phase.POSTED, true)
        if (posted != null) {
            for (i in posted.indices) {
                // This guard skips any index past the current end of the list if the list shrinks
                // while entries are deleted.
                if (i < posted.size) {
                    val p = posted[i]
                    val postedListing = p as Listing
                    Log.d(TAG, "[DELETE STALE] posted listing: " + postedListing.id + " => " + postedListing.listingDetailTitle)

                    val secondsBetween = DateHelper.secondsBetweenDates(postedListing.postedDate, Date())
                    Log.d(TAG, "[DELETE STALE] posted X seconds ago = $secondsBetween")
                    if (secondsBetween > STALE_POSTED_TIME || postedListing.postedDate == null) {
                        localPostedListings?.remove(p)
                        deleteLocalListing(postedListing)
                    }
                }
            }
        }
    }

    /**
     * Same rule as for posted listings, but the age comes from createdDate.
     * handleRenewListingResponse sets that date to the moment of renewal.
     */
    private fun deleteStaleLocalRenewedAds() {
        val renewed = getListingsInPhase(Listing.Phase.RENEWED, true)
        if (renewed != null) {
            for (i in renewed.indices) {
                if (i < renewed.size) {
                    val p = renewed[i]
                    val renewedListing = p as Listing
                    Log.d(TAG, "[DELETE STALE] renewed listing: " + renewedListing.id + " => " + renewedListing.listingDetailTitle)

                    val secondsBetween = DateHelper.secondsBetweenDates(renewedListing.createdDate, Date())
                    Log.d(TAG, "[DELETE STALE] renewed X seconds ago = $secondsBetween")
                    if (secondsBetween > STALE_POSTED_TIME || renewedListing.createdDate == null) {
                        localRenewedListings?.remove(p)
                        deleteLocalListing(renewedListing)
                    }
                }
            }
        }
    }

    private fun handleDeleteListingClick(listing: Listing?) {
        // A listing that canEditListing rejects gets the upload-in-progress alert instead of the
        // delete prompt. Edit and Jobs renew use the same check.
        if (!ListingHelper.canEditListing(listing)) {
            displayAdUploadInProgressAlert()
        } else {
            promptToDeleteListing(listing)
        }
    }

    private fun handleStateSwitchClick(listing: Listing?) {
        if(listing !is RentalHomeListing) {
            return
        }

        val item = getItemByListingId(listing.id)
        val status = listing.status
        // "activeFree" sends deactivate and "ready" sends activate. Other statuses, such as
        // "stub", do nothing and send no request.
        if ("activeFree" == status) {
            val event = RentalHomeRequestEvents.DeactivateListing()
            event.listing = listing
            postApiRequest(event)

            if (item != null) {
                // The row shows a progress bar in place of the switch until handleStatusResponse
                // clears the flag.
                item.isLoading = true
                if (adapter != null) {
                    adapter!!.notifyDataSetChanged()
                }
            }
        } else if ("ready" == status) {
            val event = RentalHomeRequestEvents.ActivateListing()
            event.listing = listing
            postApiRequest(event)

            if (item != null) {
                item.isLoading = true
                if (adapter != null) {
                    adapter!!.notifyDataSetChanged()
                }
            }
        }
    }

    private fun handleMarkAsSoldListingClick(listing: Listing?) {
        if (listing != null) {
            // The same button goes either way: a sold listing is offered make-available, an unsold
            // one mark-as-sold.
            if (listing.isSold) {
                promptToMakeAvailableListing(listing)
            } else {
                promptToMarkAsSoldListing(listing)
            }
        }
    }

    private fun openListing(data: ListingTagData?) {
        if (data != null) {
            // A rental listing opens only when its status is "activeFree". It opens without the
            // query store and with position -1, so it has no paging context. Other verticals open
            // with the store and the row position.
            if (mVertical === Vertical.RentalHomes) {
                val rentalHomeListing = data.listing as RentalHomeListing?
                if ("activeFree" == rentalHomeListing?.status) {
                    ActivityHelper.openListingActivity(lifecycleActivity, null, data.listing, null, -1)
                }
            } else {
                ActivityHelper.openListingActivity(lifecycleActivity, listingsQueryStore, data.listing, null, data.position)
            }
        }
    }

    private fun getEditListingIntent(listing: Listing): Intent {
        val v = listing.vertical
        // The listing is not put in the intent. It is handed to the next screen through
        // AppData.viewingListing, so another call here replaces it before the next screen reads
        // it.
        AppData.viewingListing = listing
        val editIntent = Intent(lifecycleActivity, PlaceAdActivity::class.java)
        editIntent.putExtra("EXTRA_VERTICAL", v.ordinal)
        editIntent.putExtra("EXTRA_IS_EDIT", true)
        return editIntent
    }

    private fun handleJobsRenewListingClick(listing: Listing?) {
        if (!ListingHelper.canEditListing(listing)) {
            displayAdUploadInProgressAlert()
        } else if (listing != null) {
            val renewListingIntent = getEditListingIntent(listing)
            // Renew reuses the edit intent plus a renew flag, and its result goes through the same
            // requery path as an edit.
            renewListingIntent.putExtra("EXTRA_IS_RENEW", true)
            startActivityForResult(renewListingIntent, ACTIVITY_REQUEST_CODE_EDIT)
        }
    }

    private fun handleEditListingClick(listing: Listing?) {
        if (!ListingHelper.canEditListing(listing)) {
            displayAdUploadInProgressAlert()
        } else if (listing != null) {
            val editIntent = getEditListingIntent(listing)
            startActivityForResult(editIntent, ACTIVITY_REQUEST_CODE_EDIT)
        }
    }

    private fun displayAdUploadInProgressAlert() {
        // The OK button closes the dialog and does nothing else.
        val builder = AlertDialog.Builder(requireActivity())
        builder.setTitle(R.string.in_process)
                .setMessage(R.string.ad_upload_can_take)
                .setPositiveButton(R.string.ok) { _, _ -> }
        val dialog = builder.create()
        dialog.show()
    }

    private fun promptToDeleteListing(listing: Listing?) {
        // Logs three events: one when the prompt opens, then success on yes or cancel on no.
        Analytics.triggerListingEvent("delete listing", listing)

        val builder = AlertDialog.Builder(requireActivity())
        builder.setTitle(R.string.delete_ad)
                .setMessage(R.string.are_you_sure_delete)
                .setPositiveButton(R.string.yes) { _, _ ->
                    Analytics.triggerListingEvent("delete listing|success", listing)
                    deleteListing(listing)
                }
                .setNegativeButton(R.string.no) { _, _ -> Analytics.triggerListingEvent("delete listing|cancel", listing) }

        val dialog = builder.create()
        dialog.show()
    }

    private fun promptToRenewListing(listing: Listing?) {
        val builder = AlertDialog.Builder(requireActivity())
        builder.setTitle(R.string.renew_ad)
                .setMessage(R.string.are_you_sure_you_want_to_renew)
                .setPositiveButton(R.string.yes) { _, _ ->
                    Analytics.triggerListingEvent("renew listing", listing)
                    Analytics.triggerListingGaEvent("renew listing|success", AnalyticsFormat.getVerticalCategory(listing), AnalyticsFormat.getCurrentMemberListingIdString(listing), AnalyticsFormat.formatListingPriceAsLong(listing))
                    renewListing(listing)
                }
                .setNegativeButton(R.string.no) { _, _ -> Analytics.triggerListingGaEvent("renew listing|cancel", AnalyticsFormat.getVerticalCategory(listing), AnalyticsFormat.getCurrentMemberListingIdString(listing), AnalyticsFormat.formatListingPriceAsLong(listing)) }

        val dialog = builder.create()
        dialog.show()
    }

    private fun promptToMarkAsSoldListing(listing: Listing?) {
        Analytics.triggerListingEvent("mark as sold", listing)

        val builder = AlertDialog.Builder(requireActivity())
        builder.setTitle(R.string.mark_as_sold)
                .setMessage(R.string.are_you_sure_mark_as_sold)
                .setPositiveButton(R.string.yes) { _, _ ->
                    Analytics.triggerListingEvent("mark as sold|success", listing)
                    // Confirming sold passes true. The make-available prompt below passes false.
                    markAsSoldListing(listing, true)
                }
                .setNegativeButton(R.string.no) { _, _ -> Analytics.triggerListingEvent("mark as sold|cancel", listing) }

        val dialog = builder.create()
        dialog.show()
    }

    private fun promptToMakeAvailableListing(listing: Listing?) {
        Analytics.triggerListingEvent("make available", listing)

        val builder = AlertDialog.Builder(requireActivity())
        builder.setTitle(R.string.make_available)
                .setMessage(R.string.are_you_sure_mark_as_available)
                .setPositiveButton(R.string.yes) { _, _ ->
                    Analytics.triggerListingEvent("make available|success", listing)
                    markAsSoldListing(listing, false)
                }
                .setNegativeButton(R.string.no) { _, _ -> Analytics.triggerListingEvent("make available|cancel", listing) }

        val dialog = builder.create()
        dialog.show()
    }

    /**
     * Used for verticals without make-available and for a null listing. After the user closes the
     * dialog, the app-rating prompt may appear.
     */
    private fun displayMarkAsSoldSuccessAlert() {
        lifecycleActivity?.let {
            val builder = AlertDialog.Builder(it)
            builder.setTitle(R.string.mark_as_sold)
                    .setMessage(R.string.your_listing_has_been_marked_as_sold)
                    .setPositiveButton(R.string.ok) { _, _ -> }
            val dialog = builder.create()
            dialog.setOnDismissListener {_ -> AppRater.showRateTheAppDialogIfNecessary(it) }
            dialog.show()
        }
    }

    /**
     * Both snackbars show the same updated message. Only the calling path differs.
     */
    private fun displayMarkAsSoldSuccessSnackBar(listing: Listing?) {
        val rootView = view
        if (rootView != null) {
            val snackbar = Snackbar.make(rootView, R.string.your_classified_listing_has_been_updated, Snackbar.LENGTH_SHORT)
            snackbar.show()
        }
    }

    private fun displayMarkAsAvailableSuccessSnackBar(listing: Listing?) {
        val rootView = view
        if (rootView != null) {
            val snackbar = Snackbar.make(rootView, R.string.your_classified_listing_has_been_updated, Snackbar.LENGTH_SHORT)
            snackbar.show()
        }
    }

    /**
     * Convenience method for marking a listing as sold or available, getting extra data first if necessary.
     */
    private fun markAsSoldListing(listing: Listing?, sold: Boolean) {
        markAsSoldListing(listing, true, sold)
    }

    /**
     * Verticals that support make-available go to the server. Verticals that do not are only
     * written locally as sold. When checkForExtraData is true and the listing needs more data, a
     * detail request is sent first and its reply calls back with checkForExtraData false.
     */
    private fun markAsSoldListing(listing: Listing?, checkForExtraData: Boolean, sold: Boolean) {
        if (listing == null) {
            return
        }

        if (checkForExtraData && listing.needsExtraPopulate()) {
            when (listing.vertical) {
                Vertical.General -> {
                    val listingRequest = GeneralRequestEvents.ListingDetail(listing.id, false)
                    // The sold flag rides along in the request's data field, so the General detail
                    // reply can repeat the right action.
                    listingRequest.data = sold
                    postApiRequest(listingRequest)
                    return
                }
                Vertical.Homes -> {
                    val homeListingRequest = HomeRequestEvents.ListingDetail()
                    homeListingRequest.listingId = listing.id
                    // The Homes detail request carries no flag. Its reply always continues with
                    // sold = true.
                    postApiRequest(homeListingRequest)
                    return
                }
                else -> {}
            }
        }

        // Verticals without make-available are always stored as sold, even when sold is false.
        if (!ListingTypeMeta.isMakeAvailableSupported(listing.vertical)) {
            val realm = DataStore.realm
            realm.beginTransaction()
            listing.sold = true

            when (listing.vertical) {
                // The listing is copied into Realm only for Jobs, Cars and Homes. For other
                // verticals the transaction commits just the field change.
                Vertical.Jobs -> realm.copyToRealmOrUpdate(listing as JobListing)
                Vertical.Cars -> realm.copyToRealmOrUpdate(listing as CarListing)
                Vertical.Homes -> realm.copyToRealmOrUpdate(listing as HomeListing)
                else -> {}
            }

            realm.commitTransaction()

            replaceListing(listing)
        }

        when (listing.vertical) {
            Vertical.General -> {
                val item = getItemByListingId(listing.id)
                // General rows show a spinner until onMarkAsSoldResponse clears isLoading.
                if (item != null) item.isLoading = true
                if (adapter != null) adapter!!.notifyDataSetChanged()
                postApiRequest(GeneralRequestEvents.MarkAsSold(listing, sold))
            }
            // Homes listings are re-sent with PostListing only when marking sold. A Homes
            // make-available call sends nothing.
            Vertical.Homes -> if (sold) {
                postApiRequest(HomeRequestEvents.PostListing(listing as HomeListing?, null))
            }
            else -> {}
        }
    }

    @Subscribe
    fun onMarkAsSoldResponse(e: GeneralResponseEvents.MarkAsSold) {
        val markedAsSoldGeneralListing = e.listing

        // The loading flag is cleared before the error check, so the spinner also stops when the
        // request fails.
        val item = getItemByListingId(markedAsSoldGeneralListing.id)
        item?.isLoading = false

        if (ApiError.invalidResponseAndHandle(this, lifecycleActivity, e)) {
            if (adapter != null) {
                adapter!!.notifyDataSetChanged()
            }
            return
        }

        // On success, the server's copy replaces the row's listing before the success message is
        // shown.
        replaceListing(markedAsSoldGeneralListing)
        if (adapter != null) {
            adapter!!.notifyDataSetChanged()
        }

        onItemSuccessfullyMarkedAsSold(markedAsSoldGeneralListing)
    }

    /**
     * This is triggered when markAsSold is called for homes but data wasn't retrieved.
     * Will now call markAsSold with sold == true and checkForExtraData == false.
     */
    @Subscribe
    fun onListingDetailResponse(event: HomeResponseEvents.ListingDetail) {
        if (ApiError.invalidResponseAndHandle(this, lifecycleActivity, event)) {
            return
        }

        markAsSoldListing(event.listing, false, true)
    }

    @Subscribe
    fun onListingDetailResponse(event: GeneralResponseEvents.ListingDetail) {
        // View-count replies are handled here and never go on to the mark-as-sold path below.
        // Their errors go through invalidResponse, not invalidResponseAndHandle as the user
        // actions do.
        if (event.requestEvent.data == NUMBER_OF_VIEWS_REQUEST) {
            if (ApiError.invalidResponse(this, event)) {
                return
            }

            val generalListingDetailed = event.listing
            if (generalListingDetailed == null || TextUtils.isEmpty(generalListingDetailed.id)) {
                return
            }

            val s = listingsQueryStore?.getListingById(generalListingDetailed.id)
            if (s != null && s.isValid) {
                val realm = DataStore.realm
                realm.beginTransaction()
                // The view count and createdDate are written inside a Realm transaction, onto the
                // listing the store already holds.
                s.numViews = generalListingDetailed.numViews
                s.createdDate = generalListingDetailed.createdDate

                realm.commitTransaction()
                if (adapter != null) {
                    adapter!!.notifyDataSetChanged()
                }
            }
            return
        }

        if (ApiError.invalidResponseAndHandle(this, lifecycleActivity, event)) {
            return
        }

        if (event.listing == null) return
        // Defaults to sold. When markAsSoldListing made the request, data holds the Boolean it
        // stored there.
        var sold = true
        if (event.requestEvent != null && event.requestEvent.data != null)
            sold = event.requestEvent.data as Boolean

        markAsSoldListing(event.listing, false, sold)
    }

    @Subscribe
    fun onSubmitResponse(event: HomeResponseEvents.PostListing) {
        if (ApiError.invalidResponseAndHandle(this, lifecycleActivity, event, event.response)) {
            return
        }

        // A successful Homes re-post counts as a completed mark-as-sold.
        onItemSuccessfullyMarkedAsSold(event.listing)
    }

    @Subscribe
    fun onListingViewsResponse(event: CarResponseEvents.ListingViews) {
        if (ApiError.invalidResponse(this, event)) {
            return
        }

        // The reply is matched to a listing by its id. A listing that is no longer in the store,
        // or no longer valid, is ignored.
        val carListing = listingsQueryStore?.getListingById(event.listingId)
        if (carListing != null && carListing.isValid) {
            val realm = DataStore.realm
            realm.beginTransaction()
            carListing.numViews = event.numViews

            realm.commitTransaction()
            if (adapter != null) {
                adapter!!.notifyDataSetChanged()
            }
        }

    }

    /**
     * Verticals with make-available get a snackbar, and a sale also counts toward the rating
     * prompt. Every other case, including a null listing, counts a sale and shows the alert.
     */
    private fun onItemSuccessfullyMarkedAsSold(listing: Listing?) {
        if (listing != null && ListingTypeMeta.isMakeAvailableSupported(listing.vertical)) {
            if (listing.isSold) {
                AppRater.onItemSold()
                AppRater.showRateTheAppDialogIfNecessary(lifecycleActivity)
                displayMarkAsSoldSuccessSnackBar(listing)
            } else {
                displayMarkAsAvailableSuccessSnackBar(listing)
            }
        } else {
            AppRater.onItemSold()
            displayMarkAsSoldSuccessAlert()
        }
    }

    private fun deleteListing(listing: Listing?) {

        if (listing == null) {
            return
        }

        var eventRequest: DeleteListingRequestEvent? = null
        var copiedListing: Listing? = listing
        // A draft with a draft id exists only locally, so it is removed from the store and from
        // Realm without any server request.
        if (listing.getPhase() === Listing.Phase.DRAFT && listing.hasDraftListingId()) {
            listingsQueryStore?.removeListing(listing)
            listingsDatasetChanged()
            deleteLocalListing(listing)
        } else {
            listingsQueryStore?.removeListing(listing)
            listingsDatasetChanged()
            val realm = DataStore.realm
            realm.beginTransaction()

            // Marking it DELETED in Realm makes removeDeletedListings hide it from later server
            // results until the record is deleted.
            listing.setPhase(Listing.Phase.DELETED)

            Log.d(TAG, "delete listing = " + listing.id + ", listing title: " + listing.listingDetailTitle)

            when(listing.vertical) {
                Vertical.General -> {
                    eventRequest = GeneralRequestEvents.DeleteListing()
                    copiedListing = realm.copyToRealmOrUpdate(listing as GeneralListing)
                }
                Vertical.Cars -> {
                    eventRequest = CarRequestEvents.DeleteListing()
                    copiedListing = realm.copyToRealmOrUpdate(listing as CarListing)
                }
                Vertical.Homes -> {
                    eventRequest = HomeRequestEvents.DeleteListing()
                    copiedListing = realm.copyToRealmOrUpdate(listing as HomeListing)
                }
                Vertical.RentalHomes -> {
                    eventRequest = RentalHomeRequestEvents.DeleteListing()
                    copiedListing = realm.copyToRealmOrUpdate(listing as RentalHomeListing)
                }
                Vertical.Jobs -> {
                    eventRequest = JobRequestEvents.DeleteListing()
                    copiedListing = realm.copyToRealmOrUpdate(listing as JobListing)
                }
                else -> {
                    // noop
                }
            }

            realm.commitTransaction()

            // The Realm-managed copy is kept so a failed delete reply can remove it.
            deletedListing = copiedListing
            if (eventRequest != null) {
                eventRequest.listingId = if (copiedListing != null) copiedListing.id else null
            }
        }

        // Only sent for the five listed verticals. A listing of any other vertical is removed from
        // the list and marked DELETED, but no request is sent.
        if(eventRequest != null) {
            postApiRequest(eventRequest)
        }
    }

    private fun renewListing(listing: Listing?) {
        var event: RenewListingRequestEvent? = null
        // Only General, Cars and Homes send a renew request. A null listing or any other vertical
        // sends nothing.
        when(listing?.vertical) {
            Vertical.General -> event = GeneralRequestEvents.RenewListing()
            Vertical.Cars -> event = CarRequestEvents.RenewListing()
            Vertical.Homes -> event = HomeRequestEvents.RenewListing()
            else -> {
            }
        }

        if(event != null) {
            event.listing = listing
            postApiRequest(event)
        }
    }

    /**
     * The transaction opens and commits even for a null listing or an unlisted vertical, in which
     * case nothing is deleted.
     */
    private fun deleteLocalListing(listing: Listing?) {
        val realm = DataStore.realm
        realm.beginTransaction()
        when(listing?.vertical) {
            Vertical.General -> (listing as GeneralListing?)?.deleteFromRealm()
            Vertical.Cars -> (listing as CarListing?)?.deleteFromRealm()
            Vertical.Homes -> (listing as HomeListing?)?.deleteFromRealm()
            Vertical.RentalHomes -> (listing as RentalHomeListing?)?.deleteFromRealm()
            Vertical.Jobs -> (listing as JobListing?)?.deleteFromRealm()
            else -> {
                // noop
            }
        }

        realm.commitTransaction()
    }

    private fun handleDeleteListingResponse(event: DeleteListingResponseEvent) {
        // A successful reply changes nothing here. The DELETED copy stays in Realm and keeps the
        // listing hidden.
        if (ApiError.invalidResponseAndHandle(this, lifecycleActivity, event)) {
            // Drop the locally deleted copy if the request failed
            if (deletedListing != null && deletedListing!!.isValid) {
                val realm = DataStore.realm
                realm.beginTransaction()
                when(deletedListing!!.vertical) {
                    Vertical.General -> (deletedListing as GeneralListing).deleteFromRealm()
                    Vertical.Cars -> (deletedListing as CarListing).deleteFromRealm()
                    Vertical.Homes -> (deletedListing as HomeListing).deleteFromRealm()
                    Vertical.RentalHomes -> (deletedListing as RentalHomeListing).deleteFromRealm()
                    Vertical.Jobs -> (deletedListing as JobListing).deleteFromRealm()
                    else -> {
                        // noop
                    }
                }
                realm.commitTransaction()
            }
        }
    }

    private fun handleStatusResponse(event: ResponseEvent, listingId: String) {
        // The error is reported, but the outcome does not change what follows. The spinner stops
        // either way, and the listing's status is not updated here.
        ApiError.invalidResponseAndHandle(this, lifecycleActivity, event)

        val item = getItemByListingId(listingId)
        item?.isLoading = (false)

        if (adapter != null) {
            adapter!!.notifyDataSetChanged()
        }
    }

    private fun handleRenewListingResponse(event: RenewListingResponseEvent) {
        if (ApiError.invalidResponseAndHandle(this, lifecycleActivity, event)) {
            return
        }

        val listing = event.listing
        val realm = DataStore.realm

        realm.beginTransaction()
        // The renewal time and the RENEWED phase are saved together. For about 300 s, addRenewed
        // and deleteStaleLocalRenewedAds then use them to show the new date.
        listing.createdDate = Date()
        listing.setPhase(Listing.Phase.RENEWED)

        // RentalHomes has no branch, so only the field changes are committed for it.
        when(listing.vertical) {
            Vertical.General -> realm.copyToRealmOrUpdate(listing as GeneralListing)
            Vertical.Cars -> realm.copyToRealmOrUpdate(listing as CarListing)
            Vertical.Homes -> realm.copyToRealmOrUpdate(listing as HomeListing)
            Vertical.Jobs -> realm.copyToRealmOrUpdate(listing as JobListing)
            else -> {
                // noop
            }
        }

        realm.commitTransaction()
        listingsDatasetChanged()
    }

    /**
     * The per-vertical delete reply types all go to one shared handler.
     */
    @Subscribe
    fun onGeneralDeleteResponse(event: GeneralResponseEvents.DeleteListing) {
        handleDeleteListingResponse(event)
    }

    @Subscribe
    fun onHomeDeleteResponse(event: HomeResponseEvents.DeleteListing) {
        handleDeleteListingResponse(event)
    }

    @Subscribe
    fun onRentalHomeDeleteResponse(event: RentalHomeResponseEvents.DeleteListing) {
        handleDeleteListingResponse(event)
    }

    @Subscribe
    fun onRentalHomeActivateResponse(event: RentalHomeResponseEvents.ActivateListing) {
        handleStatusResponse(event, event.listing.id)

        // The status handling above has already cleared the spinner. This adds an alert when the
        // server refuses activation because of a limit.
        if (event.isActivationLimitExceeded) {
            val ctx = context
            if (ctx != null) {
                AlertDialog.Builder(ctx)
                        .setTitle(R.string.could_not_activate_listing)
                        .setMessage(R.string.for_rent_activating_limit_exceeded_message)
                        .setPositiveButton(R.string.ok, null)
                        .show()
            }
        }
    }

    @Subscribe
    fun onRentalHomeDeactivateResponse(event: RentalHomeResponseEvents.DeactivateListing) {
        handleStatusResponse(event, event.listing.id)
    }

    @Subscribe
    fun onCarDeleteResponse(event: CarResponseEvents.DeleteListing) {
        handleDeleteListingResponse(event)
    }

    @Subscribe
    fun onJobDeleteResponse(event: JobResponseEvents.DeleteListing) {
        handleDeleteListingResponse(event)
    }

    @Subscribe
    fun onListingDraftSaved(event: ListingEvents.DraftSaved?) {
        // A saved draft only exists locally, so the list is queried again and onListingsUpdated
        // adds it.
        listingsQueryStore?.clearResultsAndRequery()
    }

    @Subscribe
    fun onHomeListingRenewResult(event: HomeResponseEvents.RenewListing) {
        handleRenewListingResponse(event)
    }

    @Subscribe
    fun onGeneralListingRenewResult(event: GeneralResponseEvents.RenewListing) {
        handleRenewListingResponse(event)
    }

    @Subscribe
    fun onCarListingRenewResult(event: CarResponseEvents.RenewListing) {
        handleRenewListingResponse(event)
    }

    override val layoutId: Int
        get() = R.layout.fragment_my_listings

    public override fun shouldCreateNewActivityForSearchResults(): Boolean {
        return true
    }

    protected override fun screenName(): String {
        val screenName = "My Account - My Listings - "
        // General is shown as "Classifieds", giving "My Account - My Listings - Classifieds".
        // Other verticals use the enum's toString, so Cars gives "My Account - My Listings -
        // Cars".
        val verticalText = if (mVertical === Vertical.General) "Classifieds" else mVertical.toString()
        return "$screenName$verticalText"
    }

    /**
     * The tag object attached to a row's controls. It gives onClick the listing and the adapter
     * position.
     */
    private class ListingTagData {
        var listing: Listing? = null
        var position: Int = 0
    }

    companion object {
        private const val TAG = "MyListingsFragment"
        /**
         * 300 seconds. It limits both how long local posts and renewals are kept and the gap
         * allowed between the posted dates of a server copy and a local copy.
         */
        private const val STALE_POSTED_TIME: Long = 60 * 5 // seconds
        /**
         * Placed in a detail request's data field to mark it as a view-count request.
         */
        private const val NUMBER_OF_VIEWS_REQUEST = "number_of_views_request"
        /**
         * Shared by edit and Jobs renew. A RESULT_OK result queries the list again.
         */
        private val ACTIVITY_REQUEST_CODE_EDIT = 100
        private val ACTIVITY_REQUEST_CODE_MANAGE_LISTING = 101
    }
}
