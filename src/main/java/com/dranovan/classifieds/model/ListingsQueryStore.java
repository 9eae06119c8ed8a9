package com.dranovan.classifieds.model;

import com.dranovan.classifieds.api.event.CarResponseEvents;
import com.dranovan.classifieds.api.event.GeneralResponseEvents;
import com.dranovan.classifieds.api.event.JobResponseEvents;
import com.dranovan.classifieds.api.event.ListingsResponseEvent;
import com.dranovan.classifieds.api.event.ResultsListingsResponseEvent;
import com.squareup.otto.Subscribe;

/**
 * The query store of a search result list: pages of one vertical's listings for the refine
 * options set on it. The favourite, move-in-ready and alert stores build on it. It takes the
 * responses to its own requests from ApiBus, which it joins on creation.
 */
public class ListingsQueryStore extends BaseListingsQueryStore {

    public ListingsQueryStore(int storeId) {
        super(storeId);
    }

    public Vertical getVertical() {
        return mVertical;
    }

    /** Any vertical's page of listings; Otto hands each search response to this supertype. */
    @Subscribe
    public void onListingsResult(ResultsListingsResponseEvent<?> response) {
        if (shouldHandleResponseWithRequestId(response.requestId)) handleListingsResult(response);
    }

    @Subscribe
    public void onGeneralFeaturedIds(GeneralResponseEvents.FeaturedListingIdsSearch response) {
        onFeaturedIds(response);
    }

    @Subscribe
    public void onCarFeaturedIds(CarResponseEvents.FeaturedListingIdsSearch response) {
        onFeaturedIds(response);
    }

    @Subscribe
    public void onJobFeaturedIds(JobResponseEvents.FeaturedListingIdsSearch response) {
        onFeaturedIds(response);
    }

    private void onFeaturedIds(ListingsResponseEvent<?> response) {
        if (shouldHandleResponseWithRequestId(response.requestId)) handleFeaturedListingIdsResult(response);
    }
}
