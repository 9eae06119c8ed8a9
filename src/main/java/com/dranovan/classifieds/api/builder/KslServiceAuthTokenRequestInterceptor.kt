package com.dranovan.classifieds.api.builder

import com.dranovan.classifieds.model.AccountManager
import retrofit.RequestInterceptor

/**
 * Keeps what the wrapped interceptor adds and sends the member's services API token with it.
 */
class KslServiceAuthTokenRequestInterceptor(private val baseInterceptor: RequestInterceptor) : RequestInterceptor {
    override fun intercept(request: RequestInterceptor.RequestFacade) {
        baseInterceptor.intercept(request)
        request.addHeader("Authorization", "Bearer " + AccountManager.getInstance().servicesAuthToken)
    }
}
