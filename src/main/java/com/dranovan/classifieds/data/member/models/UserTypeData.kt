/*
 * Wraps the nullable getUserType result of a user-type query.
 */
package com.dranovan.classifieds.data.member.models

import androidx.annotation.Keep

@Keep
data class UserTypeData(val getUserType: GetUserType?)
