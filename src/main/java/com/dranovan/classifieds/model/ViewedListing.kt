package com.dranovan.classifieds.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.Required

/** A listing the member has looked at (on the results map), kept so its pin shows as viewed. */
open class ViewedListing(
    @PrimaryKey
    @Required
    var listingId: String = "",
    var listingType: String? = null
) : RealmObject() {

    companion object {
        @JvmStatic
        fun build(listingId: String, listingType: String?): ViewedListing = ViewedListing(listingId, listingType)
    }
}
