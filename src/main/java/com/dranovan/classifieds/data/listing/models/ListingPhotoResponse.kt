/*
 * Holds only a nullable photo id, annotated with Realm's Keep rather than the androidx one.
 */
package com.dranovan.classifieds.data.listing.models

import io.realm.internal.Keep

@Keep
data class ListingPhotoResponse(
    val id: String?
)
