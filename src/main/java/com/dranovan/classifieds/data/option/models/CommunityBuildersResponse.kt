/*
 * Outermost layer: data holds CommunityBuildersData, which holds builders, which holds the list.
 */
package com.dranovan.classifieds.data.option.models

import androidx.annotation.Keep

@Keep
data class CommunityBuildersResponse(
    val data: CommunityBuildersData?,
)
