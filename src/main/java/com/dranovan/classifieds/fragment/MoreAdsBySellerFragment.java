/*
 * Shows the inherited listings screen using the results layout, with its control bar hidden. The
 * favorite handlers only call the parent versions; declaring them again with @Subscribe lets Otto,
 * which looks up subscriber methods on the registered object's own class, deliver these events to
 * this subclass.
 */
package com.dranovan.classifieds.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dranovan.classifieds.R;
import com.dranovan.classifieds.api.event.FavoriteListingsSearchResponseEvent;
import com.dranovan.classifieds.api.event.KslResponseEvents;
import com.squareup.otto.Subscribe;

public class MoreAdsBySellerFragment extends ListingsFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // Runs after the parent has built the view, so control_bar must exist in the layout from
        // getLayoutId or findViewById returns null.
        rootView.findViewById(R.id.control_bar).setVisibility(View.GONE);

        return rootView;
    }

    @Override
    @Subscribe
    public void onFavoritesResponse(final FavoriteListingsSearchResponseEvent response) {
        super.onFavoritesResponse(response);
    }

    @Override
    @Subscribe
    public void onAddFavoriteResponse(final KslResponseEvents.AddFavorite response) {
        super.onAddFavoriteResponse(response);
    }

    @Override
    @Subscribe
    public void onRemoveFavoriteResponse(KslResponseEvents.RemoveFavorite response) {
        super.onRemoveFavoriteResponse(response);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_results;
    }
}
