package com.dranovan.classifieds.model

import io.realm.RealmObject

/**
 * Whether the listing can still be read: false once its stored object has been deleted or its
 * store closed. A listing that is not a stored object is always valid.
 */
val Listing.isValid: Boolean
    get() = (this as? RealmObject)?.isValid ?: true
