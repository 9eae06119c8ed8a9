/*
 * Wraps a by-zip locations answer, pairing its data with its GraphQL errors; either may be null.
 */
package com.dranovan.classifieds.data.location.models

import androidx.annotation.Keep

import com.dranovan.classifieds.data.base.GraphQlError

@Keep
data class LocationsByZipResponse(
    val data: LocationsByZipData?,
    val errors: List<GraphQlError>?
)
