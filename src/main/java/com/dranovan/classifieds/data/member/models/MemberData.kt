/*
 * Gson fills member from the JSON "attributes" object, wrapping one Member.
 */
package com.dranovan.classifieds.data.member.models

import com.google.gson.annotations.SerializedName

import androidx.annotation.Keep

@Keep
data class MemberData(@field:SerializedName("attributes") val member: Member)
