package com.dranovan.classifieds.model.helper;

import com.dranovan.classifieds.model.RefineOptions;
import com.dranovan.classifieds.model.Vertical;

/**
 * Search options of the General vertical.
 */
public class RefineOptionsGeneralHelper {

    /** Empty search options for General. */
    public static RefineOptions buildOptions() {
        return new RefineOptions(Vertical.General);
    }

    /** The posted-time key of a search link or query for the kept value, or null. */
    public static String getDisplayTimeKey(String value) {
        return RefineOptionsDisplayTime.keyForValue(value);
    }

    /** The kept posted-time value for a key of a search link, or null. */
    public static String getDisplayTimeValue(String key) {
        return RefineOptionsDisplayTime.valueForKey(key);
    }
}
