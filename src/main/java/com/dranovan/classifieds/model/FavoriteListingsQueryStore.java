package com.dranovan.classifieds.model;

import com.dranovan.classifieds.api.event.CarRequestEvents;
import com.dranovan.classifieds.api.event.CommunityRequestEvents;
import com.dranovan.classifieds.api.event.GeneralRequestEvents;
import com.dranovan.classifieds.api.event.HomeRequestEvents;
import com.dranovan.classifieds.api.event.JobRequestEvents;
import com.dranovan.classifieds.api.event.ListingsSearchRequestEvent;
import com.dranovan.classifieds.api.event.RentalHomeRequestEvents;
import com.dranovan.classifieds.model.api.ListingTypeMeta;

import com.dranovan.classifieds.api.event.FavoriteListingsSearchResponseEvent;
import com.squareup.otto.Subscribe;

/**
 * The query store of the favourites list: pages of the signed-in member's favourite listings of
 * one vertical. Verticals without favourites request nothing.
 */
public class FavoriteListingsQueryStore extends ListingsQueryStore {

    public FavoriteListingsQueryStore(int storeId) {
        super(storeId);
    }

    @Override
    protected ListingsSearchRequestEvent getRequestEventForVertical(Vertical vertical) {
        switch (mVertical) {
            case General:
                return new GeneralRequestEvents.UserFavoriteListingsSearch();
            case Cars:
                return new CarRequestEvents.UserFavoriteListingsSearch();
            case Homes:
                return new HomeRequestEvents.UserFavoriteListingsSearch();
            case Jobs:
                return new JobRequestEvents.UserFavoriteListingsSearch();
            case Communities:
                return new CommunityRequestEvents.UserFavoriteListingsSearch();
            case RentalHomes:
                return new RentalHomeRequestEvents.UserFavoriteListingsSearch();
            default:
                return null;
        }
    }

    // Favourites count their pages from their own base; rentals have none there and keep theirs.
    @Override
    protected int getFirstListingPageNumber() {
        return mVertical == Vertical.RentalHomes ? super.getFirstListingPageNumber()
                : ListingTypeMeta.getFirstListingPageNumberForFavorites(mVertical);
    }

    // Otto finds @Subscribe methods on the registered class only, not on its superclasses.
    @Subscribe
    public void onFavoriteListings(FavoriteListingsSearchResponseEvent<?> response) {
        if (shouldHandleResponseWithRequestId(response.requestId)) handleListingsResult(response);
    }
}
