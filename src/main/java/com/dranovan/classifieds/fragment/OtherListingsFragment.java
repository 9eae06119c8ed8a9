/*
 * Shows a plain listing results list using the base listings fragment, with the control bar and
 * both ad containers hidden once the base view is built. The favorite event handlers are
 * re-declared so the event bus delivers them to this class.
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

public class OtherListingsFragment extends ListingsFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_results;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        view.findViewById(R.id.control_bar).setVisibility(View.GONE);
        view.findViewById(R.id.bottom_ad_container).setVisibility(View.GONE);
        view.findViewById(R.id.top_ad_container).setVisibility(View.GONE);

        return view;
    }

    @Override
    @Subscribe
    public void onFavoritesResponse(FavoriteListingsSearchResponseEvent event) {
        super.onFavoritesResponse(event);
    }

    @Override
    @Subscribe
    public void onAddFavoriteResponse(KslResponseEvents.AddFavorite kslResponseEvent) {
        super.onAddFavoriteResponse(kslResponseEvent);
    }

    @Override
    @Subscribe
    public void onRemoveFavoriteResponse(KslResponseEvents.RemoveFavorite kslResponseEvent) {
        super.onRemoveFavoriteResponse(kslResponseEvent);
    }
}
