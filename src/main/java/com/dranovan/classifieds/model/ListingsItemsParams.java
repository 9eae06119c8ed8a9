package com.dranovan.classifieds.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * What the rows of a result list need to know about the search that produced them, kept apart
 * from the query store so a detail screen can be handed it: for services, whether a distance can
 * be shown (the search had a place) and which zip or city the search was for.
 */
public class ListingsItemsParams implements Serializable {

    private final boolean searchHasPlace;
    private final String city;
    private final String zipCode;

    public ListingsItemsParams(BaseListingsQueryStore store) {
        RefineOptions refineOptions = store != null ? store.getRefineOptions() : null;
        SearchLocation location = refineOptions != null ? refineOptions.getSearchLocation() : null;
        if (location != null) {
            searchHasPlace = location.isLatLngSet() || !TextUtils.isEmpty(location.getZip());
            city = location.getCity();
            zipCode = location.getZip();
        } else {
            searchHasPlace = false;
            city = null;
            zipCode = null;
        }
    }

    /** A distance means something only when the search was made from a place. */
    public boolean servicesShouldShowDistance() {
        return searchHasPlace;
    }

    /** A business that hides its address can still be shown as serving the searched zip. */
    public boolean servicesShouldServiceZip() {
        return !TextUtils.isEmpty(zipCode);
    }

    public String servicesDisplayCity() {
        return city;
    }

    public String servicesDisplayZipCode() {
        return zipCode;
    }
}
