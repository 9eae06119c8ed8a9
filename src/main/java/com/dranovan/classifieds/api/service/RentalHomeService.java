/*
 * Retrofit 1 endpoints for the rental homes service: searches and photo uploads both post to the
 * single GraphQL path, charges for featured dates post separately, and every result arrives
 * through a Callback<JsonResponse>.
 */
package com.dranovan.classifieds.api.service;

import com.google.gson.JsonElement;
import com.dranovan.classifieds.model.api.JsonResponse;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.PartMap;
import retrofit.mime.TypedFile;

public interface RentalHomeService {

    //GraphQL
    @POST("/api/graphql")
    void listingsForSearch(@Body JsonElement element, Callback<JsonResponse> callback);

    /**
     * Multipart upload in which operations and map go as JSON parts and each photo map entry
     * becomes a file part named by its key.
     */
    @Multipart
    @POST("/api/graphql")
    void uploadListingPhoto(@Part("operations") JsonElement operations, @Part("map") JsonElement map, @PartMap Map<String, TypedFile> photo, Callback<JsonResponse> callback);

    //Featured
    @POST("/api/charge")
    void purchaseFeaturedDates(@Body JsonElement element, Callback<JsonResponse> callback);
}
