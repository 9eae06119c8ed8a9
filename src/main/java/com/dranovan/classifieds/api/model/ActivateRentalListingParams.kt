package com.dranovan.classifieds.api.model

import com.dranovan.classifieds.api.event.RentalHomeRequestEvents

/**
 * Makes the member's listing active; answers whether it was.
 */
class ActivateRentalListingParams(e: RentalHomeRequestEvents.ActivateListing) : ListingIdGraphQlParams("mutation", "activateFreeListing", e.listing.id)
