package gj

import Ji.ListingItem
import bg.SellerAccount
import com.dranovan.classifieds.feature.newSearch.data.models.PageInfo
import com.dranovan.classifieds.model.Vertical
import com.google.gson.JsonObject

/** What the seller-profile screen asks its view model to do. */
sealed class SellerProfileIntent {
    data class FollowToggled(val itemNumber: String, val type: String, val id: String, val follow: Boolean) : SellerProfileIntent()
    data class ListingClicked(val item: ListingItem) : SellerProfileIntent()
    object RetryLoad : SellerProfileIntent()
    object NextPage : SellerProfileIntent()
    object Pending : SellerProfileIntent()
    object Refresh : SellerProfileIntent()
    object Dismiss : SellerProfileIntent()
}

/**
 * The seller's listings as the screen shows them: the items (listings and loading placeholders),
 * the seller, the filters of the search, the page and its paging info. The subclass says what else
 * to show: nothing yet, loading, a login prompt, a selected listing, or the plain list.
 */
sealed class SellerProfileUiState(
    val items: List<ListingItem>,
    val vertical: Vertical,
    val seller: SellerAccount?,
    val filteredItems: JsonObject,
    val page: Int?,
    val pageInfo: PageInfo?,
    val isRefreshing: Boolean,
    val showProfileHeader: Boolean,
    val statusLabel: String?,
    val isFollowEnabled: Boolean,
) {
    open val pendingIntent: SellerProfileIntent? get() = null
}

class InitialState(vertical: Vertical, showProfileHeader: Boolean, isFollowEnabled: Boolean) :
    SellerProfileUiState(emptyList(), vertical, null, JsonObject(), null, null, false, showProfileHeader, null, isFollowEnabled)

class ListingsState(
    items: List<ListingItem>, vertical: Vertical, seller: SellerAccount?, filteredItems: JsonObject, page: Int?,
    pageInfo: PageInfo?, isRefreshing: Boolean, showProfileHeader: Boolean, statusLabel: String?, isFollowEnabled: Boolean,
) : SellerProfileUiState(items, vertical, seller, filteredItems, page, pageInfo, isRefreshing, showProfileHeader, statusLabel, isFollowEnabled)

class PageLoadingState(
    items: List<ListingItem>, vertical: Vertical, seller: SellerAccount?, filteredItems: JsonObject, page: Int?,
    pageInfo: PageInfo?, isRefreshing: Boolean, showProfileHeader: Boolean, statusLabel: String?, isFollowEnabled: Boolean,
) : SellerProfileUiState(items, vertical, seller, filteredItems, page, pageInfo, isRefreshing, showProfileHeader, statusLabel, isFollowEnabled)

/** A listing was tapped: the screen opens the one at [selectedIndex] (-1 when it left the list). */
class ListingSelectedState(
    items: List<ListingItem>, vertical: Vertical, val selectedIndex: Int, seller: SellerAccount?, filteredItems: JsonObject,
    page: Int?, pageInfo: PageInfo?, isRefreshing: Boolean, showProfileHeader: Boolean, statusLabel: String?, isFollowEnabled: Boolean,
) : SellerProfileUiState(items, vertical, seller, filteredItems, page, pageInfo, isRefreshing, showProfileHeader, statusLabel, isFollowEnabled)

/** Following needs a signed-in member: the screen asks to log in; [pendingIntent] is replayed after. */
class LoginRequiredState(
    items: List<ListingItem>, vertical: Vertical, override val pendingIntent: SellerProfileIntent?, seller: SellerAccount?,
    filteredItems: JsonObject, page: Int?, pageInfo: PageInfo?, isRefreshing: Boolean, showProfileHeader: Boolean,
    statusLabel: String?, isFollowEnabled: Boolean,
) : SellerProfileUiState(items, vertical, seller, filteredItems, page, pageInfo, isRefreshing, showProfileHeader, statusLabel, isFollowEnabled)
