/*
 * Detail screen for new-home community listings. It shows the community logo, full address and a
 * Google map with a pin at the listing's coordinates, and it sends the move-in-ready and
 * floor-plan tabs to their own activities. onCreateView shows the map button, hides the fixed ad
 * containers and posts a detail request; initViews hides the flag, safety-tip and some contact
 * views. A valid detail response replaces the listing only when none is set or the current one
 * still needs populating, and then calls updateUI(true), which rebuilds the map fragment. The
 * fragment's own onMapReady then sets up gestures and adds the marker.
 */
package com.dranovan.classifieds.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dranovan.classifieds.R;
import com.dranovan.classifieds.feature.search.srp.FloorPlansActivity;
import com.dranovan.classifieds.feature.search.srp.MoveInReadyListingsActivity;
import com.dranovan.classifieds.analytics.Analytics;
import com.dranovan.classifieds.analytics.AnalyticsFormat;
import com.dranovan.classifieds.api.event.CommunityRequestEvents;
import com.dranovan.classifieds.api.event.CommunityResponseEvents;
import com.dranovan.classifieds.api.event.FavoriteListingsSearchResponseEvent;
import com.dranovan.classifieds.api.event.KslResponseEvents;
import com.dranovan.classifieds.helper.ApiError;
import com.dranovan.classifieds.helper.ImageLoader;
import com.dranovan.classifieds.helper.ListingHelper;
import com.dranovan.classifieds.model.CommunityListing;
import com.dranovan.classifieds.model.ListingSerializable;
import com.dranovan.classifieds.model.Vertical;
import com.dranovan.classifieds.feature.details.ListingDetailTabs;
import com.squareup.otto.Subscribe;

public class ListingDetailCommunityFragment extends ListingDetailFragment
        implements OnMapReadyCallback {

    /**
     * Null until updateUI first runs with a CommunityListing and a map container, and replaced
     * whenever the map is reloaded.
     */
    protected SupportMapFragment mMapFragment;
    /**
     * The layout may lack map_container, so every map step checks this for null.
     */
    protected View mMapContainer;
    /**
     * Assigned only in onMapReady, once the asynchronously created map is available.
     */
    private GoogleMap mMap;

    protected SimpleDraweeView mLogoImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        getButtonMapWrapper().setVisibility(View.VISIBLE);
        getAdFixedOuterContainerView().setVisibility(View.GONE);
        getAdFixedContainerView().setVisibility(View.GONE);

        // Unlike the car screen, this request sets no view-increment flag.
        requestListingDetail(getListingId());

        return v;
    }

    @Override
    protected void requestListingDetail(String listingId) {
        CommunityRequestEvents.ListingDetail listingDetailRequest = new CommunityRequestEvents.ListingDetail();
        listingDetailRequest.listingId = listingId;
        postApiRequest(listingDetailRequest);
    }

    @Override
    protected void initViews(View v) {
        super.initViews(v);

        mLogoImage = (SimpleDraweeView) v.findViewById(R.id.logo);

        // The contact name and secondary contact lines are hidden for communities.
        getContactName().setVisibility(View.GONE);
        getContactSecondary().setVisibility(View.GONE);

        mMapContainer = v.findViewById(R.id.map_container);
        if (mMapContainer != null) {
            mMapContainer.setVisibility(View.VISIBLE);
        }

        getButtonFlag().setVisibility(View.GONE);
        getButtonFlagBottom().setVisibility(View.GONE);
        getSafetyTipWrapper().setVisibility(View.GONE);

    }

    @Override
    protected void updateUI() {
        // Passes false so routine refreshes keep the existing map and only create it the first
        // time.
        updateUI(false);
    }

    private void updateUI(boolean reloadMap) {

        super.updateUI();
        if (getListing() instanceof CommunityListing) {
            final CommunityListing listing = (CommunityListing) getListing();
            ImageLoader.getInstance().loadImageNoReplace(getLifecycleActivity(), listing.getLogoUrl(), mLogoImage);

            // TextUtils.isEmpty covers both null and "", so a missing price shows the
            // contact-seller text.
            if (TextUtils.isEmpty(getListing().getPrice())) {
                getPrice().setText(getText(R.string.contact_seller_for_price));
            }

            // Hides the tab at index 2 when the community has no move-in-ready homes.
            getSectionTabs().setTabInvisible(2, !listing.hasMoveInReady());

            // update this so the contact address works
            String address = listing.getFullAddress();

            // Sets the address after super.updateUI so the contact address view shows the
            // community's full address.
            if (address != null && address.length() > 0) {
                getContactAddress().setVisibility(View.VISIBLE);
                getContactAddress().setText(address);
            }

            if (mMapContainer != null) {
                // we got a new API response - need to update the map here
                if (reloadMap || mMapFragment == null) {

                    // The camera is centred on the listing's lat/lon at zoom 16.5, so the map
                    // opens at street level.
                    CameraPosition mapPosition = new CameraPosition.Builder()
                        .target(new LatLng(listing.getLat(), listing.getLon()))
                        .zoom(16.5f).build();

                    // Results come to onMapReady on this fragment; replace() puts the new map in
                    // place of any earlier one in the container.
                    mMapFragment = SupportMapFragment.newInstance(new GoogleMapOptions().camera(mapPosition));
                    mMapFragment.getMapAsync(this);

                    getChildFragmentManager().beginTransaction().replace(R.id.map_container, mMapFragment).commit();
                }
            }

        }

    }

    @Override
    protected void initTabSections() {
        super.initTabSections();
        // The tab at index 3 is always hidden on this screen.
        getSectionTabs().setTabHidden(3, true);
    }

    @Override
    protected void updateContactName() {
        super.updateContactName();
    }

    /**
     * Left empty, so the other-listings section is never filled for communities.
     */
    @Override
    protected void updateOtherListings() {
        // no other listings here
    }

    @Override
    public void onUnhandledTabClicked(String sectionName) {

        // Move-in-ready opens a list that is always tagged with the Homes vertical and titled from
        // that section's display name.
        if ("SECTION_MOVE_IN_READY".equals(sectionName)) {
            Analytics.INSTANCE.triggerListingGaEvent(getListing().getListingDetailTitle() + "|move-in ready", "new communities", AnalyticsFormat.getMemberPosterListingIdString(getListing()), AnalyticsFormat.formatListingPriceAsLong(getListing()));
            Intent intent = new Intent(getLifecycleActivity(), MoveInReadyListingsActivity.class);
            intent.putExtra("EXTRA_LISTING", ListingSerializable.build(getListing()));
            intent.putExtra("EXTRA_LISTING_ID", getListing().getIdForDetailCall());
            intent.putExtra("EXTRA_VERTICAL", Vertical.Homes.ordinal());
            intent.putExtra("EXTRA_LIST_TITLE", ListingDetailTabs.getSectionNameForKey(getLifecycleActivity(), "SECTION_MOVE_IN_READY", mVertical));
            startActivity(intent);
        } else if ("SECTION_FLOOR_PLANS".equals(sectionName)) {
            // Floor plans get only the listing and its ID, with no vertical or title extras.
            Analytics.INSTANCE.triggerListingGaEvent(getListing().getListingDetailTitle() + "|floor plans", "new communities", AnalyticsFormat.getMemberPosterListingIdString(getListing()), AnalyticsFormat.formatListingPriceAsLong(getListing()));
            Intent intent = new Intent(getLifecycleActivity(), FloorPlansActivity.class);
            intent.putExtra("EXTRA_LISTING", ListingSerializable.build(getListing()));
            intent.putExtra("EXTRA_LISTING_ID", getListing().getIdForDetailCall());
            startActivity(intent);
        } else {
            super.onUnhandledTabClicked(sectionName);
        }
    }

    @Subscribe
    public void onListingDetailResponse(CommunityResponseEvents.ListingDetail response) {
        if (ApiError.invalidResponseAndHandle(this, getLifecycleActivity(), response))
            return;

        // only replace the listing when it still needs to be populated
        if (getListing() == null || getListing().needsExtraPopulate()) {
            setListing(ListingHelper.safeCopyListingFromDetailResponse(mVertical, response.listing));
            // The photo adapter is pointed at the new listing before the carousel is refreshed, so
            // it shows the new photos.
            getPhotoAdapter().setListing(getListing());
            refreshPhotoCarousel();
            updateUI(true);
        }

        // Runs on every valid response, even when the listing was not replaced.
        loadAdsIfNeededAfterListingDetailResponse();

    }

    @Subscribe
    @Override
    public void onFavoritesResponse(FavoriteListingsSearchResponseEvent response) {
        super.onFavoritesResponse(response);
    }

    @Subscribe
    @Override
    public void onAddFavoriteResponse(KslResponseEvents.AddFavorite fieldValidationResponse) {
        super.onAddFavoriteResponse(fieldValidationResponse);
    }

    @Subscribe
    @Override
    public void onRemoveFavoriteResponse(KslResponseEvents.RemoveFavorite fieldValidationResponse) {
        super.onRemoveFavoriteResponse(fieldValidationResponse);
    }

    @Override
    public void onMapReady(final GoogleMap map) {

        // they've given us a shiny new map - set it up
        mMap = map;
        // Shows the container again now that a map exists.
        mMapContainer.setVisibility(View.VISIBLE);

        // set some generic map details
        mMap.setPadding(0,0,0,0);
        // Rotation and tilt are disabled while zoom stays enabled, so the map stays north-up and
        // flat.
        mMap.getUiSettings().setRotateGesturesEnabled(false);
        mMap.getUiSettings().setTiltGesturesEnabled(false);
        mMap.getUiSettings().setZoomGesturesEnabled(true);

        // The marker uses the same coordinates as the camera target, so it sits in the centre of
        // the initial view.
        if (getListing() instanceof CommunityListing) {
            // generate the marker icon
            BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.pin_default);
            CommunityListing communityListing = (CommunityListing) getListing();

            MarkerOptions mapMarker = new MarkerOptions()
                    .position(new LatLng(communityListing.getLat(), communityListing.getLon()))
                    .icon(icon);

            mMap.addMarker(mapMarker);

        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.button_web:
                // Only a community listing uses its own URL here; any other listing falls back to
                // the superclass handling.
                if (getListing() instanceof CommunityListing) {
                    CommunityListing listing = (CommunityListing)getListing();
                    ListingHelper.handleWebAction(getLifecycleActivity(), listing, listing.getUrl(), "detail", getAnalyticsListingPosition());
                } else {
                    super.onClick(v);
                }
                break;

            default:
                super.onClick(v);
        }
    }

    @Override
    protected void triggerShareAnalyticEvent() {
        // Share is logged only for community listings; super is not called, so other listings log
        // nothing.
        if (getListing() instanceof CommunityListing) {
            CommunityListing listing = (CommunityListing) getListing();
            Analytics.INSTANCE.triggerListingGaEvent(listing.getListingDetailTitle() + "|share", "new communities", AnalyticsFormat.getMemberPosterListingIdString(getListing()), AnalyticsFormat.formatListingPriceAsLong(getListing()));
        }
    }

    @Override
    protected String getAnalyticsCategoryName() {
        // Returns no category name for this screen.
        return null;
    }
}
