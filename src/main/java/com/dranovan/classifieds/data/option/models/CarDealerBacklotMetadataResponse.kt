/*
 * Top-level wrapper whose nullable response field carries the backlot product data.
 */
package com.dranovan.classifieds.data.option.models

import io.realm.internal.Keep

@Keep
data class CarDealerBacklotMetadataResponse (
    val response: CarDealerBacklotMetadataResponseData?
)
