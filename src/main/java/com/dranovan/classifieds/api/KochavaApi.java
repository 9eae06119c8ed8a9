/*
 * Sends tracking posts to Kochava when install or custom-event requests arrive on the app's bus.
 * initInstance creates the single instance and registers it on ApiBus, after which the two
 * @Subscribe handlers receive the requests. Each handler builds a JSON body with
 * getParamsForAction and posts it asynchronously through the lazily built KochavaService. Only a
 * successful install post changes app state, by setting a flag in AppData, and neither handler
 * posts a response event back.
 */
package com.dranovan.classifieds.api;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.dranovan.classifieds.api.event.KochavaRequestEvents;
import com.dranovan.classifieds.api.event.RequestEvent;
import com.dranovan.classifieds.api.event.ResponseEvent;
import com.dranovan.classifieds.api.service.KochavaService;
import com.dranovan.classifieds.helper.AdHelper;
import com.dranovan.classifieds.helper.BuildHelper;
import com.dranovan.classifieds.helper.DeviceHelper;
import com.dranovan.classifieds.helper.InstallationHelper;
import com.dranovan.classifieds.model.AppData;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.otto.Subscribe;

import java.util.concurrent.TimeUnit;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;

public class KochavaApi {

	/**
	 * Kept so each request body can read the install id, app version and user agent.
	 */
	private Context mContext;
	private KochavaService mService;
	
	/**
	 * Set once by initInstance and never cleared, so later initInstance calls reuse it.
	 */
	private static KochavaApi sInstance;
	
	/**
	 * Must run before Kochava requests are posted, since until registration nothing handles them;
	 * repeated calls keep the first context.
	 */
	public static void initInstance(Context ctx) {
		if (sInstance == null) {
			sInstance = new KochavaApi(ctx);
			ApiBus.register(sInstance);
		}
	}
	
	/**
	 * Sends action "install" with a null event name, so the body carries device data but no
	 * event_name or event_data.
	 */
	@Subscribe
	public void onInstallEventRequest(KochavaRequestEvents.InstallEvent request) {
		try {
			getService().postEvent(getParamsForAction("install", null, null), new Callback<JsonObject>() {

				@Override
				public void success(JsonObject jo, Response response) {
					// Set only on success, so a failed post leaves the flag unchanged.
					AppData.setTriggeredKochavaInstallEvent(true);
				}

				@Override
				public void failure(RetrofitError error) {
					// don't care
				}
				
			});
		}
		catch(RetrofitError e) {
			
		}
	}
	
	@Subscribe
	public void onEventRequest(KochavaRequestEvents.Event request) {
		try {
			// Sends action "event" with the request's name and data; a null or empty name drops
			// both fields from the body.
			getService().postEvent(getParamsForAction("event", request.event, request.eventData), new Callback<JsonObject>() {

				@Override
				public void success(JsonObject jo, Response response) {
					// don't really care; just need the event to be sent
				}

				@Override
				public void failure(RetrofitError error) {
					// don't care
				}
				
			});
		}
		catch(RetrofitError e) {
			
		}
	}
	
	private KochavaApi(Context ctx) {
		mContext = ctx;
	}
	
	/**
	 * Builds the body as {action, kochava_app_id, data}, where data holds app version, IP, device
	 * string, user agent and nested device_ids, plus the event fields when a name is given.
	 */
	private JsonObject getParamsForAction(String action, String event, JsonObject eventData) {
		
		JsonObject params = new JsonObject();
		
		JsonObject device_ids = new JsonObject();
		device_ids.addProperty("adid", AdHelper.getAdvertisingId());
		device_ids.addProperty("install_id", InstallationHelper.id(mContext));
		
		JsonObject data = new JsonObject();
		data.addProperty("app_version", BuildHelper.getVersionText(mContext));
		data.addProperty("origination_ip", DeviceHelper.getIPAddress(true));
		// Joins maker, model and OS release, so "acme", "X1" and "9" give "acme_X1-Android-9".
		data.addProperty("device_ver", String.format("%s_%s-Android-%s", Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE));
		data.addProperty("device_ua", AdHelper.getUserAgentString(mContext));
		data.add("device_ids", device_ids);
		// eventData is attached only under a non-empty name; data sent without a name is silently
		// dropped.
		if (event != null && !event.isEmpty()) {
			data.addProperty("event_name", event);
			if (eventData != null) {
				data.add("event_data", eventData);
			}
		}
		
		params.addProperty("action", action);
		params.addProperty("kochava_app_id", "YOUR_KOCHAVA_APP_ID");
		params.add("data", data);
		
		// Logs the whole body, including both device ids, at verbose level.
		Log.v("kochavacbj", params.toString());
		
		return params;
	}
	
	private void handlePinterestError(RetrofitError error, RequestEvent request, ResponseEvent response) {
		response.setError(true);
		response.setErrorText(error.getMessage());
		ApiBus.postResponse(request, response);
	}
	
	/**
	 * Built on first use and then reused; both timeouts are 30 seconds, and the Gson converter
	 * turns the JsonObject body and reply to and from JSON.
	 */
	private KochavaService getService() {
		if (mService == null) {
			final OkHttpClient okClient = new OkHttpClient();
			okClient.setReadTimeout(30, TimeUnit.SECONDS);
			okClient.setConnectTimeout(30, TimeUnit.SECONDS);
			
			mService = new RestAdapter.Builder()
				.setEndpoint("https://control.kochava.com/")
				.setConverter(new GsonConverter(new GsonBuilder().create()))
				.setClient(new OkClient(okClient))
				.build()
				.create(KochavaService.class);
		}
		return mService;
	}
	
}
