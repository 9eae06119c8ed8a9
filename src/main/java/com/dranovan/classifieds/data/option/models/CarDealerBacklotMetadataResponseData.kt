/*
 * Backlot product details: key, full name, description and the nested metadata, each of them
 * nullable.
 */
package com.dranovan.classifieds.data.option.models

import io.realm.internal.Keep

@Keep
data class CarDealerBacklotMetadataResponseData (
    val productKey: String?,
    val fullProductName: String?,
    val description: String?,
    val metadata: CarDealerBacklotMetadata?
)
