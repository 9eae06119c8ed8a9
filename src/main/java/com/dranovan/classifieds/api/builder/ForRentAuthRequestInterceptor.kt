/*
 * Sends the account's access and refresh tokens on every request as two separate cookie headers.
 */
package com.dranovan.classifieds.api.builder

import com.dranovan.classifieds.model.AccountManager
import retrofit.RequestInterceptor
import retrofit.RequestInterceptor.RequestFacade

class ForRentAuthRequestInterceptor : RequestInterceptor {
    override fun intercept(request: RequestFacade) {
        // Each token is read from AccountManager on every call, so a request carries whatever
        // tokens are held at that moment.
        request.addHeader("cookie", "access_token_cookie=${AccountManager.getInstance().accessToken}")
        request.addHeader("cookie", "refresh_token_cookie=${AccountManager.getInstance().refreshToken}")
    }
}
