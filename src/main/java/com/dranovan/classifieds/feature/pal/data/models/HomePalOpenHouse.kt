/*
 * Three non-null strings: a date plus from and to values.
 */
package com.dranovan.classifieds.feature.pal.data.models

import androidx.annotation.Keep

@Keep
data class HomePalOpenHouse(
    val date: String,
    val from: String,
    val to: String
)
