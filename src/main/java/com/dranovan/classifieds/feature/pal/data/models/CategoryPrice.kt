/*
 * Pairs a category id with its whole-number price.
 */
package com.dranovan.classifieds.feature.pal.data.models

import androidx.annotation.Keep

@Keep
data class CategoryPrice(
    val catId: Int, val price: Int
)
