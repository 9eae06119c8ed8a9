/*
 * Holds two lists of names, one of cities and one of states.
 */
package com.dranovan.classifieds.data.location.models

import androidx.annotation.Keep

@Keep
data class CitiesAndStates(
    val cities: List<String>,
    val states: List<String>
)
