package com.dranovan.classifieds.helper

import retrofit.RetrofitError

/** The server answered with a 4xx status. */
val RetrofitError.isClientError: Boolean
    get() = response?.status?.let { it in 400..499 } ?: false
