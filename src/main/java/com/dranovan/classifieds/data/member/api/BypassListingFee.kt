/*
 * Holds a mutable category and subcategory pair, both nullable and defaulting to null.
 */
package com.dranovan.classifieds.data.member.api

import android.annotation.SuppressLint
import androidx.annotation.Keep

@SuppressLint("ParcelCreator")
@Keep
data class BypassListingFee(
    var category: String? = null,
    var subCategory: String? = null
)
