package com.dranovan.classifieds.model

import com.google.gson.JsonArray
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * One card payment, as the payment call sends it: the member, the amount, the card and billing
 * details the listing carries, and what is bought.
 */
class Payment(
    val memberId: String?,
    val persistent: String?,
    val amount: String?,
    val cardNum: String?,
    val ccv: String?,
    val expMonth: String?,
    val expYear: String?,
    val firstName: String?,
    val lastName: String?,
    val address: String?,
    val city: String?,
    val state: String?,
    val zip: String?,
    val phone: String?,
    val email: String?,
    val description: String,
    val invoiceNum: String,
    val productData: String
) {
    companion object {
        /**
         * The payment for featuring the listing on the given days (productData lists them as
         * yyyy-MM-dd), billed to the card on the listing. Each payment gets its own invoice number.
         */
        @JvmStatic
        fun buildForFeaturedDates(listing: Listing, cost: BigDecimal?, dates: List<Date>?, user: CurrentUser): Payment {
            val dayFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            val days = JsonArray()
            dates?.forEach { days.add(dayFormat.format(it)) }
            return Payment(
                memberId = user.memberId,
                persistent = user.persistent,
                amount = cost?.setScale(2, RoundingMode.HALF_UP)?.toPlainString(),
                cardNum = listing.billingCardNumber,
                ccv = listing.billingSecurityCode,
                expMonth = listing.billingExpirationMonth?.key,
                expYear = listing.billingExpirationYear?.key,
                firstName = listing.billingFirstName,
                lastName = listing.billingLastName,
                address = listing.billingAddress1,
                city = listing.billingCity,
                state = listing.billingState?.key,
                zip = listing.billingZip,
                phone = listing.billingPhone,
                email = user.email,
                description = "Featured listing ${listing.id}: ${days.size()} day(s)",
                invoiceNum = "${listing.id}-${System.currentTimeMillis()}",
                productData = days.toString()
            )
        }
    }
}
