/*
 * Handles user account requests that arrive as events on ApiBus. Each @Subscribe method reads a
 * request event and calls the matching UserService method. It then either posts a response event
 * paired with the request through ApiBus.postResponse or passes the failure to an error handler.
 * An async failure and a RetrofitError thrown while starting the call are handled the same way.
 * Login and token checks also store the access and refresh tokens found in response headers in
 * AccountManager, and update or clear AppData login info.
 */
package com.dranovan.classifieds.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dranovan.classifieds.R;
import com.dranovan.classifieds.api.event.RequestEvent;
import com.dranovan.classifieds.api.event.ResponseEvent;
import com.dranovan.classifieds.api.event.UserRequestEvents;
import com.dranovan.classifieds.api.event.UserResponseEvents;
import com.dranovan.classifieds.api.service.UserService;
import com.dranovan.classifieds.helper.JsonHelper;
import com.dranovan.classifieds.helper.RetrofitErrorExtensionsKt;
import com.dranovan.classifieds.logging.ErrorLogger;
import com.dranovan.classifieds.model.AccountManager;
import com.dranovan.classifieds.model.AppData;
import com.dranovan.classifieds.model.CurrentUser;
import com.dranovan.classifieds.model.api.JsonResponse;
import com.dranovan.classifieds.model.api.UserResponse;
import com.squareup.otto.Subscribe;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.io.IOUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;

public class UserApi extends KslApi {

    /**
     * Single instance, set only by the first initInstance call.
     */
    private static UserApi sInstance;

    private UserService mUserService;

    public static void initInstance(Context context) {
        if (sInstance == null)
        {
            sInstance = new UserApi();
            sInstance.mContext = context;
            ApiBus.register(sInstance);
        }
    }

    @Subscribe
    public void onLoginRequestEvent(final UserRequestEvents.Login event) {
        try {
            getUserService().login(event.request.getEmail(), event.request.getPassword(), new Callback<JsonResponse>() {
                @Override
                public void success(JsonResponse jsonResponse, Response response) {
                    // Tokens from the headers are stored before the body is read; null here means
                    // the body was missing or gave no UserResponse.
                    UserResponse userResponse = handleSuccessfulJwtResponse(jsonResponse, response);
                    // A successful HTTP call with no usable user counts as a failed login: it is
                    // logged, login info is cleared, and the localized login_failed message is
                    // reported.
                    if (userResponse == null) {
                        ErrorLogger.INSTANCE.logLoggedOut("User Logged Out - Invalid Login JSON");

                        AppData.INSTANCE.clearLoginInfo();
                        handleRetrofitError(event, new UserResponseEvents.Login(null), mContext.getString(R.string.login_failed));
                    } else {
                        ApiBus.postResponse(event, new UserResponseEvents.Login(userResponse));
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    Log.e("userapi",error.toString());
                    handleRetrofitError(event, new UserResponseEvents.Login(null), error);
                }
            });
        } catch (RetrofitError retrofitError) {
            // Same handling as failure() for an error thrown while starting the call.
            handleRetrofitError(event, new UserResponseEvents.Login(null), retrofitError);
        }
    }

    @Subscribe
    public void onCheckAccessToken(final UserRequestEvents.CheckAccessToken event) {
        try {
            // Sends the stored refresh token; any new tokens come back in response headers and are
            // stored by handleSuccessfulJwtResponse.
            String refreshToken = AccountManager.getInstance().getRefreshToken();
            getUserService().checkAccessTokenUsingRefreshToken(refreshToken, new Callback<JsonResponse>() {
                @Override
                public void success(JsonResponse jsonResponse, Response response) {
                    UserResponse userResponse = handleSuccessfulJwtResponse(jsonResponse, response);
                    // A response event is posted even when the body yields no user; login info is
                    // just left unchanged in that case.
                    if (userResponse != null) {
                        AppData.INSTANCE.updateLoginInfo(userResponse);
                    }
                    UserResponseEvents.CheckAccessToken responseEvent = new UserResponseEvents.CheckAccessToken();
                    ApiBus.postResponse(event, responseEvent);
                }

                @Override
                public void failure(RetrofitError error) {
                    Log.e("userapi",error.toString());
                    // Only errors that isClientError accepts log the user out; other failures keep
                    // the stored login info.
                    if(RetrofitErrorExtensionsKt.isClientError(error)){
                        ErrorLogger.INSTANCE.logLoggedOut(error);
                        AppData.INSTANCE.clearLoginInfo();
                    }
                    handleRetrofitError(event, new UserResponseEvents.CheckAccessToken(), error);
                }
            });
        } catch (RetrofitError retrofitError) {
            // Mirrors failure() for an error thrown while starting the call.
            if(RetrofitErrorExtensionsKt.isClientError(retrofitError)){
                ErrorLogger.INSTANCE.logLoggedOut(retrofitError);
                AppData.INSTANCE.clearLoginInfo();
            }
            handleRetrofitError(event, new UserResponseEvents.CheckAccessToken(), retrofitError);
        }
    }

    /**
     * Copies the access_token_cookie and refresh_token_cookie header values into AccountManager,
     * matching names case-insensitively; if a name repeats, the last value wins. Tokens are stored
     * even when the body is null, and then null is returned instead of a UserResponse.
     */
    private UserResponse handleSuccessfulJwtResponse(JsonResponse jsonResponse, Response response) {
        // Handle header tokens!
        List<Header> headersList = response.getHeaders();
        if(headersList != null && headersList.size() > 0) {
            for(Header header : headersList) {
                if (header.getName().equalsIgnoreCase("access_token_cookie")) {
                    AccountManager.getInstance().setAccessToken(header.getValue());
                } else if (header.getName().equalsIgnoreCase("refresh_token_cookie")) {
                    AccountManager.getInstance().setRefreshToken(header.getValue());
                }
            }
        }

        return jsonResponse != null ? UserResponse.convertFromNewJson(jsonResponse.getJsonElement()) : null;
    }

    /**
     * Maps errors accepted by isClientError to fixed text: status 401 means the old password was
     * wrong, and any other status gets a general message. That text goes straight to the base
     * handler, so the server's detail text is not used. Other errors go through the overridden
     * handleRetrofitError.
     */
    private void handleChangePasswordError(RequestEvent requestEvent, ResponseEvent responseEvent, RetrofitError retrofitError) {
        if (RetrofitErrorExtensionsKt.isClientError(retrofitError))
        {
            String errorMsg = "";
            if (retrofitError.getResponse().getStatus() == 401) {
                errorMsg = "The old password you entered is incorrect.";
            } else {
                errorMsg = "There was an error changing your password.";
            }
            super.handleRetrofitError(requestEvent, responseEvent, errorMsg);
        }
        else
        {
            handleRetrofitError(requestEvent, responseEvent, retrofitError);
        }
    }
    /**
     * Same split as handleChangePasswordError, with one fixed message for every error
     * isClientError accepts.
     */
    private void handleUpdateAccountError(RequestEvent requestEvent, ResponseEvent responseEvent, RetrofitError retrofitError) {
        if (RetrofitErrorExtensionsKt.isClientError(retrofitError))
        {
            super.handleRetrofitError(requestEvent, responseEvent, "There was an error updating your account.");
        }
        else
        {
            handleRetrofitError(requestEvent, responseEvent, retrofitError);
        }
    }

    @Override
    public void handleRetrofitError(RequestEvent requestEvent, ResponseEvent responseEvent, RetrofitError retrofitError) {
        // Stays true until a detail message has been reported; once it is false, the generic
        // handling at the end is skipped.
        boolean handled = true;
        Response response = retrofitError.getResponse();

        if (response != null) {
            if (response.getBody() != null) {
                try {
                    final JsonElement element = new JsonParser().parse(IOUtils.toString(response.getBody().in()));
                    JsonArray errors = JsonHelper.getJsonArrayUnderElement(element, "errors");
                    if (errors != null) {
                        StringBuilder msg = new StringBuilder();

                        Iterator<JsonElement> iter = errors.iterator();
                        while (iter.hasNext()) {
                            JsonElement jsonElement = iter.next();
                            if (jsonElement.isJsonObject()) {
                                JsonObject jsonObject = jsonElement.getAsJsonObject();
                                // Entries that are not objects, or have no detail key, add
                                // nothing.
                                if (jsonObject.get("detail") != null) {
                                    String detail = JsonHelper.getStringFromObject(jsonObject, "detail", "");
                                    // The newline goes before every detail except the first, so
                                    // there is no leading or trailing break.
                                    if (msg.length() > 0){
                                        detail = "\n" + detail;
                                    }
                                    msg.append(detail);
                                }
                            }
                        }

                        if (msg.length() > 0) {
                            super.handleRetrofitError(requestEvent, responseEvent, msg.toString());
                            handled = false;
                        }
                    }
                } catch (Exception e) {}
            }
        }
        if (handled) {
            super.handleRetrofitError(requestEvent, responseEvent, retrofitError);
        }
    }
    @Subscribe
    public void onRegister(final UserRequestEvents.RegisterAccount event) {
        try {
            // Blank optional fields are sent as null; email, password, names and zip are passed as
            // given.
            getUserService().register(event.email, event.password, event.firstName, event.lastName,
                    TextUtils.isEmpty(event.addressLine1) ? null : event.addressLine1,
                    TextUtils.isEmpty(event.addressLine2) ? null : event.addressLine2,
                    TextUtils.isEmpty(event.city) ? null : event.city,
                    TextUtils.isEmpty(event.state) ? null : event.state,
                    event.zip,
                    TextUtils.isEmpty(event.phone) ? null : event.phone, new Callback<JsonResponse>() {
                @Override
                public void success(JsonResponse jsonResponse, Response response) {
                    UserResponse userResponse = new UserResponse();
                    // With a null body, the response still carries an empty UserResponse rather
                    // than null.
                    if (jsonResponse != null) userResponse = UserResponse.convertFromNewJson(jsonResponse.getJsonElement());

                    ApiBus.postResponse(event, new UserResponseEvents.Register(userResponse));
                }

                @Override
                public void failure(RetrofitError error) {
                    handleRetrofitError(event, new UserResponseEvents.Register(null), error);
                }
            });
        } catch (RetrofitError retrofitError) {
            handleRetrofitError(event, new UserResponseEvents.Register(null), retrofitError);
        }
    }
    @Subscribe
    public void onUpdate(final UserRequestEvents.UpdateAccount event) {
        // A current user must exist here, since its member id is read without a check and names
        // the account to update.
        CurrentUser currentUser = AppData.getCurrentUser();
        try {
            // Unlike registration, every field is passed as given, empty strings included.
            getUserService().update(currentUser.getMemberId(), event.firstName, event.lastName,
                    event.addressLine1,
                    event.addressLine2,
                    event.city,
                    event.state,
                    event.zip,
                    event.phone, new Callback<JsonResponse>() {
                        @Override
                        public void success(JsonResponse jsonResponse, Response response) {
                            UserResponse userResponse = new UserResponse();
                            if (jsonResponse != null) userResponse = UserResponse.convertFromNewJson(jsonResponse.getJsonElement());

                            ApiBus.postResponse(event, new UserResponseEvents.Update(userResponse));
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            handleUpdateAccountError(event, new UserResponseEvents.Update(null), error);
                        }
                    });
        } catch (RetrofitError retrofitError) {
            handleUpdateAccountError(event, new UserResponseEvents.Update(null), retrofitError);
        }
    }
    @Subscribe
    public void onUpdatePassword(final UserRequestEvents.UpdatePassword event) {
        CurrentUser currentUser = AppData.getCurrentUser();
        try {
            // Success posts the raw JsonResponse. Failures use the password handler, so a 401 is
            // reported as a wrong old password.
            getUserService().updatePassword(currentUser.getMemberId(), event.oldPassword, event.password, new Callback<JsonResponse>() {
                @Override
                public void success(JsonResponse jsonResponse, Response response) {
                    ApiBus.postResponse(event, new UserResponseEvents.UpdatePassword(jsonResponse));
                }

                @Override
                public void failure(RetrofitError error) {
                    handleChangePasswordError(event, new UserResponseEvents.UpdatePassword(null), error);
                }
            });
        } catch (RetrofitError retrofitError) {
            handleChangePasswordError(event, new UserResponseEvents.UpdatePassword(null), retrofitError);
        }
    }
    @Subscribe
    public void onResendActivation(final UserRequestEvents.ResendActivation requestEvent) {
        try {
            // The response event carries no data, so the subscriber learns only whether the call
            // succeeded or failed.
            getUserService().resendActivation(requestEvent.email, new ApiCallback() {
                @Override
                public void callSuccess(JsonResponse jsonResponse, Response response) {
                    ApiBus.postResponse(requestEvent, new UserResponseEvents.ResendActivation());
                }

                @Override
                public void callFailure(RetrofitError error) {
                    handleRetrofitError(requestEvent, new UserResponseEvents.ResendActivation(), error);
                }
            });
        } catch (RetrofitError retrofitError) {
            handleRetrofitError(requestEvent, new UserResponseEvents.ResendActivation(), retrofitError);
        }
    }
    @Subscribe
    public void onForgotPassword(final UserRequestEvents.ForgotPassword requestEvent) {
        try {
            // Same pattern as resend activation: an empty response event on success, general error
            // handling on failure.
            getUserService().forgotPassword(requestEvent.email, new ApiCallback() {
                @Override
                public void callSuccess(JsonResponse jsonResponse, Response response) {
                    ApiBus.postResponse(requestEvent, new UserResponseEvents.ForgotPassword());
                }

                @Override
                public void callFailure(RetrofitError error) {
                    handleRetrofitError(requestEvent, new UserResponseEvents.ForgotPassword(), error);
                }
            });
        } catch (RetrofitError retrofitError) {
            handleRetrofitError(requestEvent, new UserResponseEvents.ForgotPassword(), retrofitError);
        }
    }
    /**
     * Creates the Retrofit service from the inherited rest adapter on first use and reuses it
     * afterwards.
     */
    private UserService getUserService() {
        if (mUserService == null) {
            mUserService = getRestAdapter().create(UserService.class);
        }
        return mUserService;
    }

}
