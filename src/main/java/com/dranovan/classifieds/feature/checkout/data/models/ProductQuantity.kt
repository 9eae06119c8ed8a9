/*
 * Pairs a product name with an integer quantity, neither of which is nullable.
 */
package com.dranovan.classifieds.feature.checkout.data.models

import io.realm.internal.Keep

@Keep
data class ProductQuantity(
    val name: String,
    val quantity: Int
)
