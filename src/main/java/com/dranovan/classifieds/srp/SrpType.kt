package com.dranovan.classifieds.srp

/**
 * Which list a result row is shown in: a search result page, or the member's own listings (which
 * offer no flagging, swipe-to-contact or tap-to-open).
 */
enum class SrpType {
    SRP,
    MY_LISTINGS
}
