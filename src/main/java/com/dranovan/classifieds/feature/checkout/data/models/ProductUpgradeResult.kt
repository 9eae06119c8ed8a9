/*
 * Carries the outcome of a product upgrade: an added flag, error text and product type, each of
 * which may be null.
 */
package com.dranovan.classifieds.feature.checkout.data.models

import androidx.annotation.Keep

@Keep
data class ProductUpgradeResult(val added: Boolean?, val error: String?, val productType: String?)
