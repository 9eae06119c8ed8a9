/*
 * Draws the manage screen's menu from the view model's state and turns each action state into the
 * screen, dialog or result that carries it out. State is collected only while the view is started;
 * each state first redraws the rows if its options changed, then its action is handled. Almost
 * every action is followed by ListingRefresh, through open, openDetails or a dialog's buttons, so
 * the view model goes back to the menu. Delete, renewing a rental and marking sold end the
 * activity with RESULT_OK for My Listings instead. Renewing a rental and fetching a rental before
 * editing use one-shot ApiBus subscribers that unregister on their first answer.
 */
package mylistings

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.dranovan.classifieds.R
import com.dranovan.classifieds.activity.ManageListingActivity
import com.dranovan.classifieds.activity.PlaceAdActivity
import com.dranovan.classifieds.api.ApiBus
import com.dranovan.classifieds.api.event.GeneralRequestEvents
import com.dranovan.classifieds.api.event.HomeRequestEvents
import com.dranovan.classifieds.api.event.RentalHomeRequestEvents
import com.dranovan.classifieds.api.event.RentalHomeResponseEvents
import com.dranovan.classifieds.feature.mylistings.CancelServiceListingActivity
import com.dranovan.classifieds.feature.mylistings.ManageSubscriptionsActivity
import com.dranovan.classifieds.feature.mylistings.MyAnalyticsActivity
import com.dranovan.classifieds.feature.mylistings.viewmodels.ManageListingViewModel
import com.dranovan.classifieds.feature.renewalfee.RenewListingWithFeeActivity
import com.dranovan.classifieds.helper.ActivityHelper
import com.dranovan.classifieds.helper.ApiError
import com.dranovan.classifieds.model.AppData
import com.dranovan.classifieds.model.GeneralListing
import com.dranovan.classifieds.model.HomeListing
import com.dranovan.classifieds.model.RentalHomeListing
import com.squareup.otto.Subscribe
import kotlinx.coroutines.launch
import models.Listing
import models.statusText

/**
 * The manage screen's menu: one row per action the listing offers (ManageListingViewModel's
 * options); a tapped row's state opens the screen or dialog that does it.
 */
class ManageListingFragment : Fragment() {
    /**
     * Owned by this fragment but built with the hosting activity's default factory; the cast
     * throws if the activity is not a ComponentActivity.
     */
    private val viewModel: ManageListingViewModel by viewModels {
        (requireActivity() as ComponentActivity).defaultViewModelProviderFactory
    }
    private var menu: LinearLayout? = null
    /**
     * The options last drawn; render compares against them with list equality, so the rows are
     * rebuilt only when the list differs.
     */
    private var shownOptions: List<menu.ListingMenuItem>? = null

    /**
     * The root view is the menu container itself; showOptions fills it with one row per option.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        LinearLayout(inflater.context).apply { orientation = LinearLayout.VERTICAL }.also { menu = it }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops when the view stops and starts again on start, so states are
            // rendered only while the screen is visible.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.stateAdapter.collect { render(it) }
            }
        }
    }

    /**
     * For example, Renew for a rental home opens the free renewal dialog, while any other listing
     * opens the fee screen with renewalFee's total. Edit for a listing that needsExtraPopulate
     * fetches it first and opens the editor from the answer.
     */
    private fun render(state: ManageListingState) {
        if (state.options != shownOptions) showOptions(state.options)
        // Confirm opens the subscription screen when the delete ends a subscription; otherwise the
        // delete goes back to My Listings.
        when (state) {
            is ManageListingState.Confirm -> if (state.isRenew) open(subscription(state.listing)) else returnDelete(state.listing)
            is ManageListingState.Activate -> open(subscription(state.listing))
            is ManageListingState.Cancel -> open(Intent(requireContext(), CancelServiceListingActivity::class.java)
                .putExtra("listingIdKey", state.listing.id).putExtra("businessNameKey", state.listing.name).putExtra("emailKey", state.listing.email))
            is ManageListingState.Renew -> if (state.listing is RentalHomeListing) confirmRenew(state.listing) else open(Intent(requireContext(), RenewListingWithFeeActivity::class.java)
                .putExtra("EXTRA_LISTING_ID", state.listing.id).putExtra("EXTRA_VERTICAL", state.listing.vertical.ordinal)
                .putExtra("EXTRA_TOTAL", renewalFee(state.listing)))
            is ManageListingState.Analytics -> open(Intent(requireContext(), MyAnalyticsActivity::class.java)
                .putExtra("EXTRA_LISTING_ID", state.listing.id).putExtra("EXTRA_VERTICAL", state.listing.vertical.ordinal))
            is ManageListingState.Edit -> if (state.listing.needsExtraPopulate()) populate(state.listing.id) else open(edit(state.listing))
            is ManageListingState.Loaded -> open(edit(state.listing))
            is ManageListingState.MarkSold -> confirmMarkSold(state.listing)
            is ManageListingState.View -> openDetails(state.listing)
            is ManageListingState.Details -> openDetails(state.listing)
            is ManageListingState.Failed -> {
                // The failure message is shown, then the view model is sent back to the menu.
                Toast.makeText(requireContext(), state.message, Toast.LENGTH_LONG).show()
                viewModel.onAction(ListingRefresh)
            }
            is ManageListingState.Initial, is ManageListingState.Options -> Unit
            else -> viewModel.onAction(ListingRefresh)
        }
    }

    /**
     * Records the options before drawing; if the view is already gone, nothing is drawn.
     */
    private fun showOptions(options: List<menu.ListingMenuItem>) {
        shownOptions = options
        val menu = menu ?: return
        menu.removeAllViews()
        // 16 dp in pixels, e.g. 32 px at density 2.0.
        val padding = (16 * resources.displayMetrics.density).toInt()
        for (item in options) {
            menu.addView(TextView(requireContext()).apply {
                setText(item.label)
                textSize = 18f
                setPadding(padding, padding, padding, padding)
                // A tap only reports the item; the view model decides which state follows.
                setOnClickListener { viewModel.onAction(ListingClick(item)) }
            })
        }
    }

    /** Hands the delete back to My Listings, as the older manage screen did: it asks, hides the row and deletes the listing (MyListingsFragment.onActivityResult). */
    private fun returnDelete(listing: Listing) {
        // The activity closes right after this, so the delete itself happens in My Listings.
        requireActivity().setResult(Activity.RESULT_OK, Intent().putExtra("EXTRA_LISTING_ID", listing.id)
            .putExtra(ManageListingActivity.EXTRA_ACTION, ManageListingActivity.ACTION_DELETE))
        requireActivity().finish()
    }

    /** A rental renews free once confirmed (manuallyRenewListing), as the older manage screen did; renewed, back to My Listings. */
    private fun confirmRenew(listing: RentalHomeListing) {
        // Cancelling, "no" and dismissing the dialog all return to the menu; only "renew" sends
        // the request.
        AlertDialog.Builder(requireActivity())
            .setTitle(R.string.renew_listing)
            .setMessage(getString(R.string.renew_listing_desc, listing.fullAddress))
            .setPositiveButton(R.string.renew) { _, _ ->
                ApiBus.register(object {
                    // Registered before the request is posted so the answer cannot arrive with no
                    // one listening.
                    @Subscribe
                    fun onRenewListing(e: RentalHomeResponseEvents.RenewListing) {
                        // Unregistered first so any later RenewListing answer does not reach this
                        // object again.
                        ApiBus.unregister(this)
                        // The fragment may have been detached while the request ran;
                        // requireActivity would throw then.
                        if (!isAdded) return
                        // When the response is reported invalid, the error is dealt with and the
                        // menu comes back; otherwise the renewal went through and the screen
                        // closes with OK.
                        if (ApiError.invalidResponseAndHandle(null, requireActivity(), e)) viewModel.onAction(ListingRefresh) else {
                            requireActivity().setResult(Activity.RESULT_OK)
                            requireActivity().finish()
                        }
                    }
                })
                // The request carries the whole listing, set on it before posting.
                ApiBus.postRequestWithoutId(RentalHomeRequestEvents.RenewListing().also { it.listing = listing })
            }
            .setNegativeButton(R.string.cancel) { _, _ -> viewModel.onAction(ListingRefresh) }
            .setOnCancelListener { viewModel.onAction(ListingRefresh) }
            .show()
    }

    /** Marks the listing sold on "yes", as My Listings' row button does (a general listing on the back end, a home posted again as sold); back to the menu on "no". */
    private fun confirmMarkSold(listing: Listing) {
        // A home is posted again with sold set to true and a general listing is sent a
        // mark-as-sold request; any other type only gets the flag set on the object.
        AlertDialog.Builder(requireActivity())
            .setTitle(R.string.mark_as_sold)
            .setMessage(R.string.are_you_sure_mark_as_sold)
            .setPositiveButton(R.string.yes) { _, _ ->
                when (listing) {
                    is HomeListing -> ApiBus.postRequestWithoutId(HomeRequestEvents.PostListing(listing.apply { sold = true }, null))
                    is GeneralListing -> ApiBus.postRequestWithoutId(GeneralRequestEvents.MarkAsSold(listing, true))
                    else -> listing.sold = true
                }
                // The screen closes as soon as the request is posted; no answer is awaited here.
                requireActivity().setResult(Activity.RESULT_OK)
                requireActivity().finish()
            }
            .setNegativeButton(R.string.no) { _, _ -> viewModel.onAction(ListingRefresh) }
            .setOnCancelListener { viewModel.onAction(ListingRefresh) }
            .show()
    }

    /** The listing's editor; it takes the listing from AppData.viewingListing. */
    private fun edit(listing: Listing): Intent {
        // This replaces any listing already held there, so it must be set before the editor
        // starts.
        AppData.viewingListing = listing
        return Intent(requireContext(), PlaceAdActivity::class.java)
            .putExtra("EXTRA_VERTICAL", listing.vertical.ordinal)
            .putExtra("EXTRA_IS_EDIT", true)
    }

    /** A My Listings rental lacks the rest of its data: fetched by id first (CheckListingId), then its editor opens with the answer (an error told as the API's errors are). */
    private fun populate(listingId: String) {
        // One-shot subscriber, registered before the request goes out.
        ApiBus.register(object {
            @Subscribe
            fun onCheckListingId(e: RentalHomeResponseEvents.CheckListingId) {
                // Unregistered on the first answer so later CheckListingId events are not handled
                // twice.
                ApiBus.unregister(this)
                // No activity to report to once the fragment is detached.
                if (!isAdded) return
                // The fetched listing, not the one from My Listings, goes to the editor and to the
                // error check.
                if (ApiError.invalidResponseAndHandle(null, requireActivity(), e, e.listing)) viewModel.onAction(ListingRefresh) else open(edit(e.listing))
            }
        })
        ApiBus.postRequestWithoutId(RentalHomeRequestEvents.CheckListingId().also { it.listingId = listingId })
    }

    /** The listing's subscription screen: its status and end (seconds), the listing standing for its subscription. */
    private fun subscription(listing: Listing): Intent = Intent(requireContext(), ManageSubscriptionsActivity::class.java)
        .putExtra("EXTRA_LISTING_ID", listing.id)
        .putExtra("EXTRA_VERTICAL", listing.vertical.ordinal)
        .putExtra("EXTRA_SUBSCRIPTION_ID", listing.id)
        .putExtra("EXTRA_SUBSCRIPTION_STATUS", listing.statusText()?.lowercase())
        .putExtra("EXTRA_SUBSCRIPTION_END_TIME", ((listing.expireDate?.time ?: 0L) / 1000).toInt())

    /** What renewing costs: the listing's category's renewal fee (its rental one for a listing for rent); 0 without a category. */
    private fun renewalFee(listing: Listing): Float {
        // Only general listings have a fee here; every other type renews at 0.
        val general = listing as? GeneralListing ?: return 0f
        val category = general.category ?: return 0f
        // A null market type or key fails the comparison and gives the sale fee; for a key "RENT",
        // any case, the rental fee is used.
        return if (general.marketType?.key.equals("rent", true)) category.renewRentalFee else category.renewFee
    }

    /**
     * Starts the screen, then sends the view model back to the menu so the action does not remain
     * the current state.
     */
    private fun open(intent: Intent) {
        startActivity(intent)
        viewModel.onAction(ListingRefresh)
    }

    /**
     * Opens the listing's page, then returns the view model to the menu as open does.
     */
    private fun openDetails(listing: Listing) {
        ActivityHelper.openListingActivity(requireActivity(), null, listing, null, -1)
        viewModel.onAction(ListingRefresh)
    }
}
