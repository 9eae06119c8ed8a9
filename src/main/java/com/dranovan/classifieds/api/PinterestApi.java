/*
 * Bridges Pinterest REST calls to the app's event bus. A caller posts a request event, and the
 * matching @Subscribe handler calls PinterestService asynchronously. On success the handler fills
 * a typed response; on a failure callback or a thrown RetrofitError, handlePinterestError marks an
 * empty response as failed. On each of these paths the handler posts one response through
 * ApiBus.postResponse, paired with the original request. initInstance must run first so that the
 * single instance is registered on the bus.
 */
package com.dranovan.classifieds.api;

import android.content.Context;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.dranovan.classifieds.api.event.PinterestRequestEvents;
import com.dranovan.classifieds.api.event.PinterestResponseEvents;
import com.dranovan.classifieds.api.event.RequestEvent;
import com.dranovan.classifieds.api.event.ResponseEvent;
import com.dranovan.classifieds.api.builder.RestAdapterBuilder;
import com.dranovan.classifieds.api.service.PinterestService;
import com.dranovan.classifieds.helper.JsonHelper;
import com.dranovan.classifieds.model.PinterestBoard;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;

public class PinterestApi {

	private Context mContext;
	private PinterestService mService;
	
	private static PinterestApi sInstance;
	
	public static void initInstance(Context ctx) {
		if (sInstance == null) {
			sInstance = new PinterestApi(ctx);
			ApiBus.register(sInstance);
		}
	}
	
	/**
	 * Exchanges an authorization code for an access token, sending grant_type "authorization_code"
	 * with the request's client id, secret and code.
	 */
	@Subscribe
	public void onAuthTokenRequest(final PinterestRequestEvents.AuthToken event) {
		try {
			getService().getTokenFromCode("authorization_code", event.clientAppId, event.clientSecret, event.code, new Callback<JsonObject>() {

				@Override
				public void success(JsonObject jo, Response httpResponse) {
					// A null body or a missing "access_token" still posts a response with no error
					// flag but a null authToken, so callers must check for null.
					String authToken = (jo != null ? JsonHelper.getStringFromElement(jo, "access_token", null) : null);
					
					PinterestResponseEvents.AuthToken response = new PinterestResponseEvents.AuthToken();
					response.authToken = authToken;
					ApiBus.postResponse(event, response);
				}

				@Override
				public void failure(RetrofitError error) {
					handlePinterestError(error, event, new PinterestResponseEvents.AuthToken());
				}
				
			});
		}
		catch(RetrofitError e) {
			// Handles a RetrofitError thrown while the call is being made, so the caller still
			// gets an error response.
			handlePinterestError(e, event, new PinterestResponseEvents.AuthToken());
		}
	}
	
	@Subscribe
	public void onGetBoardsRequest(final PinterestRequestEvents.GetBoards event) {
		try {
			getService().getUserBoards(event.accessToken, new Callback<JsonObject>() {

				@Override
				public void success(JsonObject jo, Response httpResponse) {

					PinterestResponseEvents.GetBoards response = new PinterestResponseEvents.GetBoards();
					
					ArrayList<PinterestBoard> boards = new ArrayList<PinterestBoard>();
					// A missing "data" array leaves boards as an empty list rather than null;
					// elements that are not objects are skipped, and missing fields become null.
					JsonArray data = JsonHelper.getJsonArrayUnderObject(jo, "data");
					if (data != null) {
						for(JsonElement el : data) {
							if (el.isJsonObject()) {
								JsonObject boardJo = el.getAsJsonObject();
								PinterestBoard board = new PinterestBoard();
								board.id = JsonHelper.getStringFromObject(boardJo, "id", null);
								board.name = JsonHelper.getStringFromObject(boardJo, "name", null);
								board.url = JsonHelper.getStringFromObject(boardJo, "url", null);
								boards.add(board);
							}
						}
					}
					
					response.boards = boards;
					ApiBus.postResponse(event, response);
				}

				@Override
				public void failure(RetrofitError error) {
					handlePinterestError(error, event, new PinterestResponseEvents.GetBoards());
				}
				
			});
		}
		catch(RetrofitError e) {
			handlePinterestError(e, event, new PinterestResponseEvents.GetBoards());
		}
	}
	
	@Subscribe
	public void onCreatePinRequest(final PinterestRequestEvents.CreatePin event) {
		try {
			// The request's token, board, note, link and image URL are passed straight through as
			// form fields.
			getService().createPinOnBoard(event.accessToken, event.board, event.note, event.link, event.imageUrl, new Callback<JsonObject>() {

				@Override
				public void success(JsonObject jo, Response httpResponse) {

					PinterestResponseEvents.CreatePin response = new PinterestResponseEvents.CreatePin();
					// The reply body is ignored; an empty CreatePin response only signals that the
					// call succeeded.
					ApiBus.postResponse(event, response);
				}

				@Override
				public void failure(RetrofitError error) {
					handlePinterestError(error, event, new PinterestResponseEvents.CreatePin());
				}
				
			});
		}
		catch(RetrofitError e) {
			handlePinterestError(e, event, new PinterestResponseEvents.CreatePin());
		}
	}
	
	private PinterestApi(Context ctx) {
		mContext = ctx;
	}
	
	/**
	 * Sets the error flag and the error's message on the given empty response, then posts it
	 * paired with the request, so waiting callers get an answer on failure too.
	 */
	private void handlePinterestError(RetrofitError error, RequestEvent request, ResponseEvent response) {
		response.setError(true);
		response.setErrorText(error.getMessage());
		ApiBus.postResponse(request, response);
	}
	
	/**
	 * Built on first use and then reused, with 30-second read and connect timeouts; the base URL
	 * is passed through RestAdapterBuilder.resolveEndpoint rather than used directly.
	 */
	private PinterestService getService() {
		if (mService == null) {
			final OkHttpClient okClient = new OkHttpClient();
			okClient.setReadTimeout(30, TimeUnit.SECONDS);
			okClient.setConnectTimeout(30, TimeUnit.SECONDS);
			
			mService = new RestAdapter.Builder()
				.setEndpoint(RestAdapterBuilder.resolveEndpoint("https://api.pinterest.com"))
				.setConverter(new GsonConverter(new GsonBuilder().create()))
				.setClient(new OkClient(okClient))
				.build()
				.create(PinterestService.class);
		}
		return mService;
	}
	
}
