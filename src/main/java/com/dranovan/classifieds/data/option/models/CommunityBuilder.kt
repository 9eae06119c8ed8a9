/*
 * Describes one community builder; the JSON key "_id" fills id, and every field may be null.
 */
package com.dranovan.classifieds.data.option.models

import com.google.gson.annotations.SerializedName
import androidx.annotation.Keep

@Keep
data class CommunityBuilder(
    @field:SerializedName("_id")
    val id: String?,
    val name: String?,
    val logo: String?,
    val memberId: Int?,
)
