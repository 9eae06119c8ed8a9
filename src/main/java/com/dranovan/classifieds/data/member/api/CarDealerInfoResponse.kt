/*
 * Wraps dealer records in a list that may be null rather than empty.
 */
package com.dranovan.classifieds.data.member.api

import android.annotation.SuppressLint
import androidx.annotation.Keep

@SuppressLint("ParcelCreator")
@Keep
data class CarDealerInfoResponse(
    val response: List<CarDealerInfoData>?
)
