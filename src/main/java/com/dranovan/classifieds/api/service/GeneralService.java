/*
 * Declares the Retrofit endpoints of the general classifieds vertical. Retrofit builds the
 * implementation at run time, and each void call runs asynchronously, handing the parsed
 * JsonResponse or the failure to its Callback. Calls that change listings are form-encoded POSTs
 * that carry member_id and persistent beside the listing data, while lookups are GETs built from
 * path, query or query-map values. The saved-search and alert calls use the common path that other
 * verticals share instead of the general one. markAsSold is the only call here that sends a JSON
 * body instead of form fields.
 */
package com.dranovan.classifieds.api.service;

import com.dranovan.classifieds.model.api.JsonResponse;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.http.QueryMap;

/**
 * The general classifieds vertical of the classifieds API: categories, search, listing details
 * and a member's own listings, favourites, saved searches and alerts. A listing goes as JSON text
 * in the "data" field.
 */
public interface GeneralService {

    /**
     * params goes as one query parameter exactly as given, so the caller must build its text.
     */
    @GET("/classifieds/general/category/getCategories")
    void getCategories(@Query("params") String params, Callback<JsonResponse> callback);

    /**
     * fields: "body" (the search as JSON), and optionally "addlQueryCriteria" and "options".
     */
    @FormUrlEncoded
    @POST("/classifieds/general/search/search")
    void listingsForSearch(@FieldMap Map<String, String> fields, Callback<JsonResponse> callback);

    /**
     * The id fills the {id} segment, so id "123" gives /classifieds/general/listing/getListing/123
     * followed by ?params=...
     */
    @GET("/classifieds/general/listing/getListing/{id}")
    void getListingDetail(@Path("id") String id, @Query("params") String params, Callback<JsonResponse> callback);

    /**
     * Sends only the member's two fields, with no listing data.
     */
    @FormUrlEncoded
    @POST("/classifieds/general/listing/createStub")
    void createListingStub(@Field("member_id") String memberId, @Field("persistent") String persistent, Callback<JsonResponse> callback);

    /**
     * data is the listing already turned into JSON text, and it is sent URL-encoded as an ordinary
     * form value, not as a request body.
     */
    @FormUrlEncoded
    @POST("/classifieds/general/listing/postListing")
    void postListing(@Field("data") String data, @Field("member_id") String memberId, @Field("persistent") String persistent, Callback<JsonResponse> callback);

    /**
     * Takes the same three fields as postListing, posted to the edit path.
     */
    @FormUrlEncoded
    @POST("/classifieds/general/listing/editListing")
    void editListing(@Field("data") String data, @Field("member_id") String memberId, @Field("persistent") String persistent, Callback<JsonResponse> callback);

    /**
     * Posts to the same editListing path as editListing and adds one field; Retrofit turns extra
     * into text with String.valueOf, so its JSON text, such as {"a":1}, is sent.
     */
    @FormUrlEncoded
    @POST("/classifieds/general/listing/editListing")
    void editListingWithExtra(@Field("data") String data, @Field("member_id") String memberId, @Field("persistent") String persistent, @Field("extra") JsonObject extra, Callback<JsonResponse> callback);

    /**
     * The listing is named twice, once as the {listingId} path segment and once as the id form
     * field, so callers pass both.
     */
    @FormUrlEncoded
    @POST("/classifieds/general/listing/deleteListing/{listingId}")
    void deleteListing(@Path("listingId") String listingId, @Field("id") String id, @Field("member_id") String memberId, @Field("persistent") String persistent, Callback<JsonResponse> callback);

    /**
     * Has the same shape as deleteListing, with the id in both the path and the form.
     */
    @FormUrlEncoded
    @POST("/classifieds/general/listing/renewListing/{listingId}")
    void renewListing(@Path("listingId") String listingId, @Field("id") String id, @Field("member_id") String memberId, @Field("persistent") String persistent, Callback<JsonResponse> callback);

    /**
     * On the account host: marks the member's listing sold or not ({"sold": true|false}).
     */
    @POST("/listings/{id}/sold")
    void markAsSold(@Path("id") String id, @Body JsonObject data, Callback<JsonResponse> callback);

    /**
     * Each of the nine parameters becomes one form field under the name in its annotation.
     */
    @FormUrlEncoded
    @POST("/classifieds/general/email/sendEmailToAdOwner")
    void emailSellerOfListing(@Field("id") String id, @Field("listing_member_id") String listingMemberId, @Field("first_name") String firstName,
                              @Field("last_name") String lastName, @Field("message") String message, @Field("email") String email,
                              @Field("phone") String phone, @Field("ipaddr") String ipaddr, @Field("member_id") String memberId,
                              Callback<JsonResponse> callback);

    /**
     * Each int flag is sent as its decimal text, so fraud 1 and duplicate 0 give report[fraud]=1
     * and report[duplicate]=0; all five flags are always sent because an int cannot be null.
     */
    @FormUrlEncoded
    @POST("/classifieds/general/moderation/reportAbuse")
    void flagListing(@Field("id") String id, @Field("report[name]") String name, @Field("report[email]") String email, @Field("report[text]") String text,
                     @Field("report[ip]") String ip, @Field("report[report_time]") String reportTime, @Field("report[member_id]") String memberId,
                     @Field("report[fraud]") int fraud, @Field("report[badinfo]") int badinfo, @Field("report[miscategorized]") int miscategorized,
                     @Field("report[inappropriate]") int inappropriate, @Field("report[duplicate]") int duplicate, Callback<JsonResponse> callback);

    /**
     * The member id fills the path, and each entry of query becomes its own query parameter.
     */
    @GET("/classifieds/general/favorite/getFavoritesForUser/{memberId}")
    void getFavoriteListingsForUser(@Path("memberId") String memberId, @QueryMap Map<String, String> query, Callback<JsonResponse> callback);

    /**
     * Each id in the list is sent as its own memberIds[] parameter, so ["5","9"] gives
     * memberIds[]=5&memberIds[]=9.
     */
    @GET("/classifieds/general/dealer/getDealers")
    void getDealers(@Query("memberIds[]") List<String> memberIds, Callback<JsonResponse> callback);

    @GET("/classifieds/general/thirdParty/isAdamaticActive")
    void getAdamaticStatus(Callback<JsonResponse> callback);

    //Saved search
    @GET("/classifieds/common/savedSearches/getSavedSearch")
    void getSavedSearch(@QueryMap Map<String, String> query, Callback<JsonResponse> callback);

    /**
     * Every query parameter, including which member's searches to list, comes from the map.
     */
    @GET("/classifieds/common/savedSearches/getSavedSearchesForUser")
    void getSavedSearches(@QueryMap Map<String, String> query, Callback<JsonResponse> callback);

    /**
     * Each map entry becomes one form field.
     */
    @FormUrlEncoded
    @POST("/classifieds/common/savedSearches/addSavedSearch")
    void addSavedSearch(@FieldMap Map<String, String> fields, Callback<JsonResponse> callback);

    /**
     * Each map entry becomes one form field, as with addSavedSearch.
     */
    @FormUrlEncoded
    @POST("/classifieds/common/savedSearches/updateSavedSearch")
    void updateSavedSearch(@FieldMap Map<String, String> fields, Callback<JsonResponse> callback);

    @FormUrlEncoded
    @POST("/classifieds/common/savedSearches/removeSavedSearch")
    void removeSavedSearch(@FieldMap Map<String, String> fields, Callback<JsonResponse> callback);

    //Alert
    @GET("/classifieds/common/savedSearches/getAlertsForSavedSearch")
    void getAlertsForSavedSearch(@QueryMap Map<String, String> query, Callback<JsonResponse> callback);

    @FormUrlEncoded
    @POST("/classifieds/common/savedSearches/setAlert")
    void setAlert(@FieldMap Map<String, String> fields, Callback<JsonResponse> callback);

    @FormUrlEncoded
    @POST("/classifieds/common/savedSearches/removeAlert")
    void removeAlert(@FieldMap Map<String, String> fields, Callback<JsonResponse> callback);

    /**
     * The map's entries come first, then each alert id as its own alertIds[][$id] field, so ids
     * "a1" and "b2" add two such fields.
     */
    @FormUrlEncoded
    @POST("/classifieds/common/savedSearches/batchUpdateViewedAlerts")
    void updateViewedAlerts(@FieldMap Map<String, String> fields, @Field("alertIds[][$id]") List<String> alertIds, Callback<JsonResponse> callback);
}
