/*
 * Pairs nullable user-type data with a nullable list of GraphQL errors.
 */
package com.dranovan.classifieds.data.member.models

import androidx.annotation.Keep

import com.dranovan.classifieds.data.base.GraphQlError

@Keep
data class UserTypeResponse(val data: UserTypeData?, val errors: List<GraphQlError>?)
