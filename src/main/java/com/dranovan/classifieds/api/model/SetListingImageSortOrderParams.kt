/*
 * Builds the setListingImageSortOrder mutation from the photo id and the target place. Both are
 * read from the event once, when the object is made.
 */
package com.dranovan.classifieds.api.model

import com.dranovan.classifieds.api.event.RentalHomeRequestEvents
import com.google.gson.JsonObject

/**
 * Moves one photo of a listing to the given place (1 first).
 */
class SetListingImageSortOrderParams(e: RentalHomeRequestEvents.SetListingImageSortOrder) : RentGraphQlParams() {

    override val operation: String = "setListingImageSortOrder"

    override val query: String = """mutation setListingImageSortOrder(${'$'}imageId: ID!, ${'$'}sortOrder: Int!) {
  setListingImageSortOrder(imageId: ${'$'}imageId, sortOrder: ${'$'}sortOrder)
}""".replace("\n", "")
    private val imageId: String? = e.id
    /**
     * sortOrder is a non-null Int, matching the Int! in the query. imageId may be null, in which
     * case it would go as JSON null.
     */
    private val sortOrder: Int = e.sortOrder

    override val variables: JsonObject
        get() {
            return JsonObject().apply {
                addProperty("imageId", imageId)
                addProperty("sortOrder", sortOrder)
            }
        }
}
