/*
 * Pairs a car listing with its back-end JSON; the owner comes from the listing.
 */
package request

import com.dranovan.classifieds.model.CarListing
import com.google.gson.JsonElement

class CarListingRequest(val listing: CarListing, override val data: JsonElement) : ListingRequest {
    override val memberId: String? get() = listing.memberId
}
