/*
 * Builds Retrofit rest adapters for the app's APIs. Callers create the builder with an endpoint,
 * optionally set the vertical, timeouts, Gson or token flags, and then call build(). build() makes
 * an OkHttp client that adds app version, member and device headers to every request, and resolves
 * the endpoint against an optional back-end override. It picks a signing interceptor by endpoint,
 * which may be wrapped by a token interceptor and, for the Cars vertical, by a car interceptor.
 */
package com.dranovan.classifieds.api.builder;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jakewharton.retrofit.Ok3Client;
import com.dranovan.classifieds.api.KslJsonDeserializer;
import com.dranovan.classifieds.api.KslJsonElementDeserializer;
import com.dranovan.classifieds.api.RentalHomeApi;
import com.dranovan.classifieds.app.PageViewIdManager;
import com.dranovan.classifieds.model.AppData;
import com.dranovan.classifieds.model.CurrentUser;
import com.dranovan.classifieds.model.Vertical;
import com.dranovan.classifieds.model.api.CarModelsForMakeResponse;
import com.dranovan.classifieds.model.api.JsonResponse;
import com.dranovan.classifieds.model.api.UserResponse;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

public class RestAdapterBuilder {

    /**
     * Values are in seconds, since build() passes them with TimeUnit.SECONDS.
     */
    public static final int DEFAULT_HTTP_READ_TIMEOUT = 10;
    public static final int DEFAULT_HTTP_CONNECT_TIMEOUT = 10;

    /**
     * The one setting that points the app at a back end of this machine's choosing: when the JVM
     * system property classifieds.backend holds a base URL (such as http://127.0.0.1:8080), every
     * endpoint built here keeps its path but takes its scheme, host and port from that URL.
     */
    public static final String BACKEND_PROPERTY = "classifieds.backend";

    private String mEndpoint;
    private Vertical mVertical;
    private Gson mGsonForConversion;
    private int mReadTimeout = DEFAULT_HTTP_READ_TIMEOUT;
    private int mConnectTimeout = DEFAULT_HTTP_CONNECT_TIMEOUT;
    private boolean mUseServiceAuthToken;
    private boolean mUseCapiAuthToken;


    public RestAdapterBuilder(String endpoint) {
        mEndpoint = null;
        mVertical = null;
        mEndpoint = endpoint;
    }

    public RestAdapterBuilder setVertical(Vertical vertical) {
        mVertical = vertical;
        return this;
    }

    public RestAdapterBuilder setReadTimeout(int readTimeout) {
        mReadTimeout = readTimeout;
        return this;
    }

    public RestAdapterBuilder setConnectTimeout(int connectTimeout) {
        mConnectTimeout = connectTimeout;
        return this;
    }

    public RestAdapterBuilder setGsonForConversion(Gson gson) {
        mGsonForConversion = gson;
        return this;
    }

    /**
     * Unlike the setters, these return nothing and cannot be chained; call them before build().
     */
    public void useServiceAuthToken() {
        mUseServiceAuthToken = true;
    }

    public void useCapiAuthToken() {
        mUseCapiAuthToken = true;
    }

    public RestAdapter build() {
        Gson gson = getGsonForConversion();

        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(mReadTimeout, TimeUnit.SECONDS)
                .connectTimeout(mConnectTimeout, TimeUnit.SECONDS)
                .addInterceptor(chain -> {
                    Request original = chain.request();
                    Request.Builder builder = original.newBuilder()
                            .addHeader("x-android-version-name", "4.0.18")
                            .addHeader("x-android-version-code", String.valueOf(634));

                    // Read on every request rather than at build time, so a later login or logout
                    // changes the headers of later calls.
                    CurrentUser currentUser = AppData.getCurrentUser();
                    // The member id goes out under two header names; a null user or a blank id
                    // adds neither.
                    if (currentUser != null && !TextUtils.isEmpty(currentUser.getMemberId())) {
                        builder.addHeader("x-member-id", currentUser.getMemberId());
                        builder.addHeader("ksl-member-id", currentUser.getMemberId());
                    }

                    if (currentUser != null && !TextUtils.isEmpty(currentUser.getPersistent())) {
                        builder.addHeader("ksl-member-persistent", currentUser.getPersistent());
                    }

                    // The device id header is added only when the manager exists and has an id.
                    if (PageViewIdManager.getInstance() != null && PageViewIdManager.getInstance().getDeviceId() != null) {
                        builder.addHeader("ksl-es-query-group", PageViewIdManager.getInstance().getDeviceId());
                    }

                    Request request = builder.build();
                    return chain.proceed(request);
                })
                .build();

        // Only the endpoint given to Retrofit is resolved. The interceptor choice below compares
        // the unresolved mEndpoint, so requests sent to an override back end keep the signing
        // chosen for the original host.
        RestAdapter.Builder builder = new RestAdapter.Builder()
                .setEndpoint(resolveEndpoint(mEndpoint))
                .setConverter(new GsonConverter(gson))
                .setClient(new Ok3Client(client));

        RequestInterceptor baseInterceptor = null;
        // Exact string match, so an endpoint with a trailing slash or a path falls through to the
        // default interceptor.
        if (mEndpoint.equals("https://services-api.example")) {
            baseInterceptor = new KslServiceAuthRequestInterceptor();
        } else if (mEndpoint.equals(RentalHomeApi.RENT_ENDPOINT)) {
            baseInterceptor = new ForRentAuthRequestInterceptor();
        } else if (mEndpoint.equals("https://myaccount.example")) {
            baseInterceptor = new MyAccountAuthRequestInterceptor();
        } else if (mEndpoint.equals("https://classifieds-api.example")) {
            baseInterceptor = new CapiAuthRequestInterceptor();
        } else {
            baseInterceptor = new KslBaseAuthRequestInterceptor();
        }

        // Token interceptors wrap the signing interceptor; the service token is checked first, so
        // it wins if both flags are set.
        if (mUseServiceAuthToken) {
            baseInterceptor = new KslServiceAuthTokenRequestInterceptor(baseInterceptor);
        } else if (mUseCapiAuthToken) {
            baseInterceptor = new KslCapiAuthTokenRequestInterceptor(baseInterceptor);
        }

        // The car interceptor is outermost, wrapping any token wrapper.
        RequestInterceptor interceptor = mVertical == Vertical.Cars ? new CarAuthRequestInterceptor(baseInterceptor) : baseInterceptor;

        builder.setRequestInterceptor(interceptor);

        return builder.build();
    }

    /**
     * The endpoint to call: as given, or on the back end named by BACKEND_PROPERTY, path kept.
     */
    public static String resolveEndpoint(String endpoint) {
        String backend = System.getProperty(BACKEND_PROPERTY);
        if (TextUtils.isEmpty(backend) || endpoint == null) {
            return endpoint;
        }
        // URI.create throws IllegalArgumentException for a malformed endpoint, but only once an
        // override is set.
        java.net.URI uri = java.net.URI.create(endpoint);
        String base = backend.endsWith("/") ? backend.substring(0, backend.length() - 1) : backend;
        String path = uri.getRawPath() == null ? "" : uri.getRawPath();
        // The query is kept raw, not re-encoded; any fragment or user info in the endpoint is
        // dropped.
        return uri.getRawQuery() == null ? base + path : base + path + "?" + uri.getRawQuery();
    }

    /**
     * Returns the Gson given to setGsonForConversion. Otherwise it builds a new one on each call,
     * with custom deserializers for UserResponse, CarModelsForMakeResponse and JsonResponse.
     */
    protected Gson getGsonForConversion() {
        if (mGsonForConversion != null) {
            return mGsonForConversion;
        } else {
            return new GsonBuilder()
                    .registerTypeAdapter(UserResponse.class, new KslJsonDeserializer<UserResponse>())
                    .registerTypeAdapter(CarModelsForMakeResponse.class, new KslJsonDeserializer<CarModelsForMakeResponse>())
                    .registerTypeAdapter(JsonResponse.class, new KslJsonElementDeserializer())
                    .create();
        }
    }
}
