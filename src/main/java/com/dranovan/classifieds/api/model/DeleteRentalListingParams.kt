package com.dranovan.classifieds.api.model

import com.dranovan.classifieds.api.event.RentalHomeRequestEvents

/**
 * Deletes the member's listing.
 */
class DeleteRentalListingParams(e: RentalHomeRequestEvents.DeleteListing) : ListingIdGraphQlParams("mutation", "deleteListing", e.listingId)
