package com.dranovan.classifieds.model;

import com.dranovan.classifieds.api.event.CarRequestEvents;
import com.dranovan.classifieds.api.event.GeneralRequestEvents;
import com.dranovan.classifieds.api.event.JobRequestEvents;
import com.dranovan.classifieds.api.event.ListingsSearchRequestEvent;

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
        switch (mVertical) {
            case General:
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
}
