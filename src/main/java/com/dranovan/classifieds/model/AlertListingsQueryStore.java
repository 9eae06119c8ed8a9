/*
 * Supplies the saved-search alert request for the store's vertical and routes the matching alert
 * responses back into the shared listings handling. getRequestEventForVertical builds a General,
 * Cars or Jobs alert search carrying the saved search id. The three @Subscribe methods funnel
 * their responses into one path, which handles only the responses whose request id this store
 * accepts.
 */
package com.dranovan.classifieds.model;

import com.dranovan.classifieds.api.event.CarRequestEvents;
import com.dranovan.classifieds.api.event.GeneralRequestEvents;
import com.dranovan.classifieds.api.event.JobRequestEvents;
import com.dranovan.classifieds.api.event.ListingsSearchRequestEvent;

import com.dranovan.classifieds.api.event.CarResponseEvents;
import com.dranovan.classifieds.api.event.GeneralResponseEvents;
import com.dranovan.classifieds.api.event.JobResponseEvents;
import com.dranovan.classifieds.api.event.ListingsResponseEvent;
import com.squareup.otto.Subscribe;

/**
 * The query store of a saved search's alert list: pages of the listings that matched the saved
 * search's alerts. Only General, Cars and Jobs have alert listings.
 */
public class AlertListingsQueryStore extends ListingsQueryStore {

    private final String mSavedSearchId;

    public AlertListingsQueryStore(int storeId, String savedSearchId) {
        super(storeId);
        mSavedSearchId = savedSearchId;
    }

    @Override
    protected ListingsSearchRequestEvent getRequestEventForVertical(Vertical vertical) {
        // Switches on mVertical, not on the vertical argument; any vertical other than these three
        // gives null.
        switch (mVertical) {
            case General:
                // The General request takes the id in its constructor, while the Cars and Jobs
                // requests get it set on a field.
                return new GeneralRequestEvents.AlertListingsSearch(mSavedSearchId);
            case Cars:
                CarRequestEvents.AlertListingsSearch carSearch = new CarRequestEvents.AlertListingsSearch();
                carSearch.savedSearchId = mSavedSearchId;
                return carSearch;
            case Jobs:
                JobRequestEvents.AlertListingsSearch jobSearch = new JobRequestEvents.AlertListingsSearch();
                jobSearch.savedSearchId = mSavedSearchId;
                return jobSearch;
            default:
                return null;
        }
    }

    // Otto finds @Subscribe methods on the registered class only, not on its superclasses.
    @Subscribe
    public void onGeneralAlertListings(GeneralResponseEvents.AlertListingsSearch response) {
        onAlertListings(response);
    }

    @Subscribe
    public void onCarAlertListings(CarResponseEvents.AlertListingsSearch response) {
        onAlertListings(response);
    }

    @Subscribe
    public void onJobAlertListings(JobResponseEvents.AlertListingsSearch response) {
        onAlertListings(response);
    }

    private void onAlertListings(ListingsResponseEvent<?> response) {
        // The bus hands each response to every registered store, so the request-id check keeps
        // other stores' results out of this one.
        if (shouldHandleResponseWithRequestId(response.requestId)) handleListingsResult(response);
    }
}
