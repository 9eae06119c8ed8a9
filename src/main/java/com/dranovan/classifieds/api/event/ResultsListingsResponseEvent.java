package com.dranovan.classifieds.api.event;

import java.util.List;

/**
 * A page of search results: listingsCount is the size of this page, totalListingsCount the
 * API's count over all pages (marked as set by the caller that read it).
 */
public class ResultsListingsResponseEvent<T> extends ListingsResponseEvent<T> {
    public ResultsListingsResponseEvent(List<T> listings, int totalListingsCount) {
        this.listings = listings;
        this.listingsCount = listings != null ? listings.size() : 0;
        this.totalListingsCount = totalListingsCount;
    }
}
