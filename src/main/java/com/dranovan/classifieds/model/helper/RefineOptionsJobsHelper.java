package com.dranovan.classifieds.model.helper;

import com.dranovan.classifieds.model.RefineOptions;
import com.dranovan.classifieds.model.Vertical;

/**
 * Search options of the Jobs vertical.
 */
public class RefineOptionsJobsHelper {

    /** Empty search options for Jobs. */
    public static RefineOptions buildOptions() {
        return new RefineOptions(Vertical.Jobs);
    }
}
