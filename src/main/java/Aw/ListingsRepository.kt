/*
 * Loads one seller's listings page by page and follows or unfollows listings for the signed-in
 * member. searchPage copies the caller's filters, adds the seller's memberId, asks the listing
 * repository for a page and wraps the edges, page info and a seller carrying only the id in a
 * SellerListingsPage. toSrpListItems turns that page into LISTING rows for a result list.
 * Following and unfollowing build a bare model listing that has only its id and hand it, with the
 * current user's member id, to the favourites repository.
 */
package Aw

import Ji.CardSeller
import Ji.ListingCard
import Ji.ListingItem
import Ji.ListingItemType
import Lv.AdTracker
import af.PagingResult
import bg.SellerAccount
import com.dranovan.classifieds.feature.newSearch.data.models.PageInfo
import com.dranovan.classifieds.model.Vertical
import com.google.gson.JsonObject
import network.ApiSuccess
import saved.FavoritesRepository

/** A page of a seller's listings, the seller, and where the next page starts. */
class SellerListingsPage(val listings: List<listing.ListingItem>, val pageInfo: PageInfo, val seller: SellerAccount?) {
    /**
     * The card's price text is the price modifier when it is non-empty, otherwise "$" before the
     * price, otherwise "". For example, a null modifier and a price of 1200 give "$1200".
     */
    fun toSrpListItems(vertical: Vertical, adTracker: AdTracker): List<ListingItem> = listings.map { item ->
        val node = item.node
        // The card's id is the node id as a string, and its follow state and count come from the
        // node's favourite fields.
        val card = ListingCard(
            node.id.toString(), node.title, node.priceModifier?.takeIf { it.isNotEmpty() } ?: node.price?.let { "$$it" } ?: "",
            node.primaryImage.url, node.isFavorited, node.favoriteCount, node.sellerType?.let { CardSeller(it) },
            item.toListing(vertical, null),
        )
        // Every listing becomes a LISTING row, so this list never holds loading placeholders.
        ListingItem(ListingItemType.LISTING, card)
    }
}

/** The listings of one seller (a search by member id) and following (favouriting) them. */
class ListingsRepository(
    private val listingRepository: listing.ListingRepository,
    private val favoritesRepository: FavoritesRepository,
) {
    /** [pageSize] of [sellerId]'s listings in [vertical] after [cursor]; Empty when none came. */
    suspend fun searchPage(
        pageSize: Int, filters: JsonObject, cursor: String?, keyword: String, vertical: Vertical, sellerId: String,
    ): PagingResult<SellerListingsPage> {
        // The filters are deep-copied, so the caller's object is not changed by the added
        // memberId. addProperty replaces any memberId already present in the copy.
        val sellerFilters = filters.deepCopy().apply { addProperty("memberId", sellerId) }
        // A null cursor is sent as an empty string.
        val result = listingRepository.searchListings(pageSize, sellerFilters, cursor.orEmpty(), keyword, vertical, null)
        // Any result that is not an ApiSuccess, or a success with null data, gives Empty, so a
        // failed call looks the same as no results.
        val page = (result as? ApiSuccess)?.data ?: return PagingResult.Empty
        // A page with no edges also gives Empty instead of a page with no listings.
        if (page.edges.isEmpty()) return PagingResult.Empty
        val listings = page.edges.map { listing.ListingItem(it.node) }
        // The seller holds only the id that was searched, with null in its second field.
        return PagingResult.Page(SellerListingsPage(listings, page.pageInfo, SellerAccount(sellerId, null)))
    }

    /**
     * The member id is read from the current user each time this is called, and type picks the
     * model class in listingOf.
     */
    suspend fun followListing(itemNumber: String, type: String): Boolean =
        favoritesRepository.add(listingOf(itemNumber, type), com.dranovan.classifieds.model.AppData.getCurrentUser().memberId)

    /**
     * Unfollowing always builds a general listing, whatever the listing's vertical.
     */
    suspend fun unfollowListing(itemNumber: String): Boolean =
        favoritesRepository.remove(listingOf(itemNumber, Vertical.General.name), com.dranovan.classifieds.model.AppData.getCurrentUser().memberId)

    /**
     * Only a type that Vertical.from maps to Cars gives a CarListing; any other result gives a
     * GeneralListing. Either way only the id is set.
     */
    private fun listingOf(id: String, type: String): com.dranovan.classifieds.model.Listing =
        (if (Vertical.from(type) == Vertical.Cars) com.dranovan.classifieds.model.CarListing() else com.dranovan.classifieds.model.GeneralListing())
            .also { it.id = id }
}
