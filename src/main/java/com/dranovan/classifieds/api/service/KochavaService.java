/*
 * Retrofit interface for the single Kochava tracking call, a JSON body POST answered
 * asynchronously.
 */
package com.dranovan.classifieds.api.service;

import com.google.gson.JsonObject;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

/**
 * Kochava API Service for Retrofit
 *
 */
public interface KochavaService {

	@POST("/track/json")
	void postEvent(@Body JsonObject rawData, Callback<JsonObject> cb);
	
}
