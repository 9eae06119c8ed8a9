package com.dranovan.classifieds.data.option.models

import com.google.gson.annotations.SerializedName as b_2
import androidx.annotation.Keep

/**
 * Unlike sibling models, all four flags are non-nullable Booleans.
 */
@Keep
data class CategoryListingTypesResponse(
    @b_2("Sale")
    val sale: Boolean,
    @b_2("Wanted")
    val wanted: Boolean,
    @b_2("Rent")
    val rent: Boolean,
    @b_2("Service")
    val service: Boolean
)
