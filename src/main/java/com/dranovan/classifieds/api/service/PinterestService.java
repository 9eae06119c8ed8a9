/*
 * Retrofit interface for three Pinterest calls, each asynchronous with a JsonObject callback.
 */
package com.dranovan.classifieds.api.service;

import com.google.gson.JsonObject;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

/**
 * Pinterest API Service for Retrofit
 *
 */
public interface PinterestService {
	
	/**
	 * Form-encoded POST, so the four values go in the request body as form fields.
	 */
	@FormUrlEncoded
	@POST("/v1/oauth/token")
	void getTokenFromCode(@Field("grant_type") String grant_type, @Field("client_id") String client_id, @Field("client_secret") String client_secret, @Field("code") String code, Callback<JsonObject> cb);
	
	/**
	 * The access token travels as a URL query parameter.
	 */
	@GET("/v1/me/boards/")
	void getUserBoards(@Query("access_token") String accessToken, Callback<JsonObject> cb);
	
	/**
	 * Form-encoded POST carrying the access token alongside the pin's board, note, source link and
	 * image URL.
	 */
	@FormUrlEncoded
	@POST("/v1/pins/")
	void createPinOnBoard(@Field("access_token") String accessToken, @Field("board") String board, @Field("note") String note, @Field("link") String linkToSourcePage, @Field("image_url") String imageUrl, Callback<JsonObject> cb);
	
}
