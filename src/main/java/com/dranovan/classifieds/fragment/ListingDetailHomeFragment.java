/*
 * Specializes the shared listing detail screen for home listings. onCreateView builds the base
 * layout, shows the map button, adds a links row (virtual tour and payment calculator) and asks
 * for the listing by id. The reply reaches the Otto @Subscribe handler, which replaces the listing
 * when none is held or the held one still needs extra data, keeps a known tour URL, refreshes the
 * screen and then posts a record-stats request. updateUI caches the listing as a HomeListing,
 * shows the agency and tour link when present, and builds builder-branded contact details for
 * community listings.
 */
package com.dranovan.classifieds.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dranovan.classifieds.R;
import com.dranovan.classifieds.analytics.Analytics;
import com.dranovan.classifieds.analytics.AnalyticsFormat;
import com.dranovan.classifieds.api.event.FavoriteListingsSearchResponseEvent;
import com.dranovan.classifieds.api.event.HomeRequestEvents;
import com.dranovan.classifieds.api.event.HomeResponseEvents;
import com.dranovan.classifieds.api.event.KslResponseEvents;
import com.dranovan.classifieds.helper.ActivityHelper;
import com.dranovan.classifieds.helper.ApiError;
import com.dranovan.classifieds.helper.BaseOptionHelper;
import com.dranovan.classifieds.helper.ImageLoader;
import com.dranovan.classifieds.helper.ListingHelper;
import com.dranovan.classifieds.helper.TextViewExtensionsKt;
import com.dranovan.classifieds.model.BaseOption;
import com.dranovan.classifieds.model.CommunityListing;
import com.dranovan.classifieds.model.HomeListing;
import com.dranovan.classifieds.model.HomeListingBuilder;
import com.dranovan.classifieds.model.HomeListingCommunity;
import com.dranovan.classifieds.feature.paymentcalculator.CalculatePaymentActivity;
import com.dranovan.classifieds.ui.views.DisclosureTextButton;
import com.squareup.otto.Subscribe;

public class ListingDetailHomeFragment extends ListingDetailFragment {

    // UI
    private View mLinksView;
    /**
     * The tour link and its border start hidden in setupLinksView; only updateUI shows them,
     * together, when the listing has a tour URL.
     */
    private DisclosureTextButton mViewVirtualTour;
    private View mViewVirtualTourBorder;

    // Data
    private HomeListing mHomeListing;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass must inflate the shared layout first, because the map wrapper, tabs
        // divider and links container used below belong to it.
        View vRootView = super.onCreateView(inflater, container, savedInstanceState);

        // Enable maps for homes
        getButtonMapWrapper().setVisibility(View.VISIBLE);

        // Hide the tabs top divider added by the super
        vRootView.findViewById(R.id.section_tabs_top_divider).setVisibility(View.GONE);

        // The links row is built before the request is posted, so updateUI, which runs when the
        // reply arrives, finds the tour views already set.
        setupLinksView();
        requestListingDetail(getListingId());

        return vRootView;
    }

    @Override
    protected void requestListingDetail(String id) {
        HomeRequestEvents.ListingDetail homeListingDetail = new HomeRequestEvents.ListingDetail();
        homeListingDetail.listingId = id;
        // The reply comes back as HomeResponseEvents.ListingDetail to onListingDetailResponse.
        postApiRequest(homeListingDetail);
    }

    @Override
    protected void updateUI() {
        // Base fields are filled first; the steps below then override parts of that result, such
        // as the secondary contact line.
        super.updateUI();
        // With no listing, or a listing of another type, mHomeListing keeps its previous value and
        // nothing below runs.
        if (getListing() instanceof HomeListing) {
            mHomeListing = (HomeListing) getListing();

            // For agent-posted listings a non-empty agency fills the secondary contact line;
            // setupBuilderBrandedView hides that line again for community listings.
            if (BaseOptionHelper.isByAgentBaseOption(mHomeListing.getSellerType())) {
                String agency = mHomeListing.getAgentAgency();
                if (!TextUtils.isEmpty(agency)) {
                    getContactSecondary().setVisibility(View.VISIBLE);
                    getContactSecondary().setText(agency);
                }
            }

            // These views are only ever shown here, never hidden again, so once a tour URL is seen
            // the link stays visible on later refreshes.
            if (!TextUtils.isEmpty(mHomeListing.getTourUrl())) {
                mViewVirtualTour.setVisibility(View.VISIBLE);
                mViewVirtualTourBorder.setVisibility(View.VISIBLE);
            }

            setupBuilderBrandedView();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.detail_link_calculate_payment:
                // mHomeListing is set only by updateUI, so clicks before the listing has loaded do
                // nothing.
                if (mHomeListing != null) {
                    Analytics.INSTANCE.triggerGaEvent("payment calculator|listing",
                            AnalyticsFormat.getVerticalName(mVertical),
                            AnalyticsFormat.getMemberPosterListingIdString(mHomeListing)
                    );

                    // The calculator opens with this vertical and the listing price.
                    startActivity(CalculatePaymentActivity.Companion.getIntent(getLifecycleActivity(), mVertical, mHomeListing.getPrice()));
                }
                break;
            case R.id.detail_link_calculate_payment_icon:
                ListingHelper.handlePaymentCalculatorLogoAction(requireActivity(), mVertical);
                break;
            case R.id.view_virtual_tour:
                if (mHomeListing != null) {
                    // An empty community id is passed when the listing has no community.
                    String communityId = "";
                    if (mHomeListing.getCommunity() != null) {
                        communityId = mHomeListing.getCommunity().getId();
                    }
                    ListingHelper.handleVirtualTourAction(getLifecycleActivity(), mHomeListing.getId(), mHomeListing.getTourUrl(), communityId, mHomeListing.getMemberId());
                }
                break;
            default:
                // Ids not handled here, such as the shared contact buttons, go to the superclass.
                super.onClick(v);
        }
    }

    /**
     * Replaces the default seller name and secondary line with a branded block whenever the
     * listing has a community. Inflating with a parent attaches the layout and returns the
     * container, so the lookups below search the container. Clearing it first means repeated
     * updateUI calls leave a single block rather than stacking copies. Builder fields are filled
     * only when the community has a builder; otherwise the inflated layout shows as it is.
     */
    protected void setupBuilderBrandedView() {
        if (getListing() != null) {
            final HomeListingCommunity community = ((HomeListing) getListing()).getCommunity();
            if (community != null) {
                ViewGroup vgBrandedDetailsContainer = getView().findViewById(R.id.builder_branded_details_container);
                vgBrandedDetailsContainer.removeAllViews();
                final View vBrandedDetails = getLayoutInflater().inflate(R.layout.view_builder_branded_details, vgBrandedDetailsContainer);
                vBrandedDetails.setVisibility(View.VISIBLE);
                getContactName().setVisibility(View.GONE); // hide default seller name
                getContactSecondary().setVisibility(View.GONE); // hide default seller secondary info

                if (community.getBuilder() != null) {
                    // setup builder branded views:
                    final HomeListingBuilder builder = community.getBuilder();

                    // Logo
                    String url = builder.getLogo();
                    final SimpleDraweeView ivLogo = vBrandedDetails.findViewById(R.id.builder_branded_details_logo);
                    if (!TextUtils.isEmpty(url)) {
                        // No image request is made for an empty logo URL, leaving the view's
                        // default content.
                        ImageLoader.getInstance().loadImageNoReplace(getContext(), url, ivLogo);
                    }

                    // Part of
                    final TextView tvCommunityName = vBrandedDetails.findViewById(R.id.builder_branded_details_community_name);
                    String partOf = "Part of the ";
                    // For a community named Oak Ridge the text reads "Part of the Oak Ridge", and
                    // only the name part becomes the link.
                    String fullText = partOf + community.getName();
                    final String communitySlug = community.getSlug();
                    final String url2 = community.getUrl();
                    // With neither a slug nor a URL there is nothing to open, so the text stays
                    // plain.
                    if (TextUtils.isEmpty(communitySlug) && TextUtils.isEmpty(url2)) {
                        tvCommunityName.setText(fullText);
                    } else {
                        TextViewExtensionsKt.setTextWithLinkSubString(tvCommunityName, fullText, community.getName(), v1 -> {
                            // The slug wins: it opens the in-app community listing, flagged to be
                            // populated on load, and the external URL is used only when there is
                            // no slug.
                            if (!TextUtils.isEmpty(communitySlug)) {
                                CommunityListing communityListing = new CommunityListing();
                                communityListing.setSlug(communitySlug);
                                communityListing.setNeedsExtraPopulate(true);
                                ActivityHelper.openListingActivity(getLifecycleActivity(), null, communityListing, null, -1);
                            } else if (!TextUtils.isEmpty(url2)) {
                                Intent openCommunityPage = new Intent(Intent.ACTION_VIEW);
                                openCommunityPage.setData(Uri.parse(url2));
                                startActivity(openCommunityPage);
                            }
                        });
                    }

                    // Agent Name
                    final TextView tvAgentName = vBrandedDetails.findViewById(R.id.builder_branded_details_agent);
                    final String contactName = community.getContactName();
                    if (TextUtils.isEmpty(contactName)) {
                        tvAgentName.setVisibility(View.GONE);
                    } else {
                        fullText = "Agent: " + contactName;
                        // Only the "Agent: " prefix is bolded; the contact name after it keeps the
                        // normal style.
                        TextViewExtensionsKt.setTextWithBoldSubString(tvAgentName, fullText, "Agent: ");
                    }

                    // Builder
                    TextView tvBuilderName = vBrandedDetails.findViewById(R.id.builder_branded_details_builder);
                    fullText = builder.getName();
                    // An empty builder name hides the row instead of showing a blank line.
                    if (TextUtils.isEmpty(fullText)) {
                        tvBuilderName.setVisibility(View.GONE);
                    } else {
                        tvBuilderName.setText(fullText);
                    }
                }
            }
        }
    }

    protected void setupLinksView() {
        // Inflated without a parent and then added to the links container; each call adds another
        // row, so it is called once from onCreateView.
        mLinksView = getLayoutInflater().inflate(R.layout.view_details_links_homes, null);
        getLinksContainer().addView(mLinksView);

        mViewVirtualTour = mLinksView.findViewById(R.id.view_virtual_tour);
        mViewVirtualTour.setOnClickListener(this);
        mViewVirtualTour.setVisibility(View.GONE);
        mViewVirtualTourBorder = mLinksView.findViewById(R.id.view_virtual_tour_bottom_border);
        // Both stay hidden until updateUI finds a tour URL.
        mViewVirtualTourBorder.setVisibility(View.GONE);

        mLinksView.findViewById(R.id.detail_link_calculate_payment).setOnClickListener(this);
        mLinksView.findViewById(R.id.detail_link_calculate_payment_icon).setOnClickListener(this);
    }

    @Subscribe
    public void onListingDetailResponse(HomeResponseEvents.ListingDetail event) {
        // Invalid responses are handled by ApiError and processing stops here, so no stats request
        // is posted for them.
        if (ApiError.invalidResponseAndHandle(this, getLifecycleActivity(), event)) {
            return;
        }

        // The listing is replaced only when none is held yet or the held one is a partial copy
        // that needs extra data; a fully populated listing is kept and the screen is not
        // refreshed.
        if ((getListing() == null) || getListing().needsExtraPopulate()) {
            // The old listing is saved before setListing so a non-empty tour URL from it can
            // override whatever the response carried.
            HomeListing oldHomeListing = (HomeListing) getListing();
            setListing(ListingHelper.safeCopyListingFromDetailResponse(mVertical, event.listing));
            // Keep the tour url from the original listing
            if (oldHomeListing != null && !TextUtils.isEmpty(oldHomeListing.getTourUrl())) {
                ((HomeListing) getListing()).setTourUrl(oldHomeListing.getTourUrl());
            }
            // Other listings and the photo carousel refresh before updateUI, which then reads the
            // new listing.
            updateOtherListings();
            refreshPhotoCarousel();
            updateUI();
        }

        //Upon getting detail, post API request for record stats
        HomeRequestEvents.ListingRecordStats requestEvent = new HomeRequestEvents.ListingRecordStats();
        // The stats request is posted after every valid response, whether or not the listing was
        // replaced.
        requestEvent.listingId = getListing().getId();
        postApiRequest(requestEvent);
    }

    private HomeListing getHomeListing() {
        return (HomeListing) getListing();
    }

    @Override
    protected void updateContactName() {
        // Agent listings show the listing's contact name as is; other seller types use the base
        // formatting.
        if (BaseOptionHelper.isByAgentBaseOption(getHomeListing().getSellerType())) {
            getContactName().setText(getListing().getContactName());
        } else {
            super.updateContactName();
        }
    }

    @Subscribe
    @Override
    public void onFavoritesResponse(FavoriteListingsSearchResponseEvent event) {
        super.onFavoritesResponse(event);
    }

    @Subscribe
    @Override
    public void onAddFavoriteResponse(KslResponseEvents.AddFavorite event) {
        super.onAddFavoriteResponse(event);
    }

    @Subscribe
    @Override
    public void onRemoveFavoriteResponse(KslResponseEvents.RemoveFavorite event) {
        super.onRemoveFavoriteResponse(event);
    }

    @Override
    protected String getAnalyticsCategoryName() {
        // Returns the property type's name, or null when no listing or no property type is held.
        if (getHomeListing() != null) {
            BaseOption propertyType = getHomeListing().getPropertyType();
            if (propertyType != null) {
                return propertyType.getName();
            }
        }
        return null;
    }

    /**
     * Receives the reply to the stats request posted after each detail response; it needs no
     * handling.
     */
    @Subscribe
    public void onListingRecordStatsResposne(HomeResponseEvents.ListingRecordStats event) {
        // Nothing to do
    }
}
