package mapper

import com.dranovan.classifieds.feature.newSearch.data.models.SearchListingNode
import listing.ListingItem
import listing.SrpListItem

/** Turns search results into the rows of a result list. */
class ListingMapper {
    fun toSrpListItem(node: SearchListingNode): SrpListItem = SrpListItem(ListingItem(node))
}
