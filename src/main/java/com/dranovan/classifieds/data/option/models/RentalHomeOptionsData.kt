/*
 * Holds two nullable maps, each from string keys to RentalHomeOption lists.
 */
package com.dranovan.classifieds.data.option.models

import androidx.annotation.Keep

@Keep
data class RentalHomeOptionsData(
    val palBaseOptions: Map<String, List<RentalHomeOption>>?,
    val srpBaseOptions: Map<String, List<RentalHomeOption>>?,
)
