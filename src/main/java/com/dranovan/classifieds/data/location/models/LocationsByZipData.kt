/*
 * Holds the by-zip answer's list of locations, which may be null.
 */
package com.dranovan.classifieds.data.location.models

import androidx.annotation.Keep

@Keep
data class LocationsByZipData(
    val locationsByZip: List<Location>?
)
