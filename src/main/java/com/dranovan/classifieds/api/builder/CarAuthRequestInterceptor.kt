/*
 * Wraps another Retrofit request interceptor and runs it, then adds a session-id header and an
 * IP-address header to each request.
 */
package com.dranovan.classifieds.api.builder

import com.dranovan.classifieds.app.PageViewIdManager
import com.dranovan.classifieds.helper.DeviceHelper
import retrofit.RequestInterceptor
import retrofit.RequestInterceptor.RequestFacade

class CarAuthRequestInterceptor(private val baseInterceptor: RequestInterceptor) : RequestInterceptor {
    override fun intercept(request: RequestFacade) {
        // The wrapped interceptor runs first, and this class only adds headers afterwards, so the
        // request ends up with headers from both.
        baseInterceptor.intercept(request)

        request.addHeader(
            "x-ddm-event-sessionid",
            PageViewIdManager.getInstance().sessionId
        )
        request.addHeader("x-ddm-event-ip-address", DeviceHelper.getIPAddress(true))
    }
}
