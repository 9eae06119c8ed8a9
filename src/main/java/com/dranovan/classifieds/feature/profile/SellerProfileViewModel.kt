/*
 * Keeps the seller listings screen as one StateFlow of SellerProfileUiState subtypes and changes
 * it in response to SellerProfileIntent values. Construction reads the vertical, sellerId and
 * showProfileHeader from saved state and starts three coroutines. The first replays a stored
 * intent once the user is logged in. The second applies follow changes from the app event sink.
 * The third loads the first page. Each load shows LOADING placeholders, calls
 * listingsRepository.searchPage, then swaps in the converted items with the page number and
 * cursor. Every new state copies the fields it does not change from the current value.
 */
package com.dranovan.classifieds.feature.profile

import Aw.ListingsRepository

import C0.SessionStateStore

import user.UserData

import Ji.ListingItem
import Ji.ListingItemType

import Lv.AdTracker

import com.dranovan.classifieds.model.Vertical

import events.AppEventSink
import Ve.ListingClickEvent
import Ve.ListingsViewEvent

import af.PagingResult

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import bb.VerticalUtils

import bg.SellerAccount

import appdata.AppData
import appdata.AppDataImpl

import eb.SearchRepository

import gj.InitialState
import gj.ListingSelectedState
import gj.ListingsState
import gj.LoginRequiredState
import gj.PageLoadingState
import gj.SellerProfileIntent
import gj.SellerProfileUiState

import ib.PagingHelper

import javax.inject.Inject

import kotlin.math.max

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

import mf.QueryStoreManager

class SellerProfileViewModel @Inject constructor(
    val listingsRepository: ListingsRepository,
    val sessionStore: SessionStateStore,
    val pagingHelper: PagingHelper,
    val userData: UserData,
    val appEvents: AppEventSink,
    val adTracker: AdTracker,
    val searchRepository: SearchRepository,
    val appData: AppData,
    val queryStoreManager: QueryStoreManager,
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    /**
     * A missing key maps to the first entry. An index out of range throws while the view model is
     * being constructed.
     */
    val vertical: Vertical = Vertical.entries[savedStateHandle.get<Int?>("vertical") ?: 0]
    val sellerId: String = savedStateHandle.get<String?>("sellerId") ?: ""
    /**
     * && binds tighter than ||, so follow is enabled only for General with the general flag on, or
     * for Cars with the cars flag on. For example, Cars with only the general flag on gives false.
     */
    private val uiState = MutableStateFlow<SellerProfileUiState>(
        InitialState(
            vertical,
            savedStateHandle.get<Boolean?>("showProfileHeader") ?: false,
            vertical == Vertical.General && (this.appData as AppDataImpl).isGeneralFollowEnabled() || vertical == Vertical.Cars && (this.appData as AppDataImpl).isCarsFollowEnabled()
        )
    )
    val uiStateFlow: StateFlow<SellerProfileUiState> = uiState.asStateFlow()

    init {
        // All three run in viewModelScope and are cancelled when the view model is cleared. They
        // interleave at their suspension points.
        viewModelScope.launch { observeUserData() }
        viewModelScope.launch { observeAppEvents() }
        viewModelScope.launch { loadSellerListings(sellerId) }
    }

    /**
     * Each intent either produces a new state synchronously or starts a coroutine. An intent
     * matching no branch throws NoWhenBranchMatchedException.
     */
    fun onIntent(intent: SellerProfileIntent) {
        if (intent is SellerProfileIntent.FollowToggled) {
            val user = userData.state.value
            val follow = intent.follow
            val itemNumber = intent.itemNumber
            val type = intent.type
            val id = intent.id
            // For a logged-in user, the follow is applied in a coroutine and the current state
            // type stays as it is.
            if (user != null && user.isLoggedIn) {
                viewModelScope.launch {
                    updateFollow(itemNumber, follow, type, id)
                }
                return
            }
            // Not signed in: keep the follow request so it can be replayed later
            uiState.update {
                // The rebuilt FollowToggled passes itemNumber, type, id, follow in constructor
                // order. Dismiss replaces this state with ListingsState, which drops the stored
                // request.
                LoginRequiredState(
                    uiState.value.items,
                    uiState.value.vertical,
                    SellerProfileIntent.FollowToggled(itemNumber, type, id, follow),
                    uiState.value.seller,
                    uiState.value.filteredItems,
                    uiState.value.page,
                    uiState.value.pageInfo,
                    uiState.value.isRefreshing,
                    uiState.value.showProfileHeader,
                    uiState.value.statusLabel,
                    uiState.value.isFollowEnabled
                )
            }
        } else if (intent is SellerProfileIntent.ListingClicked) {
            val items = uiState.value.items
            val clickedItem = intent.item
            // indexOf uses equality and returns -1 when the item is no longer in the list, for
            // example after a refresh replaced it. That -1 then appears in both the event and the
            // selected state.
            val clickedIndex = items.indexOf(clickedItem)
            val card = clickedItem.card
            appEvents.emit(
                ListingClickEvent(
                    card = card,
                    index = clickedIndex,
                    source = "seller profile",
                    vertical = vertical,
                )
            )
            // ListingSelectedState keeps the clicked index until a Dismiss intent turns the state
            // back into ListingsState.
            uiState.update {
                ListingSelectedState(
                    uiState.value.items,
                    uiState.value.vertical,
                    clickedIndex,
                    uiState.value.seller,
                    uiState.value.filteredItems,
                    uiState.value.page,
                    uiState.value.pageInfo,
                    uiState.value.isRefreshing,
                    uiState.value.showProfileHeader,
                    uiState.value.statusLabel,
                    uiState.value.isFollowEnabled
                )
            }
        } else if (intent == SellerProfileIntent.RetryLoad) {
            viewModelScope.launch { retryLoad() }
            return
        } else if (intent == SellerProfileIntent.NextPage) {
            viewModelScope.launch { loadNextPageSafe() }
            return
        } else if (intent == SellerProfileIntent.Pending) {
            // The replay goes through onIntent again. A now-logged-in user therefore takes the
            // updateFollow path. With nothing stored, the state is left unchanged.
            val pendingIntent = uiState.value.pendingIntent
            if (pendingIntent != null) {
                onIntent(pendingIntent)
                return
            }
        } else if (intent == SellerProfileIntent.Refresh) {
            viewModelScope.launch { loadSellerListings(sellerId) }
            return
        } else if (intent == SellerProfileIntent.Dismiss) {
            uiState.update {
                var state = uiStateFlow.value
                // Only these two states collapse back to ListingsState. Any other state, such as
                // PageLoadingState, is returned as it is.
                if (state is LoginRequiredState || state is ListingSelectedState) {
                    state = ListingsState(
                        state.items,
                        uiState.value.vertical,
                        state.seller,
                        state.filteredItems,
                        state.page,
                        state.pageInfo,
                        state.isRefreshing,
                        uiState.value.showProfileHeader,
                        uiState.value.statusLabel,
                        uiState.value.isFollowEnabled
                    )
                }
                state
            }
        } else {
            throw NoWhenBranchMatchedException()
        }
    }

    /**
     * Returns false only when loaded page info says there is no next page. Null page info does not
     * stop the request. The result is true after an empty result as well as after an appended
     * page.
     */
    suspend fun loadNextPage(): Boolean {
        val pageInfo = uiState.value.pageInfo
        if (pageInfo != null && !pageInfo.hasNextPage) {
            return false
        }
        // One placeholder per requested row is appended. For example, with 20 listings loaded and
        // a page size of 20, the list holds 40 items until the response arrives.
        val paginatedResultCount: Int = listing.ListingRepository.PAGE_SIZE

        // Append loading placeholders while the next page is fetched
        uiState.update {
            PageLoadingState(
                uiState.value.items + List(paginatedResultCount) { index ->
                    ListingItem(ListingItemType.LOADING, placeholderIndex = index)
                },
                uiState.value.vertical,
                uiState.value.seller,
                uiState.value.filteredItems,
                uiState.value.page,
                uiState.value.pageInfo,
                uiState.value.isRefreshing,
                uiState.value.showProfileHeader,
                uiState.value.statusLabel,
                uiState.value.isFollowEnabled
            )
        }

        val filteredItems = uiState.value.filteredItems
        // Null means no page info has been stored yet, so the search is sent without a cursor.
        val endCursor: String? = uiState.value.pageInfo?.endCursor
        val paginatedResult = listingsRepository.searchPage(
            paginatedResultCount,
            filteredItems,
            endCursor,
            "",
            vertical,
            this.sellerId
        )

        // An empty result strips the placeholders but keeps page and pageInfo. A later NextPage
        // therefore sends the same cursor again.
        if (paginatedResult is PagingResult.Empty) {
            uiState.update {
                ListingsState(
                    uiState.value.items.dropLastWhile { it.type == ListingItemType.LOADING },
                    uiState.value.vertical,
                    uiState.value.seller,
                    uiState.value.filteredItems,
                    uiState.value.page,
                    uiState.value.pageInfo,
                    false,
                    uiState.value.showProfileHeader,
                    uiState.value.statusLabel,
                    uiState.value.isFollowEnabled
                )
            }
            return true
        }
        // Any other result type throws, and so does any exception from searchPage; both propagate
        // out of the launching coroutine.
        if (paginatedResult !is PagingResult.Page) {
            throw NoWhenBranchMatchedException()
        }
        val data = paginatedResult.data
        val items: List<ListingItem> = data.toSrpListItems(vertical, this.adTracker)
        // Drop the trailing loading placeholders before appending the new page
        val keptItems = uiState.value.items.dropLastWhile { it.type == ListingItemType.LOADING }
        val mergedItems = (keptItems + items).toMutableList()
        val cards = items.map { it.card }
        // Counted before the merge, and only LISTING items count. For example, 20 listings plus 20
        // placeholders gives an offset of 20.
        val listingCount = uiState.value.items.count { it.type == ListingItemType.LISTING }
        appEvents.emit(
            ListingsViewEvent(
                cards = cards,
                offset = listingCount,
                source = "seller profile",
                vertical = vertical,
            )
        )

        val page: Int? = uiState.value.page
        // A null page becomes -1, so the stored page is 0. After a first load that stored 0, this
        // append stores 1.
        val pageNumber: Int = page ?: -1
        val lastItem: ListingItem? = items.lastOrNull()
        // Vertical.Cars is passed instead of the screen's vertical. So unless this screen is Cars,
        // resolveStatusLabel returns the existing label. The seller comes from state, because
        // later pages never replace it.
        val statusLabel: String? = resolveStatusLabel(Vertical.Cars, uiState.value.seller, lastItem)
        uiState.update {
            ListingsState(
                mergedItems,
                uiState.value.vertical,
                uiState.value.seller,
                uiState.value.filteredItems,
                pageNumber + 1,
                data.pageInfo,
                false,
                uiState.value.showProfileHeader,
                statusLabel,
                uiState.value.isFollowEnabled
            )
        }
        return true
    }

    private suspend fun observeUserData() {
        // Every emission with a logged-in user sends Pending, and Pending does nothing when no
        // intent is stored.
        userData.state.collect { user ->
            if (user != null && user.isLoggedIn) {
                onIntent(SellerProfileIntent.Pending)
            }
        }
    }

    private suspend fun observeAppEvents() {
        // Rewrites matching cards and always resets the state to ListingsState.
        appEvents.followChanges.collect { change ->
            updateItemFollowed(this, change.id, change.isFollowed)
        }
    }

    /**
     * Null page info means no first page was stored, so the whole list is reloaded. Otherwise the
     * next page is requested from the stored cursor.
     */
    private suspend fun retryLoad() {
        val pageInfo = uiState.value.pageInfo
        if (pageInfo == null) {
            loadSellerListings(sellerId)
            return
        }
        loadNextPage()
    }

    private suspend fun loadNextPageSafe() {
        loadNextPage()
    }

    /**
     * Replaces the whole list with placeholders, clears page and pageInfo, and sets isRefreshing.
     * The initial load, Refresh and retry all use this path.
     */
    private suspend fun loadSellerListings(sellerId: String) {
        val resultCount: Int = listing.ListingRepository.PAGE_SIZE
        uiState.update {
            PageLoadingState(
                List(resultCount) { index ->
                    ListingItem(ListingItemType.LOADING, placeholderIndex = index)
                },
                uiState.value.vertical,
                uiState.value.seller,
                uiState.value.filteredItems,
                null,
                null,
                true,
                uiState.value.showProfileHeader,
                uiState.value.statusLabel,
                uiState.value.isFollowEnabled
            )
        }

        val paginatedResult = listingsRepository.searchPage(
            resultCount,
            uiState.value.filteredItems,
            null,
            "",
            vertical,
            sellerId
        )

        // An empty first page leaves an empty list and null pageInfo.
        if (paginatedResult is PagingResult.Empty) {
            uiState.update {
                ListingsState(
                    emptyList(),
                    uiState.value.vertical,
                    uiState.value.seller,
                    uiState.value.filteredItems,
                    null,
                    null,
                    false,
                    uiState.value.showProfileHeader,
                    uiState.value.statusLabel,
                    uiState.value.isFollowEnabled
                )
            }
            return
        }
        // If the result is neither Empty nor Page, the PageLoadingState set above stays in place.
        if (paginatedResult is PagingResult.Page) {
            val data = paginatedResult.data
            val items: List<ListingItem> = data.toSrpListItems(vertical, this.adTracker)
            // The seller is taken only from the first page. Later pages keep the seller already in
            // state.
            val seller: SellerAccount? = data.seller
            val last: ListingItem? = items.lastOrNull()

            val statusLabel: String? = resolveStatusLabel(vertical, seller, last)

            appEvents.emit(
                ListingsViewEvent(
                    cards = items.map { it.card },
                    offset = 0,
                    source = "seller profile",
                    vertical = vertical,
                )
            )
            uiState.update {
                // Page 0 marks the first page, so the next loadNextPage stores 1.
                ListingsState(
                    items,
                    uiState.value.vertical,
                    seller,
                    uiState.value.filteredItems,
                    0,
                    data.pageInfo,
                    false,
                    uiState.value.showProfileHeader,
                    statusLabel,
                    uiState.value.isFollowEnabled
                )
            }
        }
    }

    /**
     * If v differs from the state's vertical, the current label is kept. Private-seller verticals
     * give "Business" when the seller has a business, and "Private" when the seller or its
     * business is null. Verticals with seller info take the label from the last item's card, which
     * may be null. Every other case keeps the current label.
     */
    fun resolveStatusLabel(v: Vertical, seller: SellerAccount?, lastCachedItem: ListingItem?): String? {
        if (uiState.value.vertical != v) {
            return uiState.value.statusLabel
        }
        if (VerticalUtils.isPrivateSellerVertical(v)) {
            if (seller?.business == null) {
                return "Private"
            }
            return "Business"
        }
        if (v.hasSellerInfo()) {
            return lastCachedItem?.card?.seller?.label
        }
        return uiState.value.statusLabel
    }

    /**
     * The local list is updated before the stores and the network call, so the screen reflects the
     * change first. A failing repository call does not revert the local change here.
     */
    private suspend fun updateFollow(itemNumber: String, follow: Boolean, type: String, id: String) {
        updateItemFollowed(this, id, follow)
        queryStoreManager.updateItemInStores(id, follow)
        if (follow) {
            listingsRepository.followListing(itemNumber, type)
        } else {
            listingsRepository.unfollowListing(itemNumber)
        }
    }

    companion object {
        @JvmStatic
        fun updateItemFollowed(model: SellerProfileViewModel, id: String, followed: Boolean) {
            val uiState = model.uiState
            val items = uiState.value.items.map { item ->
                if (item.card?.id == id) {
                    // The card is non-null here because a null card gives a null id, which cannot
                    // equal the non-null id.
                    val card = item.card!!
                    val updatedCard = card.copy(
                        isFollowed = followed,
                        followCount = max(0, if (followed) card.followCount + 1 else card.followCount - 1)
                    )
                    item.copy(type = item.type, card = updatedCard)
                } else {
                    item
                }
            }
            uiState.update {
                ListingsState(
                    items,
                    uiState.value.vertical,
                    uiState.value.seller,
                    uiState.value.filteredItems,
                    uiState.value.page,
                    uiState.value.pageInfo,
                    uiState.value.isRefreshing,
                    uiState.value.showProfileHeader,
                    uiState.value.statusLabel,
                    uiState.value.isFollowEnabled
                )
            }
        }
    }
}
