/*
 * Shows home search results for three search types (for sale, for rent and communities), either as
 * the list from the base results fragment or as clustered pins on a Google map. The radio buttons
 * call loadData, which rebuilds the refine options and requeries the shared listings query store,
 * and the map button switches between list and map. While the map is visible, the store's listing
 * locations go into a ClusterManager, and tapping a pin posts a listing detail request whose bus
 * response fills a quick view card. After the user drags the map, the next camera idle turns the
 * visible bounds into the search location and posts a reverse geocode request, and that response
 * starts a new search. mUserChangedLocationSearchActive then stops the following location update
 * from moving the camera away from where the user panned.
 */
package com.dranovan.classifieds.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.material.button.MaterialButton;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.dranovan.classifieds.R;
import com.dranovan.classifieds.analytics.CommerceAnalytics;
import com.dranovan.classifieds.api.event.CommunityRequestEvents;
import com.dranovan.classifieds.api.event.CommunityResponseEvents;
import com.dranovan.classifieds.api.event.FavoriteListingsSearchResponseEvent;
import com.dranovan.classifieds.api.event.GeocodeRequestEvents;
import com.dranovan.classifieds.api.event.GeocodeResponseEvents;
import com.dranovan.classifieds.api.event.HomeRequestEvents;
import com.dranovan.classifieds.api.event.HomeResponseEvents;
import com.dranovan.classifieds.api.event.KslResponseEvents;
import com.dranovan.classifieds.api.event.RentalHomeRequestEvents;
import com.dranovan.classifieds.api.event.RentalHomeResponseEvents;
import com.dranovan.classifieds.app.Constants;
import com.dranovan.classifieds.app.Constants.HomesSearchType;
import com.dranovan.classifieds.helper.ActivityHelper;
import com.dranovan.classifieds.helper.ApiError;
import com.dranovan.classifieds.helper.FormatHelper;
import com.dranovan.classifieds.helper.ImageLoader;
import com.dranovan.classifieds.helper.ListingHelper;
import com.dranovan.classifieds.helper.LocationHelper;
import com.dranovan.classifieds.helper.MapHelper;
import com.dranovan.classifieds.model.CommunityListing;
import com.dranovan.classifieds.model.DataStore;
import com.dranovan.classifieds.model.HomeListing;
import com.dranovan.classifieds.model.Listing;
import com.dranovan.classifieds.model.ListingLocation;
import com.dranovan.classifieds.model.RefineOptions;
import com.dranovan.classifieds.model.RentalHomeListing;
import com.dranovan.classifieds.model.SearchLocation;
import com.dranovan.classifieds.model.Vertical;
import com.dranovan.classifieds.model.ViewedListing;
import com.dranovan.classifieds.model.api.ListingTypeMeta;
import com.dranovan.classifieds.view.ListingClusterRenderer;
import com.dranovan.classifieds.widget.CategoryListAdapter;
import com.squareup.otto.Subscribe;

import io.realm.Realm;

import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashSet;

/**
 * Handles map readiness, camera movement and cluster taps itself, so this same instance is passed
 * as the callback to SupportMapFragment, GoogleMap and the ClusterManager.
 */
public class HomeClassifiedsResultsFragment extends ClassifiedsResultsFragment implements OnMapReadyCallback, GoogleMap.OnMapLoadedCallback, GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveStartedListener, ClusterManager.OnClusterClickListener<ListingLocation>, ClusterManager.OnClusterItemClickListener<ListingLocation> {
    //region constants
    private static final int LAT_LNG_REQUEST_TAG_MAP_IDLE = 1;
    //endregion

    //region private fields
    private Constants.HomesSearchType mSearchType = HomesSearchType.ForSale;

    private CategoryListAdapter mForRentAdapter;
    private View mControlBar;
    private MaterialButton mMapButton;
    private MapHelper mMapHelper;
    private ViewGroup mQuickViewContainer;
    /**
     * Current search area: set to null on each change of search type, replaced from the refine
     * options, and created or overwritten from the visible map bounds after a user gesture.
     */
    private SearchLocation mSearchLocation;
    private TextView mResultsCountText;

    /**
     * True while the map is shown in place of the list; clustering and the map-specific click
     * handling run only then.
     */
    private boolean mViewingMap = false;
    private GoogleMap mMap;
    private ClusterManager<ListingLocation> mClusterManager;
    private View mMapContainer;
    private SupportMapFragment mMapFragment;
    /**
     * The locations last handed to the cluster manager. As a LinkedHashSet it keeps the store's
     * order and drops entries that compare equal, and moveMapToResults fits the camera to this
     * set.
     */
    private LinkedHashSet<ListingLocation> mClusteredLocations;
    /**
     * The listing shown in the quick view card. It is null while a detail request is pending or
     * the card is hidden, and the quick_view click checks for that.
     */
    private Listing mListing;
    /**
     * Set by a map gesture or a cluster tap, and consumed at the next camera idle to start a
     * search over the visible area.
     */
    private boolean mUserChangedLocation = false;
    /**
     * One-shot flag set when a reverse geocode from a map gesture starts a new search. The next
     * listing locations update clears it and skips moving the camera.
     */
    private boolean mUserChangedLocationSearchActive = false;
    /**
     * Dirty flag set by resetClusterer and cleared only when performClustering actually rebuilds.
     * This lets a rebuild skipped while the list is showing, or before the map is ready, run
     * later.
     */
    private boolean mNeedToPerformClustering = false;
    /**
     * Keeps onListingsUpdated from writing the count until the first page for the current search
     * type has arrived.
     */
    private boolean mListingsAddedAfterLoad = false;
    //endregion

    //region base overrides
    @Override
    protected Vertical getVertical() {
        // Maps the search type to its vertical; the final return falls back to the base field for
        // any other type.
        if (mSearchType == HomesSearchType.Communities) {
            return Vertical.Communities;
        } else if (mSearchType == HomesSearchType.ForSale) {
            return Vertical.Homes;
        } else if (mSearchType == HomesSearchType.ForRent) {
            return Vertical.RentalHomes;
        }

        return mVertical;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Read before super.onCreateView so mSearchType is already set for everything after it.
        // The value is an enum ordinal, so the ForSale ordinal is the default and an ordinal
        // outside the enum would throw.
        if (getArguments() != null && getArguments().containsKey("EXTRA_SEARCH_TYPE")) {
            mSearchType = HomesSearchType.values()[getArguments().getInt("EXTRA_SEARCH_TYPE", HomesSearchType.ForSale.ordinal())];
        }

        View view = super.onCreateView(inflater, container, savedInstanceState);

        mMapHelper = new MapHelper();

        mForRentAdapter = new CategoryListAdapter(getLifecycleActivity(), R.layout.list_item_category);
        mForRentAdapter.setHideCategoryCount(true);
        mForRentAdapter.setVertical(mVertical);

        view.findViewById(R.id.button_for_sale).setOnClickListener(this);
        view.findViewById(R.id.button_for_rent).setOnClickListener(this);
        view.findViewById(R.id.button_communities).setOnClickListener(this);
        mControlBar = view.findViewById(R.id.control_bar);
        mResultsCountText = view.findViewById(R.id.results_count_text);
        // Kept blank until onListingsAdded supplies a total.
        mResultsCountText.setText("");
        mMapButton = view.findViewById(R.id.button_map);


        if (mMapButton != null) {
            mMapButton.setOnClickListener(this);
        }
        mMapContainer = view.findViewById(R.id.map_container);
        if (mMapContainer != null) {
            // Starts INVISIBLE rather than GONE; toggleMap later switches it between VISIBLE and
            // GONE.
            mMapContainer.setVisibility(View.INVISIBLE);
            // The cast requires the host activity to be an AppCompatActivity.
            FragmentManager fm = ((AppCompatActivity) getLifecycleActivity()).getSupportFragmentManager();
            //utah center point
            CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(40.6669, -111.888)).zoom(8.75f).build();
            // The starting camera is baked into the map options, so the map opens there before
            // centerMapOnLocation moves it.
            mMapFragment = SupportMapFragment.newInstance(new GoogleMapOptions().camera(cameraPosition));
            fm.beginTransaction()
                    .replace(R.id.map_container, mMapFragment)
                    .commit();

            // onMapReady arrives asynchronously, and until then mMap stays null, so every map step
            // below is guarded by a null check.
            mMapFragment.getMapAsync(this);
        }

        mQuickViewContainer = (ViewGroup) view.findViewById(R.id.listing_quick_view_container);
        if (mQuickViewContainer != null) {
            mQuickViewContainer.setVisibility(View.GONE);
        }

        // Locations are requested along with the listings so that map pins can be built from the
        // same query.
        getListingsQueryStore().setIncludeLocations(true);

        // When the fragment opens on for rent or communities, the radio buttons are checked to
        // match, both fixed ads are hidden, and the store is switched to that vertical without
        // featured listings. ForSale keeps the layout's defaults.
        if (mSearchType == Constants.HomesSearchType.Communities || mSearchType == Constants.HomesSearchType.ForRent) {
            ((RadioButton) view.findViewById(R.id.button_for_sale)).setChecked(false);
            ((RadioButton) view.findViewById(R.id.button_for_rent)).setChecked(mSearchType == Constants.HomesSearchType.ForRent);
            ((RadioButton) view.findViewById(R.id.button_communities)).setChecked(mSearchType == Constants.HomesSearchType.Communities);

            getBottomAdWrapper().setVisibility(View.GONE);
            getTopAdWrapper().setVisibility(View.GONE);

            if (mSearchType == Constants.HomesSearchType.Communities) {
                getListingsQueryStore().setVertical(Vertical.Communities);
            } else {
                getListingsQueryStore().setVertical(Vertical.RentalHomes);
            }
            getListingsQueryStore().setIncludeFeatured(false);
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        // The base class handles its shared clicks first; the ids below are the ones specific to
        // this screen.
        super.onClick(v);
        Log.d("MAPTEST", "a click here HomeClassifiedsResultsFragment");

        // Each search type button clears the count and reloads. button_close and quick_view belong
        // to the inflated quick view card, which registers this fragment as its click listener.
        switch (v.getId()) {
            case R.id.button_map:
                toggleMap();
                break;
            case R.id.button_for_sale:
                mSearchType = HomesSearchType.ForSale;
                mResultsCountText.setText("");
                loadData();
                break;
            case R.id.button_for_rent:
                mSearchType = Constants.HomesSearchType.ForRent;
                mResultsCountText.setText("");
                loadData();
                break;
            case R.id.button_communities:
                mSearchType = Constants.HomesSearchType.Communities;
                mResultsCountText.setText("");
                loadData();
                break;
            case R.id.button_close:
                hideQuickView();
                break;
            case R.id.quick_view:
                if (mListing != null) {
                    handleListingClick(mListing, -1);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results for request codes 2 or 6 that carry data are inspected. If the new
        // result has no sort key but the store still has one, the stale key is cleared before the
        // base class handles the result.
        if (resultCode == Activity.RESULT_OK && (requestCode == 2 || requestCode == 6) &&
                data != null && getListingsQueryStore() != null) {
            String newKey = data.getStringExtra("EXTRA_SORT_KEY");
            String oldKey = getListingsQueryStore().getSortKey();

            if (newKey == null && oldKey != null) {
                initSortKey(null); //the key was removed for this type of search, so reset it
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onListingsUpdated() {
        super.onListingsUpdated();

        // Counts are refreshed on later updates only after onListingsAdded has run for the current
        // load.
        if (mListingsAddedAfterLoad) {
            updateResultsCountText();
        }
    }

    @Override
    protected boolean shouldRequestAdOnListingsUpdated() {
        // Ads are requested on listing updates only for non-community searches shown as a list.
        return mSearchType != Constants.HomesSearchType.Communities && !mViewingMap;
    }

    @Override
    public void onListingsAdded() {
        super.onListingsAdded();

        Log.d("MAPTEST", "onListingsAdded");
        // Lets later onListingsUpdated calls refresh the count for this load.
        mListingsAddedAfterLoad = true;

        updateResultsCountText();
        // Hides the spinner that onClearResultsForRequery shows in map mode.
        showProgressBar(false);
    }

    @Override
    protected void updateNoResultsTextIfNeeded() {
        super.updateNoResultsTextIfNeeded();

        // The spinner is also stopped when the no-results text is visible, because no listings
        // will arrive to stop it.
        if (getNoResultsText() != null && getNoResultsText().getVisibility() == View.VISIBLE) {
            showProgressBar(false);
        }
    }

    @Override
    public void onClearResultsForRequery() {
        super.onClearResultsForRequery();

        // In map mode the list's empty state cannot be seen, so a spinner shows that a requery is
        // running.
        if (mViewingMap) {
            showProgressBar(true);
        }
    }

    /**
     * Does nothing for empty results; updateNoResultsTextIfNeeded still stops the spinner in that
     * case.
     */
    @Override
    public void onListingsEmptyResults() {
    }

    @Override
    protected void handleListingClick(Listing listing, int position) {

        // In map mode the listing opens directly, with the position passed as the offset (−1 when
        // it comes from the quick view), and a click is logged. In list mode the base class
        // handles it.
        if (mViewingMap) {
            int offset = position;

            ActivityHelper.openListingActivity(getLifecycleActivity(), null, listing, getRefineOptions(), offset);
            CommerceAnalytics.logClickEvent(listing, offset);
        } else {
            super.handleListingClick(listing, position);
        }
    }

    @Override
    protected void handleRefineOptionsUpdated() {
        super.handleRefineOptionsUpdated();

        // Guarded because the refine options may be null here; updateSearchLocation below reads
        // them without a check.
        if (getRefineOptions() != null) {
            mSearchLocation = getRefineOptions().getSearchLocation();
        }
    }

    @Override
    protected void updateSearchLocation() {
        super.updateSearchLocation();

        mSearchLocation = getRefineOptions().getSearchLocation();
    }

    @Override
    public void onListingLocationsUpdated() {
        Log.d("MAPTEST", "we have this many pins: " + getListingsQueryStore().getListingLocations().size());

        // An update caused by a map-gesture search leaves the camera where the user put it; any
        // other update moves the camera to fit the results.
        boolean moveMapToResults = !mUserChangedLocationSearchActive;
        if (mUserChangedLocationSearchActive) {
            mUserChangedLocationSearchActive = false;
        }

        // Resetting marks clustering as needed, so performClustering rebuilds right away if the
        // map is showing, or later when it becomes visible.
        resetClusterer();
        performClustering(moveMapToResults);
    }

    @Override
    public void onSortChanged() {
        // Only the for-sale search passes sort changes on to the base class.
        if (mSearchType == Constants.HomesSearchType.ForSale) {
            super.onSortChanged();
        }
    }

    @Override
    protected String generateSortSeed() {
        // For ForSale and Communities the seed is the current time in milliseconds, so each search
        // gets a different seeded featured order.
        if (mSearchType == Constants.HomesSearchType.Communities || mSearchType == Constants.HomesSearchType.ForSale) {
            return Long.toString(new Date().getTime());
        } else {
            return super.generateSortSeed();
        }
    }
    //endregion

    //region private methods
    private void loadData() {
        // Cleared so the count is not updated until the new search type's first page arrives.
        mListingsAddedAfterLoad = false;

        // The recycler view is rebuilt before requerying so results for the new type land in a
        // fresh list.
        setupListingsRecyclerView();
        if (mSearchType == Constants.HomesSearchType.ForSale) {
            mControlBar.setVisibility(View.VISIBLE);
            // Featured listings are included only for the for-sale search.
            initDataAndRequery(true);
        } else if (mSearchType == Constants.HomesSearchType.ForRent) {
            getBottomAdWrapper().setVisibility(View.GONE);
            getTopAdWrapper().setVisibility(View.GONE);
            mControlBar.setVisibility(View.VISIBLE);
            initDataAndRequery(false);
        } else if (mSearchType == Constants.HomesSearchType.Communities) {
            getBottomAdWrapper().setVisibility(View.GONE);
            getTopAdWrapper().setVisibility(View.GONE);
            mControlBar.setVisibility(View.VISIBLE);
            initDataAndRequery(false);
        }

        // A new search type always returns to the list view: toggleMap flips mViewingMap back to
        // false.
        if (mViewingMap) {
            toggleMap();
        }
        // Old clusters and any remaining markers are removed so pins from the previous search type
        // do not linger.
        if (mMap != null) {
            resetClusterer();
            mMap.clear();
        }
    }

    /**
     * The refine options are rebuilt for the new vertical before they are given to the store. The
     * sort seed is set only when featured listings are included and the vertical randomizes
     * featured listings with a seed.
     */
    private void initDataAndRequery(boolean includeFeatured) {
        initSortKey(null);
        setRefineOptions(RefineOptions.newForVertical(getVertical()));
        mSearchLocation = null;
        getFavoritesHelper().reset(getVertical());

        getListingsQueryStore().setRefineOptions(getRefineOptions());
        getListingsQueryStore().setVertical(getVertical());
        getListingsQueryStore().setIncludeFeatured(includeFeatured);
        if (includeFeatured && ListingTypeMeta.isFeaturedRandomizedWithSeed(getVertical())) {
            getListingsQueryStore().setSeedFeatured(true);
            getListingsQueryStore().setSortSeed(generateSortSeed());
        }
        // All store settings must be in place before this call, which drops the current results
        // and queries again.
        getListingsQueryStore().clearResultsAndRequery();

        updateLocationText();

        if (mMap != null) {
            centerMapOnLocation(true);
        }

        // Clears the adapter's items and reattaches it so the old type's rows disappear at once.
        getItems().clear();
        getRecylerView().setAdapter(getAdapter());
    }

    private void toggleMap() {
        mViewingMap = !mViewingMap;
        // Commerce impressions are logged by the store only in list mode, and their source is
        // tagged "map" or "srp" by mode.
        getListingsQueryStore().setLogCommerceAnalytics(!mViewingMap);
        getListingsQueryStore().setImpressionsSource(mViewingMap ? "map" : "srp");

        // The icon shows the mode the button will switch to.
        mMapButton.setIcon(ContextCompat.getDrawable(getLifecycleActivity(), mViewingMap ? R.drawable.list_toggle : R.drawable.map_toggle));

        // The list is made INVISIBLE rather than GONE while the map is shown.
        getRecylerView().setVisibility(mViewingMap ? View.INVISIBLE : View.VISIBLE);
        mMapContainer.setVisibility(mViewingMap ? View.VISIBLE : View.GONE);

        // The fixed ad slots apply only to sale and rent searches; the placement string picks the
        // bottom or top slot, and both are hidden on the map.
        if (mSearchType == HomesSearchType.ForSale || mSearchType == Constants.HomesSearchType.ForRent) {
            boolean showBottomAd = false;
            boolean showTopAd = false;

            // the ad placement decides which fixed ad slot is shown in the list view
            if (getAdPlacement() != null && getAdPlacement().equalsIgnoreCase("A (Fixed-Bottom, Inline-12)")) {
                showBottomAd = true;
            } else if (getAdPlacement() != null && (getAdPlacement().equalsIgnoreCase("B (Fixed-Top, Inline-12)") ||
                    getAdPlacement().equalsIgnoreCase("D (Fixed-Top, Inline-10)"))) {
                showTopAd = true;
            }

            getBottomAdWrapper().setVisibility((!mViewingMap && showBottomAd) ? View.VISIBLE : View.GONE);
            getTopAdWrapper().setVisibility((!mViewingMap && showTopAd) ? View.VISIBLE : View.GONE);
        }

        // Returning to the list closes the quick view and logs impressions for the current
        // listings from position 0. Opening the map clusters, and moves the camera only when a
        // search location exists.
        if (!mViewingMap) {
            mQuickViewContainer.setVisibility(View.GONE);
            if (getListingsQueryStore().getListings().size() > 0) {
                CommerceAnalytics.logImpressionsEvent(getListingsQueryStore().getListings(), 0, "srp");
            }
        } else {
            performClustering(mSearchLocation != null);
        }
    }

    private void performClustering(boolean moveMapToResults) {
        // Runs first because the manager can be created only once the map is ready and visible.
        setupClusterer();

        // A rebuild needs a visible map, a ready map, a manager and a pending dirty flag. The flag
        // is cleared before the work is done, so a reset during the rebuild is not lost.
        if (mViewingMap && mMap != null && mClusterManager != null && mNeedToPerformClustering) {
            mNeedToPerformClustering = false;

            if (mClusteredLocations == null) {
                mClusteredLocations = new LinkedHashSet<>();
            }
            mClusteredLocations.clear();
            mClusteredLocations.addAll(getListingsQueryStore().getListingLocations());

            // Items are cleared before adding so each rebuild reflects only the current locations.
            mClusterManager.clearItems();
            mClusterManager.addItems(mClusteredLocations);
            mClusterManager.cluster();

            if (moveMapToResults) {
                moveMapToResults();
            }
        }
    }

    private void resetClusterer() {
        // Set even when no manager exists yet, so the first performClustering after the map
        // appears still rebuilds.
        mNeedToPerformClustering = true;
        if (mClusterManager != null) {
            mClusterManager.clearItems();
            mClusterManager.cluster();

            // Clears the highlighted pin and refreshes the max zoom, since the vertical may have
            // changed.
            if (mClusterManager.getRenderer() instanceof ListingClusterRenderer) {
                ((ListingClusterRenderer)mClusterManager.getRenderer()).setCurrentClusterItem(null);
                ((ListingClusterRenderer)mClusterManager.getRenderer()).setMaxZoom(getMaxZoomForClustering());
            }
        }
    }

    private void setupClusterer() {
        // Created lazily and only once. Marker clicks on the map are routed through the manager,
        // which forwards cluster and item taps to this fragment.
        if (mViewingMap && mMap != null && mClusterManager == null) {
            mClusterManager = new ClusterManager<>(getLifecycleActivity(), mMap);
            mClusterManager.setRenderer(new ListingClusterRenderer(getLifecycleActivity(),
                                                                   mMap,
                                                                   mClusterManager,
                                                                   getMaxZoomForClustering()));

            mMap.setOnMarkerClickListener(mClusterManager);
            mClusterManager.setOnClusterClickListener(this);
            mClusterManager.setOnClusterItemClickListener(this);
        }
    }

    private int getMaxZoomForClustering() {
        // For example, rentals and communities stop clustering at zoom 12, and for-sale homes at
        // 14.
        return (getVertical() == Vertical.Communities || getVertical() == Vertical.RentalHomes) ? 12 : 14;
    }

    private void centerMapOnLocation(boolean locationChanged) {
        // Exceptions from MapHelper are logged and swallowed, so a failed centering does not stop
        // the search.
        try {
            mMapHelper.centerMapOnLocation(mMap, getVertical(), mSearchLocation, this, locationChanged);
        } catch (Exception e) {
            Log.d("HomeMap", "center failed (exception)");
            e.printStackTrace();
        }
    }

    private void moveMapToResults() {
        // With no search location the map uses default centering. With a location and pins it fits
        // the pin bounds, and with a location but no pins it centers on the location.
        if (mSearchLocation == null) {
            centerMapOnLocation(false);
        } else if (mClusteredLocations != null && mClusteredLocations.size() > 0) {
            mMapHelper.moveMapToLocationBounds(mMap, mClusteredLocations);
        } else {
            centerMapOnLocation(false);
        }
    }

    private void updateResultsCountText() {
        if (getListingsQueryStore() != null) {
            int count = getListingsQueryStore().getLastResponseTotalListingCount();

            // A negative total is not shown, and the text keeps its last value.
            if (count >= 0) {
                final int fcount = count;
                // Posted to the view's queue so the text is set on the UI thread; for example, 42
                // becomes "42 Results".
                mResultsCountText.post(() -> mResultsCountText.setText("" + fcount + " Results"));
            }
        }
    }

    /**
     * Inflates one of three card layouts by the listing's runtime type into the cleared container,
     * wires the close and card clicks, records the listing as viewed and logs a single map
     * impression.
     */
    private void displayQuickView(Listing listing) {
        mListing = listing;
        mQuickViewContainer.removeAllViews();
        mQuickViewContainer.setVisibility(View.VISIBLE);

        View quickView = null;

        if (mListing instanceof HomeListing) {
            quickView = getLifecycleActivity().getLayoutInflater().inflate(R.layout.view_quick_home, mQuickViewContainer, true);
            TextView title = (TextView)quickView.findViewById(R.id.title);
            TextView price = (TextView)quickView.findViewById(com.dranovan.android.classifieds.R.id.price);
            TextView infoText = (TextView)quickView.findViewById(R.id.info);
            title.setText(FormatHelper.getListingText(mListing.getListingDetailTitle()));
            price.setText(mListing.getPrice());
            infoText.setText(ListingHelper.getHomesBedroomText((HomeListing)mListing));

            SimpleDraweeView photo = quickView.findViewById(R.id.image_main);

            ImageLoader.getInstance().loadListingThumbImageCached(getLifecycleActivity(), listing.getThumbnailUrl(), listing.getPlaceholderImageId(), photo);
        } else if (mListing instanceof CommunityListing) {
            quickView = getLifecycleActivity().getLayoutInflater().inflate(R.layout.view_quick_community, mQuickViewContainer, true);
            TextView title = (TextView)quickView.findViewById(R.id.title);
            TextView address = (TextView)quickView.findViewById(R.id.address);
            TextView price = (TextView)quickView.findViewById(com.dranovan.android.classifieds.R.id.price);
            title.setText(FormatHelper.getListingText(mListing.getListingDetailTitle()));
            address.setText(((CommunityListing)mListing).getFullAddress());
            price.setText(mListing.getPrice());
            // The price line is hidden when the community has no price.
            price.setVisibility(TextUtils.isEmpty(mListing.getPrice()) ? View.GONE : View.VISIBLE);

            SimpleDraweeView logo = quickView.findViewById(R.id.image_logo);

            ImageLoader.getInstance().loadImageNoReplace(getLifecycleActivity(), ((CommunityListing)mListing).getLogoUrl(), logo);
        } else if (mListing instanceof RentalHomeListing) {
            RentalHomeListing rentalHomeListing = (RentalHomeListing)mListing;
            quickView = getLifecycleActivity().getLayoutInflater().inflate(R.layout.view_quick_rental_home, mQuickViewContainer, true);
            TextView title = (TextView)quickView.findViewById(R.id.title);
            TextView address = (TextView)quickView.findViewById(R.id.address);
            TextView price = (TextView)quickView.findViewById(com.dranovan.android.classifieds.R.id.price);
            TextView bedroomCount = (TextView)quickView.findViewById(R.id.beds_baths);
            title.setText(rentalHomeListing.getListingDetailTitle());
            address.setText(FormatHelper.getListingText(rentalHomeListing.getFullAddress()));
            price.setText(rentalHomeListing.getPrice());
            bedroomCount.setText(ListingHelper.getRentalHomesBedroomText(rentalHomeListing));

            SimpleDraweeView photo = quickView.findViewById(R.id.image_main);
            ImageLoader.getInstance().loadListingThumbImageCached(getLifecycleActivity(), rentalHomeListing.getThumbnailUrl(), rentalHomeListing.getPlaceholderImageId(), photo);
        }

        quickView.findViewById(R.id.button_close).setVisibility(View.VISIBLE);
        quickView.findViewById(R.id.button_close).setOnClickListener(this);

        quickView.findViewById(R.id.quick_view).setClickable(true);
        quickView.findViewById(R.id.quick_view).setOnClickListener(this);

        // The viewed record is keyed by the detail id and the vertical.
        setListingViewed(mListing.getIdForDetailCall(), getVertical());

        Listing impressionsLis[] = {mListing};
        CommerceAnalytics.logImpressionsEvent(Arrays.asList(impressionsLis), 0, "map");
    }

    private void hideQuickView() {
        mListing = null;
        mQuickViewContainer.setVisibility(View.GONE);
        mQuickViewContainer.removeAllViews();

        // Tells the renderer that the highlighted pin has now been viewed.
        if (mClusterManager.getRenderer() instanceof ListingClusterRenderer) {
            ((ListingClusterRenderer)mClusterManager.getRenderer()).setCurrentClusterItemViewed();
        }
    }

    private void setListingViewed(String listingId, Vertical vertical) {

        // Realm's copyToRealmOrUpdate overwrites a record with the same primary key, so viewing a
        // listing again does not add a duplicate.
        Realm realm = DataStore.Companion.getRealm();
        realm.beginTransaction();
        ViewedListing viewed = ViewedListing.build(listingId, vertical.toString());
        realm.copyToRealmOrUpdate(viewed);
        realm.commitTransaction();
    }
    //endregion

    //region interface overrides - OnMapReadyCallback
    @Override
    public void onMapReady(GoogleMap googleMap) {
        Log.d("MAPTEST1", "onMapReady");
        mMap = googleMap;
        // The map's load, idle and move-start events are all handled by this fragment.
        mMap.setOnMapLoadedCallback(this);
        mMap.setOnCameraIdleListener(this);
        mMap.setOnCameraMoveStartedListener(this);

        mMap.getUiSettings().setRotateGesturesEnabled(false);
        mMap.getUiSettings().setTiltGesturesEnabled(false);
        mMap.getUiSettings().setZoomGesturesEnabled(true);
        mMap.getUiSettings().setRotateGesturesEnabled(false);
        mMap.getUiSettings().setCompassEnabled(true);
        mMap.setPadding(0, 0, 0, 0);

        // Centers and clusters without fitting to results; onMapLoaded does the fit once the tiles
        // have loaded.
        centerMapOnLocation(false);
        performClustering(false);
    }

    @Override
    public void onMapLoaded() {
        // Fits the camera to the search location or pins once the map has fully loaded.
        moveMapToResults();
    }
    //endregion

    //region interface overrides - GoogleMap.OnCameraMoveStartedListener

    @Override
    public void onCameraMoveStarted(int reason) {
        // Only user gestures count; a cluster tap sets the same flag itself before it animates the
        // camera.
        if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
            mUserChangedLocation = true;
        }
    }
    //endregion

    //region interface overrides - GoogleMap.OnCameraIdleListener
    @Override
    public void onCameraIdle() {
        if (mClusterManager != null) {
            // Forwarded so the cluster manager can recompute clusters for the new zoom.
            mClusterManager.onCameraIdle();
        }

        if (mUserChangedLocation) {
            mUserChangedLocation = false;

            if (mSearchLocation == null) {
                mSearchLocation = new SearchLocation();
            }
            // The visible region's southwest and northeast corners become the search box, and the
            // map's width in miles becomes the radius.
            LatLngBounds curScreen = mMap.getProjection().getVisibleRegion().latLngBounds;

            mSearchLocation.setLatLng(curScreen.southwest.latitude, curScreen.southwest.longitude,
                    curScreen.northeast.latitude, curScreen.northeast.longitude);

            mSearchLocation.setRadiusMiles(mMapHelper.getMapWidthMiles(mMap));

            // Reverse-geocodes the camera center; the tag lets the response handler tell this
            // request apart from others.
            GeocodeRequestEvents.LatLngToCityStateZip request = new GeocodeRequestEvents.LatLngToCityStateZip(
                    mMap.getCameraPosition().target.latitude, mMap.getCameraPosition().target.longitude);
            request.tag = LAT_LNG_REQUEST_TAG_MAP_IDLE;

            postApiRequest(request);
        }
    }
    //endregion

    //region interface overrides - ClusterManager.OnClusterClickListener
    @Override
    public boolean onClusterClick(Cluster<ListingLocation> cluster) {
        Log.d("MAPTEST", "cluster clicked!");
        mUserChangedLocation = true; //when cluster idle => redo search

        // Zooms one level in, centered on the cluster; for example, zoom 10.5 becomes 11.5.
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(cluster.getPosition(),
                (mMap.getCameraPosition().zoom + 1.0f) ));

        return true;
    }
    //endregion

    //region interface overrides - ClusterManager.OnClusterItemClickListener
    @Override
    public boolean onClusterItemClick(ListingLocation listingLocation) {
        Log.d("MAPTEST", "cluster item clicked: " + listingLocation.id);

        // The card is cleared and shown at once, and the detail response fills it. Communities are
        // chosen by search type, and rentals by vertical.
        mListing = null;
        mQuickViewContainer.setVisibility(View.VISIBLE);
        mQuickViewContainer.removeAllViews();

        if (mSearchType == Constants.HomesSearchType.Communities) {
            CommunityRequestEvents.ListingDetail request = new CommunityRequestEvents.ListingDetail();
            request.listingId = listingLocation.id;

            postApiRequest(request);
        } else if (getVertical() == Vertical.RentalHomes) {
            RentalHomeRequestEvents.ListingDetail request = new RentalHomeRequestEvents.ListingDetail();
            request.listingId = listingLocation.id;

            postApiRequest(request);
        } else {
            HomeRequestEvents.ListingDetail request = new HomeRequestEvents.ListingDetail();
            request.listingId = listingLocation.id;

            postApiRequest(request);
        }

        return true;
    }
    //endregion

    //region BUS event handling - KslApiEvents
    @Subscribe
    public void onListingDetailResponse(HomeResponseEvents.ListingDetail response) {
        // Invalid responses are handled by ApiError, and the card stays empty.
        if (ApiError.invalidResponseAndHandle(this, getLifecycleActivity(), response)) return;

        Log.d("MAPTEST", "got listing detail response!: " + response.listing.getListingDetailTitle());

        displayQuickView(response.listing);
    }

    @Subscribe
    public void onListingDetailResponse(CommunityResponseEvents.ListingDetail response) {
        if (ApiError.invalidResponseAndHandle(this, getLifecycleActivity(), response)) return;

        Log.d("MAPTEST", "got listing detail response!: " + response.listing.getListingDetailTitle());

        displayQuickView(response.listing);
    }

    @Subscribe
    public void onListingDetailResponse(RentalHomeResponseEvents.ListingDetail response) {
        if (ApiError.invalidResponseAndHandle(this, getLifecycleActivity(), response)) return;

        Log.d("MAPTEST", "got listing detail response (rental)!: " + response.listing.getListingDetailTitle());

        displayQuickView(response.listing);
    }

    @Override
    @Subscribe
    public void onLocationSearchResponse(GeocodeResponseEvents.Search response) {
        // Responses tagged 11 only move the search point and recenter the map; all other tags go
        // to the base handling.
        if (response.tag == 11) {
            if (mSearchLocation != null) {
                mSearchLocation.setLatLng(response.latitude, response.longitude);
            }

            centerMapOnLocation(false);
        } else {
            super.onLocationSearchResponse(response);
        }

    }

    @Subscribe
    public void onLocationLatLngToCityStateZipResponse(GeocodeResponseEvents.LatLngToCityStateZip response) {
        if (ApiError.invalidResponse(this, response)) return;
        // Responses arriving while the activity is finishing are ignored.
        if (getLifecycleActivity() != null && getLifecycleActivity().isFinishing()) return;

        // Only answers to the map-idle request are used. The flag is set before
        // handleNewLocationSet, so the listing locations update that follows leaves the camera in
        // place.
        if (response.tag == LAT_LNG_REQUEST_TAG_MAP_IDLE) {
            if (mSearchLocation != null) {
                mUserChangedLocationSearchActive = true; //when we get updated listings means we have new locations

                mSearchLocation.setCity(response.city);
                mSearchLocation.setState(response.state);
                mSearchLocation.setZip(response.zip);
                mSearchLocation.setCountry(response.country);
                handleNewLocationSet(mSearchLocation);
                // The new location is also stored for this vertical in LocationHelper.
                LocationHelper.getInstance().setSearchLocation(getVertical(), mSearchLocation);
            }
        }

    }

    @Override
    @Subscribe
    public void onFavoritesResponse(FavoriteListingsSearchResponseEvent response) {
        super.onFavoritesResponse(response);
    }

    @Override
    @Subscribe
    public void onAddFavoriteResponse(KslResponseEvents.AddFavorite response) {
        super.onAddFavoriteResponse(response);
    }

    @Override
    @Subscribe
    public void onRemoveFavoriteResponse(KslResponseEvents.RemoveFavorite response) {
        super.onRemoveFavoriteResponse(response);
    }
    //endregion

    //region methods - protected
    @Override
    protected int getLayoutId() {
        // Supplies this screen's layout, which holds the control bar, the map container and the
        // quick view container.
        return R.layout.fragment_home_classifieds_results;
    }
    //endregion
}
