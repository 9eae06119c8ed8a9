/*
 * Groups product identifiers, where each Id constant carries the string value that stands for that
 * product.
 */
package com.dranovan.classifieds.feature.checkout.data.models

import androidx.annotation.Keep

class Product {
    @Keep
    enum class Id(val value: String) {
        ACTIVE_LISTING("ACTIVE_LISTING"),
        RENEW_LISTING("RENEW_LISTING"),
        RIBBON("RIBBON"),
        FEATURED_LISTING("FEATURED_LISTING"),
        /**
         * Here alone the constant's name and its value differ, so the name cannot stand in for the
         * value.
         */
        BOOST_LISTING("BOOST"),
        CARFAX_REPORT("CARFAX_REPORT"),
        // used by feature/checkout/viewmodels/CheckoutViewModel.kt (a business listing's subscription)
        ACTIVE_LISTING_SUBSCRIPTION("ACTIVE_LISTING_SUBSCRIPTION"),
    }
}
