package com.dranovan.classifieds.data.option.models

import Qb.b_2
import androidx.annotation.Keep

/**
 * Every field is nullable, so callers must handle each one missing.
 */
@Keep
data class CommunityBuilder(
    @field:b_2("_id")
    val id: String?,
    val name: String?,
    val logo: String?,
    val memberId: Int?,
)
