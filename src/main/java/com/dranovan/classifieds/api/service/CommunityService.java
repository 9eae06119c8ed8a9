/*
 * Declares the Retrofit calls for new-home communities. Each call is asynchronous, returns nothing
 * and hands a JsonResponse to its Callback. The two GraphQL calls post form fields to the same
 * path. The email and report calls post the listing's id along with their own form fields.
 */
package com.dranovan.classifieds.api.service;

import com.dranovan.classifieds.model.api.JsonResponse;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

/**
 * New-home communities and their floor plans. Searches and options are GraphQL queries with
 * their variables (JSON text); the favourites come from the account host.
 */
public interface CommunityService {

    @FormUrlEncoded
    @POST("/communities/graphql")
    void getBaseOptions(@Field("query") String query, Callback<JsonResponse> callback);

    /**
     * Variables go as JSON text in their own form field, whereas getBaseOptions sends the query
     * alone.
     */
    @FormUrlEncoded
    @POST("/communities/graphql")
    void listingsForSearch(@Field("variables") String variables, @Field("query") String query, Callback<JsonResponse> callback);

    /**
     * Favourites are paged by the page query parameter.
     */
    @GET("/favorites/homebuild")
    void getHomeBuildFavorites(@Query("page") int page, Callback<JsonResponse> callback);

    @FormUrlEncoded
    @POST("/communities/email/sendEmailToBuilder")
    void emailSellerOfListing(@Field("id") String id, @Field("first_name") String firstName, @Field("last_name") String lastName,
                              @Field("message") String message, @Field("email") String email, @Field("phone") String phone,
                              Callback<JsonResponse> callback);

    /**
     * Report fields use bracketed keys such as report[name], and each reason is an int rather than
     * a boolean.
     */
    @FormUrlEncoded
    @POST("/communities/moderation/reportAbuse")
    void flagFloorPlanListing(@Field("id") String id, @Field("source") String source, @Field("report[name]") String name,
                              @Field("report[email]") String email, @Field("report[text]") String text, @Field("report[ip]") String ip,
                              @Field("report[report_time]") String reportTime, @Field("report[member_id]") String memberId,
                              @Field("report[fraud]") int fraud, @Field("report[badinfo]") int badinfo, @Field("report[miscategorized]") int miscategorized,
                              @Field("report[inappropriate]") int inappropriate, @Field("report[duplicate]") int duplicate,
                              Callback<JsonResponse> callback);
}
