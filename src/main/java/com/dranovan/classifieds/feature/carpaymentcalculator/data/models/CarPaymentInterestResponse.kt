/*
 * Wraps car interest data in a response whose data is declared non-null.
 */
package com.dranovan.classifieds.feature.carpaymentcalculator.data.models

import androidx.annotation.Keep

@Keep
data class CarPaymentInterestResponse(val data: CarPaymentInterestData)
