/*
 * One condition-report entry with keys, name, type and nullable string values; every field may be
 * absent.
 */
package com.dranovan.classifieds.data.option.models

import io.realm.internal.Keep

@Keep
data class CarDealerBacklotMetadataConditionReport (
    val shortKey: String?,
    val key: String?,
    val name: String?,
    val type: String?,
    val values: List<String?>?
)
