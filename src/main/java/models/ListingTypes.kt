package models

import com.dranovan.classifieds.model.ServiceListing
import java.util.Date

/** The listing types the current screens name, and what they ask of a listing beyond the model's own members. */
typealias Listing = com.dranovan.classifieds.model.Listing
typealias RentalHomeListing = com.dranovan.classifieds.model.RentalHomeListing
typealias CarListing = com.dranovan.classifieds.model.CarListing
typealias RealmGeneralListing = com.dranovan.classifieds.model.GeneralListing
typealias RealmJobListing = com.dranovan.classifieds.model.JobListing
typealias RealmServiceListing = com.dranovan.classifieds.model.ServiceListing

/** A listing's paid subscription; [type] is the plan's name, e.g. "service-monthly". */
class ListingSubscription(private val type: String) {
    fun type(): String = type
}

/** The listings, by id, whose delete the member has confirmed and that are being deleted. */
private val pendingDeletes = HashMap<String, Listing>()

fun pendingDelete(id: String): Listing? = pendingDeletes[id]

fun clearPendingDelete(id: String) {
    pendingDeletes.remove(id)
}

/** Locked by the site (status "Locked"): it can't be edited. */
fun Listing.isLocked(): Boolean = statusOf(this).equals("Locked", ignoreCase = true)

fun Listing.isExpired(): Boolean = expireDate?.before(Date()) == true

fun Listing.hasPendingDelete(): Boolean = pendingDeletes.containsKey(id)

fun Listing.subscription(): ListingSubscription? =
    (this as? ServiceListing)?.subscription?.takeIf { it.isNotEmpty() }?.let { ListingSubscription(it) }

private fun statusOf(listing: Listing): String? = when (listing) {
    is RentalHomeListing -> listing.status
    is CarListing -> listing.status
    is RealmGeneralListing -> listing.status
    is ServiceListing -> listing.status
    else -> null
}

/** The listing's status as the site gives it ("Active", "Locked" ...); null for types without one. */
fun Listing.statusText(): String? = statusOf(this)
