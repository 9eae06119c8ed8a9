package com.dranovan.classifieds.model.helper;

import com.dranovan.classifieds.model.RefineOptions;
import com.dranovan.classifieds.model.Vertical;

/**
 * Search options of the RentalHomes vertical.
 */
public class RefineOptionsRentalHomesHelper {

    /** Empty search options for RentalHomes. */
    public static RefineOptions buildOptions() {
        return new RefineOptions(Vertical.RentalHomes);
    }
}
