/*
 * Groups a listing number, a latest order and a pending total, none of them nullable.
 */
package com.dranovan.classifieds.feature.pal.data.models

import androidx.annotation.Keep

@Keep
data class MetaResponse(val listingId: Int, val latestOrder: OrderResponse, val pendingTotal: Int)
