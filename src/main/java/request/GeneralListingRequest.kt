/*
 * Pairs a general listing with its back-end JSON; the owner comes from the listing.
 */
package request

import com.dranovan.classifieds.model.GeneralListing
import com.google.gson.JsonElement

class GeneralListingRequest(val listing: GeneralListing, override val data: JsonElement) : ListingRequest {
    override val memberId: String? get() = listing.memberId
}
