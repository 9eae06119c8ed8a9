package com.dranovan.classifieds.data.member.models

import Qb.b_2

import androidx.annotation.Keep

/**
 * member is the only non-nullable field in these models.
 */
@Keep
data class MemberData(@field:b_2("attributes") val member: Member)
