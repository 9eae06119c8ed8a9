package com.dranovan.classifieds.feature.paymentcalculator

import appdata.AppDataImpl
import com.dranovan.classifieds.model.Listing

// Stand-in: what the calculator's ad request is targeted with. No ad network is reachable in this
// build (ad services get no replacement), so there is no ad config and no listing targeting.
internal val AppDataImpl.config: Any? get() = null
internal fun Listing.details(): Any? = null
internal fun Listing.location(): Any? = null
