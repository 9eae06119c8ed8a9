/*
 * Declares the homes vertical's Retrofit endpoints; each call is asynchronous and reports to its
 * Callback<JsonResponse>. listingsForSearch is overloaded: the JsonElement version POSTs a GraphQL
 * body to /homes/graphql, and the page, perPage and q version GETs the older paged search, so the
 * argument types alone decide which request goes out. Listing changes are form-encoded with
 * member_id and persistent. renewListing carries its id only as a form field, with no path
 * segment.
 */
package com.dranovan.classifieds.api.service;

import com.dranovan.classifieds.model.api.JsonResponse;
import com.google.gson.JsonElement;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.http.QueryMap;

/**
 * The homes-for-sale vertical. Searches and favourites are GraphQL operations (HomeGraphQlParams
 * bodies); options, listings of a member and the listing changes are plain calls.
 */
public interface HomeService {

    /**
     * This call and the next two take no parameters; the whole answer comes back in the
     * JsonResponse.
     */
    @GET("/classifieds/homes/category/getCategories")
    void getCategories(Callback<JsonResponse> callback);

    @GET("/classifieds/homes/category/getBaseOptions")
    void getBaseOptions(Callback<JsonResponse> callback);

    @GET("/classifieds/homes/category/getFilteredStates")
    void getFilteredStates(Callback<JsonResponse> callback);

    @POST("/homes/graphql")
    void listingsForSearch(@Body JsonElement body, Callback<JsonResponse> callback);

    /**
     * A page of listings matching q, a query string of the older search.
     */
    @GET("/classifieds/homes/search/search")
    void listingsForSearch(@Query("page") int page, @Query("perPage") int perPage, @Query("q") String q, Callback<JsonResponse> callback);

    /**
     * data is the listing as JSON text, sent as one URL-encoded form value.
     */
    @FormUrlEncoded
    @POST("/classifieds/homes/listing/postListing")
    void postListing(@Field("data") String data, @Field("member_id") String memberId, @Field("persistent") String persistent, Callback<JsonResponse> callback);

    @FormUrlEncoded
    @POST("/classifieds/homes/listing/editListing")
    void editListing(@Field("data") String data, @Field("member_id") String memberId, @Field("persistent") String persistent, Callback<JsonResponse> callback);

    /**
     * The listing id goes both into the path and into the id form field.
     */
    @FormUrlEncoded
    @POST("/classifieds/homes/listing/deleteListing/{listingId}")
    void deleteListing(@Path("listingId") String listingId, @Field("id") String id, @Field("member_id") String memberId, @Field("persistent") String persistent, Callback<JsonResponse> callback);

    /**
     * Here the listing id is only a form field, because this path has no {listingId} segment.
     */
    @FormUrlEncoded
    @POST("/classifieds/homes/listing/renewListing")
    void renewListing(@Field("id") String id, @Field("member_id") String memberId, @Field("persistent") String persistent, Callback<JsonResponse> callback);

    /**
     * Counts one event (such as a detail page view) for a listing.
     */
    @FormUrlEncoded
    @POST("/classifieds/homes/stats/record")
    void getListingRecordStats(@Field("event") String event, @Field("type") String type, @Field("id") String id, Callback<JsonResponse> callback);

    /**
     * Sends seven fields; unlike the general vertical, there is no ipaddr or member_id.
     */
    @FormUrlEncoded
    @POST("/classifieds/homes/email/sendEmailToAdOwner")
    void emailSellerOfListing(@Field("listing_member_id") String listingMemberId, @Field("id") String id, @Field("first_name") String firstName,
                              @Field("last_name") String lastName, @Field("message") String message, @Field("email") String email,
                              @Field("phone") String phone, Callback<JsonResponse> callback);

    /**
     * Sends the same report fields and five int flags as the general vertical, each flag as its
     * decimal text.
     */
    @FormUrlEncoded
    @POST("/classifieds/homes/moderation/reportAbuse")
    void flagListing(@Field("id") String id, @Field("report[name]") String name, @Field("report[email]") String email, @Field("report[text]") String text,
                     @Field("report[ip]") String ip, @Field("report[report_time]") String reportTime, @Field("report[member_id]") String memberId,
                     @Field("report[fraud]") int fraud, @Field("report[badinfo]") int badinfo, @Field("report[miscategorized]") int miscategorized,
                     @Field("report[inappropriate]") int inappropriate, @Field("report[duplicate]") int duplicate, Callback<JsonResponse> callback);

    /**
     * The member id fills the path, and the map's entries become query parameters.
     */
    @GET("/classifieds/homes/favorite/getFavoritesForUser/{memberId}")
    void getFavoriteListingsForUser(@Path("memberId") String memberId, @QueryMap Map<String, String> query, Callback<JsonResponse> callback);

    @GET("/classifieds/homes/thirdParty/isAdamaticActive")
    void getAdamaticStatus(Callback<JsonResponse> callback);
}
