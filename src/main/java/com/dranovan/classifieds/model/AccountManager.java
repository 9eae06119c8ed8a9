/*
 * Stores four session tokens as strings in a private "account_manager" preferences file, through
 * one lazily created shared instance. init must run first: until then every getter returns null,
 * and every setter and clear do nothing. The has checks treat null and empty as absent. The
 * expired checks combine that with isExpired, which reads the JWT payload's exp claim and treats
 * any token it cannot read as not expired.
 */
package com.dranovan.classifieds.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Keeps the member's session tokens in the app's preferences: the access and refresh tokens the
 * sign-in answer sets as cookies, and the auth tokens of the classifieds API (CAPI) and of the
 * services API. A JWT token counts as expired once its "exp" time has passed.
 */
public class AccountManager {

    private static final String PREFS_NAME = "account_manager";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_REFRESH_TOKEN = "refresh_token";
    private static final String KEY_CAPI_AUTH_TOKEN = "capi_auth_token";
    private static final String KEY_SERVICES_AUTH_TOKEN = "services_auth_token";

    private static AccountManager instance;

    private SharedPreferences preferences;

    /**
     * Synchronized so that two threads cannot both create the instance.
     */
    public static synchronized AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    public void init(Context context) {
        // The application context is used rather than the caller's, so holding the preferences
        // does not hold an activity.
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private String get(String key) {
        return preferences != null ? preferences.getString(key, null) : null;
    }

    private void put(String key, String value) {
        if (preferences != null) {
            // apply writes to disk in the background, while the new value reads back at once.
            preferences.edit().putString(key, value).apply();
        }
    }

    public String getAccessToken() {
        return get(KEY_ACCESS_TOKEN);
    }

    public void setAccessToken(String accessToken) {
        put(KEY_ACCESS_TOKEN, accessToken);
    }

    public String getRefreshToken() {
        return get(KEY_REFRESH_TOKEN);
    }

    public void setRefreshToken(String refreshToken) {
        put(KEY_REFRESH_TOKEN, refreshToken);
    }

    public String getCapiAuthToken() {
        return get(KEY_CAPI_AUTH_TOKEN);
    }

    public void setCapiAuthToken(String token) {
        put(KEY_CAPI_AUTH_TOKEN, token);
    }

    public boolean hasCapiAuthToken() {
        String token = getCapiAuthToken();
        return token != null && !token.isEmpty();
    }

    public void clearCapiAuthToken() {
        // A null value removes the key, so hasCapiAuthToken turns false.
        put(KEY_CAPI_AUTH_TOKEN, null);
    }

    /** True without a token, or when the token's expiry time has passed. */
    public boolean isCapiAuthTokenExpired() {
        return !hasCapiAuthToken() || isExpired(getCapiAuthToken());
    }

    public String getServicesAuthToken() {
        return get(KEY_SERVICES_AUTH_TOKEN);
    }

    public void setServicesAuthToken(String token) {
        put(KEY_SERVICES_AUTH_TOKEN, token);
    }

    public boolean hasServicesAuthToken() {
        String token = getServicesAuthToken();
        return token != null && !token.isEmpty();
    }

    public void clearServicesAuthToken() {
        put(KEY_SERVICES_AUTH_TOKEN, null);
    }

    public boolean isServicesAuthTokenExpired() {
        return !hasServicesAuthToken() || isExpired(getServicesAuthToken());
    }

    /** Forgets every token (sign-out). */
    public void clear() {
        if (preferences != null) {
            // Removes every key in this preferences file, including all four tokens.
            preferences.edit().clear().apply();
        }
    }

    /** A JWT's "exp" (seconds since the epoch) against now; a token without one never expires. */
    private static boolean isExpired(String token) {
        // A token with fewer than two dot-separated parts counts as not expired.
        String[] parts = token.split("\\.");
        if (parts.length < 2) {
            return false;
        }
        try {
            // The payload part is base64url without padding.
            String payload = new String(Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING), "UTF-8");
            JsonElement element = JsonParser.parseString(payload);
            if (!element.isJsonObject()) {
                return false;
            }
            JsonObject claims = element.getAsJsonObject();
            JsonElement exp = claims.get("exp");
            if (exp == null || !exp.isJsonPrimitive()) {
                return false;
            }
            // exp is in seconds and the clock is in milliseconds, and the token counts as expired
            // from the exact second of exp. Example: exp 1000 becomes 1,000,000 ms, long past, so
            // the result is true.
            return exp.getAsLong() * 1000L <= System.currentTimeMillis();
        } catch (Exception e) {
            // Bad base64, bad JSON and a non-numeric exp all land here and count as not expired.
            return false;
        }
    }
}
