/*
 * Builds the action menu for one of the user's own listings and turns menu clicks into
 * ManageListingState values for the screen to act on. The listing is looked up once, at
 * construction, from a query store using IDs in the saved state. The init block then picks menu
 * items by the listing's concrete type and publishes them as Options. Every later state carries
 * that same option list forward with the listing, so the menu survives each transition. Dialog
 * actions reload the listing through the repository, and deletes either ask for confirmation or
 * call the repository directly.
 */
package com.dranovan.classifieds.feature.mylistings.viewmodels

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import appdata.AppData
import appdata.AppDataImpl
import extensions.canMarkSold
import extensions.canRenew
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import menu.ListingMenuItem
import models.CarListing
import com.dranovan.classifieds.model.HomeListing
import models.Listing
import com.dranovan.classifieds.model.Listing.Phase as ListingPhase
import mf.QueryStoreManager
import models.RealmGeneralListing
import models.hasPendingDelete
import models.isExpired
import models.isLocked
import models.subscription
import models.RealmJobListing
import models.RealmServiceListing
import models.RentalHomeListing
import mylistings.ListingAction
import mylistings.ListingClick
import mylistings.ListingDialogAction
import mylistings.ListingRefresh
import mylistings.ManageListingState
import repositories.ListingRepository
import results.ListResult
import com.dranovan.classifieds.model.Vertical

class ManageListingViewModel(
    private val repository: ListingRepository,
    appData: AppData,
    queryStoreManager: QueryStoreManager,
    savedStateHandle: SavedStateHandle
) : ViewModel() {
    private val state = MutableStateFlow<ManageListingState>(ManageListingState.Initial())
    val stateAdapter: StateFlow<ManageListingState> = state.asStateFlow()

    /**
     * A missing store id is passed to the lookup as -1. If either lookup yields null, listing
     * stays null: init publishes an empty menu, and every click handler that needs the listing
     * leaves the state unchanged.
     */
    private val listing: Listing? = run {
        val listingId = savedStateHandle.get<String>("EXTRA_LISTING_ID")
        val queryStoreId = savedStateHandle.get<Int>("EXTRA_QUERY_STORE_ID")
        val queryEntry = queryStoreManager.find(queryStoreId ?: -1)
        queryEntry?.store?.getListingById(listingId)
    }

    init {
        // Branches are tried in order, so a listing whose type matches more than one branch gets
        // the first match.
        val options = when (listing) {
            is RentalHomeListing -> mutableListOf<ListingMenuItem>().apply {
                if (!listing.isLocked()) {
                    add(ListingMenuItem.EDIT)
                }
                if (listing.canRenew(appData)) {
                    add(ListingMenuItem.RENEW)
                }
                // Only the exact status string "activeFree" adds VIEW for rentals; any other
                // status, or a different case, does not.
                if (listing.status == "activeFree") {
                    add(ListingMenuItem.VIEW)
                }
                add(ListingMenuItem.DELETE)
            }
            is HomeListing -> mutableListOf<ListingMenuItem>().apply {
                // The layout depends on whether the Homes vertical allows marking as sold, not on
                // the listing. For example, with it allowed, a locked home gets VIEW, ACTIVATE and
                // DELETE, and an expired one gets EDIT, ACTIVATE and DELETE.
                when (Vertical.Homes.canMarkSold()) {
                    true -> when {
                        listing.isLocked() -> {
                            add(ListingMenuItem.VIEW)
                            add(ListingMenuItem.ACTIVATE)
                            add(ListingMenuItem.DELETE)
                        }
                        listing.isExpired() || listing.getPhase() == ListingPhase.DRAFT -> {
                            add(ListingMenuItem.EDIT)
                            add(ListingMenuItem.ACTIVATE)
                            add(ListingMenuItem.DELETE)
                        }
                        else -> {
                            add(ListingMenuItem.VIEW)
                            add(ListingMenuItem.EDIT)
                            add(ListingMenuItem.MARK_AS_SOLD)
                            add(ListingMenuItem.DELETE)
                        }
                    }
                    false -> {
                        if (!listing.isLocked()) {
                            add(ListingMenuItem.EDIT)
                        }
                        if (listing.canRenew(appData)) {
                            add(ListingMenuItem.RENEW)
                        }
                        // Without the mark-sold layout, MARK_AS_SOLD still appears, but only for a
                        // published listing that is neither expired nor locked.
                        if (listing.getPhase() != ListingPhase.DRAFT && !listing.isExpired() && !listing.isLocked()) {
                            add(ListingMenuItem.MARK_AS_SOLD)
                        }
                        add(ListingMenuItem.VIEW)
                        add(ListingMenuItem.DELETE)
                    }
                }
            }
            is RealmGeneralListing -> mutableListOf<ListingMenuItem>().apply {
                if (!listing.isLocked()) {
                    add(ListingMenuItem.EDIT)
                }
                if (listing.canRenew(appData)) {
                    add(ListingMenuItem.RENEW)
                }
                // A published, unexpired, unsold listing gets exactly one of these: MAKE_AVAILABLE
                // when locked, MARK_AS_SOLD otherwise. A sold listing gets neither.
                if (listing.getPhase() != ListingPhase.DRAFT && !listing.isExpired()) {
                    if (!listing.isSold) {
                        if (listing.isLocked()) {
                            add(ListingMenuItem.MAKE_AVAILABLE)
                        } else {
                            add(ListingMenuItem.MARK_AS_SOLD)
                        }
                    }
                }
                if (listing.status == "Active") {
                    add(ListingMenuItem.VIEW)
                }
                val appDataImpl = appData as AppDataImpl
                if (appDataImpl.isAnalyticsEnabled) {
                    add(ListingMenuItem.VIEW_ANALYTICS)
                }
                add(ListingMenuItem.DELETE)
                // SERVICE_SUBSCRIPTION needs all three: the feature flag, a subscription whose
                // type contains "service" in any letter case, and a non-null expiry date.
                if (appDataImpl.isServiceSubscriptionEnabled && listing.subscription() != null) {
                    val subscription = listing.subscription()!!
                    if (subscription.type().contains("service", ignoreCase = true) && listing.expireDate != null) {
                        add(ListingMenuItem.SERVICE_SUBSCRIPTION)
                    }
                }
            }
            is CarListing -> mutableListOf<ListingMenuItem>().apply {
                if (!listing.isLocked()) {
                    add(ListingMenuItem.EDIT)
                }
                if (listing.canRenew(appData)) {
                    add(ListingMenuItem.RENEW)
                }
                if (listing.getPhase() != ListingPhase.DRAFT && !listing.isExpired()) {
                    if (Vertical.Cars.canMarkSold()) {
                        if (listing.isLocked()) {
                            add(ListingMenuItem.MAKE_AVAILABLE)
                        } else {
                            add(ListingMenuItem.MARK_AS_SOLD)
                        }
                    }
                }
                if (listing.status == "Active") {
                    add(ListingMenuItem.VIEW)
                }
                add(ListingMenuItem.DELETE)
                // CARAMEL_VIEW needs the flag, a non-empty make name and a seller type exactly
                // equal to "For Sale By Owner".
                if ((appData as AppDataImpl).isCaramelEnabled && listing.make?.name?.isNotEmpty() == true && listing.sellerTypeName == "For Sale By Owner") {
                    add(ListingMenuItem.CARAMEL_VIEW)
                }
            }
            is RealmJobListing -> mutableListOf<ListingMenuItem>().apply {
                add(ListingMenuItem.EDIT)
                if (listing.canRenew(appData)) {
                    add(ListingMenuItem.RENEW)
                }
                add(ListingMenuItem.VIEW)
                add(ListingMenuItem.DELETE)
            }
            is RealmServiceListing -> mutableListOf<ListingMenuItem>().apply {
                add(ListingMenuItem.EDIT)
                if (listing.canRenew(appData)) {
                    add(ListingMenuItem.RENEW)
                }
                add(ListingMenuItem.VIEW)
                // The status is lowercased before matching, so "Active" or "ACTIVE" gives CANCEL,
                // while a null or any other status gives ACTIVATE. Service listings get no DELETE
                // item.
                when (listing.status?.lowercase()) {
                    "active" -> add(ListingMenuItem.CANCEL)
                    else -> add(ListingMenuItem.ACTIVATE)
                }
            }
            else -> emptyList()
        }

        // Runs once, so the menu reflects the listing as it was at construction.
        state.update { ManageListingState.Options(options) }
    }

    fun onAction(action: ListingAction) {
        when (action) {
            is ListingDialogAction -> {
                viewModelScope.launch {
                    // Ignores a dialog action meant for a different listing id, or any dialog
                    // action when no listing was found.
                    val current = listing?.takeIf { it.id == action.listingId } ?: return@launch
                    refreshListing(current)
                }
            }
            ListingRefresh -> {
                // Returns from any action state to the plain menu, keeping the current options.
                state.update { ManageListingState.Options(state.value.options) }
            }
            is ListingClick -> when (action.item) {
                ListingMenuItem.EDIT -> {
                    // Rental homes go to the Edit state; every other non-null listing goes to
                    // Loaded instead.
                    when (val current = listing) {
                        is RentalHomeListing -> state.update { ManageListingState.Edit(state.value.options, current) }
                        else -> if (current != null) {
                            state.update { ManageListingState.Loaded(state.value.options, current) }
                        }
                    }
                }
                ListingMenuItem.RENEW -> if (listing != null) {
                    state.update { ManageListingState.Renew(state.value.options, listing) }
                }
                ListingMenuItem.ACTIVATE -> if (listing != null) {
                    state.update { ManageListingState.Activate(state.value.options, listing) }
                }
                ListingMenuItem.MARK_AS_SOLD -> if (listing != null) {
                    state.update { ManageListingState.MarkSold(state.value.options, listing) }
                }
                ListingMenuItem.VIEW -> if (listing != null) {
                    state.update { ManageListingState.View(state.value.options, listing) }
                }
                ListingMenuItem.DELETE -> requestDelete(false)
                // SERVICE_SUBSCRIPTION goes through the delete path with isRenew true, so its
                // Confirm state is told apart only by that flag.
                ListingMenuItem.SERVICE_SUBSCRIPTION -> requestDelete(true)
                ListingMenuItem.VIEW_ANALYTICS -> if (listing != null) {
                    state.update { ManageListingState.Analytics(state.value.options, listing) }
                }
                ListingMenuItem.CANCEL -> if (listing != null) {
                    state.update { ManageListingState.Cancel(state.value.options, listing) }
                }
                // MAKE_AVAILABLE and CARAMEL_VIEW both lead to the Details state.
                ListingMenuItem.MAKE_AVAILABLE -> onDetailsClicked()
                ListingMenuItem.CARAMEL_VIEW -> onDetailsClicked()
            }
        }
    }

    fun onDetailsClicked() {
        val current = listing
        if (current != null) {
            state.update { ManageListingState.Details(state.value.options, current) }
        }
    }

    /**
     * Only rentals, general listings and cars are checked for a pending delete; other types count
     * as having none. With none pending, a Confirm state is published for the dialog to handle.
     * With one pending, the repository delete is launched and the state is left unchanged.
     */
    fun requestDelete(isRenew: Boolean) {
        val current = listing
        val hasPendingDelete = when (current) {
            is RentalHomeListing -> current.hasPendingDelete()
            is RealmGeneralListing -> current.hasPendingDelete()
            is CarListing -> current.hasPendingDelete()
            else -> false
        }
        if (!hasPendingDelete) {
            if (current != null) {
                state.update { ManageListingState.Confirm(state.value.options, current, isRenew) }
            }
            return
        }
        if (current != null) {
            val id = current.id
            viewModelScope.launch { repository.deleteListing(id) }
        }
    }

    private suspend fun refreshListing(listing: Listing) {
        // On success the state carries the
        // original listing object, not the loaded result.
        val result = repository.load(listing.id, null, listing, listing.vertical)
        // Either way the option list is kept; on failure only the error message is carried.
        when (result) {
            is ListResult.Content -> state.update { ManageListingState.Loaded(state.value.options, listing) }
            is ListResult.Failure -> state.update { ManageListingState.Failed(state.value.options, result.error.message) }
        }
    }
}
