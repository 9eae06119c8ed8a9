/*
 * Holds a numeric limit with its type and status, all null by default.
 */
package com.dranovan.classifieds.data.member.api

import androidx.annotation.Keep

@Keep
data class Limits(
    var limitNumber: Int? = null,
    var limitType: String? = null,
    var status: String? = null,
)
