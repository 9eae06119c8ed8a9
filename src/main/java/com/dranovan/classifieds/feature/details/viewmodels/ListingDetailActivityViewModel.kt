/*
 * Pages through listing search results for the detail screen, starting from a keyword and cursor
 * read from the saved state. loadListings gets the filters for the current sortOrder vertical and
 * runs a search from the stored cursor. When sortOrder is set, it forwards the items to the saved
 * search repository, then returns them converted to Listing objects. Each successful call advances
 * currentCursor and hasNextPage, so calls should not overlap. When no cursor was passed in, no
 * page is ever loaded.
 */
package com.dranovan.classifieds.feature.details.viewmodels


import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import appdata.AppData
import listing.ListingRepository
import listing.SearchListingsPage
import mapper.ListingMapper
import model.Listing
import network.NetworkError
import network.NetworkSuccess
import savedsearch.SavedSearchRepository
import session.UserSession
import com.dranovan.classifieds.model.Vertical
import java.io.Serializable
import javax.inject.Inject

class ListingDetailActivityViewModel @Inject constructor(
    userSession: UserSession,
    private val listingRepository: ListingRepository,
    private val listingMapper: ListingMapper,
    private val resultHandler: SavedSearchRepository,
    private val appData: AppData,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {

    private val keyword: String = savedStateHandle[EXTRA_KEYWORD] ?: ""
    private var currentCursor: String = savedStateHandle[EXTRA_CURRENT_CURSOR] ?: ""
    /**
     * Starts true only when a non-empty cursor was restored, so an absent or empty cursor makes
     * every loadListings call return an empty list at once.
     */
    private var hasNextPage: Boolean = currentCursor.isNotEmpty()
    /**
     * Acts as the vertical for filters and search. When it is null, both calls fall back to
     * Vertical.Undefined and the saved search update is skipped.
     */
    var sortOrder: Vertical? = null

    suspend fun loadListings(): Serializable {
        if (!hasNextPage) return arrayListOf<Listing>()
        val pageSize = ListingRepository.PAGE_SIZE
        //load the filters for the current vertical
        val filtersForVertical = listingRepository.getFilters(sortOrder ?: Vertical.Undefined)
        //search listings using the given filters
        val result = listingRepository.searchListings(pageSize, filtersForVertical, currentCursor, keyword, sortOrder ?: Vertical.Undefined, null)
        // On NetworkError the cursor and hasNextPage stay unchanged, so the next call asks for the
        // same page again.
        return when (result) {
            is NetworkError -> {
                //error state
                arrayListOf<Listing>()
            }

            is NetworkSuccess<SearchListingsPage> -> {
                //pass the results to the saved search repository
                sortOrder?.let {
                    resultHandler.updateResults(it, result.data.toSrpListItems(it, listingMapper))
                }
                //list of listings
                val listingsList = result.data.toSrpListItems(sortOrder ?: Vertical.Undefined, listingMapper).mapNotNull {
                    // Items whose toListing returns null are dropped, so the returned list can be
                    // shorter than the page the server sent.
                    it.item.toListing(sortOrder ?: Vertical.Undefined,  null)
                }

                //page info
                currentCursor = result.data.pageInfo.endCursor
                // The cursor and flag change only after a successful page. Once hasNextPage is
                // false, later calls stop at the early return.
                hasNextPage = result.data.pageInfo.hasNextPage

                return ArrayList(listingsList)
            }
        }
    }

    companion object {
        const val EXTRA_KEYWORD = "EXTRA_KEYWORD"
        const val EXTRA_CURRENT_CURSOR = "EXTRA_CURRENT_CURSOR"
    }

}
