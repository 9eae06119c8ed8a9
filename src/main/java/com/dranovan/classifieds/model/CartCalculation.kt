package com.dranovan.classifieds.model

import com.google.gson.JsonObject

/**
 * A job posting's price quote: the full and charged amounts, what is due now, and the days the
 * listing runs.
 */
class CartCalculation(
    val listingOriginalAmount: Float,
    val chargedAmount: Float,
    val dueNowAmount: Float,
    val listingLength: Int
) {
    companion object {
        @JvmStatic
        fun buildFromJson(json: JsonObject?): CartCalculation? {
            if (json == null) return null
            fun number(key: String): Float {
                val value = json.get(key)
                return if (value == null || value.isJsonNull) 0f else value.asFloat
            }
            return CartCalculation(number("listingOriginalAmount"), number("chargedAmount"),
                number("dueNowAmount"), number("listingLength").toInt())
        }
    }
}
