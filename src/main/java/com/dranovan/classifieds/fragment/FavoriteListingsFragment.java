/*
 * Shows the signed-in user's favorite listings for one vertical, built on ListingsFragment's list,
 * query store and row binding. The host activity must implement VerticalSelectedListener. The
 * vertical tabs and, for the Communities, Homes and RentalHomes verticals, three
 * build/for-sale/for-rent buttons report the chosen vertical through it. Each row gets a manage
 * strip with only delete and view. Those controls carry a ListingTagData tag that onClick reads to
 * log analytics and then either open the listing or post a vertical-specific remove-favorite
 * request. When a KslResponseEvents.RemoveFavorite response arrives, the listing is dropped from
 * the query store, its Realm copy is unmarked as favorite, and the list is refreshed.
 */
package com.dranovan.classifieds.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.dranovan.android.classifieds.R;
import com.dranovan.classifieds.activity.BaseActivity;
import com.dranovan.classifieds.activity.SearchActivity;
import com.dranovan.classifieds.analytics.Analytics;
import com.dranovan.classifieds.analytics.AnalyticsFormat;
import com.dranovan.classifieds.api.event.CommunityRequestEvents;
import com.dranovan.classifieds.api.event.HomeRequestEvents;
import com.dranovan.classifieds.api.event.KslRequestEvents;
import com.dranovan.classifieds.api.event.KslResponseEvents;
import com.dranovan.classifieds.api.event.RentalHomeRequestEvents;
import com.dranovan.classifieds.helper.ActivityHelper;
import com.dranovan.classifieds.helper.ApiError;
import com.dranovan.classifieds.helper.ListingHelper;
import com.dranovan.classifieds.model.AppData;
import com.dranovan.classifieds.model.BaseListingsQueryStore;
import com.dranovan.classifieds.model.CarListing;
import com.dranovan.classifieds.model.CommunityListing;
import com.dranovan.classifieds.model.CurrentUser;
import com.dranovan.classifieds.model.DataStore;
import com.dranovan.classifieds.model.FloorPlanListing;
import com.dranovan.classifieds.model.JobListing;
import com.dranovan.classifieds.model.Listing;
import com.dranovan.classifieds.model.Vertical;
import com.dranovan.classifieds.srp.childrecyclerview.CarsPrimaryViewHolder;
import com.dranovan.classifieds.srp.childrecyclerview.CommunitiesPrimaryViewHolder;
import com.dranovan.classifieds.srp.childrecyclerview.JobsPrimaryViewHolder;
import com.dranovan.classifieds.srp.childrecyclerview.PrimaryViewHolder;
import com.dranovan.classifieds.ui.views.ListingBadgeView;
import com.dranovan.classifieds.ui.views.VerticalTabs;
import com.squareup.otto.Subscribe;

import io.realm.Realm;

public class FavoriteListingsFragment extends ListingsFragment implements View.OnClickListener {
    /**
     * Set in onAttach from the host context. The vertical tabs and the three homes buttons call
     * it, so they need a host implementing the interface.
     */
    private VerticalSelectedListener verticalSelectedListener;
    private VerticalTabs mVerticalTabs;
    private RadioButton mBuildButton;
    private RadioButton mForSaleButton;
    /**
     * These three buttons are assigned only for the homes verticals and stay null otherwise.
     */
    private RadioButton mForRentButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        mVerticalTabs = rootView.findViewById(R.id.vertical_tabs);
        // A tab choice is not handled here; it is passed to the host through the listener.
        mVerticalTabs.setListener(vertical -> verticalSelectedListener.onVerticalSelected(vertical));
        if (getLifecycleActivity() instanceof BaseActivity) {
            ((BaseActivity) getLifecycleActivity()).setAppBarElevation(0);
        }

        // The homes buttons must be found before updateCheckedVerticalButton sets their checked
        // state.
        setupViewForHomes(rootView);
        updateCheckedVerticalButton();
        return rootView;
    }

    /**
     * The three buttons let the user move between the three home-related verticals. For any other
     * vertical the wrapper is hidden and the button fields are left unset.
     */
    private void setupViewForHomes(View rootView) {
        // set up tabs for build / for sale / for rent
        boolean isHomesVertical = getVertical() == Vertical.Communities
                || getVertical() == Vertical.Homes
                || getVertical() == Vertical.RentalHomes;

        View homesTabButtonWrapper = rootView.findViewById(com.dranovan.classifieds.R.id.homes_vertical_tab_buttons_wrapper);
        homesTabButtonWrapper.setVisibility(isHomesVertical ? View.VISIBLE : View.GONE);

        if (isHomesVertical) {
            mBuildButton = rootView.findViewById(com.dranovan.classifieds.R.id.button_buy_new);
            mForSaleButton = rootView.findViewById(com.dranovan.classifieds.R.id.button_for_sale);
            mForRentButton = rootView.findViewById(com.dranovan.classifieds.R.id.button_for_rent);

            mBuildButton.setOnClickListener(this);
            mForSaleButton.setOnClickListener(this);
            mForRentButton.setOnClickListener(this);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement VerticalSelectedListener only produces a logged error.
        // The listener then stays unset, and tab or homes-button clicks have nothing to call.
        try {
            verticalSelectedListener = (VerticalSelectedListener) context;
        } catch (ClassCastException e) {
            Log.e("MyListingsFragment", "Activity must implement VerticalSelectedListener", e);
        }
    }

    @Override
    protected BaseListingsQueryStore buildListingsQueryStore() {
        // The local variable named AppData holds the AppData.INSTANCE singleton, and the favorites
        // query store is created from it.
        AppData AppData = com.dranovan.classifieds.model.AppData.INSTANCE;
        BaseListingsQueryStore queryStore = AppData.createFavoritesListingQueryStore();
        // Sold listings are not filtered out of favorites. Communities pages hold 8 listings;
        // other verticals keep the store's default page size.
        queryStore.setIgnoreStatusSold(true);
        if (mVertical == Vertical.Communities) {
            queryStore.setNumListingsPerPage(8);
        }
        return queryStore;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The tag is set in bindListingViewHolder. The instanceof test also rejects a null
            // tag, so views without ListingTagData do nothing here.
            case com.dranovan.classifieds.R.id.button_delete: {
                if (v.getTag() != null && v.getTag() instanceof ListingTagData) {
                    ListingTagData tagData = (ListingTagData) v.getTag();
                    Listing tag = tagData.listing;
                    Analytics.INSTANCE.triggerListingGaEvent("favorite|delete", AnalyticsFormat.getVerticalCategory(tag), AnalyticsFormat.getCurrentMemberListingIdString(tag), AnalyticsFormat.formatListingPriceAsLong(tag));
                    deleteListing(tag);
                }
                break;
            }
            // The view button, image and title all open the listing with its row position.
            // super.onClick still runs afterwards, so base-class click handling also applies.
            case com.dranovan.classifieds.R.id.button_view:
            case com.dranovan.classifieds.R.id.image:
            case com.dranovan.classifieds.R.id.title: {
                if (v.getTag() != null && v.getTag() instanceof ListingTagData) {
                    ListingTagData tagData = (ListingTagData) v.getTag();
                    Listing tag = tagData.listing;
                    Analytics.INSTANCE.triggerListingGaEvent("favorite|view", AnalyticsFormat.getVerticalCategory(tag), AnalyticsFormat.getCurrentMemberListingIdString(tag), AnalyticsFormat.formatListingPriceAsLong(tag));
                    ActivityHelper.openListingActivity(getLifecycleActivity(), getListingsQueryStore(), tag, null, tagData.position);
                }
                super.onClick(v);
                break;
            }
            // These map the three homes buttons to Communities, Homes and RentalHomes. The host
            // decides what selecting a vertical does.
            case com.dranovan.classifieds.R.id.button_buy_new:
                verticalSelectedListener.onVerticalSelected(Vertical.Communities);
                break;
            case com.dranovan.classifieds.R.id.button_for_sale:
                verticalSelectedListener.onVerticalSelected(Vertical.Homes);
                break;
            case com.dranovan.classifieds.R.id.button_for_rent:
                verticalSelectedListener.onVerticalSelected(Vertical.RentalHomes);
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == com.dranovan.classifieds.R.id.action_search) {
            Analytics.INSTANCE.logEventMagnifyingGlass(mVertical, getAnalyticsTemplateName(), getAnalyticsCategoryName(), getAnalyticsSubCategoryName());
            Intent intent = new Intent(getLifecycleActivity(), SearchActivity.class);
            // The vertical is passed as its enum ordinal, so the receiver must read it back with
            // the same Vertical ordering.
            intent.putExtra("EXTRA_VERTICAL", mVertical.ordinal());
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void bindJobsViewHolder(
            JobsPrimaryViewHolder userViewHolder, JobListing listing,
            int position, View.OnClickListener favoriteClickListener) {

        super.bindJobsViewHolder(userViewHolder, listing, position, favoriteClickListener);
        // The jobs row's mark-as-sold button is hidden, since favorites are not the user's own
        // listings to manage.
        userViewHolder.buttonMarkAsSold.setVisibility(View.GONE);

    }

    protected void bindCarViewHolder(
            CarsPrimaryViewHolder userViewHolder, CarListing listing,
            int position, View.OnClickListener favoriteClickListener) {

        super.bindCarViewHolder(userViewHolder, listing, position, favoriteClickListener);
        userViewHolder.buttonMarkAsSold.setVisibility(View.GONE);

    }

    protected void bindCommunitiesViewHolder(
            CommunitiesPrimaryViewHolder userViewHolder, CommunityListing listing,
            int position, View.OnClickListener favoriteClickListener) {

        super.bindCommunitiesViewHolder(userViewHolder, listing, position, favoriteClickListener);
        // Communities rows hide the web-link wrapper in favorites.
        userViewHolder.buttonWebWrapper.setVisibility(View.GONE);

    }

    @Override
    protected void bindListingViewHolder(PrimaryViewHolder userViewHolder, Listing listing, int position, View.OnClickListener favoriteClickListener) {
        super.bindListingViewHolder(userViewHolder, listing, position, favoriteClickListener);
        userViewHolder.itemView.setBackgroundColor(getResources().getColor(com.dranovan.classifieds.R.color.list_item_bg_color));
        // Except for RentalHomes, Communities and FloorPlans, the image wrapper is resized to a
        // square whose side comes from the list_item_height_my_listings_inner dimension.
        if (listing != null && (listing.getVertical() != Vertical.RentalHomes && listing.getVertical() != Vertical.Communities && listing.getVertical() != Vertical.FloorPlans) && userViewHolder.listingImageWrapper != null) {
            ViewGroup.LayoutParams viewLayoutParams = userViewHolder.listingImageWrapper.getLayoutParams();
            int imageSize = (int) getResources().getDimension(com.dranovan.classifieds.R.dimen.list_item_height_my_listings_inner);
            viewLayoutParams.width = imageSize;
            viewLayoutParams.height = imageSize;
            userViewHolder.listingImageWrapper.setLayoutParams(viewLayoutParams);
        }
        userViewHolder.listingWrapper.setBackgroundColor(getResources().getColor(android.R.color.white));
        if (userViewHolder.favoriteView != null) {
            userViewHolder.favoriteView.setVisibility(View.GONE);
            userViewHolder.favoriteKeyline.setVisibility(View.GONE);
        }
        // The manage strip is made visible for every row. Renew, edit and mark-as-sold are then
        // hidden, leaving delete and view.
        userViewHolder.manageContainer.setVisibility(View.VISIBLE);
        if (userViewHolder.favoriteView != null) {
            userViewHolder.favoriteView.setVisibility(View.GONE);
            userViewHolder.favoriteKeyline.setVisibility(View.GONE);
        }
        View deleteButton = userViewHolder.manageContainer.findViewById(com.dranovan.classifieds.R.id.button_delete);
        View renewButton = userViewHolder.manageContainer.findViewById(com.dranovan.classifieds.R.id.button_renew);
        View editButton = userViewHolder.manageContainer.findViewById(com.dranovan.classifieds.R.id.button_edit);
        View viewButton = userViewHolder.manageContainer.findViewById(com.dranovan.classifieds.R.id.button_view);
        View markAsSoldButton = userViewHolder.manageContainer.findViewById(com.dranovan.classifieds.R.id.button_mark_as_sold);
        renewButton.setVisibility(View.GONE);
        editButton.setVisibility(View.GONE);
        markAsSoldButton.setVisibility(View.GONE);
        deleteButton.setOnClickListener(this);
        viewButton.setOnClickListener(this);
        // One tag object is shared by delete, view, title and, if present, image. onClick can then
        // recover the listing and its adapter position from any of them.
        ListingTagData tagData = new ListingTagData();
        tagData.listing = listing;
        tagData.position = position;
        deleteButton.setTag(tagData);
        viewButton.setTag(tagData);
        userViewHolder.title.setOnClickListener(this);
        userViewHolder.title.setTag(tagData);
        if (userViewHolder.image != null) {
            userViewHolder.image.setOnClickListener(this);
            userViewHolder.image.setTag(tagData);
        }
    }

    @Override
    protected void bindBadgesView(LinearLayout badgesWrapper, Listing listing) {
        super.bindBadgesView(badgesWrapper, listing);
        // Community and floor-plan favorites get an extra Secondary badge reading "community" or
        // "floorplan", added after the base badges, and the badge row is made visible.
        if (badgesWrapper != null && (listing instanceof CommunityListing || listing instanceof FloorPlanListing)) {
            boolean isCommunity = listing instanceof CommunityListing;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, (int) getResources().getDimension(com.dranovan.classifieds.R.dimen.view_listing_badge_bottom_margin));
            ListingBadgeView typeBadgeView = new ListingBadgeView(getContext());
            typeBadgeView.setType(ListingBadgeView.Type.Secondary);
            typeBadgeView.setText(getString(isCommunity ? com.dranovan.classifieds.R.string.community : com.dranovan.classifieds.R.string.floorplan));
            badgesWrapper.addView(typeBadgeView, params);
            badgesWrapper.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected int getListingItemFullHeight() {
        // Rows are taller than in the base list by the manage strip's height, because
        // bindListingViewHolder always shows that strip.
        return super.getListingItemFullHeight() + (int) getResources().getDimension(com.dranovan.classifieds.R.dimen.list_item_manage_height);
    }

    /**
     * It always selects mVertical in the tabs. Only the three homes cases touch the buttons,
     * matching the only verticals for which setupViewForHomes assigns them; any other vertical
     * leaves them alone.
     */
    private void updateCheckedVerticalButton() {
        mVerticalTabs.selectVertical(mVertical);
        switch (getVertical()) {
            case Communities:
                mBuildButton.setChecked(true);
                mForSaleButton.setChecked(false);
                mForRentButton.setChecked(false);
                break;
            case Homes:
                mBuildButton.setChecked(false);
                mForSaleButton.setChecked(true);
                mForRentButton.setChecked(false);
                break;
            case RentalHomes:
                mBuildButton.setChecked(false);
                mForSaleButton.setChecked(false);
                mForRentButton.setChecked(true);
                break;
        }
    }

    /**
     * The request depends on the fragment's vertical, not the listing's own. Homes and Communities
     * requests also carry the current user's member id. Under Communities a listing that is
     * neither a FloorPlanListing nor a CommunityListing sends nothing. Every other vertical uses
     * the KslRequestEvents request.
     */
    private void deleteListing(Listing listing) {
        if (mVertical == Vertical.RentalHomes) {
            RentalHomeRequestEvents.RemoveFavorite event = new RentalHomeRequestEvents.RemoveFavorite();
            event.listing = listing;
            postApiRequest(event);
        } else if (mVertical == Vertical.Homes) {
            HomeRequestEvents.RemoveFavorite event = new HomeRequestEvents.RemoveFavorite();
            event.listing = listing;
            AppData appData = AppData.INSTANCE;
            CurrentUser currentUser = appData.getCurrentUser();
            event.memberId = currentUser.getMemberId();
            postApiRequest(event);
        } else if (mVertical == Vertical.Communities) {
            // FloorPlanListing is tested before CommunityListing, so floor plans go to the
            // floor-plan removal request.
            if (listing instanceof FloorPlanListing) {
                CommunityRequestEvents.RemoveFavoriteFloorPlan event = new CommunityRequestEvents.RemoveFavoriteFloorPlan();
                event.listing = (FloorPlanListing) listing;
                AppData appData = AppData.INSTANCE;
                CurrentUser currentUser = appData.getCurrentUser();
                event.memberId = currentUser.getMemberId();
                postApiRequest(event);
            } else if (listing instanceof CommunityListing) {
                CommunityRequestEvents.RemoveFavorite event = new CommunityRequestEvents.RemoveFavorite();
                event.listing = listing;
                AppData appData = AppData.INSTANCE;
                CurrentUser currentUser = appData.getCurrentUser();
                event.memberId = currentUser.getMemberId();
                postApiRequest(event);
            }
        } else {
            KslRequestEvents.RemoveFavorite event = new KslRequestEvents.RemoveFavorite();
            event.listing = listing;
            postApiRequest(event);
        }

    }

    /**
     * Only the KslResponseEvents.RemoveFavorite response is subscribed here. On an invalid
     * response ApiError handles it and the list is left unchanged.
     */
    @Subscribe
    public void onRemoveFavorite(KslResponseEvents.RemoveFavorite response) {
        if (ApiError.invalidResponseAndHandle(this, getLifecycleActivity(), response)) {
            return;
        }
        getListingsQueryStore().removeListing(response.listing);
        // The stored copy is found by mVertical and the listing id. Its favorite flag is cleared
        // inside a Realm transaction if it exists; a listing not in Realm only leaves the query
        // store.
        Realm realm = DataStore.Companion.getRealm();
        Listing listing = ListingHelper.getListingInRealm(realm, mVertical, response.listing.getId());
        if (listing != null) {
            realm.beginTransaction();
            listing.setFavorite(false);
            realm.commitTransaction();
        }
        // The list is refreshed once, after both the query store and Realm are updated.
        listingsDatasetChanged();
    }

    @Override
    protected String screenName() {
        // General is shown as "Classifieds", giving "Favorites - Classifieds". Any other vertical
        // appends mVertical.toString() after "Favorites - ".
        StringBuilder nameBuilder = new StringBuilder();
        String verticalName = mVertical.toString();
        nameBuilder.append("Favorites - ");
        nameBuilder.append(mVertical == Vertical.General ? "Classifieds" : verticalName);
        return nameBuilder.toString();
    }

    @Override
    protected String getAnalyticsTemplateName() {
        return "favorites";
    }

    @Override
    protected int getLayoutId() {
        return com.dranovan.classifieds.R.layout.fragment_favorite_listings;
    }

    @Override
    protected boolean shouldCreateNewActivityForSearchResults() {
        return true;
    }

    /**
     * Carries the listing and its adapter position on row views from binding to onClick.
     */
    private static class ListingTagData {
        public Listing listing;
        public int position;
    }

    /**
     * Must be implemented by the host activity; onAttach casts the context to it.
     */
    public interface VerticalSelectedListener {
        void onVerticalSelected(Vertical vertical);
    }
}
