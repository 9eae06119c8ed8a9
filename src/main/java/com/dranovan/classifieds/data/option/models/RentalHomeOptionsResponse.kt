/*
 * Module-internal wrapper holding nullable RentalHomeOptionsData in its data field.
 */
package com.dranovan.classifieds.data.option.models

import androidx.annotation.Keep

@Keep
internal data class RentalHomeOptionsResponse(
    val data: RentalHomeOptionsData?
)
