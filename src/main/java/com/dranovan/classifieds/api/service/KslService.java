/*
 * Declares classifieds endpoints that work the same across verticals, each reporting through a
 * Callback<JsonResponse>. Four methods take the vertical as a {vertical} path segment, so one
 * declaration serves every vertical. The job-favourite removal, the push calls, the featured-dates
 * payment and the zip lookup use fixed paths. storeListingImage is the one multipart call; the
 * rest are form posts or a single GET.
 */
package com.dranovan.classifieds.api.service;

import com.dranovan.classifieds.model.api.JsonResponse;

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
import retrofit.mime.TypedFile;

/**
 * Calls the classifieds API answers alike for every vertical: favourites, listing photos, push
 * tokens, featured dates and zip lookups. {vertical} is KslApi's name of the vertical.
 */
public interface KslService {

    /**
     * vertical fills the path, so "general" gives /classifieds/general/favorite/addFavorite; both
     * id and listing_id are sent.
     */
    @FormUrlEncoded
    @POST("/classifieds/{vertical}/favorite/addFavorite")
    void addFavorite(@Path("vertical") String vertical, @Field("id") String id, @Field("listing_id") String listingId, @Field("member_id") String memberId, @Field("persistent") String persistent, Callback<JsonResponse> callback);

    @FormUrlEncoded
    @POST("/classifieds/{vertical}/favorite/removeFavorite")
    void removeFavorite(@Path("vertical") String vertical, @Field("id") String id, @Field("listing_id") String listingId, @Field("member_id") String memberId, @Field("persistent") String persistent, Callback<JsonResponse> callback);

    /**
     * Jobs have this fixed path of their own, and it sends no listing_id, unlike removeFavorite.
     */
    @FormUrlEncoded
    @POST("/classifieds/jobs/favorite/removeJobFavorite")
    void removeFavoriteJob(@Field("id") String id, @Field("member_id") String memberId, @Field("persistent") String persistent, Callback<JsonResponse> callback);

    /**
     * Each map entry becomes one form field.
     */
    @FormUrlEncoded
    @POST("/classifieds/common/push/updatePushToken")
    void updatePushToken(@FieldMap Map<String, String> params, Callback<JsonResponse> callback);

    @FormUrlEncoded
    @POST("/classifieds/common/push/unThrottlePushNotifications")
    void unThrottlePushNotifications(@FieldMap Map<String, String> params, Callback<JsonResponse> callback);

    /**
     * The card payment for featured days; useTestCards sends it to the gateway's test mode.
     */
    @FormUrlEncoded
    @POST("/classifieds/common/payment/purchaseFeaturedDates")
    void purchaseFeaturedDates(@Field("member_id") String memberId, @Field("persistent") String persistent, @Field("amount") String amount,
                               @Field("card_num") String cardNum, @Field("ccv") String ccv, @Field("exp_month") String expMonth, @Field("exp_year") String expYear,
                               @Field("first_name") String firstName, @Field("last_name") String lastName, @Field("address") String address,
                               @Field("city") String city, @Field("state") String state, @Field("zip") String zip, @Field("phone") String phone,
                               @Field("email") String email, @Field("ip") String ip, @Field("description") String description,
                               @Field("invoice_num") String invoiceNum, @Field("product_data") String productData, @Field("test") boolean useTestCards,
                               Callback<JsonResponse> callback);

    /**
     * Each file is one part, named by its key; the form fields go beside them.
     */
    @Multipart
    @POST("/classifieds/{vertical}/listing/storeListingImage/{id}")
    void storeListingImage(@Path("vertical") String vertical, @Path("id") String id, @PartMap Map<String, String> params, @PartMap Map<String, TypedFile> photos, Callback<JsonResponse> callback);

    /**
     * Both vertical and id fill path segments, and each params entry becomes one form field.
     */
    @FormUrlEncoded
    @POST("/classifieds/{vertical}/listing/deleteListingImage/{id}")
    void deleteListingImage(@Path("vertical") String vertical, @Path("id") String id, @FieldMap Map<String, String> params, Callback<JsonResponse> callback);

    /**
     * The zip is sent as a single query parameter.
     */
    @GET("/classifieds/common/location/getLocationDataForZip")
    void locationDataForZip(@Query("zip") String zip, Callback<JsonResponse> callback);
}
