package com.dranovan.classifieds.model.helper;

import com.dranovan.classifieds.model.RefineOptions;
import com.dranovan.classifieds.model.Vertical;

/**
 * Search options of the Communities vertical.
 */
public class RefineOptionsCommunitiesHelper {

    /** Empty search options for Communities. */
    public static RefineOptions buildOptions() {
        return new RefineOptions(Vertical.Communities);
    }
}
