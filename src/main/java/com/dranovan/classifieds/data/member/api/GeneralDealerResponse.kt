/*
 * Maps string keys to DealerData entries; the map itself defaults to null.
 */
package com.dranovan.classifieds.data.member.api

import androidx.annotation.Keep

@Keep
data class GeneralDealerResponse(
    var dealerArray: Map<String, DealerData>? = null
)
