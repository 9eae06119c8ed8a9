/*
 * Builds the uploadListingImage mutation for the event's listing id, leaving the file variable for
 * the uploaded part.
 */
package com.dranovan.classifieds.api.model

import com.dranovan.classifieds.api.event.RentalHomeRequestEvents
import com.google.gson.JsonNull
import com.google.gson.JsonObject

/**
 * Adds the photo sent as file part "1" to the listing; answers the photo's id.
 */
class UploadListingImageParams(e: RentalHomeRequestEvents.UploadListingImage) : RentGraphQlParams() {

    override val operation: String = "uploadListingImage"

    override val query: String = """mutation uploadListingImage(${'$'}listingId: ID!, ${'$'}file: Upload) {
  uploadListingImage(listingId: ${'$'}listingId, file: ${'$'}file) {
    id
  }
}""".replace("\n", "")
    private val listingId: String? = e.listingId

    override val variables: JsonObject
        get() {
            return JsonObject().apply {
                addProperty("listingId", listingId)
                // The file key is written as JSON null rather than left out, as the GraphQL
                // multipart request convention expects for a file filled in from a part.
                add("file", JsonNull.INSTANCE)
            }
        }
}
