/*
 * Declares the Retrofit 1 endpoints for the cars vertical and for the shared saved-search and
 * alert endpoints, from which Retrofit builds an implementation at runtime. Every method returns
 * void and delivers its outcome to a Callback<JsonResponse>, so each call runs asynchronously and
 * the caller receives either the parsed response or a failure through that callback. Paths are
 * relative to the base URL of the RestAdapter that creates the service. Requests carry plain query
 * or form fields, a caller-built map of arguments, or a Gson JsonElement serialized by the
 * adapter's converter as the request body.
 */
package com.dranovan.classifieds.api.service;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.dranovan.classifieds.model.api.JsonResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.http.Body;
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

public interface CarService {
    /**
     * The make value is URL-encoded into the make query parameter; Retrofit leaves a null query
     * value out of the URL.
     */
    @GET("/classifieds/cars/category/getModelsForMake")
    void getModelsForMake(@Query("make") String make, Callback<JsonResponse> callback);

    @GET("/classifieds/cars/category/getBaseCarOptions")
    void getBaseOptions(Callback<JsonResponse> callback);

    /**
     * FormUrlEncoded sends the payload as one form field named data, so the caller serializes the
     * edit into this string before calling.
     */
    @FormUrlEncoded
    @POST("/classifieds/cars/listing/editListingJSON")
    void editListing(@Field("data") String value, Callback<JsonResponse> callback);

    /**
     * Hits the same endpoint as editListing and adds an extra field; Retrofit 1 turns the
     * JsonObject into its string form, so the server receives the JSON text.
     */
    @FormUrlEncoded
    @POST("/classifieds/cars/listing/editListingJSON")
    void editListingWithExtra(@Field("data") String value, @Field("extra") JsonObject edit, Callback<JsonResponse> callback);

    /**
     * The listing id goes in twice: substituted into the path and sent as the id form field, both
     * supplied by the caller as separate arguments.
     */
    @FormUrlEncoded
    @POST("/classifieds/cars/listing/deleteListing/{listingId}")
    void deleteListing(@Path("listingId") String listingId, @Field("id") String id, Callback<JsonResponse> callback);

    @GET("/classifieds/cars/category/getMakes")
    void getCarMakes(Callback<JsonResponse> callback);

    /**
     * Trim details are looked up from the VIN alone, sent as the vin query parameter.
     */
    @GET("/classifieds/cars/vin/getTrimDetail")
    void getCarInfoForVin(@Query("vin") String vin, Callback<JsonResponse> callback);

    /**
     * The id travels as a query parameter on the POST URL rather than as a form field.
     */
    @POST("/classifieds/cars/listing/renewAd")
    void renewListing(@Query("id") String id, Callback<JsonResponse> callback);

    @GET("/classifieds/cars/category/getTrimsForMakeModel")
    void getTrimsForMakeModel(@Query("make") String make, @Query("model") String model, Callback<JsonResponse> callback);

    @FormUrlEncoded
    @POST("/classifieds/cars/listing/createStub")
    void createListingStub(@Field("vin") String vin, Callback<JsonResponse> callback);

    //Adamatic
    @GET("/classifieds/cars/thirdParty/isAdamaticActive")
    void getAdamaticStatus(Callback<JsonResponse> callback);

    /**
     * The id fills the path segment instead of being sent as a query parameter.
     */
    @GET("/classifieds/cars/stats/getVdpViewsByAd/{id}")
    void getViewsForListingId(@Path("id") String id, Callback<JsonResponse> callback);

    //Favorites
    @Multipart
    @POST("/classifieds/cars/favorite/getFavoritesForUser/{memberId}")
    void getFavoriteListingsForUser(@Path("memberId") String memberId, @PartMap Map<String, String> listingIds, Callback<JsonResponse> callback);

    /**
     * The whole JsonElement becomes the request body, so the caller shapes the lookup as JSON.
     */
    @POST("/classifieds/cars/favorite/getListingFavoriteMap")
    void getListingFavoriteMap(@Body JsonElement element, Callback<JsonResponse> callback);

    //Detail
    @GET("/classifieds/cars/listing/getAd")
    void getListingDetail(@Query("id") String id, @Query("strip_tags") int stripTags, @Query("incrementViewed") int incrementViewed, Callback<JsonResponse> callback);

    //Featured
    @POST("/classifieds/cars/featured/getFeaturedListings")
    void getFeaturedListings(@Body JsonElement element, @Query("returnCount") String returnCount, @Query("convertDatesToLocalTime") boolean convert, Callback<JsonResponse> callback);

    /**
     * Search criteria are sent only through the JSON body, with no query or form fields.
     */
    @POST("/classifieds/cars/search/search")
    void listingsForSearch(@Body JsonElement element, Callback<JsonResponse> callback);

    //Saved search
    @GET("/classifieds/common/savedSearches/getSavedSearch?vertical=cars")
    void getSavedSearch(@QueryMap HashMap<String, String> args, Callback<JsonResponse> callback);

    /**
     * The fixed vertical=cars query stays in the URL and each entry of args is appended as one
     * more query parameter.
     */
    @GET("/classifieds/common/savedSearches/getSavedSearchesForUser?vertical=cars")
    void getSavedSearches(@QueryMap HashMap<String, String> args, Callback<JsonResponse> callback);

    /**
     * The vertical=cars query remains in the URL while each entry of args becomes a form field in
     * the body.
     */
    @FormUrlEncoded
    @POST("/classifieds/common/savedSearches/addSavedSearch?vertical=cars")
    void addSavedSearch(@FieldMap HashMap<String, String> args, Callback<JsonResponse> callback);

    /**
     * This URL has no vertical query, so only the entries of args reach the server as form fields.
     */
    @FormUrlEncoded
    @POST("/classifieds/common/savedSearches/removeSavedSearch")
    void removeSavedSearch(@FieldMap HashMap<String, String> args, Callback<JsonResponse> callback);

    /**
     * As with removal, no vertical query is attached; every value the server gets comes from args.
     */
    @FormUrlEncoded
    @POST("/classifieds/common/savedSearches/updateSavedSearch")
    void updateSavedSearch(@FieldMap HashMap<String, String> args, Callback<JsonResponse> callback);

    //Alert
    @GET("/classifieds/common/savedSearches/getAlertsForSavedSearch?vertical=cars")
    void getAlertsForSavedSearch(@QueryMap HashMap<String, String> args, Callback<JsonResponse> callback);

    /**
     * Each map entry is posted as one form field of the same name.
     */
    @FormUrlEncoded
    @POST("/classifieds/common/savedSearches/setAlert")
    void setAlert(@FieldMap HashMap<String, String> args, Callback<JsonResponse> callback);

    @FormUrlEncoded
    @POST("/classifieds/common/savedSearches/removeAlert")
    void removeAlert(@FieldMap HashMap<String, String> args, Callback<JsonResponse> callback);

    /**
     * Map entries become form fields, and each element of alertIds is sent as its own
     * alertIds[][$id] pair, so three ids produce three repeated fields.
     */
    @FormUrlEncoded
    @POST("/classifieds/common/savedSearches/batchUpdateViewedAlerts")
    void updateViewedAlerts(@FieldMap HashMap<String, String> args, @Field("alertIds[][$id]") List<String> alertIds, Callback<JsonResponse> callback);

    //Flag/Report
    @FormUrlEncoded
    @POST("/classifieds/cars/moderation/reportAbuse")
    void flagListing(@Field("id") String id, @Field("report[name]") String name, @Field("report[email]") String email, @Field("report[text]") String text, @Field("report[ip]") String ip, @Field("report[report_time]") String reportTime, @Field("report[fraud]") int fraud, @Field("report[badinfo]") int badinfo, @Field("report[miscategorized]") int miscategorized, @Field("report[inappropriate]") int inappropriate, @Field("report[duplicate]") int duplicate, Callback<JsonResponse> callback);

    //Email
    @FormUrlEncoded
    @POST("/classifieds/cars/email/sendEmailToAdOwner")
    void emailSellerOfListing(@Field("id") String id, @Field("listing_member_id") String member_id, @Field("email") String email, @Field("first_name") String firstName, @Field("last_name") String lastName, @Field("message") String message, @Field("phone") String phone, @Field("ipaddr") String ipaddr, Callback<JsonResponse> callback);
}
