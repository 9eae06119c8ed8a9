package com.dranovan.classifieds.api.event;

import java.util.List;

/**
 * A page of listings (or of their ids or locations) with the counts the API gave.
 */
public class ListingsResponseEvent<T> extends ResponseEvent {
    public List<T> listings;
    public List<T> featuredListings;
    public int listingsCount;
    public int totalListingsCount;
    public boolean totalListingsCountSet;
    public int requestKey;
    public boolean featured;
    public boolean onlyIds;
    public boolean onlyIdsAndLocation;
}
