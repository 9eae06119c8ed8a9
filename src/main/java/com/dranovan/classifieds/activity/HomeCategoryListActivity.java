/*
 * Shows the Homes category list with a for-sale/for-rent toggle. For sale uses the parent's
 * loading and opens ResultsActivity for the tapped category; for rent fills the adapter with Homes
 * base options queried by "forRent" and opens RentlerConfirmActivity with the option's key as its
 * URL extra. The chosen mode survives recreation through saved instance state, and both data-load
 * events rerun loadData for whichever mode is active.
 */
package com.dranovan.classifieds.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dranovan.classifieds.R;
import com.dranovan.classifieds.analytics.Analytics;
import com.dranovan.classifieds.api.event.HomeDataLoadEvents;
import com.dranovan.classifieds.helper.ApiError;
import com.dranovan.classifieds.model.BaseOption;
import com.dranovan.classifieds.model.CategoryListItem;
import com.dranovan.classifieds.model.Vertical;
import com.squareup.otto.Subscribe;

public class HomeCategoryListActivity extends CategoryListActivity implements View.OnClickListener {
    private enum SearchType {
        ForSale,
        ForRent,
    }

    /**
     * Defaults to ForSale and is restored from the saved ordinal in onCreate when recreating.
     */
    private SearchType mSearchType = SearchType.ForSale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate runs the parent's creation; this class sets its own layout
        // right after.
        setParentSetContentView(false);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home_category_list);

        if (savedInstanceState != null) {
            mSearchType = SearchType.values()[savedInstanceState.getInt("mSearchType", SearchType.ForSale.ordinal())];
        }

        // Runs after this class's layout is set and mSearchType is restored.
        onCreateInit();

        findViewById(R.id.button_for_sale).setOnClickListener(this);
        findViewById(R.id.button_for_rent).setOnClickListener(this);

        setActionBarBackText(getResources().getString(R.string.back));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("mSearchType", mSearchType.ordinal());
    }

    @Subscribe
    public void onDataLoaded(HomeDataLoadEvents.BaseOptions response) {
        if (ApiError.invalidResponseAndHandle(this, this, response)) {
            return;
        }
        loadData();
    }

    @Subscribe
    public void onDataLoaded(HomeDataLoadEvents.Categories response) {
        if (ApiError.invalidResponseAndHandle(this, this, response)) {
            return;
        }
        loadData();
    }

    @Override
    protected void loadData() {
        if (mSearchType == SearchType.ForSale) {
            super.loadData();
        } else if (mSearchType == SearchType.ForRent) {
            // Rent mode does not use the parent's loading, so it stops the refresh indicator
            // itself, clears the adapter and refills it before notifying.
            getSwipeRefresh().setRefreshing(false);

            getAdapter().clear();
            addAllBaseOptionsToAdapter(BaseOption.queryOptions(Vertical.Homes, "forRent"));
            getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    protected boolean hideCategoryCount() {
        return mSearchType == SearchType.ForRent;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CategoryListItem item = getAdapter().getItem(position);
        // Header rows ignore taps; sale rows use the item's category id, rent rows the item's base
        // option name and key.
        if (!item.isHeader) {
            if (mSearchType == SearchType.ForSale) {
                final Intent intent = new Intent(this, ResultsActivity.class);
                intent.putExtra("EXTRA_VERTICAL", getVertical().ordinal());
                intent.putExtra("EXTRA_CATEGORY", item.getCategory().getCatId());
                startActivity(intent);
            } else if (mSearchType == SearchType.ForRent) {
                logScreenViewEvent(Analytics.formatScreenNameHomesForRent(item.baseOption.getName()));

                final Intent intent = new Intent(this, RentlerConfirmActivity.class);
                intent.putExtra("EXTRA_RENTLER_URL", item.baseOption.getKey());
                startActivity(intent);
            }
        }            
    }

    @Override
    public void onClick(View view) {
        // Each toggle button sets the mode first, since loadData branches on it, then reloads the
        // list.
        switch (view.getId()) {
        case R.id.button_for_rent:
            mSearchType = SearchType.ForRent;
            loadData();
            break;

        case R.id.button_for_sale:
            mSearchType = SearchType.ForSale;
            loadData();
            break;

        default:
            break;
        }
    }

    @Override
    protected String screenName() {
        return "Homes HomeScreen";
    }
}
