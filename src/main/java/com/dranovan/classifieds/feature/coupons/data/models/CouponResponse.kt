/*
 * Wraps the coupon list found under a response's data field.
 */
package com.dranovan.classifieds.feature.coupons.data.models

import androidx.annotation.Keep

@Keep
data class CouponResponse(val data: List<Coupon>)
