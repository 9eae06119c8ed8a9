package com.dranovan.classifieds.api.model

import com.dranovan.classifieds.api.event.RentalHomeRequestEvents

/**
 * Renews the member's listing for another term; answers whether it was.
 */
class RenewListingParams(e: RentalHomeRequestEvents.RenewListing) : ListingIdGraphQlParams("mutation", "manuallyRenewListing", e.listing.id)
