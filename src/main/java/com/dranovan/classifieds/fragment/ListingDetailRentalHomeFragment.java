/*
 * Shows the detail screen for a rental home listing on top of the generic listing detail fragment.
 * When the view is created it posts a detail request on the event bus. The Otto subscriber
 * onListingDetailResponse stores the returned listing if the current one is missing or incomplete,
 * then reruns updateUI with the map forced to rebuild. updateUI fills in the address, the pets and
 * smoking rows and the community amenities tab, and creates a SupportMapFragment whose onMapReady
 * callback, back in this class, adds a pin. Taps on the pets or smoking rows open an HTML policy
 * page, and taps on the amenity tabs open a spec list activity.
 */
package com.dranovan.classifieds.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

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
import com.dranovan.classifieds.ui.activities.HtmlActivity;
import com.dranovan.classifieds.activity.ListingSpecsActivity;
import com.dranovan.classifieds.analytics.Analytics;
import com.dranovan.classifieds.analytics.AnalyticsFormat;
import com.dranovan.classifieds.api.event.FavoriteListingsSearchResponseEvent;
import com.dranovan.classifieds.api.event.KslResponseEvents;
import com.dranovan.classifieds.api.event.RentalHomeRequestEvents;
import com.dranovan.classifieds.api.event.RentalHomeResponseEvents;
import com.dranovan.classifieds.helper.ApiError;
import com.dranovan.classifieds.helper.ListingHelper;
import com.dranovan.classifieds.model.RentalHomeListing;
import com.dranovan.classifieds.model.SpecItem;
import com.dranovan.classifieds.feature.details.ListingDetailTabs;
import com.dranovan.classifieds.view.SpecTableConfig;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class ListingDetailRentalHomeFragment extends ListingDetailFragment
    implements OnMapReadyCallback {

  /**
   * Null when the layout has no map_container; updateUI then returns before any map setup.
   */
  protected View mMapContainer;
  /**
   * Stays null until the first updateUI that has a RentalHomeListing. A non-null value tells later
   * non-forced updateUI calls that the map already exists, so they leave it in place.
   */
  protected SupportMapFragment mMapFragment;
  /**
   * Assigned only in onMapReady, so it is null until the async map load finishes.
   */
  private GoogleMap mMap;

  protected ImageView mPetsStatus;
  private TextView mPetsText;
  private View mPetsWrapper;
  protected ImageView mSmokingStatus;
  private TextView mSmokingText;
  private View mSmokingWrapper;

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup a_vgContainer,
                           @Nullable Bundle a_bSavedInstanceState) {
    View vRoot = super.onCreateView(inflater, a_vgContainer, a_bSavedInstanceState);
    // The map button is shown at once, before any listing data arrives.
    getButtonMapWrapper().setVisibility(View.VISIBLE);
    // Runs on every view creation, so recreating the view sends the request again; the result
    // comes back asynchronously in onListingDetailResponse.
    requestListingDetail(getListingId());
    return vRoot;
  }

  @Override
  protected void requestListingDetail(String a_sId) {
    RentalHomeRequestEvents.ListingDetail eventRequestListingDetail =
        new RentalHomeRequestEvents.ListingDetail();
    eventRequestListingDetail.listingId = a_sId;
    // The matching RentalHomeResponseEvents.ListingDetail is received by onListingDetailResponse.
    postApiRequest(eventRequestListingDetail);
  }

  @Override
  protected void initViews(View a_vRoot) {
    super.initViews(a_vRoot);
    View vViewCountWrapper = a_vRoot.findViewById(R.id.view_count_wrapper);
    if (vViewCountWrapper != null) {
      vViewCountWrapper.setVisibility(View.GONE);
    }

    // Unlike the view count and map lookups, these results are not null-checked, so the layout
    // must contain all six allowed_item views or the setText calls throw.
    mPetsText = a_vRoot.findViewById(R.id.allowed_item_top_text);
    mPetsText.setText(getString(R.string.pets));
    mSmokingText = a_vRoot.findViewById(R.id.allowed_item_bottom_text);
    mSmokingText.setText(getString(R.string.smoking));
    mPetsStatus = a_vRoot.findViewById(R.id.allowed_item_top_check);
    mSmokingStatus = a_vRoot.findViewById(R.id.allowed_item_bottom_check);
    mPetsWrapper = a_vRoot.findViewById(R.id.allowed_item_top_wrapper);
    mSmokingWrapper = a_vRoot.findViewById(R.id.allowed_item_bottom_wrapper);

    getContactSecondary().setVisibility(View.GONE);
    mMapContainer = a_vRoot.findViewById(R.id.map_container);
    if (mMapContainer != null) {
      mMapContainer.setVisibility(View.VISIBLE);
    }
  }

  @Override
  protected void initTabSections() {
    super.initTabSections();
    // Tab index 3 is hidden unconditionally for rentals, while index 2 is toggled per listing in
    // updateUI.
    getSectionTabs().setTabHidden(3, true);
  }

  @Override
  protected void updateOtherListings() {
    // Other listings are not shown for rental homes
  }

  @Override
  protected void updateUI() {
    // Calls from the superclass take the non-forced path, so the map fragment is created only the
    // first time.
    updateUI(false);
  }
  @Override
  protected void updateContactName() {
    super.updateContactName();
  }

  /**
   * A true flag, passed only from the detail response handler, replaces an existing map fragment
   * so the camera recenters on the newly loaded coordinates.
   */
  private void updateUI(boolean a_bForceRereadData) {
    super.updateUI();
    if (getListing() instanceof RentalHomeListing) {
      RentalHomeListing rhl = (RentalHomeListing) getListing();

      // Only show the address when there is one
      String sAddress = rhl.getFullAddress();
      // An empty address does not hide the view; it keeps whatever state the superclass left it
      // in.
      if (sAddress != null && sAddress.length() > 0) {
        getContactAddress().setVisibility(View.VISIBLE);
        getContactAddress().setText(sAddress);
      }

      // Show the PETS allowed section
      updatePetPolicyUI();

      // Show the SMOKING allowed section
      updateSmokingPolicyUI();

      // Only allow the community amenity tab if data is there
      getSectionTabs().setTabHidden(2, rhl.getCommunityAmenitiesSpecs().isEmpty());

      // Only worry about the map if we have a map container, otherwise cut early
      if (mMapContainer == null) {
        return;
      }
      // Only add the map fragment and set the map ready if it hasn't been already.
      if (a_bForceRereadData || mMapFragment == null) {

        // Set up a map fragment and link with this fragment as the callback
        CameraPosition cpBounds = new CameraPosition.Builder()
            .target(new LatLng(rhl.getLat(), rhl.getLon())).zoom(16.5f).build();
        // The camera is centred on the listing's lat/lon at zoom 16.5 and passed as initial
        // options, so the map opens already positioned.
        mMapFragment = SupportMapFragment.newInstance(new GoogleMapOptions().camera(cpBounds));
        // The map loads asynchronously; onMapReady on this fragment receives it and adds the
        // marker.
        mMapFragment.getMapAsync(this);

        // replace, not add, so a forced rebuild swaps out the previous map fragment in the
        // container instead of stacking a second one.
        getChildFragmentManager().beginTransaction().replace(R.id.map_container, mMapFragment)
            .commit();
      }
    }
  }

  @Override
  public void onUnhandledTabClicked(String a_sKeyTab) {
    // Both amenity keys share one path: property amenities are the default list, and the community
    // key swaps in the other list.
    if ("SECTION_PROPERTY_AMENITIES".equals(a_sKeyTab)
        || "SECTION_COMMUNITY_AMENITIES".equals(a_sKeyTab)) {
      // The cast is unchecked here, so this path assumes the loaded listing is a
      // RentalHomeListing.
      ArrayList<SpecItem> listItemsAmenity =
          ((RentalHomeListing) getListing()).getPropertyAmenitiesSpecs();

      if ("SECTION_COMMUNITY_AMENITIES".equals(a_sKeyTab)) {
        listItemsAmenity = ((RentalHomeListing) getListing()).getCommunityAmenitiesSpecs();
      }

      String sHeading = ListingDetailTabs.getSectionNameForKey(getLifecycleActivity(), a_sKeyTab,
          mVertical);
      SpecTableConfig config = SpecTableConfig.forFooter();
      config.boldValues = true;

      // The vertical is sent as its ordinal along with the spec list, a footer-style config with
      // bold values, and the localized section heading.
      Intent intAmenities = new Intent(getLifecycleActivity(), ListingSpecsActivity.class);
      intAmenities.putExtra("EXTRA_VERTICAL", mVertical.ordinal());
      intAmenities.putExtra("EXTRA_SPECIFICATIONS", listItemsAmenity);
      intAmenities.putExtra("EXTRA_SPECIFICATIONS_CONFIG", config);
      intAmenities.putExtra("EXTRA_HEADING_TEXT", sHeading);
      startActivity(intAmenities);
    } else {
      super.onUnhandledTabClicked(a_sKeyTab);
    }
  }

  @Subscribe
  public void onListingDetailResponse(RentalHomeResponseEvents.ListingDetail a_eventReceived) {
    // An invalid response is handled by ApiError and the method returns early, skipping both the
    // listing update and the ad load.
    if (ApiError.invalidResponseAndHandle(this, getLifecycleActivity(), a_eventReceived)) {
      return;
    }

    // Only populate the listing when it is missing or incomplete
    if (getListing() == null || getListing().needsExtraPopulate()) {
      // A response with a null listing leaves the screen unchanged, but ads are still loaded
      // below.
      if (a_eventReceived.listing != null) {
        setListing(ListingHelper.safeCopyListingFromDetailResponse(mVertical,
            a_eventReceived.listing));
        // The carousel is refreshed before updateUI(true) so the photos and the forced map rebuild
        // both use the new listing.
        refreshPhotoCarousel();
        updateUI(true);
      }
    }

    loadAdsIfNeededAfterListingDetailResponse();
  }

  @Override
  @Subscribe
  public void onFavoritesResponse(FavoriteListingsSearchResponseEvent a_eventReceived) {
    // Otto finds @Subscribe methods only on the registered object's own class, so these
    // pass-through overrides let the inherited handlers receive events.
    super.onFavoritesResponse(a_eventReceived);
  }

  @Override
  @Subscribe
  public void onAddFavoriteResponse(KslResponseEvents.AddFavorite a_eventReceived) {
    super.onAddFavoriteResponse(a_eventReceived);
  }

  @Override
  @Subscribe
  public void onRemoveFavoriteResponse(KslResponseEvents.RemoveFavorite a_eventReceived) {
    super.onRemoveFavoriteResponse(a_eventReceived);
  }

  @Override
  protected String getAnalyticsCategoryName() {
    // This fragment reports no analytics category name.
    return null;
  }

  @Override
  public void onMapReady(GoogleMap a_map) {
    mMap = a_map;
    // The container is made visible again in case anything hid it while the map was loading.
    mMapContainer.setVisibility(View.VISIBLE);
    // Set some map attributes.
    mMap.setPadding(0, 0, 0, 0);
    mMap.getUiSettings().setRotateGesturesEnabled(false);
    mMap.getUiSettings().setTiltGesturesEnabled(false);
    mMap.getUiSettings().setZoomGesturesEnabled(true);

    // Checked because the listing may have changed or be of another type by the time the async map
    // callback runs.
    if (getListing() instanceof RentalHomeListing) {
      RentalHomeListing rhl = (RentalHomeListing) getListing();
      BitmapDescriptor bdListingPin = BitmapDescriptorFactory.fromResource(R.drawable.pin_default);
      MarkerOptions markerOptions =
          new MarkerOptions().position(new LatLng(rhl.getLat(), rhl.getLon())).icon(bdListingPin);

      mMap.addMarker(markerOptions);
    }
  }

  @Override
  public void onClick(View a_vv) {
    int id = a_vv.getId();
    // Only the pets (top) and smoking (bottom) rows are handled here; every other view falls
    // through to the superclass.
    if (id == R.id.allowed_item_top_wrapper || id == R.id.allowed_item_bottom_wrapper) {
      Intent intent = new Intent(getLifecycleActivity(), HtmlActivity.class);

      if (a_vv.getId() == R.id.allowed_item_bottom_wrapper) {
        String sTitle = getString(R.string.smoking_policy);
        intent.putExtra("EXTRA_TITLE", sTitle);
        // The raw description is wrapped in a single paragraph tag to form the HTML body shown by
        // HtmlActivity.
        intent.putExtra("EXTRA_HTML",
            "<p>" + ((RentalHomeListing) getListing()).getSmokingDescription() + "</p>");
      } else {
        String sTitle = getString(R.string.pet_policy);
        intent.putExtra("EXTRA_TITLE", sTitle);
        intent.putExtra("EXTRA_HTML",
            "<p>" + ((RentalHomeListing) getListing()).getPetsDescription() + "</p>");
      }

      startActivity(intent);
    } else {
      super.onClick(a_vv);
    }
  }

  @Override
  protected void triggerShareAnalyticEvent() {
    if (getListing() instanceof RentalHomeListing) {
      RentalHomeListing rhl = (RentalHomeListing) getListing();
      // Sends an event whose action is the listing title plus "|share", with the fixed category
      // "for rent" and the member, poster and listing id string as the label.
      Analytics.INSTANCE.triggerGaEvent(rhl.getListingDetailTitle() + "|share",
          "for rent", AnalyticsFormat.getMemberPosterListingIdString(getListing()));
    }
  }

  /**
   * Pull the pet data from listing and set it on the UI
   */
  private void updatePetPolicyUI() {
    RentalHomeListing rhl = (RentalHomeListing) getListing();

    // Pick the check image based on whether pets are allowed
    mPetsStatus.setImageDrawable(rhl.getPetsAllowed() ?
        ContextCompat.getDrawable(getLifecycleActivity(), R.drawable.check_enabled) :
        ContextCompat.getDrawable(getLifecycleActivity(), R.drawable.check_disabled));

    // The row is made clickable and styled as a link only when there is a description, which is
    // the only case in which onClick can open the pet policy page.
    if (TextUtils.isEmpty(rhl.getPetsDescription())) {
      mPetsWrapper.setOnClickListener(null);
      mPetsText.setTextColor(ContextCompat.getColor(getLifecycleActivity(),
          R.color.text_normal));
    } else {
      mPetsWrapper.setOnClickListener(this);
      mPetsText.setTextColor(ContextCompat.getColor(getLifecycleActivity(),
          R.color.blue_fill_color));
    }
  }

  /**
   * Take the smoking information and set it on the UI
   */
  private void updateSmokingPolicyUI() {
    RentalHomeListing rhl = (RentalHomeListing) getListing();

    // Pick the check image based on whether smoking is allowed
    mSmokingStatus.setImageDrawable(rhl.getSmokingAllowed() ?
        ContextCompat.getDrawable(getLifecycleActivity(), R.drawable.check_enabled) :
        ContextCompat.getDrawable(getLifecycleActivity(), R.drawable.check_disabled));

    // Only let the user click on the text when there is smoking info
    if (TextUtils.isEmpty(rhl.getSmokingDescription())) {
      // Clearing the listener removes a click handler left over from a previous listing that had a
      // smoking description.
      mSmokingWrapper.setOnClickListener(null);
      mSmokingText.setTextColor(ContextCompat.getColor(getLifecycleActivity(),
          R.color.text_normal));
    } else {
      mSmokingWrapper.setOnClickListener(this);
      mSmokingText.setTextColor(ContextCompat.getColor(getLifecycleActivity(),
          R.color.blue_fill_color));
    }
  }
}
