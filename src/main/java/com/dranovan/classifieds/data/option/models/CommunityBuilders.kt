/*
 * Holds a nullable list of CommunityBuilder items inside CommunityBuildersData.
 */
package com.dranovan.classifieds.data.option.models

import androidx.annotation.Keep

@Keep
data class CommunityBuilders(
    val list: List<CommunityBuilder>?,
)
