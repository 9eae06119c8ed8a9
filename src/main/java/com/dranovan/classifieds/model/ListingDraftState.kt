package com.dranovan.classifieds.model

import io.realm.RealmObject

/* Where a listing stands for the place-an-ad screen's draft prompt (feature/pal/activities/PlaceAdActivity). */

val Listing.phase: Listing.Phase
    get() = getPhase()

/** The signed-in member placed it. */
val Listing.isMine: Boolean
    get() = AppData.getCurrentUser().isLoggedIn && memberId != null && memberId == AppData.getCurrentUser().memberId

/** Kept only on this device under a draft id: never posted. */
val Listing.isNew: Boolean
    get() = hasDraftListingId()

/** A server stub saved for later, which the prompt offers to save again like a draft. */
val Listing.isPriceChange: Boolean
    get() = isStub

/** The job's id on the server; null while it is only a local draft. */
val JobListing.jobId: String?
    get() = if (hasDraftListingId()) null else id

/** The listing as a local draft: a copy detached from the store (an unmanaged listing is already detached) in the DRAFT phase under a draft id. */
fun JobListing.copyAsDraft(): JobListing {
    val draft = if (RealmObject.isManaged(this)) DataStore.realm.copyFromRealm(this) else this
    draft.setPhase(Listing.Phase.DRAFT)
    if (!draft.hasDraftListingId()) draft.populateWithDraftId()
    return draft
}
