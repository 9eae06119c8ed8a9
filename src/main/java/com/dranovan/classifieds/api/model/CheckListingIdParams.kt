package com.dranovan.classifieds.api.model

import com.dranovan.classifieds.api.event.RentalHomeRequestEvents

/**
 * Whether the listing id belongs to the member; answers the listing as JSON text.
 */
class CheckListingIdParams(e: RentalHomeRequestEvents.CheckListingId) : ListingIdGraphQlParams("query", "checkListingId", e.listingId)
