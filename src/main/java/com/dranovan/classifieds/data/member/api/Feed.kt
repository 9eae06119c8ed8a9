/*
 * Holds a feed's status text, which is null unless set.
 */
package com.dranovan.classifieds.data.member.api

import androidx.annotation.Keep

@Keep
data class Feed(
    var status: String? = null,
)
