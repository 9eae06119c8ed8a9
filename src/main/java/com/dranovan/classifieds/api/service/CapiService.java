package com.dranovan.classifieds.api.service;

import com.dranovan.classifieds.model.api.JsonResponse;
import com.google.gson.JsonElement;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * The newer classifieds API: its tokens (anonymous, or traded for the member's access token) and
 * the cities and states of a zip.
 */
public interface CapiService {

    @POST("/auth/anonymous")
    void getAnonymousAuthToken(@Body Map<String, String> data, Callback<JsonElement> callback);

    @POST("/auth/token")
    void getAuthToken(@Body Map<String, String> data, Callback<JsonElement> callback);

    @GET("/locations/zip/{zip}")
    void getCities(@Path("zip") String zip, Callback<JsonResponse> callback);
}
