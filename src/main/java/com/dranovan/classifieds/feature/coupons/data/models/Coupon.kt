/*
 * Models one coupon with every field kept as text. The expiry is read from the end field, expected
 * as "yyyy-MM-dd", either as a Date or as "MMM dd, yyyy" display text. A parse failure gives null
 * or an empty string instead of an error.
 */
package com.dranovan.classifieds.feature.coupons.data.models

import androidx.annotation.Keep
import com.dranovan.classifieds.helper.JsonHelper
import com.google.gson.JsonElement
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
    /**
     * The formatters are declared in the class body, so they take no part in equals, hashCode or
     * copy. They use the default locale and time zone.
     */
    private val inputFormat = SimpleDateFormat("yyyy-MM-dd")
    private val outputFormat = SimpleDateFormat("MMM dd, yyyy")

    val expirationAsDate: Date?
        get() = try {
            inputFormat.parse(end)
        } catch (e: Exception) {
            null
        }

    val formattedExpiration: String
        get() = try {
            val date = inputFormat.parse(end)
            outputFormat.format(date)
        } catch (e: Exception) {
            ""
        }

    companion object {
        /** The coupons of the services API's "data" array; nothing for a missing or other element. */
        @JvmStatic
        fun convertFromJsonList(element: JsonElement?): List<Coupon> {
            // Elements that are not objects are dropped, so a list of three objects and one number
            // yields three coupons.
            if (element == null || !element.isJsonArray) return emptyList()
            return element.asJsonArray.filter { it.isJsonObject }.map {
                // Any null from the helper becomes an empty string, so a missing field never fails
                // construction.
                fun text(name: String) = JsonHelper.getStringFromObject(it, name, "") ?: ""
                Coupon(text("id"), text("locationId"), text("name"), text("details"), text("start"), text("end"),
                        text("code"), text("categoryId"), text("dateAdded"), text("modified"))
            }
        }
    }
}
