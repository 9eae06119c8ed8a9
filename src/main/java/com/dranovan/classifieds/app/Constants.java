/*
 * Holds app-wide fixed values: API base URLs, the local store name, listing and search defaults,
 * timing limits, and two small enums for field display and home search type.
 */
package com.dranovan.classifieds.app;

public class Constants {
    public static final String ADAMATIC_API_BASE = "https://pxl.adamatic.co";

	public static final double NAV_DEPTH_REQUIRED_LEVELS = 3;
	public static final double NAV_DEPTH_MEMORY_PERCENTAGE_THRESHOLD = .8;
	public static final double NAV_DEPTH_MEMORY_AVAILABLE_MB = 30;

	public static final String CAPI_BASE = "https://classifieds-api.dranovan.com";
	public static final String KSL_SERVICE_API_BASE = "https://services-api.dranovan.com";
	public static final String KSL_SERVICE_STAGE_API_BASE= "https://services-api-rc.dranovan.com/";
	public static final String RUBY_BLU_API_BASE = "https://app-events.rubyblu.com";
	public static final String KSL_MY_ACCOUNT_API_BASE = "https://myaccount.dranovan.com";
	public static final String REALM_STORE_NAME = "kslclassifieds.realm";
	public static final int DEFAULT_PAID_LISTING_NUM_DAYS = 60;
	public static final float JOB_POST_LISTING_PRICE = 75f;
	public static final int DEFAULT_LOCATION_SEARCH_RADIUS_CLASSIFIEDS = 50;
	public static final int DEFAULT_LOCATION_SEARCH_RADIUS_CLASSIFIEDS_UTAH = 75;
	public static final int DEFAULT_LOCATION_SEARCH_RADIUS_SERVICES = 25;
	public static final String DEFAULT_LOCATION_SEARCH_SERVICES_CITY = "Salt Lake City";
	public static final String DEFAULT_LOCATION_SEARCH_SERVICES_ZIP = "84101";
	public static final int LOCATION_SEARCH_RADIUS_MAX_DISPLAY = 201;
	public static final int LOCATION_SEARCH_RADIUS_MAX_VALUE = 10000;
	public static final int DISPLAY_INTERSTITIAL_INTERVAL_SECONDS = 60 * 60 * 3; //60s * 60m * 3 = 3h
	/**
	 * Two seconds in milliseconds: 2 * 1000 = 2000.
	 */
	public static final int INTERSTITIAL_FIRE_ALLOWANCE_MS = 2 * 1000;
    /**
     * Five minutes in seconds: 5 * 60 = 300.
     */
    public static final int POST_AD_PROCESSING_SECONDS = 5 * 60;
    public static final boolean FEATURED_LISTINGS_ENABLE = true;


	public enum FieldSelectDisplayType {
		Default,
		Checkbox
	}

    /**
     * Selects which kind of homes search runs: communities, homes for sale or homes for rent.
     */
    public enum HomesSearchType {
        Communities,
        ForSale,
        ForRent
    }
}
