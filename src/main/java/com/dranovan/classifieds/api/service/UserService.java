/*
 * Declares the member account endpoints. Each one is a form-encoded POST under
 * /classifieds/common/member that reports to a Callback<JsonResponse>. Credentials and profile
 * values go as plain form fields in the request body, one field per parameter.
 */
package com.dranovan.classifieds.api.service;

import com.dranovan.classifieds.model.api.JsonResponse;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * The member's account: sign-in (the session tokens come back as access_token_cookie and
 * refresh_token_cookie headers), registration, changes and password mail.
 */
public interface UserService {

    /**
     * The email and password go URL-encoded in the form body, not in the URL.
     */
    @FormUrlEncoded
    @POST("/classifieds/common/member/login")
    void login(@Field("email") String email, @Field("password") String password, Callback<JsonResponse> callback);

    /**
     * Sends only the refresh token as refresh_token.
     */
    @FormUrlEncoded
    @POST("/classifieds/common/member/refreshToken")
    void checkAccessTokenUsingRefreshToken(@Field("refresh_token") String refreshToken, Callback<JsonResponse> callback);

    /**
     * Sends ten profile fields in parameter order.
     */
    @FormUrlEncoded
    @POST("/classifieds/common/member/register")
    void register(@Field("email") String email, @Field("password") String password, @Field("first_name") String firstName,
                  @Field("last_name") String lastName, @Field("address1") String address1, @Field("address2") String address2,
                  @Field("city") String city, @Field("state") String state, @Field("zip") String zip, @Field("phone") String phone,
                  Callback<JsonResponse> callback);

    /**
     * Names the member by member_id and sends the same profile fields as register, without email
     * or password.
     */
    @FormUrlEncoded
    @POST("/classifieds/common/member/update")
    void update(@Field("member_id") String memberId, @Field("first_name") String firstName, @Field("last_name") String lastName,
                @Field("address1") String address1, @Field("address2") String address2, @Field("city") String city,
                @Field("state") String state, @Field("zip") String zip, @Field("phone") String phone, Callback<JsonResponse> callback);

    /**
     * Both the old and the new password are sent, so the server can check the old one.
     */
    @FormUrlEncoded
    @POST("/classifieds/common/member/updatePassword")
    void updatePassword(@Field("member_id") String memberId, @Field("old_password") String oldPassword, @Field("password") String password,
                        Callback<JsonResponse> callback);

    @FormUrlEncoded
    @POST("/classifieds/common/member/resendActivation")
    void resendActivation(@Field("email") String email, Callback<JsonResponse> callback);

    /**
     * Sends only the email address.
     */
    @FormUrlEncoded
    @POST("/classifieds/common/member/forgotPassword")
    void forgotPassword(@Field("email") String email, Callback<JsonResponse> callback);
}
