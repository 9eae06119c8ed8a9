/*
 * Shows the homes belonging to one parent listing as a listing results screen, with the control
 * bar and both ad slots hidden. The listing id and the parent listing come in as fragment
 * arguments. The id feeds the query store made in buildListingsQueryStore. The parent listing
 * supplies the contact, agency and member details that onListingsUpdated copies onto each returned
 * HomeListing. The store's commerce analytics flag is turned off, and impressions are logged from
 * onListingsAdded instead, while contact and tour actions fall back to the parent listing.
 */
package com.dranovan.classifieds.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dranovan.classifieds.R;
import com.dranovan.classifieds.analytics.Analytics;
import com.dranovan.classifieds.analytics.AnalyticsFormat;
import com.dranovan.classifieds.analytics.CommerceAnalytics;
import com.dranovan.classifieds.api.event.FavoriteListingsSearchResponseEvent;
import com.dranovan.classifieds.api.event.KslResponseEvents;
import com.dranovan.classifieds.helper.ListingHelper;
import com.dranovan.classifieds.model.AppData;
import com.dranovan.classifieds.model.BaseListingsQueryStore;
import com.dranovan.classifieds.model.CommunityListing;
import com.dranovan.classifieds.model.HomeListing;
import com.dranovan.classifieds.model.Listing;
import com.dranovan.classifieds.model.ListingsQueryStore;
import com.dranovan.classifieds.model.Vertical;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class MoveInReadyListingsFragment extends ListingsFragment implements View.OnClickListener {

    /**
     * Empty-state labels, filled with fixed text in onCreateView.
     */
    protected TextView mNoResultsTitle;
    protected TextView mNoResultsSubtitle;
    /**
     * Comes from the EXTRA_LISTING_ID argument and is passed to the query store factory, so it has
     * to be set before that store is built.
     */
    private String mListingId;
    /**
     * Comes from the EXTRA_LISTING argument and stays null when no arguments are given; it is the
     * source of the contact and member data copied into results.
     */
    private Listing mListing;

    /***********************************************
     * Creates a new MoveInReadyListingsFragment
     *
     * @return a new MoveInReadyListingsFragment
     ***********************************************/
    public static MoveInReadyListingsFragment build() {
        return new MoveInReadyListingsFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_results;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Arguments are read before the base view is created, so mListingId is already set if
        // building the query store happens during that call.
        if (getArguments() != null) {
            mListingId = getArguments().getString("EXTRA_LISTING_ID");
            mListing = (Listing) getArguments().getSerializable("EXTRA_LISTING");
        }
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // This embedded list shows no sort/filter bar and no ad slots.
        view.findViewById(R.id.control_bar).setVisibility(View.GONE);
        view.findViewById(R.id.bottom_ad_container).setVisibility(View.GONE);
        view.findViewById(R.id.top_ad_container).setVisibility(View.GONE);

        mNoResultsTitle = view.findViewById(R.id.no_results_text_title);
        mNoResultsSubtitle = view.findViewById(R.id.no_results_text_subtitle);
        mNoResultsTitle.setText("No move-in ready homes available");
        mNoResultsSubtitle.setText("");

        // Impressions for this screen are logged by onListingsAdded instead, using rebuilt
        // CommunityListing objects.
        getListingsQueryStore().setLogCommerceAnalytics(false);
        return view;
    }

    @Override
    protected ListingsQueryStore buildListingsQueryStore() {
        return AppData.INSTANCE.createMoveInReadyListingQueryStore(mListingId);
    }

    @Override
    protected Vertical getVertical() {
        return Vertical.Communities;
    }

    @Override
    public void onListingsUpdated() {
        BaseListingsQueryStore listingsQueryStore = getListingsQueryStore();
        // Each HomeListing result takes the parent listing's contact details, so the results show
        // the parent's contact. The whole step is skipped when there is no store, no result list
        // yet or no parent listing.
        if (listingsQueryStore != null && getListingsQueryStore().getListings()!= null && mListing != null) {
            List<Listing> homeList = getListingsQueryStore().getListings();
            for (Listing listing: homeList) {
                if (listing instanceof HomeListing) {
                    HomeListing homeListing = (HomeListing) listing;
                    homeListing.setContactName(mListing.getContactName());
                    homeListing.setPhone(mListing.getPhone());
                    homeListing.setCellPhone(mListing.getCellPhone());
                    // Texting is offered only when the parent has a non-empty cell number; a null
                    // or empty one turns it off.
                    homeListing.setPhoneAcceptsTexts(!TextUtils.isEmpty(mListing.getCellPhone()));
                    homeListing.setEmail(mListing.getEmail());
                    homeListing.setMemberId(mListing.getMemberId());
                    // The parent's detail sub-subtitle is used as the agency name.
                    homeListing.setAgentAgency(mListing.getListingDetailSubSubtitle());
                }
            }
        }

        // Contact data is copied before the base update runs, so whatever the base class does with
        // the list sees the filled-in fields.
        super.onListingsUpdated();
        // noResults is true while a request is in flight or the list holds at least one item. Only
        // an idle store with a null or empty list shows the no-results text and hides the list.
        boolean noResults = getListingsQueryStore().isRequestingResults() || (getListingsQueryStore().getListings() != null &&
                !getListingsQueryStore().getListings().isEmpty());

        getNoResultsText().setVisibility(noResults ? View.GONE : View.VISIBLE);
        getRecylerView().setVisibility(noResults ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onListingsAdded() {
        // Each HomeListing becomes a CommunityListing that combines the parent's name, agency and
        // member id with the home's own city, zip, price and id. The whole list goes out as one
        // impressions event, and non-home listings are left out.
        super.onListingsAdded();
        ArrayList<Listing> homes = new ArrayList<>();

        List<Listing> homeList = getListingsQueryStore().getListings();
        for (Listing listing: homeList) {
            if (listing instanceof HomeListing) {
                HomeListing homeListing = (HomeListing) listing;
                CommunityListing communityListing = new CommunityListing();
                communityListing.setName(mListing.getName());
                communityListing.setCity(homeListing.getCity());
                communityListing.setZip(homeListing.getZip());
                communityListing.setAgentAgency(mListing.getListingDetailSubSubtitle());
                communityListing.setPrice(homeListing.getPrice());
                communityListing.setMemberId(mListing.getMemberId());
                communityListing.setId(homeListing.getId());

                homes.add(communityListing);
            }
        }

        CommerceAnalytics.logImpressionsEvent(homes, 0);
    }

    @Override
    protected Listing getContactSellerPurchaseListing(Listing listing) {
        // Contact and purchase actions always use the parent listing and ignore the tapped item.
        return mListing;
    }

    @Override
    protected void handleTourClick(Listing item, int position) {
        // Tours open only for home results that have a known parent. The home's id and tour URL
        // are sent along with the parent's id and member id, and any other click is ignored.
        if (item instanceof HomeListing && mListing != null) {
            HomeListing home = (HomeListing) item;

            ListingHelper.handleVirtualTourAction(getLifecycleActivity(),
                    home.getId(),
                    home.getTourUrl(),
                    mListing.getId(),
                    mListing.getMemberId());
        }
    }

    @Override
    public void onListingsEmptyResults() {
        //no-op for this case
    }

    @Override
    protected void triggerFavoriteAddClickAnalytics(Listing listing) {
        // The action is the listing's default vertical action followed by "|" and the Communities
        // event name, lowercased. It is sent under the "favorited|srp" category with the id string
        // and the price as a long from AnalyticsFormat.
        StringBuilder action = new StringBuilder(AnalyticsFormat.getDefaultActionForVertical(listing.getVertical(), listing));
        action.append("|" + AnalyticsFormat.getVerticalNameForEvent(Vertical.Communities));
        Analytics.INSTANCE.triggerListingGaEvent("favorited|srp", action.toString().toLowerCase(), AnalyticsFormat.getMemberPosterListingIdString(listing), AnalyticsFormat.formatListingPriceAsLong(listing));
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

    @Override
    protected String getAnalyticsTemplateName() {
        return "srp";
    }

    @Override
    protected String screenName() {
        return "Move-in Ready";
    }
}
