package com.dranovan.classifieds.api.builder

import android.text.TextUtils
import com.dranovan.classifieds.model.AccountManager
import retrofit.RequestInterceptor

/**
 * The account service knows the member by the session cookies, sent once signed in.
 */
class MyAccountAuthRequestInterceptor : RequestInterceptor {
    override fun intercept(request: RequestInterceptor.RequestFacade) {
        val accessToken = AccountManager.getInstance().accessToken
        if (!TextUtils.isEmpty(accessToken)) {
            request.addHeader("Cookie", "access_token_cookie=" + accessToken
                    + ";refresh_token_cookie=" + AccountManager.getInstance().refreshToken)
        }
    }
}
