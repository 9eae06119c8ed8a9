package com.dranovan.classifieds.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.Serializable;
import java.util.Locale;

/**
 * Where a search looks: a point (lat/lng) or a map area (two corners) with a radius in miles, a
 * city/state/zip, or a named place the location search offered. The user's own position is a
 * device location. Kept in RefineOptions as JSON (toJson / fromJson) and passed between screens as
 * a Serializable extra.
 */
public class SearchLocation implements Serializable {

    public static final int TYPE_UNSET = 0;
    public static final int TYPE_LAT_LNG = 1;
    public static final int TYPE_LAT_LNG_BOX = 2;
    public static final int TYPE_CITY_STATE_ZIP = 3;
    public static final int TYPE_SEARCH_NAME = 4;

    private static final double KM_PER_MILE = 1.609344;

    private int type = TYPE_UNSET;
    private boolean deviceLocation;
    private boolean latLngSet;
    private double latitude;
    private double longitude;
    private double latitudeSW;
    private double longitudeSW;
    private double latitudeNE;
    private double longitudeNE;
    private double radiusMiles;
    private String city;
    private String state;
    private String zip;
    private String country;
    private String searchName;
    private String label;

    /** The user's position before any fix is known. */
    public static SearchLocation getUnknownDeviceLocation() {
        SearchLocation location = new SearchLocation();
        location.deviceLocation = true;
        return location;
    }

    /** The default place, downtown Salt Lake City. */
    public static SearchLocation getSlcSearchLocation() {
        SearchLocation location = new SearchLocation();
        location.setCityStateZip("Salt Lake City", "UT", "84101");
        location.setLatLng(40.756444, -111.899716);
        return location;
    }

    public static SearchLocation fromJson(String json) {
        if (json == null) {
            return null;
        }
        try {
            return new Gson().fromJson(json, SearchLocation.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    public void setLatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.latLngSet = true;
        this.type = TYPE_LAT_LNG;
    }

    /** A map area by its south-west and north-east corners; its centre is the point. */
    public void setLatLng(double latitudeSW, double longitudeSW, double latitudeNE, double longitudeNE) {
        this.latitudeSW = latitudeSW;
        this.longitudeSW = longitudeSW;
        this.latitudeNE = latitudeNE;
        this.longitudeNE = longitudeNE;
        this.latitude = (latitudeSW + latitudeNE) / 2;
        this.longitude = (longitudeSW + longitudeNE) / 2;
        this.latLngSet = true;
        this.type = TYPE_LAT_LNG_BOX;
    }

    public void setCityStateZip(String city, String state, String zip) {
        setCityStateZip(city, state, zip, country, true);
    }

    /**
     * Sets the place names. With changeType false (a reverse-geocoded position) the location keeps
     * its type, so a point stays a point.
     */
    public void setCityStateZip(String city, String state, String zip, String country, boolean changeType) {
        this.city = city;
        this.state = state;
        this.zip = zip;
        this.country = country;
        if (changeType || type == TYPE_UNSET) {
            this.type = TYPE_CITY_STATE_ZIP;
        }
    }

    /** A place the location search named; a location that already has a point keeps it. */
    public void setSearchName(String searchName, String label, String zip) {
        this.searchName = searchName;
        this.label = label;
        if (zip != null) {
            this.zip = zip;
        }
        if (!latLngSet) {
            this.type = TYPE_SEARCH_NAME;
        }
    }

    public LatLng getLatLngBoundsCenter() {
        return new LatLng((latitudeSW + latitudeNE) / 2, (longitudeSW + longitudeNE) / 2);
    }

    /** A search-engine filter for the point and radius: a geo filter with the distance in km. */
    public String getApiQueryString() {
        return String.format(Locale.US, "{!geofilt sfield=latlon pt=%f,%f d=%f}", latitude, longitude,
                radiusMiles * KM_PER_MILE);
    }

    public boolean isTypeLatLng() {
        return type == TYPE_LAT_LNG;
    }

    public boolean isTypeLatLngBox() {
        return type == TYPE_LAT_LNG_BOX;
    }

    public boolean isTypeCityStateZip() {
        return type == TYPE_CITY_STATE_ZIP;
    }

    public boolean isTypeSearchName() {
        return type == TYPE_SEARCH_NAME;
    }

    public boolean isDeviceLocation() {
        return deviceLocation;
    }

    public boolean isLatLngSet() {
        return latLngSet;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        setLatLng(latitude, longitude);
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        setLatLng(latitude, longitude);
    }

    public double getLatitudeSW() {
        return latitudeSW;
    }

    public double getLongitudeSW() {
        return longitudeSW;
    }

    public double getLatitudeNE() {
        return latitudeNE;
    }

    public double getLongitudeNE() {
        return longitudeNE;
    }

    public double getRadiusMiles() {
        return radiusMiles;
    }

    public void setRadiusMiles(double radiusMiles) {
        this.radiusMiles = radiusMiles;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
        if (type == TYPE_UNSET) {
            type = TYPE_CITY_STATE_ZIP;
        }
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
        if (type == TYPE_UNSET) {
            type = TYPE_CITY_STATE_ZIP;
        }
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
        if (type == TYPE_UNSET) {
            type = TYPE_CITY_STATE_ZIP;
        }
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getSearchName() {
        return searchName;
    }

    public String getLabel() {
        return label;
    }

    // used by fragment/ResultsFragment.kt
    /** The location as the results' location bar shows it: the place's name, else its city, state and zip. */
    public String getSrpDisplayName() {
        if (label != null) {
            return label;
        }
        if (searchName != null) {
            return searchName;
        }
        return com.dranovan.classifieds.helper.FormatHelper.getCityStateZip(city, state, zip);
    }
}
