/*
 * Holds the car interest rates result, which may be null when absent.
 */
package com.dranovan.classifieds.feature.carpaymentcalculator.data.models

import androidx.annotation.Keep
import rates.CarInterestRates

@Keep
data class CarPaymentInterestData(val getCarInterestRates: CarInterestRates?)
