package com.dranovan.classifieds.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dranovan.classifieds.model.FormItemValue;
import com.dranovan.classifieds.model.RefineOptions;
import com.dranovan.classifieds.model.SearchLocation;
import com.dranovan.classifieds.model.Vertical;

/**
 * The search area of each vertical, kept for the session in the app's location preferences, and
 * the radii (in miles) searches and maps start from. The application sets up the one instance.
 */
public class LocationHelper {

    static final String PREFERENCES_NAME = "ksl_classifieds_location_helper";
    private static final String KEY_SEARCH_LOCATION = "search_location_";

    public static LocationHelper instance;

    public Context context;
    public double defaultRadius;
    public double searchRadius;
    public double mapRadius;
    public double minimumRadius;

    public static LocationHelper getInstance() {
        if (instance == null) instance = new LocationHelper();
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Forgets the search areas of every vertical. */
    public void reset() {
        SharedPreferences preferences = preferences();
        if (preferences != null) preferences.edit().clear().apply();
    }

    private SharedPreferences preferences() {
        return context == null ? null : context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /** Keeps the search area of the vertical (none removes it); a radius below the minimum is raised to it. */
    public void setSearchLocation(Vertical vertical, SearchLocation location) {
        SharedPreferences preferences = preferences();
        if (preferences == null || vertical == null) return;
        if (location == null) {
            preferences.edit().remove(KEY_SEARCH_LOCATION + vertical.name()).apply();
            return;
        }
        if (location.getRadiusMiles() < minimumRadius) location.setRadiusMiles(minimumRadius);
        preferences.edit().putString(KEY_SEARCH_LOCATION + vertical.name(), location.toJson()).apply();
    }

    /** The search area kept for the vertical, or null. */
    public SearchLocation getSearchLocation(Vertical vertical) {
        SharedPreferences preferences = preferences();
        if (preferences == null || vertical == null) return null;
        String json = preferences.getString(KEY_SEARCH_LOCATION + vertical.name(), null);
        return json == null ? null : SearchLocation.fromJson(json);
    }

    /** Where searches start when the user gives no area: no device fix is kept here, so the default place and radius. */
    public SearchLocation getCurrentUserLocationWithDefault() {
        SearchLocation location = SearchLocation.getSlcSearchLocation();
        location.setRadiusMiles(defaultRadius);
        return location;
    }

    private static String refineValue(RefineOptions refineOptions, String key) {
        if (refineOptions == null) return null;
        FormItemValue value = refineOptions.getValueWithKey(key);
        return value == null || TextUtils.isEmpty(value.getSingleValue()) ? null : value.getSingleValue();
    }

    /** Whether the options give their area the older way: a zip (or city) and state among the values. */
    public static boolean refineContainsLegacyLocation(Vertical vertical, RefineOptions refineOptions) {
        return refineValue(refineOptions, "zip") != null || refineValue(refineOptions, "state") != null;
    }

    /**
     * The text of the location field for options without a search area: their older-style area
     * ("Within 25 miles of 84101", "Provo, UT"), else the area kept for the vertical, else "".
     */
    public static String getLocationFieldText(Vertical vertical, RefineOptions refineOptions) {
        String zipOrCity = refineValue(refineOptions, "zip");
        String state = refineValue(refineOptions, "state");
        String distance = refineValue(refineOptions, "distance");
        if (zipOrCity != null || state != null) {
            String place = zipOrCity != null && FormatHelper.matchesZipCodeFormat(zipOrCity)
                ? zipOrCity : FormatHelper.getCityState(zipOrCity, state);
            return distance != null ? "Within " + distance + " miles of " + place : place;
        }
        SearchLocation kept = getInstance().getSearchLocation(vertical);
        return kept != null && kept.getLabel() != null ? kept.getLabel() : "";
    }

    // used by activity/LocationMapSelectActivity.java
    /** No device fix is kept here: the location never comes from location services. */
    public boolean locationDeterminedByLocationServices() {
        return false;
    }

    /** The device's own location: none is kept here. */
    public SearchLocation getCurrentUserLocation() {
        return null;
    }
}
