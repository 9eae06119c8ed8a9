package com.dranovan.classifieds.model;

import com.dranovan.classifieds.api.event.CommunityRequestEvents;
import com.dranovan.classifieds.api.event.ListingsSearchRequestEvent;

import com.dranovan.classifieds.api.event.ResultsListingsResponseEvent;
import com.squareup.otto.Subscribe;

/**
 * The query store of a community's move-in-ready homes: pages of the homes ready to move into in
 * the community listing it was made for.
 */
public class MoveInReadyListingsQueryStore extends ListingsQueryStore {

    private final String mListingId;

    public MoveInReadyListingsQueryStore(int storeId, String listingId) {
        super(storeId);
        mListingId = listingId;
    }

    @Override
    protected ListingsSearchRequestEvent getRequestEventForVertical(Vertical vertical) {
        CommunityRequestEvents.MoveInReadyListingsSearch moveInReadySearch = new CommunityRequestEvents.MoveInReadyListingsSearch();
        moveInReadySearch.listingId = mListingId;
        return moveInReadySearch;
    }

    // Otto finds @Subscribe methods on the registered class only, not on its superclasses.
    @Subscribe
    @Override
    public void onListingsResult(ResultsListingsResponseEvent<?> response) {
        super.onListingsResult(response);
    }
}
