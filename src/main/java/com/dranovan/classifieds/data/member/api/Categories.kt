/*
 * Pairs a nullable category with its subcategory names; subCategory defaults to a fresh empty list
 * for each instance.
 */
package com.dranovan.classifieds.data.member.api

import android.annotation.SuppressLint
import androidx.annotation.Keep
import java.util.ArrayList

@SuppressLint("ParcelCreator")
@Keep
data class Categories (
    var category : String? = null,
    var subCategory : ArrayList<String> = arrayListOf(),
)
