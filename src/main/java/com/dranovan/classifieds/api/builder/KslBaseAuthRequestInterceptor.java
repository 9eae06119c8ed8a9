/*
 * Signs requests to the default API with the key, nonce and signature query parameters. When an
 * access token is stored, it also sends both stored tokens in a Cookie header.
 */
package com.dranovan.classifieds.api.builder;

import android.text.TextUtils;

import com.dranovan.classifieds.R;
import com.dranovan.classifieds.api.KslUriTool;
import appcontext.AppContextProvider;
import com.dranovan.classifieds.model.AccountManager;

import retrofit.RequestInterceptor;

public class KslBaseAuthRequestInterceptor implements RequestInterceptor {

    @Override
    public void intercept(RequestFacade request) {
        KslUriTool uriTool = new KslUriTool(KslUriTool.ApiType.Default);
        String nonce = uriTool.generateNonce();
        request.addQueryParam("t", AppContextProvider.getContext().getString(R.string.ksl_api_key));
        request.addQueryParam("n", nonce);
        // The signature is built from the same nonce sent as n, so each request carries a matching
        // pair.
        request.addQueryParam("s", uriTool.generateSignature(nonce, AppContextProvider.getContext()));

        // Without an access token no Cookie header is added; the refresh token is only sent
        // alongside it.
        String accessToken = AccountManager.getInstance().getAccessToken();
        if (!TextUtils.isEmpty(accessToken)) {
            request.addHeader("Cookie", "access_token_cookie=" + accessToken
                    + ";refresh_token_cookie=" + AccountManager.getInstance().getRefreshToken());
        }
    }
}
