package com.dranovan.classifieds.feature.pal.data.models

/** The reasons the jobs form is refused. */
object PlaceListingJobsInput {
    enum class ValidationError : forms.ValidationError {
        ERROR_REQUIRED_MISSING, ERROR_INVALID_ZIP, ERROR_INVALID_EMAIL, ERROR_INVALID_PHONE, ERROR_INVALID_PAYMENT_METHOD
    }
}
