package com.dranovan.classifieds.api.model

import com.dranovan.classifieds.api.event.RentalHomeRequestEvents

/**
 * Takes the member's listing down; answers whether it was.
 */
class DeactivateRentalListingParams(e: RentalHomeRequestEvents.DeactivateListing) : ListingIdGraphQlParams("mutation", "deactivateListing", e.listing.id)
