package com.dranovan.classifieds.feature.carpaymentcalculator

import bindings.CarPaymentCalcDetailBinding

/** The detail screen's views, bound to its layout. */
internal val CarPaymentCalcDetailActivity.viewBinding: Any
    get() = CarPaymentCalcDetailBinding(findViewById(android.R.id.content))
