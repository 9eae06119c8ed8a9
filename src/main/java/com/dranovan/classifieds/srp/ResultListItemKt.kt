/*
 * Null-safe form of the enum check, where null counts as no listing.
 */
@file:JvmName("ResultListItemKt")

package com.dranovan.classifieds.srp

fun ResultListItemType?.isAnyListingType() : Boolean {
    return this?.isAnyListingType() ?: false
}
