/*
 * Lets the user pick a search area on a map and returns it to the caller as a SearchLocation
 * result extra. onCreate reads the vertical and any starting SearchLocation. The map arrives
 * asynchronously in onMapReady, and centerMapOnInitialLocation then frames the camera, either
 * directly or after a forward geocode. Each camera idle posts a reverse geocode whose response
 * refreshes the search field's label. Typing five characters or pressing search posts a forward
 * geocode that recenters the map. Confirming goes through one of two response paths, each building
 * a SearchLocation from the visible bounds and map width before finishing.
 */
package com.dranovan.classifieds.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.maps.android.SphericalUtil;
import com.dranovan.classifieds.R;
import com.dranovan.classifieds.analytics.Analytics;
import com.dranovan.classifieds.api.event.GeocodeRequestEvents;
import com.dranovan.classifieds.api.event.GeocodeResponseEvents;
import com.dranovan.classifieds.helper.ApiError;
import com.dranovan.classifieds.helper.DialogHelper;
import com.dranovan.classifieds.helper.FormatHelper;
import com.dranovan.classifieds.helper.LocationHelper;
import com.dranovan.classifieds.model.SearchLocation;
import com.dranovan.classifieds.model.Vertical;
import com.dranovan.classifieds.view.ClearableAutoCompleteTextView;
import com.dranovan.classifieds.view.MapRadiusView;
import com.squareup.otto.Subscribe;

/**
 * Registers itself for the map, camera, click, editor, focus and text callbacks, so every listener
 * shares the fields below. Integer tags on the geocode requests tell the response handlers which
 * flow a reply belongs to.
 */
public class LocationMapSelectActivity extends BaseActivity implements OnMapReadyCallback, GoogleMap.OnMapLoadedCallback,
        GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnCameraIdleListener, GoogleMap.OnMapClickListener,
        GoogleMap.OnCameraMoveListener, View.OnClickListener,
        TextView.OnEditorActionListener, View.OnFocusChangeListener, TextWatcher
{
    /**
     * EXTRA_VERTICAL carries a Vertical ordinal. EXTRA_SEARCH_LOCATION carries a serializable
     * SearchLocation and is used both for the input and for the result.
     */
    final public static String EXTRA_VERTICAL = "EXTRA_VERTICAL";
    final public static String EXTRA_SEARCH_LOCATION = "EXTRA_SEARCH_LOCATION";

    /**
     * Tags on forward-geocode Search requests, matched in onLocationSearchResponse: recenter only;
     * recenter and then return the result; or turn the incoming city/state/zip location into
     * coordinates.
     */
    final private static int SEARCH_TAG_CENTER_MAP = 0;
    final private static int SEARCH_TAG_CENTER_MAP_FINAL = 1;
    final private static int SEARCH_TAG_INITIAL_ZIP_TO_LAT_LNG = 2;

    /**
     * Tags on reverse-geocode requests: FINAL returns the result and finishes, while MAP_IDLE only
     * refreshes the label and the analytics zip.
     */
    final private static int LAT_LNG_REQUEST_TAG_FINAL = 1;
    final private static int LAT_LNG_REQUEST_TAG_MAP_IDLE = 2;

    /**
     * Starting location from the intent, which may be null. For a city/state/zip entry, geocoded
     * coordinates are written back into it.
     */
    private SearchLocation mSearchLocation;

    /**
     * Set when a typed search is posted so that its response drops a pin; cleared once the pin is
     * placed.
     */
    private boolean mPlaceSearchMarker = false;
    /**
     * True after a gesture or a search recenter, so that the next camera idle adopts the camera
     * target as mCenterLatLng.
     */
    private boolean mUserChangedLocation;
    /**
     * Set once a result has been returned, so that reverse-geocode responses arriving afterwards
     * are ignored.
     */
    private boolean mFinished;
    /**
     * Set by the center-location button; the next MAP_IDLE reverse-geocode response logs a gps
     * event and then clears it.
     */
    private boolean mLogGpsLocationOnNextCameraIdle;

    private GoogleMap mMap;
    private SupportMapFragment mMapFragment;
    private ClearableAutoCompleteTextView mLocationSearch;

    private LatLng mCenterLatLng;

    private MapRadiusView mMapRadiusView;

    private View mSearchByWrapper;
    private View mButtonCenterLocation;

    /**
     * Pin placed for a typed search; removed when the field's text length moves away from five
     * characters.
     */
    private Marker mSearchMarker;
    /**
     * Zip from the latest idle reverse geocode, sent with each change-location analytics event; it
     * is null until the first response.
     */
    private String mAnalyticsZip;
    /**
     * True while code writes the label into the search field, so that afterTextChanged doesn't
     * treat the label as a query.
     */
    private boolean mSettingSearchLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        initActionBarCenterTitle(getResources().getString(R.string.change_location));

        // The vertical arrives as an ordinal, and a missing extra falls back to
        // Vertical.Undefined. An ordinal outside the enum's range throws.
        setVertical(Vertical.values()[getIntent().getIntExtra(EXTRA_VERTICAL, Vertical.Undefined.ordinal())]);
        mSearchLocation = (SearchLocation) getIntent().getSerializableExtra(EXTRA_SEARCH_LOCATION);

        initUi();
    }

    private void initUi()
    {
        mMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map is delivered later in onMapReady. Until then mMap is null, and the map-using
        // entry points check for that.
        mMapFragment.getMapAsync(this);

        mLocationSearch = (ClearableAutoCompleteTextView) findViewById(R.id.location_search_field);
        mLocationSearch.getEditText().setOnEditorActionListener(this);
        mLocationSearch.getEditText().setFocusable(true);
        mLocationSearch.addTextChangedListener(this);
        // When the field gains focus, onFocusChange clears it, so the user types a fresh query
        // instead of editing the label.
        mLocationSearch.getEditText().setOnFocusChangeListener(this);

        mButtonCenterLocation = findViewById(R.id.button_center_location);
        mButtonCenterLocation.setOnClickListener(this);

        mSearchByWrapper = findViewById(R.id.search_by_wrapper);
        mSearchByWrapper.setOnClickListener(this);

        mMapRadiusView = (MapRadiusView) findViewById(R.id.map_radius_view);
        // Kept hidden until the first camera idle, so no width is shown before the map settles.
        mMapRadiusView.setVisibility(View.GONE);

        updateUi();
    }

    private double getSearchRadiusMeters()
    {
        // Uses 90% of the center-to-edge distance; for example, a 10,000 m visible radius gives
        // 9,000 m.
        return (float)(getVisibleMapRadiusMeters() * 0.9);
    }

    private double getSearchRadiusMiles()
    {
        return metersToMiles(getSearchRadiusMeters());
    }

    private double getMapWidthMiles()
    {
        return metersToMiles(getVisibleMapWidthMeters());
    }

    private float getVisibleMapRadiusMeters()
    {
        // Measures along the horizontal line through the center of the visible bounds, from the
        // center to the west edge, which gives half the visible width at that latitude.
        VisibleRegion visibleRegion = mMap.getProjection().getVisibleRegion();

        // Calculate the distance of the left edge.
        Location leftLocation = new Location("left");
        leftLocation.setLatitude(visibleRegion.latLngBounds.getCenter().latitude);
        leftLocation.setLongitude(visibleRegion.latLngBounds.southwest.longitude);

        Location centerLocation = new Location("center");
        centerLocation.setLatitude(visibleRegion.latLngBounds.getCenter().latitude);
        centerLocation.setLongitude(visibleRegion.latLngBounds.getCenter().longitude);

        return centerLocation.distanceTo(leftLocation);
    }

    private float getVisibleMapWidthMeters()
    {
        // Distance between the west and east edges at the center latitude. getMapWidthMiles
        // converts it for the radius view and for the radius stored in a result.
        VisibleRegion visibleRegion = mMap.getProjection().getVisibleRegion();

        // Calculate the distance of the left edge.
        Location leftLocation = new Location("left");
        leftLocation.setLatitude(visibleRegion.latLngBounds.getCenter().latitude);
        leftLocation.setLongitude(visibleRegion.latLngBounds.southwest.longitude);

        // Calculate the distance of the right edge.
        Location rightLocation = new Location("right");
        rightLocation.setLatitude(visibleRegion.latLngBounds.getCenter().latitude);
        rightLocation.setLongitude(visibleRegion.latLngBounds.northeast.longitude);

        return rightLocation.distanceTo(leftLocation);
    }

    /**
     * Builds the smallest box that holds the points distanceMeters north, east, south and west of
     * center. A camera fitted to it shows at least that distance from the center in each
     * direction.
     */
    private LatLngBounds calculateBounds(LatLng center, double distanceMeters)
    {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        builder.include(SphericalUtil.computeOffset(center, distanceMeters, 0));
        builder.include(SphericalUtil.computeOffset(center, distanceMeters, 90));
        builder.include(SphericalUtil.computeOffset(center, distanceMeters, 180));
        builder.include(SphericalUtil.computeOffset(center, distanceMeters, 270));

        return builder.build();
    }

    @Override
    protected boolean onActionBarCloseClicked()
    {
        // Both cancel paths log the same cancel event with the last known zip.
        Analytics.logChangeLocation(this, getVertical(), "change location|cancel", mAnalyticsZip);

        return super.onActionBarCloseClicked();
    }

    @Override
    public void onBackPressed()
    {
        Analytics.logChangeLocation(this, getVertical(), "change location|cancel", mAnalyticsZip);

        super.onBackPressed();
    }

    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        mMap = googleMap;

        try
        {
            // The my-location layer is turned on only when fine location permission is granted.
            // The catch keeps a permission failure from aborting the rest of the setup.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                mMap.setMyLocationEnabled(true);
        }
        catch (Exception e)
        {
            // We don't have permission to use location, but this is not a fatal
            // error, we're only handling this case so that the app doesn't
            // crash if we don't have permissions.
        }

        mMap.getUiSettings().setRotateGesturesEnabled(false);
        mMap.getUiSettings().setTiltGesturesEnabled(false);
        mMap.getUiSettings().setZoomGesturesEnabled(true);
        mMap.getUiSettings().setRotateGesturesEnabled(false);
        mMap.getUiSettings().setCompassEnabled(true);
        // Caps zoom-in at level 12, so the visible area never gets smaller than that zoom allows.
        mMap.setMaxZoomPreference(12.0f);

        mMap.setOnMapLoadedCallback(this);
        mMap.setOnCameraMoveStartedListener(this);
        mMap.setOnCameraIdleListener(this);
        mMap.setOnCameraMoveListener(this);
        // Every camera and click callback is routed back to this activity.
        mMap.setOnMapClickListener(this);

        mMap.setPadding(0, 0, 0, 0);

        // The recenter button is shown only when LocationHelper reports that the location came
        // from location services.
        mButtonCenterLocation.setVisibility(LocationHelper.getInstance().locationDeterminedByLocationServices()
                ? View.VISIBLE : View.GONE);

        try
        {
            // First attempt at framing the map. A bounds-based camera move can throw before the
            // map view has been laid out, so failures are swallowed here and onMapLoaded repeats
            // the call.
            centerMapOnInitialLocation();
        }
        catch (Exception e)
        {
            // Ignored; the map is centered again once it has loaded.
        }
    }

    @Override
    public void onMapLoaded()
    {
        // Repeats the framing once the map has loaded and has a laid-out size.
        centerMapOnInitialLocation();
    }

    private void centerMapOnInitialLocation()
    {
        if (mMap == null)
            return;

        // Default coordinates.
        double lat = 40.756444;
        double lng = -111.899716;
        // The radius is 25 miles for Services and 250 for every other vertical; a supplied search
        // location overrides it.
        double radiusMiles = getVertical() == Vertical.Services ? 25 : 250;

        SearchLocation currentUserLocation = LocationHelper.getInstance().getCurrentUserLocationWithDefault();

        /*
            There is a priority in which location we choose to set as the center of the map:
                1) If retrieved, the location set in search result filters.
                2) If this is not set, and if the current user's location is defined, we use that.
                3) If both are not set, we use the default coordinates.
         */

        boolean searchWithBounds = false;

        if (mSearchLocation != null)
        {
            // A lat/lng box is framed from the center of its corners further down.
            if (mSearchLocation.isTypeLatLngBox())
                searchWithBounds = true;
            else if (mSearchLocation.isTypeLatLng())
            {
                lat = mSearchLocation.getLatitude();
                lng = mSearchLocation.getLongitude();
            }
            else if (mSearchLocation.isTypeCityStateZip())
            {
                String cityStateZip = FormatHelper.getCityStateZip(mSearchLocation.getCity(), mSearchLocation.getState(), mSearchLocation.getZip());

                // A city/state/zip location is geocoded first. Its response stores coordinates in
                // mSearchLocation and calls this method again, so this pass returns without moving
                // the camera.
                postApiRequest(new GeocodeRequestEvents.Search(cityStateZip, SEARCH_TAG_INITIAL_ZIP_TO_LAT_LNG));

                return;
            }

            // Reached only for the box and lat/lng types, which take their radius from the search
            // location.
            radiusMiles = mSearchLocation.getRadiusMiles();
        }
        else if (currentUserLocation != null)
        {
            if (currentUserLocation.isTypeLatLng())
            {
                lat = currentUserLocation.getLatitude();
                lng = currentUserLocation.getLongitude();
            }
            else if (currentUserLocation.isTypeCityStateZip())
            {
                String cityStateZip = String.format("%s, %s %s", currentUserLocation.getCity(), currentUserLocation.getState(), currentUserLocation.getZip());

                // A user location given as city/state/zip posts a recenter-only geocode. The code
                // below still frames the default point, and the response later moves the center.
                postApiRequest(new GeocodeRequestEvents.Search(cityStateZip, SEARCH_TAG_CENTER_MAP));
            }
        }

        if (searchWithBounds)
        {
            // Only the center of the box is used; the zoom comes from the radius, not from the box
            // corners.
            mCenterLatLng = new LatLngBounds(
                    new LatLng(mSearchLocation.getLatitudeSW(), mSearchLocation.getLongitudeSW()),
                    new LatLng(mSearchLocation.getLatitudeNE(), mSearchLocation.getLongitudeNE())
            ).getCenter();
        }
        else
            mCenterLatLng = new LatLng(lat, lng);

        // Halves the diameter into a center-to-edge distance. For example, 250 miles is about
        // 402,335 m, so the bounds reach about 201,168 m out from the center each way.
        double distanceMeters = milesToMeters(radiusMiles) / 2.0;

        LatLngBounds bounds = calculateBounds(mCenterLatLng == null ? mMap.getCameraPosition().target : mCenterLatLng, distanceMeters);

        if (bounds != null)
            mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0));

        updateUi();
    }

    @Override
    public void onCameraMoveStarted(int reason)
    {
        hideKeyboard();

        mMapRadiusView.updateMilesValue(getMapWidthMiles());

        // Only user gestures mark the location as changed; programmatic camera moves leave the
        // flag unset.
        if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE)
        {
            mUserChangedLocation = true;
        }
    }

    @Override
    public void onCameraMove()
    {
        mMapRadiusView.updateMilesValue(getMapWidthMiles());
    }

    @Override
    public void onCameraIdle()
    {
        mMapRadiusView.updateMilesValue(getMapWidthMiles());
        // The first idle reveals the radius view with a settled width.
        mMapRadiusView.setVisibility(View.VISIBLE);

        // The camera target becomes the center only after a user-driven move, and the flag is then
        // reset for the next move.
        if (mUserChangedLocation)
            mCenterLatLng = mMap.getCameraPosition().target;

        mUserChangedLocation = false;

        /*
            Do a reverse geocoding lookup to get the current city/state which is the center of the circle.
         */

        GeocodeRequestEvents.LatLngToCityStateZip reqLatLngToCityState = new GeocodeRequestEvents.LatLngToCityStateZip(
                mMap.getCameraPosition().target.latitude, mMap.getCameraPosition().target.longitude);

        // Every idle, including after programmatic moves, reverse-geocodes the camera target. The
        // MAP_IDLE tag makes the response only update the label and the analytics zip.
        reqLatLngToCityState.tag = LAT_LNG_REQUEST_TAG_MAP_IDLE;
        postApiRequest(reqLatLngToCityState);
    }

    @Override
    public void onMapClick(LatLng latLng)
    {
        hideKeyboard();
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.search_by_wrapper:
                // Confirm button: reverse-geocodes the current center, and the FINAL response sets
                // the result and finishes.
                setLocationResult();
                break;
            case R.id.button_center_location:
                // This flag is consumed by the next MAP_IDLE response, which logs the gps
                // analytics event.
                mLogGpsLocationOnNextCameraIdle = true;
                updateMapToUserLocation();
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int id, KeyEvent keyEvent)
    {
        boolean handled = false;

        // Only the search key on the field's own editor is consumed; other actions return false
        // and get default handling.
        if (v == mLocationSearch.getEditText())
        {
            if (id == EditorInfo.IME_ACTION_SEARCH)
            {
                handled = true;
                runLocationTextSearchWithFinish(true);
            }
        }

        return handled;
    }

    @Override
    public void onFocusChange(View view, boolean b)
    {
        // b is true when focus is gained; the label text is cleared then.
        if (view == mLocationSearch.getEditText() && b)
            mLocationSearch.setText("");
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
    {
        // Unused
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count)
    {
        // Unused
    }

    @Override
    public void afterTextChanged(Editable editable)
    {
        // Exactly five characters, the length of a zip, trigger a search that doesn't finish. Any
        // other length removes the placed pin. The map-area label is not user input.
        if (mSettingSearchLabel)
            return;

        if (mLocationSearch.getText().toString().length() == 5)
            runLocationTextSearchWithFinish(false);
        else if (mSearchMarker != null)
        {
            mSearchMarker.remove();
            mSearchMarker = null;
        }
    }

    private void runLocationTextSearchWithFinish(boolean finish)
    {
        // Empty text posts nothing and only hides the keyboard.
        if (!mLocationSearch.getEditText().getText().toString().isEmpty())
        {
            mPlaceSearchMarker = true;
            // finish picks the tag. The keyboard search action passes true, which recenters and
            // then returns the result. The five-character watcher passes false, which only
            // recenters.
            postApiRequest(new GeocodeRequestEvents.Search(mLocationSearch.getEditText().getText().toString(), finish ? SEARCH_TAG_CENTER_MAP_FINAL : SEARCH_TAG_CENTER_MAP));
            mLocationSearch.getEditText().dismissDropDown();
            hideKeyboard();
        }
        else
            hideKeyboard();
    }

    @Subscribe
    public void onLocationLatLngToCityStateZipResponse(GeocodeResponseEvents.LatLngToCityStateZip event)
    {
        // ApiError deals with invalid responses and they are dropped. Once mFinished is set, later
        // responses are discarded.
        if (ApiError.invalidResponse(this, event))
            return;

        if (mFinished) return;

        SearchLocation searchLocation = new SearchLocation();
        searchLocation.setCity(event.city);
        searchLocation.setState(event.state);
        searchLocation.setZip(event.zip);
        // The radius stored is the full visible width in miles, not the center-to-edge distance.
        searchLocation.setRadiusMiles(getMapWidthMiles());

        if (event.tag == LAT_LNG_REQUEST_TAG_FINAL)
        {
            LatLngBounds bounds = mMap.getProjection().getVisibleRegion().latLngBounds;
            // The result pairs the reverse-geocoded city/state/zip with the southwest and
            // northeast corners of the visible bounds.
            searchLocation.setLatLng(bounds.southwest.latitude, bounds.southwest.longitude, bounds.northeast.latitude, bounds.northeast.longitude);

            Intent data = new Intent();
            data.putExtra(LocationMapSelectActivity.EXTRA_SEARCH_LOCATION, searchLocation);

            setResult(Activity.RESULT_OK, data);

            mFinished = true;

            finish();
        }
        else if (event.tag == LAT_LNG_REQUEST_TAG_MAP_IDLE)
        {
            // The zip is kept for later analytics events, including the cancel and set-location
            // events.
            mAnalyticsZip = event.zip;

            if (mLogGpsLocationOnNextCameraIdle)
            {
                Analytics.logChangeLocation(this, getVertical(), "change location|gps", mAnalyticsZip);
                mLogGpsLocationOnNextCameraIdle = false;
            }

            // Rewrites the search field to show the area's city and width.
            updateSearchTextToSearchLocation(searchLocation);
        }
    }

    @Subscribe
    public void onLocationSearchResponse(GeocodeResponseEvents.Search event)
    {
        // Any failed search shows an alert and stops here, whatever its tag.
        if (event.error)
        {
            DialogHelper.showAlert(this, "Couldn't find a location with that search, please try again.");
            return;
        }

        if (event.tag == SEARCH_TAG_INITIAL_ZIP_TO_LAT_LNG)
        {
            // Stores the coordinates in the starting location, then runs the framing again.
            mSearchLocation.setLatLng(event.latitude, event.longitude);
            centerMapOnInitialLocation();
        }
        else if (event.tag == SEARCH_TAG_CENTER_MAP || event.tag == SEARCH_TAG_CENTER_MAP_FINAL)
        {
            // Search results can arrive before onMapReady; without a map they are dropped.
            if (mMap == null) return;

            // Marks the move as user-driven, so that the next camera idle adopts the new target as
            // the center.
            mUserChangedLocation = true;

            mCenterLatLng = new LatLng(event.latitude, event.longitude);

            // Moves only the center and keeps the current zoom.
            mMap.moveCamera(CameraUpdateFactory.newLatLng(mCenterLatLng));

            updateUi();

            if (mPlaceSearchMarker)
            {
                mPlaceSearchMarker = false;

                mSearchMarker = mMap.addMarker(
                        new MarkerOptions()
                                .position(mCenterLatLng)
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.location_pin)));
            }

            // The FINAL path builds the result straight away from the response's city/state/zip
            // and the visible region read after moveCamera, instead of waiting for a reverse
            // geocode.
            if (event.tag == SEARCH_TAG_CENTER_MAP_FINAL)
            {
                SearchLocation searchLocation = new SearchLocation();
                searchLocation.setCity(event.city);
                searchLocation.setState(event.state);
                searchLocation.setZip(event.zip);
                searchLocation.setRadiusMiles(getMapWidthMiles());

                LatLngBounds bounds = mMap.getProjection().getVisibleRegion().latLngBounds;
                searchLocation.setLatLng(bounds.southwest.latitude, bounds.southwest.longitude, bounds.northeast.latitude, bounds.northeast.longitude);

                Intent data = new Intent();
                data.putExtra(LocationMapSelectActivity.EXTRA_SEARCH_LOCATION, searchLocation);

                setResult(Activity.RESULT_OK, data);
                mFinished = true;
                finish();
            }
        }
    }

    private void updateSearchTextToSearchLocation(SearchLocation searchLocation)
    {
        // Focus is dropped before the label is written. Focusing the field again clears the label
        // through onFocusChange.
        mLocationSearch.getEditText().clearFocus();

        if (searchLocation == null)
        {
            mLocationSearch.setText("");
            return;
        }

        String city = searchLocation.getCity();
        if (TextUtils.isEmpty(city))
            city = "Map Area";

        // The flag brackets setText so that afterTextChanged ignores it. %.0f rounds the width;
        // for example, 12.4 miles shows as "Map Area - 12 miles".
        mSettingSearchLabel = true;
        mLocationSearch.setText(String.format("%s - %.0f miles", city, searchLocation.getRadiusMiles()));
        mSettingSearchLabel = false;
    }

    private void updateUi()
    {
    }

    private void updateMapToUserLocation()
    {
        if (mMap == null) return;

        // Default coordinates.
        double lat = 40.756444;
        double lng = -111.899716;

        // Uses getCurrentUserLocation rather than the default-filling variant. Only a lat/lng
        // location replaces the default coordinates.
        SearchLocation currentUserLocation = LocationHelper.getInstance().getCurrentUserLocation();

        if (currentUserLocation != null && currentUserLocation.isTypeLatLng())
        {
            lat = currentUserLocation.getLatitude();
            lng = currentUserLocation.getLongitude();
        }

        mCenterLatLng = new LatLng(lat, lng);

        // Recenters without changing the zoom. The idle that follows triggers the reverse geocode
        // that logs the gps event.
        mMap.moveCamera(CameraUpdateFactory.newLatLng(mCenterLatLng));

        updateUi();
    }

    private void setLocationResult()
    {
        if (mMap == null) return;

        GeocodeRequestEvents.LatLngToCityStateZip request = new GeocodeRequestEvents.LatLngToCityStateZip(
                mMap.getCameraPosition().target.latitude, mMap.getCameraPosition().target.longitude);

        request.tag = LAT_LNG_REQUEST_TAG_FINAL;

        // The event is logged before posting, so it is sent even if the reverse geocode later
        // fails.
        Analytics.logChangeLocation(this, getVertical(), "change location|set location", mAnalyticsZip);

        postApiRequest(request);
    }

    private void hideKeyboard()
    {
        // The keyboard is hidden only when some view has focus, because its window token is
        // needed.
        View view = getCurrentFocus();
        if (view != null)
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private double metersToMiles(double meters)
    {
        // One meter is about 0.000621 miles; for example, 1,000 m is about 0.621 miles.
        return 0.000621371192 * meters;
    }

    private double milesToMeters(double miles)
    {
        // One mile is about 1,609.34 m; for example, 25 miles is about 40,234 m.
        return 1609.3399658203123f * miles;
    }

    @Override
    protected String getAnalyticsTemplateName()
    {
        return "change location";
    }

    @Override
    protected String screenName()
    {
        return "change location";
    }

    // The older base nests this layout under its action bar.
    @Override
    protected int getLayoutId() {
        return R.layout.activity_location_map_select;
    }
}
