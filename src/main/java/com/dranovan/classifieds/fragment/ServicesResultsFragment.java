/*
 * Specializes the shared results screen so searches carry a location. Refine changes store the
 * chosen location per vertical and refresh the location text. A refine naming a city/state/zip, or
 * waiting on a running device-location request, clears the list and defers loading instead of the
 * base requery. Geocode responses fill in city, state and zip on the current search location.
 */
package com.dranovan.classifieds.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dranovan.classifieds.api.event.FavoriteListingsSearchResponseEvent;
import com.dranovan.classifieds.api.event.GeocodeResponseEvents;
import com.dranovan.classifieds.api.event.KslResponseEvents;
import com.dranovan.classifieds.app.LocationManager;
import com.dranovan.classifieds.helper.FormatHelper;
import com.dranovan.classifieds.helper.LocationHelper;
import com.dranovan.classifieds.model.RefineOptions;
import com.dranovan.classifieds.model.SearchLocation;
import com.squareup.otto.Subscribe;

public class ServicesResultsFragment extends ResultsFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        setupLocationOrDefault();

        return v;
    }

    @Override
    protected void handleRefineOptionsUpdated() {
        super.handleRefineOptionsUpdated();

        if (getRefineOptions() != null) {
            // The location is saved under this fragment's vertical, so it is kept apart from other
            // verticals' locations.
            LocationHelper.getInstance().setSearchLocation(getVertical(), getRefineOptions().getSearchLocation());
        }

        updateLocationText();
    }

    @Override
    protected void updateListingsAfterRefine() {

        RefineOptions refineOptions = getRefineOptions();
        // Stays true unless a location case below takes over reloading; only then is the base
        // class requery skipped.
        boolean clearAndRequery = true;

        if (refineOptions != null && getRefineOptions().getSearchLocation() != null) {

            SearchLocation searchLocation = getRefineOptions().getSearchLocation();

            // A typed city/state/zip whose formatted text is non-empty clears the list and runs
            // updateSearchLocation instead of the base requery.
            if (!TextUtils.isEmpty(FormatHelper.getCityStateZip(searchLocation.getCity(),
                    searchLocation.getState(), searchLocation.getZip())) && searchLocation.isTypeCityStateZip()) {

                listingsDatasetClearedForReload();
                clearAndRequery = false;
                updateSearchLocation();
            }
            // A device location whose lookup is still running can't be searched yet, so the
            // fragment records that refine results should load once the location is found.
            if (searchLocation.isDeviceLocation() && LocationManager.INSTANCE.isLocationRequestActive()) {

                listingsDatasetClearedForReload();
                setActionOnLocationFound(ActionOnLocationFound.GetResultsFromRefine);
                clearAndRequery = false;
            }
        }

        if (clearAndRequery) {
            super.updateListingsAfterRefine();
        }
    }

    @Override
    protected void updateSearchLocation() {
        super.updateSearchLocation();
        // With refine options but no location, the user's current location (or the helper's
        // default) is used with a 25-mile radius.
        if (getRefineOptions() != null && getRefineOptions().getSearchLocation() == null) {
            SearchLocation searchLocation = LocationHelper.getInstance().getCurrentUserLocationWithDefault();
            searchLocation.setRadiusMiles(25.0);
            getRefineOptions().setSearchLocation(searchLocation);
            updateLocationText();
        }
    }

    @Subscribe
    public void onLocationSearchResponse(GeocodeResponseEvents.Search event) {
        // Geocode errors are ignored, leaving the existing location unchanged.
        if (event.error) {
            return;
        }

        SearchLocation searchLocation = getRefineOptions().getSearchLocation();
        // Only an existing search location is updated; with none set the response is dropped.
        if (searchLocation != null) {
            searchLocation.setCityStateZip(event.city, event.state, event.zip);
            getRefineOptions().setSearchLocation(searchLocation);
            updateLocationText();

            Log.d("[BLAHTEST]", "onLocationSearchResponse - clearAndRequery");
        }
    }

    @Subscribe
    @Override
    public void onFavoritesResponse(FavoriteListingsSearchResponseEvent event) {
        super.onFavoritesResponse(event);
    }

    @Subscribe
    @Override
    public void onAddFavoriteResponse(KslResponseEvents.AddFavorite event) {
        super.onAddFavoriteResponse(event);
    }

    @Subscribe
    @Override
    public void onRemoveFavoriteResponse(KslResponseEvents.RemoveFavorite event) {
        super.onRemoveFavoriteResponse(event);
    }

}
