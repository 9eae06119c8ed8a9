package com.dranovan.classifieds.api.model

import com.dranovan.classifieds.api.event.RentalHomeRequestEvents
import com.dranovan.classifieds.model.RentalHomeListing
import com.google.gson.JsonObject

/**
 * Saves the listing's fields as a draft, not shown in searches. The listing goes as the JSON its model writes for posting.
 */
class SaveListingDraftParams(e: RentalHomeRequestEvents.SaveListingDraft) : RentGraphQlParams() {

    override val operation: String = "saveListingDraft"

    override val query: String = """mutation saveListingDraft(${'$'}listingId: ID!, ${'$'}listing: RentalListingInput!) {
  saveListingDraft(listingId: ${'$'}listingId, listing: ${'$'}listing) {
    id
  }
}""".replace("\n", "")
    private val listing = e.listing
    private val photos = e.photos

    override val variables: JsonObject
        get() {
            return JsonObject().apply {
                addProperty("listingId", listing.id)
                add("listing", RentalHomeListing.convertToJsonForPost(listing, photos))
            }
        }
}
