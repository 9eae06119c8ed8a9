package com.dranovan.classifieds.model

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import io.realm.Realm
import io.realm.RealmObject

/**
 * The lease conditions of a rental listing. The detail answer gives them under "leaseTerms"; a
 * posted listing carries them as plain members of the listing object (see convertToJsonForPost),
 * which is also how the check-listing-id answer returns them.
 */
open class LeaseTerms : RealmObject() {
    var minLeaseLength: BaseOption? = null
    var maxLeaseLength: BaseOption? = null
    var securityDepositFormatted: String? = null
    var isOnApprovedCredit: Boolean = false
    var amountRefundable: String? = null
    var petDeposit: String? = null
    var monthlyPetFee: String? = null
    var applicationFee: String? = null
    var isBackgroundCheckRequired: Boolean = false
    var applicationUrl: String? = null
    private var leaseLength: String? = null

    /** The lease length as the server words it, else built from the chosen minimum and maximum. */
    var leaseLengthFormatted: String?
        get() {
            if (!leaseLength.isNullOrEmpty()) return leaseLength
            val min = minLeaseLength?.name
            val max = maxLeaseLength?.name
            return when {
                min != null && max != null && min != max -> "$min - $max"
                min != null -> min
                else -> max
            }
        }
        set(value) {
            leaseLength = value
        }

    companion object {
        private fun string(o: JsonObject, name: String): String? =
            o.get(name)?.takeIf { it.isJsonPrimitive }?.asString

        private fun bool(o: JsonObject, vararg names: String): Boolean =
            names.any { n -> o.get(n)?.takeIf { it.isJsonPrimitive }?.asBoolean == true }

        /** The "leaseTerms" object of a listing detail answer; null when there is none. */
        @JvmStatic
        fun buildFromJson(element: JsonElement?): LeaseTerms? {
            if (element == null || !element.isJsonObject) return null
            val o = element.asJsonObject
            val terms = LeaseTerms()
            terms.leaseLength = string(o, "leaseLengthFormatted")
            terms.securityDepositFormatted = string(o, "securityDepositFormatted")
            terms.isOnApprovedCredit = bool(o, "isOnApprovedCredit", "onApprovedCredit")
            terms.isBackgroundCheckRequired = bool(o, "isBackgroundCheckRequired", "backgroundCheckRequired")
            terms.amountRefundable = string(o, "amountRefundable")
            terms.applicationFee = string(o, "applicationFee")
            terms.petDeposit = string(o, "petDeposit")
            terms.monthlyPetFee = string(o, "monthlyPetFee")
            terms.applicationUrl = string(o, "applicationUrl")
            return terms
        }

        /** The lease members of a whole listing object, the lease lengths read as stored options. */
        @JvmStatic
        fun buildFromCheckListingIdJson(realm: Realm?, listing: JsonObject?): LeaseTerms? {
            if (listing == null) return null
            val terms = LeaseTerms()
            if (realm != null) {
                terms.minLeaseLength = BaseOption.queryOptionWithKey(realm, Vertical.RentalHomes, "pal_leaseLength", string(listing, "minLeaseLength"))
                terms.maxLeaseLength = BaseOption.queryOptionWithKey(realm, Vertical.RentalHomes, "pal_leaseLength", string(listing, "maxLeaseLength"))
            }
            terms.securityDepositFormatted = string(listing, "securityDeposit")
            terms.isOnApprovedCredit = bool(listing, "onApprovedCredit")
            terms.amountRefundable = string(listing, "amountRefundable")
            terms.petDeposit = string(listing, "petDeposit")
            terms.monthlyPetFee = string(listing, "monthlyPetFee")
            terms.applicationFee = string(listing, "applicationFee")
            terms.isBackgroundCheckRequired = bool(listing, "backgroundCheckRequired")
            terms.applicationUrl = string(listing, "applicationUrl")
            return terms
        }

        /** Writes the terms as plain members of the posted listing object; nothing for null. */
        @JvmStatic
        fun convertToJsonForPost(listing: JsonObject, terms: LeaseTerms?) {
            if (terms == null) return
            listing.addProperty("minLeaseLength", terms.minLeaseLength?.key)
            listing.addProperty("maxLeaseLength", terms.maxLeaseLength?.key)
            listing.addProperty("securityDeposit", terms.securityDepositFormatted)
            listing.addProperty("onApprovedCredit", terms.isOnApprovedCredit)
            listing.addProperty("amountRefundable", terms.amountRefundable)
            listing.addProperty("petDeposit", terms.petDeposit)
            listing.addProperty("monthlyPetFee", terms.monthlyPetFee)
            listing.addProperty("applicationFee", terms.applicationFee)
            listing.addProperty("backgroundCheckRequired", terms.isBackgroundCheckRequired)
            listing.addProperty("applicationUrl", terms.applicationUrl)
        }
    }
}
