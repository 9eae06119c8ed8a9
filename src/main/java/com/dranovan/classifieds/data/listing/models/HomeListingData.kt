/*
 * Carries an optional ExistingHome under the data level of a home listing response.
 */
package com.dranovan.classifieds.data.listing.models

import androidx.annotation.Keep

@Keep
data class HomeListingData(
    val existingHome: ExistingHome?
)
