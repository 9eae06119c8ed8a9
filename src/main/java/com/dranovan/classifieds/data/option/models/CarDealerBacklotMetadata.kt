/*
 * Holds backlot metadata: price-discount rows of untyped, nullable values, plus a list of
 * condition-report entries.
 */
package com.dranovan.classifieds.data.option.models

import io.realm.internal.Keep

@Keep
data class CarDealerBacklotMetadata (
    val priceDiscount: List<List<Any>?>?,
    val conditionReport: List<CarDealerBacklotMetadataConditionReport>?
)
