/*
 * An error entry with a message and an optional path of strings.
 */
package com.dranovan.classifieds.data.base

import androidx.annotation.Keep

@Keep
data class GraphQlError(
    val message: String?,
    val path: List<String>?
)
