package com.dranovan.classifieds.feature.coupons.data.models

import androidx.annotation.Keep
import java.text.SimpleDateFormat
import java.util.Date

@Keep
data class Coupon(
    val id: String,
    val locationId: String,
    val name: String,
    val details: String,
    val start: String,
    val end: String,
    val code: String,
    val categoryId: String,
    val dateAdded: String,
    val modified: String
) {
    private val inputFormat = SimpleDateFormat("yyyy-MM-dd")
    private val outputFormat = SimpleDateFormat("MMM dd, yyyy")

    /**
     * Null when end does not match yyyy-MM-dd.
     */
    val expirationAsDate: Date?
        get() = try {
            inputFormat.parse(end)
        } catch (e: Exception) {
            null
        }

    /**
     * Rewrites end into abbreviated month, day and year, or returns an empty string when it does
     * not parse.
     */
    val formattedExpiration: String
        get() = try {
            val date = inputFormat.parse(end)
            outputFormat.format(date)
        } catch (e: Exception) {
            ""
        }
}
