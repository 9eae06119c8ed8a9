package com.dranovan.classifieds.api.event;

import com.dranovan.classifieds.model.Listing;

/**
 * Carries the renewed listing back to the screen that asked.
 */
public class RenewListingResponseEvent extends ResponseEvent {
    public Listing listing;
}
