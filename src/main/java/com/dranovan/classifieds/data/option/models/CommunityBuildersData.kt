/*
 * Wraps CommunityBuilders under the builders key, between the response and the list.
 */
package com.dranovan.classifieds.data.option.models

import androidx.annotation.Keep

@Keep
data class CommunityBuildersData(
    val builders: CommunityBuilders?,
)
