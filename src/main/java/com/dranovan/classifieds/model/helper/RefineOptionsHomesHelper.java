package com.dranovan.classifieds.model.helper;

import com.dranovan.classifieds.model.RefineOptions;
import com.dranovan.classifieds.model.Vertical;

/**
 * Search options of the Homes vertical.
 */
public class RefineOptionsHomesHelper {

    /** Empty search options for Homes. */
    public static RefineOptions buildOptions() {
        return new RefineOptions(Vertical.Homes);
    }
}
