/*
 * Declares the services directory's Retrofit endpoints, and every callback receives a raw
 * JsonElement that callers must read themselves. Reads are GETs whose filters come from a query
 * map, and reviews and the two token calls send form fields. emailSellerOfListing and trackLead
 * send JSON bodies that the converter writes from a request object or a map.
 */
package com.dranovan.classifieds.api.service;

import com.dranovan.classifieds.model.api.ServiceEmailSellerRequest;
import com.google.gson.JsonElement;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.QueryMap;

/**
 * The services directory API: providers, their reviews and coupons, categories, places, leads and
 * the token every call carries. Answers are read as plain JSON.
 */
public interface ServicesService {

    /**
     * Each map entry becomes one query parameter, so an empty map asks with no filters.
     */
    @GET("/listings")
    void getListings(@QueryMap Map<String, String> query, Callback<JsonElement> callback);

    @GET("/listings/{id}")
    void getListing(@Path("id") String id, Callback<JsonElement> callback);

    @GET("/reviews")
    void getReviews(@QueryMap Map<String, String> query, Callback<JsonElement> callback);

    @FormUrlEncoded
    @POST("/reviews")
    void createReview(@FieldMap Map<String, String> fields, Callback<JsonElement> callback);

    @GET("/coupons")
    void getCoupons(@QueryMap Map<String, String> query, Callback<JsonElement> callback);

    /**
     * The converter writes the whole request object as the JSON body.
     */
    @POST("/leads/email")
    void emailSellerOfListing(@Body ServiceEmailSellerRequest request, Callback<JsonElement> callback);

    @GET("/categories")
    void getCategories(@QueryMap Map<String, String> query, Callback<JsonElement> callback);

    @GET("/locations")
    void getLocations(@QueryMap Map<String, String> query, Callback<JsonElement> callback);

    /**
     * Each map entry becomes one form field; the token comes back inside the JsonElement.
     */
    @FormUrlEncoded
    @POST("/auth/anonymous")
    void getAnonymousAuthToken(@FieldMap Map<String, String> fields, Callback<JsonElement> callback);

    @FormUrlEncoded
    @POST("/auth/token")
    void getAuthToken(@FieldMap Map<String, String> fields, Callback<JsonElement> callback);

    /**
     * The map's values are Objects, so they may be nested, and they are written as JSON instead of
     * form fields.
     */
    @POST("/leads")
    void trackLead(@Body Map<String, Object> lead, Callback<JsonElement> callback);
}
