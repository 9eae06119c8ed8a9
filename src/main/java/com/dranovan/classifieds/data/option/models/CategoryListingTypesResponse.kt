/*
 * Four Boolean listing-type flags that Gson fills from the capitalised JSON keys named in each
 * annotation.
 */
package com.dranovan.classifieds.data.option.models

import com.google.gson.annotations.SerializedName
import androidx.annotation.Keep

@Keep
data class CategoryListingTypesResponse(
    @SerializedName("Sale")
    val sale: Boolean,
    @SerializedName("Wanted")
    val wanted: Boolean,
    @SerializedName("Rent")
    val rent: Boolean,
    @SerializedName("Service")
    val service: Boolean
)
