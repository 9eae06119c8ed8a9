/*
 * Pairs a loan term with a credit score, both plain integers.
 */
package com.dranovan.classifieds.feature.carpaymentcalculator.data.models

import androidx.annotation.Keep

@Keep
data class CarPaymentInterestInfo(val loanTerm: Int, val creditScore: Int)
