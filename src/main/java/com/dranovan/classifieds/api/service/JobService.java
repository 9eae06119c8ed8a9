/*
 * Declares the jobs vertical's Retrofit endpoints. Seven methods post to the same /jobs/graphql
 * path and differ only in name and in how they take their fields, so the operation that runs is
 * set by the query text the caller passes, not by the method chosen. callModel and the
 * listing-change calls deliver the raw JSON tree to a Callback<JsonElement>, while the rest
 * deliver a parsed JsonResponse. submitApplication is the one multipart call, sending text fields
 * and files as separate parts.
 */
package com.dranovan.classifieds.api.service;

import com.dranovan.classifieds.model.api.JsonResponse;
import com.google.gson.JsonElement;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.PartMap;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.http.QueryMap;
import retrofit.mime.TypedInput;

/**
 * The jobs vertical. Searches, saved searches, alerts, posting prices and checkout go to one
 * GraphQL endpoint as a query and its variables (JSON text); the rest are plain calls.
 */
public interface JobService {

    /**
     * Takes no parameters; the category list comes back in the JsonResponse.
     */
    @GET("/classifieds/jobs/category/getCategories")
    void getCategories(Callback<JsonResponse> callback);

    /**
     * fields: the signing fields (t, n, s), "query" and "variables".
     */
    @FormUrlEncoded
    @POST("/jobs/graphql")
    void postListingGraphQL(@FieldMap Map<String, String> fields, Callback<JsonResponse> callback);

    /**
     * The order here is variables then query, the reverse of the other GraphQL methods, so callers
     * must pass the arguments in this order even though each value is sent under its field name.
     */
    @FormUrlEncoded
    @POST("/jobs/graphql")
    void listingsForSearch(@Field("variables") String variables, @Field("query") String query, Callback<JsonResponse> callback);

    /**
     * This and the next four GraphQL methods take query first and then variables, both already
     * JSON or GraphQL text.
     */
    @FormUrlEncoded
    @POST("/jobs/graphql")
    void savedSearches(@Field("query") String query, @Field("variables") String variables, Callback<JsonResponse> callback);

    @FormUrlEncoded
    @POST("/jobs/graphql")
    void setAlert(@Field("query") String query, @Field("variables") String variables, Callback<JsonResponse> callback);

    @FormUrlEncoded
    @POST("/jobs/graphql")
    void getLocationsByZip(@Field("query") String query, @Field("variables") String variables, Callback<JsonResponse> callback);

    @FormUrlEncoded
    @POST("/jobs/graphql")
    void getAvailableContracts(@Field("query") String query, @Field("variables") String variables, Callback<JsonResponse> callback);

    /**
     * Sends the query and variables like the other GraphQL methods; its answer is the posting
     * price.
     */
    @FormUrlEncoded
    @POST("/jobs/graphql")
    void getPostingPrice(@Field("query") String query, @Field("variables") String variables, Callback<JsonResponse> callback);

    /**
     * A named model method of the jobs API, its argument JSON text in "data".
     */
    @FormUrlEncoded
    @POST("/classifieds/jobs/model/{method}")
    void callModel(@Field("data") String data, @Path("method") String method, Callback<JsonElement> callback);

    /**
     * query: "xmethod" (getListing) and "data" ({"id": n}).
     */
    @GET("/classifieds/jobs/listing/getListing")
    void getListingDetail(@QueryMap Map<String, String> query, Callback<JsonResponse> callback);

    /**
     * The listing id goes both into the path and into the id form field, and the answer comes back
     * as a raw JsonElement.
     */
    @FormUrlEncoded
    @POST("/classifieds/jobs/listing/deleteListing/{listingId}")
    void deleteListing(@Path("listingId") String listingId, @Field("id") String id, @Field("member_id") String memberId, @Field("persistent") String persistent, Callback<JsonElement> callback);

    /**
     * Sends seven fields, with listing_member_id first, and no member_id or ipaddr.
     */
    @FormUrlEncoded
    @POST("/classifieds/jobs/email/sendEmailToAdOwner")
    void emailSellerOfListing(@Field("listing_member_id") String listingMemberId, @Field("id") String id, @Field("first_name") String firstName,
                              @Field("last_name") String lastName, @Field("message") String message, @Field("email") String email,
                              @Field("phone") String phone, Callback<JsonElement> callback);

    /**
     * Only three int flags are sent here, fraud, miscategorized and inappropriate, each as its
     * decimal text.
     */
    @FormUrlEncoded
    @POST("/classifieds/jobs/moderation/reportAbuse")
    void flagListing(@Field("id") String id, @Field("report[name]") String name, @Field("report[email]") String email, @Field("report[text]") String text,
                     @Field("report[ip]") String ip, @Field("report[report_time]") String reportTime, @Field("report[member_id]") String memberId,
                     @Field("report[fraud]") int fraud, @Field("report[miscategorized]") int miscategorized, @Field("report[inappropriate]") int inappropriate,
                     Callback<JsonElement> callback);

    /**
     * Both code and amount are strings and are passed through unchanged apart from URL encoding.
     */
    @GET("/classifieds/jobs/coupon/validatePromoCode")
    void validatePromoCode(@Query("code") String code, @Query("amount") String amount, Callback<JsonResponse> callback);

    /**
     * fields: the coupon's own fields as coupon[key], "amount" and "memberId".
     */
    @FormUrlEncoded
    @POST("/classifieds/jobs/coupon/applyCoupon")
    void applyCoupon(@FieldMap Map<String, String> fields, Callback<JsonResponse> callback);

    /**
     * The member id fills the path, and the map's entries become query parameters.
     */
    @GET("/classifieds/jobs/favorite/getFavoritesForUser/{memberId}")
    void getFavoriteListingsForUser(@Path("memberId") String memberId, @QueryMap Map<String, String> query, Callback<JsonResponse> callback);

    @GET("/classifieds/jobs/thirdParty/isAdamaticActive")
    void getAdamaticStatus(Callback<JsonResponse> callback);

    /**
     * The relative URL already carries vertical=jobs and Retrofit adds the map's entries after it,
     * so an entry named vertical would send that parameter twice.
     */
    @GET("/classifieds/common/savedSearches/getSavedSearch?vertical=jobs")
    void getSavedSearch(@QueryMap Map<String, String> query, Callback<JsonResponse> callback);

    /**
     * "data" holds the application as JSON text; the resume and cover letter files are parts of
     * their own.
     */
    @Multipart
    @POST("/classifieds/jobs/application/submitApplication")
    void submitApplication(@PartMap Map<String, String> fields, @PartMap Map<String, TypedInput> files, Callback<JsonResponse> callback);
}
