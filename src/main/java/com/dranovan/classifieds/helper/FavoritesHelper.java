package com.dranovan.classifieds.helper;

import android.content.Context;

import com.dranovan.classifieds.api.ApiRequester;
import com.dranovan.classifieds.api.event.CarRequestEvents;
import com.dranovan.classifieds.api.event.CommunityRequestEvents;
import com.dranovan.classifieds.api.event.FavoriteListingsSearchResponseEvent;
import com.dranovan.classifieds.api.event.GeneralRequestEvents;
import com.dranovan.classifieds.api.event.HomeRequestEvents;
import com.dranovan.classifieds.api.event.JobRequestEvents;
import com.dranovan.classifieds.api.event.KslRequestEvents;
import com.dranovan.classifieds.api.event.KslResponseEvents;
import com.dranovan.classifieds.api.event.ListingsSearchRequestEvent;
import com.dranovan.classifieds.api.event.RentalHomeRequestEvents;
import com.dranovan.classifieds.model.AppData;
import com.dranovan.classifieds.model.Listing;
import com.dranovan.classifieds.model.Vertical;

import java.util.HashSet;
import java.util.Set;

/**
 * The signed-in member's favorites of one vertical, as a screen sees them: it asks for them, adds
 * and removes listings, and keeps each listing's favorite mark and count in step with the answers.
 */
public class FavoritesHelper {

    private final Context context;
    private Vertical vertical;
    private final Set<String> favoriteIds = new HashSet<>();

    public FavoritesHelper(Context context, Vertical vertical) {
        this.context = context;
        this.vertical = vertical;
    }

    private static String memberId() {
        return AppData.getCurrentUser().getMemberId();
    }

    /** Asks for the member's favorites of the vertical (nothing when signed out). */
    public void requestFavorites(ApiRequester requester) {
        String memberId = memberId();
        if (memberId == null || memberId.isEmpty()) return;
        ListingsSearchRequestEvent request = favoritesRequestFor(vertical);
        if (request == null) return;
        request.memberId = memberId;
        requester.postApiRequest(request);
    }

    private static ListingsSearchRequestEvent favoritesRequestFor(Vertical vertical) {
        switch (vertical) {
            case General: return new GeneralRequestEvents.UserFavoriteListingsSearch();
            case Cars: return new CarRequestEvents.UserFavoriteListingsSearch();
            case Homes: return new HomeRequestEvents.UserFavoriteListingsSearch();
            case Jobs: return new JobRequestEvents.UserFavoriteListingsSearch();
            case Communities:
            case FloorPlans: return new CommunityRequestEvents.UserFavoriteListingsSearch();
            case RentalHomes: return new RentalHomeRequestEvents.UserFavoriteListingsSearch();
            default: return null;
        }
    }

    /** Takes the member's favorites from a successful answer. */
    public void onFavoritesResponse(FavoriteListingsSearchResponseEvent<?> event) {
        if (event == null || event.hasError() || event.listings == null) return;
        favoriteIds.clear();
        for (Object item : event.listings) {
            if (item instanceof Listing && ((Listing) item).getId() != null) favoriteIds.add(((Listing) item).getId());
        }
    }

    /** Whether the listing is a favorite, by its own mark or the member's favorites; the listing takes the answer. */
    public boolean isListingFavoritedAndMerge(Listing listing) {
        if (listing == null) return false;
        boolean favorited = listing.getFavorite() || favoriteIds.contains(listing.getId());
        listing.setFavorite(favorited);
        return favorited;
    }

    public void requestListingAddFavorite(ApiRequester requester, Listing listing) {
        KslRequestEvents.AddFavorite request = new KslRequestEvents.AddFavorite();
        request.listing = listing;
        request.memberId = memberId();
        requester.postApiRequest(request);
    }

    public void requestListingRemoveFavorite(ApiRequester requester, Listing listing) {
        KslRequestEvents.RemoveFavorite request = new KslRequestEvents.RemoveFavorite();
        request.listing = listing;
        request.memberId = memberId();
        requester.postApiRequest(request);
    }

    /** The listing becomes a favorite, with one more saver, once the add succeeded. */
    public void onAddFavoriteResponse(ApiRequester requester, KslResponseEvents.AddFavorite event) {
        if (ApiError.invalidResponseAndHandle(requester, context, event) || event.listing == null) return;
        favoriteIds.add(event.listing.getId());
        if (!event.listing.getFavorite()) event.listing.setNumFavorites(event.listing.getNumFavorites() + 1);
        event.listing.setFavorite(true);
    }

    /** The listing is no longer a favorite, with one saver fewer, once the removal succeeded. */
    public void onRemoveFavoriteResponse(ApiRequester requester, KslResponseEvents.RemoveFavorite event) {
        if (ApiError.invalidResponseAndHandle(requester, context, event) || event.listing == null) return;
        favoriteIds.remove(event.listing.getId());
        if (event.listing.getFavorite()) event.listing.setNumFavorites(Math.max(0, event.listing.getNumFavorites() - 1));
        event.listing.setFavorite(false);
    }

    // used by fragment/HomeClassifiedsResultsFragment.java
    /** The list now shows another vertical (for sale, for rent, communities): its favorites are asked for anew. */
    public void reset(Vertical vertical) {
        this.vertical = vertical;
        favoriteIds.clear();
    }
}
