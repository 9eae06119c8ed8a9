package com.dranovan.classifieds.data.location.models

import androidx.annotation.Keep

@Keep
data class Location(
    val city: String,
    val state: String,
    val slug: String
) {
    /**
     * Example: city "Provo", state "UT" gives "Provo, UT".
     */
    val displayText: String
        get() = "$city, $state"

    /**
     * Empty, so companion extensions can be declared on Location.
     */
    companion object
}
