/*
 * Asks for a listing to be renewed; the listing travels on the event.
 */
package com.dranovan.classifieds.api.event;

import com.dranovan.classifieds.model.Listing;

public class RenewListingRequestEvent extends RequestEvent {
    public Listing listing;
}
