package com.dranovan.classifieds.api.event;

import com.dranovan.classifieds.model.Listing;

/**
 * A listing's full details, of whichever vertical.
 */
public class ListingDetailResponseEvent extends ResponseEvent {
    public Listing listing;
}
