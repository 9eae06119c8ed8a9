/*
 * Response subclass whose nullable data holds the returned member wrapper.
 */
package com.dranovan.classifieds.data.member.models

import androidx.annotation.Keep

import com.dranovan.classifieds.api.Response

@Keep
data class MemberResponse(val data: MemberData?) : Response()
