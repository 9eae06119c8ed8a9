package com.dranovan.classifieds.feature.carpaymentcalculator.data.models

/** The inputs of the car payment calculator as its Calculate checks them. */
interface CarPaymentCalcDetailInput {
    fun hasRequiredFields(): Boolean

    enum class ValidationError { ERROR_REQUIRED_MISSING }
}
