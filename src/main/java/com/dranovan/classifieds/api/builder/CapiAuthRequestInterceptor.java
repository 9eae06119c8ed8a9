/*
 * Signs each request to the classifieds API with three query parameters: t holds the CAPI key from
 * string resources, n a fresh nonce, and s the signature KslUriTool computes from that same nonce
 * and the app context.
 */
package com.dranovan.classifieds.api.builder;

import com.dranovan.classifieds.R;
import com.dranovan.classifieds.api.KslUriTool;
import appcontext.AppContextProvider;

import retrofit.RequestInterceptor;

public class CapiAuthRequestInterceptor implements RequestInterceptor {
    @Override
    public void intercept(RequestFacade request) {
        KslUriTool uriTool = new KslUriTool(KslUriTool.ApiType.Capi);
        String nonce = uriTool.generateNonce();
        request.addQueryParam("t", AppContextProvider.getContext().getString(R.string.ksl_capi_api_key));
        request.addQueryParam("n", nonce);
        request.addQueryParam("s", uriTool.generateSignature(nonce, AppContextProvider.getContext()));
    }
}
