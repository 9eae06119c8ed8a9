/*
 * Describes one dealer record in which every field is nullable; @JvmSuppressWildcards gives
 * options the Java type Map<String, String> instead of a wildcard value type.
 */
package com.dranovan.classifieds.data.member.api

import android.annotation.SuppressLint
import androidx.annotation.Keep

@SuppressLint("ParcelCreator")
@Keep
data class CarDealerInfoData(
    var dealerName : String? = null,
    var memberId : String? = null,
    var backlotId : String? = null,
    var dealerLicense : String? = null,
    var options : Map<String, @JvmSuppressWildcards String>? = null
)
