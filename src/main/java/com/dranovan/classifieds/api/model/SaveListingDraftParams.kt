package com.dranovan.classifieds.api.model

import com.dranovan.classifieds.api.event.RentalHomeRequestEvents

/**
 * Saves the listing's fields as a draft, not shown in searches. The listing goes as the JSON its model writes for posting.
 */
class SaveListingDraftParams(e: RentalHomeRequestEvents.SaveListingDraft) :
    RentalListingInputParams("saveListingDraft", e.listing, e.photos)
