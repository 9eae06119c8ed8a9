/*
 * Offers edit, renew, view and delete actions for one rental listing, found by the listing id and
 * query store id in the launching intent. Renew, and edit for a listing that still needs data,
 * post API requests and show a progress dialog. Their replies arrive through the event bus at the
 * @Subscribe methods, which dismiss the dialog and act on the result. Edit hands the listing to
 * PlaceAdActivity through AppData.viewingListing. Delete makes no request; it only returns the
 * listing id and ACTION_DELETE to the caller, which reads them with the companion helpers.
 */
package com.dranovan.classifieds.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.dranovan.classifieds.R
import com.dranovan.classifieds.analytics.Analytics
import com.dranovan.classifieds.analytics.AnalyticsFormat
import com.dranovan.classifieds.api.event.RentalHomeRequestEvents
import com.dranovan.classifieds.api.event.RentalHomeResponseEvents
import com.dranovan.classifieds.helper.ActivityHelper
import com.dranovan.classifieds.helper.ApiError
import com.dranovan.classifieds.helper.ListingHelper
import com.dranovan.classifieds.model.AppData
import com.dranovan.classifieds.model.Listing
import com.dranovan.classifieds.model.RentalHomeListing
import com.dranovan.classifieds.view.ProgressAlertDialog
import com.squareup.otto.Subscribe

class ManageListingActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_manage_listing
    /**
     * Holds the latest progress dialog so the response handlers can dismiss it; each show replaces
     * the reference.
     */
    var mSubmitProgress: ProgressAlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initActionBarBack(R.string.manage_listing)

        val listingId = intent.getStringExtra(ARG_LISTING_ID)
        val queryStoreId = intent.getIntExtra(ARG_QUERY_STORE_ID, -1)

        val store = AppData.getListingQueryStoreWithId(queryStoreId)
        // Null when the store is missing, lacks the id, or holds a listing of another type. In
        // that case edit and renew clicks do nothing, and view passes null on.
        val listing = store?.getListingById(listingId) as? RentalHomeListing

        val editItem = findViewById<TextView>(R.id.manage_listing_edit)
        editItem.setOnClickListener {
            listing?.let {
                // A listing that still needs data is first fetched from the server.
                // onCheckListingIdResponse then opens the editor with the returned copy.
                if (it.needsExtraPopulate()) {
                    checkListingId(it.id)

                } else {
                    startActivity(getEditListingIntent(listing))
                    this@ManageListingActivity.finish()
                }
            }
        }

        val renewItem = findViewById<TextView>(R.id.manage_listing_renew)
        // The renew action is shown only when ListingHelper judges this listing eligible.
        renewItem.visibility = if (ListingHelper.listingEligibleForRenew(listing)) View.VISIBLE else View.GONE
        renewItem.setOnClickListener {
            listing?.let {
                renewListing(it)
            }
        }

        val viewItem = findViewById<TextView>(R.id.manage_listing_view)
        // Viewing is offered only for listings whose status is exactly "activeFree".
        viewItem.visibility = if (listing?.status == "activeFree") View.VISIBLE else View.GONE
        viewItem.setOnClickListener {
            // open view details activity
            ActivityHelper.openListingActivity(this, null, listing, null, -1)
        }

        // set click handlers
        val deleteItem = findViewById<TextView>(R.id.manage_listing_delete)
        deleteItem.setOnClickListener {
            val result = Intent()
            // This key must match listingIdFromIntent, which reads the same literal.
            result.putExtra("EXTRA_LISTING_ID", listingId)
            result.putExtra(EXTRA_ACTION, ACTION_DELETE)
            // Deletion is left to the activity that started this screen for a result.
            setResult(Activity.RESULT_OK, result)
            finish()
        }
    }

    private fun checkListingId(listingId: String?) {
        showProgressSpinner(resources.getString(R.string.loading))
        val checkListing = RentalHomeRequestEvents.CheckListingId()
        checkListing.listingId = listingId
        postApiRequest(checkListing)
    }

    /* Renew Listing */
    private fun renewListing(listing: RentalHomeListing) {
        AlertDialog.Builder(this)
                .setMessage(getString(R.string.renew_listing_desc, listing.getFullAddress()))
                .setTitle(getString(R.string.renew_listing))
                .setPositiveButton(getString(R.string.renew)) { _, _ ->
                    showProgressSpinner(resources.getString(R.string.submitting))
                    // The reply comes back in onRenewListingResponse, which hides the spinner
                    // shown above.
                    val renewListing = RentalHomeRequestEvents.RenewListing()
                    renewListing.listing = listing
                    postApiRequest(renewListing)
                    Analytics.triggerListingEvent("renew listing", listing)
                    Analytics.triggerListingGaEvent("renew listing|success", AnalyticsFormat.getVerticalCategory(listing),
                            AnalyticsFormat.getCurrentMemberListingIdString(listing), AnalyticsFormat.formatListingPriceAsLong(listing))
                }
                .setNegativeButton(getString(R.string.cancel)) { _, _ ->
                    Analytics.triggerListingGaEvent("renew listing|cancel", AnalyticsFormat.getVerticalCategory(listing),
                            AnalyticsFormat.getCurrentMemberListingIdString(listing), AnalyticsFormat.formatListingPriceAsLong(listing))
                }
                .create().show()
    }

    private fun getEditListingIntent(listing: Listing): Intent {
        val vertical = listing.vertical
        // The listing travels through AppData, the same field ListingDetailActivity reads, rather
        // than in the intent. Only the vertical ordinal and the edit flag go in as extras.
        AppData.viewingListing = listing
        val placeAdIntent = Intent(this, PlaceAdActivity::class.java)
        placeAdIntent.putExtra("EXTRA_VERTICAL", vertical.ordinal)
        placeAdIntent.putExtra("EXTRA_IS_EDIT", true)
        return placeAdIntent
    }

    private fun showProgressSpinner(title: String) {
        // Does not show a dialog on an activity that is already closing.
        if (isFinishing) {
            return
        }
        mSubmitProgress = ProgressAlertDialog(this, title)
        mSubmitProgress?.show()
    }

    private fun hideProgressSpinner() {
        mSubmitProgress?.dismiss()
    }

    /* CheckListingId */

    @Subscribe
    fun onCheckListingIdResponse(e: RentalHomeResponseEvents.CheckListingId) {
        // The spinner is hidden on every path. The editor opens and this screen closes only for a
        // valid reply that carries a listing.
        if (!ApiError.invalidResponseAndHandle(this, this, e) && e.listing != null) {
            val listing = e.listing
            if (listing != null) {
                hideProgressSpinner()
                startActivity(getEditListingIntent(listing))
                finish()
            }
        } else {
            hideProgressSpinner()
        }
    }

    /* Renew Listing */
    @Subscribe
    fun onRenewListingResponse(e: RentalHomeResponseEvents.RenewListing) {
        // Hidden before the error check, so a failed renew does not leave the dialog on screen.
        hideProgressSpinner()
        if (ApiError.invalidResponseAndHandle(this, this, e)) {
            return
        }

        // hide renew ability
        val renewItem = findViewById<TextView>(R.id.manage_listing_renew)
        if (renewItem != null) {
            // After a successful renew, the action is hidden so it cannot be tapped again on this
            // screen.
            renewItem.visibility = View.GONE
        }
    }

    companion object {
        const val ACTION_DELETE = 1
        const val EXTRA_ACTION = "EXTRA_ACTION"
        const val ARG_LISTING_ID = "ARG_LISTING_ID"
        const val ARG_QUERY_STORE_ID = "ARG_QUERY_STORE_ID"

        fun actionFromIntent(intent: Intent): Int {
            // Returns -1 when the result carries no action.
            return intent.getIntExtra(EXTRA_ACTION, -1)
        }

        fun listingIdFromIntent(intent: Intent): String? {
            return intent.getStringExtra("EXTRA_LISTING_ID")
        }
    }
}
