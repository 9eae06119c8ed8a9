/*
 * Builds the deleteListingImage mutation for the photo id, which is taken from the event when the
 * object is made.
 */
package com.dranovan.classifieds.api.model

import com.dranovan.classifieds.api.event.RentalHomeRequestEvents
import com.google.gson.JsonObject

/**
 * Removes one photo of a listing, by the photo's id.
 */
class DeleteListingImageParams(e: RentalHomeRequestEvents.DeleteListingImage) : RentGraphQlParams() {

    override val operation: String = "deleteListingImage"

    /**
     * The mutation answers a plain value, so the query has no selection set after the call.
     */
    override val query: String = """mutation deleteListingImage(${'$'}imageId: ID!) {
  deleteListingImage(imageId: ${'$'}imageId)
}""".replace("\n", "")
    private val imageId: String? = e.id

    override val variables: JsonObject
        get() {
            return JsonObject().apply {
                addProperty("imageId", imageId)
            }
        }
}
