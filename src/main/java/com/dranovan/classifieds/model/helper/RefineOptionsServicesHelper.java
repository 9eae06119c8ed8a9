package com.dranovan.classifieds.model.helper;

import com.dranovan.classifieds.model.SearchLocation;
import com.dranovan.classifieds.model.RefineOptions;
import com.dranovan.classifieds.model.Vertical;

/**
 * Search options of the Services vertical.
 */
public class RefineOptionsServicesHelper {

    /** Empty search options for Services. */
    public static RefineOptions buildOptions() {
        return new RefineOptions(Vertical.Services);
    }

    /** A search without a place looks around the user's own position. */
    public static void addDefaultForCurrentLocation(RefineOptions refineOptions) {
        if (refineOptions != null && refineOptions.getSearchLocation() == null) {
            refineOptions.setSearchLocation(SearchLocation.getUnknownDeviceLocation());
        }
    }
}
