/*
 * Holds a place's city, state, zip and optional address lines.
 */
package com.dranovan.classifieds.feature.newSearch.data.models

import androidx.annotation.Keep

@Keep
data class LocationData(
    val city: String = "",
    val state: String = "",
    val zip: String = "",
    val address1: String? = null,
    val address2: String? = null
) {
    /**
     * With the default empty city and state this gives ", ".
     */
    override fun toString(): String = "$city, $state"
}
