package com.dranovan.classifieds.api.event;

import com.dranovan.classifieds.model.Listing;

/**
 * A listing view, reported to the ad-retargeting service.
 */
public class AdamaticRequestEvents {

    public static class ListingDetail extends RequestEvent {
        public Listing listing;
    }
}
