/*
 * Turns searches into pages of results. ListingRepository builds the GraphQL variables from the
 * vertical's current filters, a keyword, a cursor and a page size, then posts them. It wraps the
 * edges and page info in a SearchListingsPage, or wraps the exception in an ApiFailure.
 * ListingItem turns one result node into a detail-page Listing, and does so only for the cars and
 * general verticals.
 */
package listing

import com.dranovan.classifieds.feature.newSearch.data.models.PageInfo
import com.dranovan.classifieds.feature.newSearch.data.models.SearchListingEdge
import com.dranovan.classifieds.feature.newSearch.data.models.SearchListingNode
import com.dranovan.classifieds.model.CarListing
import com.dranovan.classifieds.model.GeneralListing
import com.dranovan.classifieds.model.Listing
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.helper.ApiError
import com.google.gson.Gson
import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import mapper.ListingMapper
import network.ApiFailure
import network.ApiResult
import network.ApiSuccess
import retrofit.RestAdapter
import srp.SearchResultsFragment
import srp.SrpRepository

/** One result of a search as the result list holds it. */
class ListingItem(val node: SearchListingNode) {
    /** The listing for the detail pages; null for a vertical whose listings this list can't hold. */
    fun toListing(vertical: Vertical, parent: Listing?): Listing? {
        // Only Cars, General and Undefined get a listing; any other vertical returns null before
        // any field is set.
        val listing: Listing = when (vertical) {
            Vertical.Cars -> CarListing()
            Vertical.General, Vertical.Undefined -> GeneralListing()
            else -> return null
        }
        listing.id = node.id.toString()
        listing.name = node.title
        // A null price stays null rather than becoming the string "null".
        listing.price = node.price?.toString()
        listing.city = node.location.city
        listing.state = node.location.state
        listing.defaultImageUrl = node.primaryImage.url
        listing.favorite = node.isFavorited
        return listing
    }
}

class SrpListItem(val item: ListingItem)

/** A page of search results and where the next one starts. */
class SearchListingsPage(val edges: List<SearchListingEdge>, val pageInfo: PageInfo) {
    /**
     * Keeps the edges' order, with one list item per edge.
     */
    fun toSrpListItems(vertical: Vertical, mapper: ListingMapper): List<SrpListItem> = edges.map { mapper.toSrpListItem(it.node) }
}

/** Searches the back end's listings (GraphQL searchListings) a page at a time. */
class ListingRepository(private val srpRepository: SrpRepository) {

    /** The filters of the vertical's current search. */
    fun getFilters(vertical: Vertical): JsonObject =
        JsonObject().apply { srpRepository.currentSearch(vertical).forEach { (name, value) -> addProperty(name, value) } }

    suspend fun searchListings(
        pageSize: Int, filters: JsonObject, cursor: String, keyword: String, vertical: Vertical, sort: String?,
    ): ApiResult<SearchListingsPage> = withContext(Dispatchers.IO) {
        val variables = JsonObject().apply {
            vertical.apiName?.let { addProperty("vertical", it) }
            // The filters are deep-copied, so adding the keyword leaves the caller's object
            // unchanged; a blank keyword is left out.
            add("filters", filters.deepCopy().apply { if (keyword.isNotBlank()) addProperty("keyword", keyword) })
            // An empty cursor asks for the first page; otherwise results start after that cursor.
            if (cursor.isNotEmpty()) addProperty("after", cursor)
            addProperty("first", pageSize)
            sort?.let { addProperty("sort", it) }
        }
        val body = JsonObject().apply {
            addProperty("query", SearchResultsFragment.QUERY)
            add("variables", variables)
        }
        try {
            // A non-empty classifieds.backend system property overrides the default endpoint.
            val endpoint = System.getProperty("classifieds.backend")?.takeIf { it.isNotEmpty() } ?: SearchResultsFragment.ENDPOINT
            val page = RestAdapter.Builder().setEndpoint(endpoint).build()
                .create(SearchResultsFragment.SearchService::class.java).searchListings(body)
                .getAsJsonObject("data").getAsJsonObject("searchListings")
            val gson = Gson()
            // A page without edges gives an empty list, and a missing pageInfo gives a default
            // PageInfo.
            val edges = page.getAsJsonArray("edges")?.map { gson.fromJson(it, SearchListingEdge::class.java) } ?: emptyList()
            ApiSuccess(SearchListingsPage(edges, gson.fromJson(page.get("pageInfo"), PageInfo::class.java) ?: PageInfo()))
        } catch (e: Exception) {
            // Any exception, including a missing data or searchListings object, becomes a failure
            // instead of being thrown.
            ApiFailure(ApiError(e.message ?: "search failed", e))
        }
    }

    companion object {
        const val PAGE_SIZE = 20
    }
}
