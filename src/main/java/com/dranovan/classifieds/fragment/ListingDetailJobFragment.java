/*
 * Specializes the shared listing detail screen for job listings. onCreateView builds the base
 * layout and requests the listing by id, and the reply arrives at an Otto @Subscribe handler that
 * swaps in the new listing and refreshes the screen. updateUI caches the listing as a JobListing
 * and reshapes the contact bar so an Apply Now button sits beside the call, email, text and map
 * buttons. Clicks go to the superclass first, then the apply button is handled here.
 */
package com.dranovan.classifieds.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dranovan.classifieds.R;
import com.dranovan.classifieds.analytics.Analytics;
import com.dranovan.classifieds.api.event.FavoriteListingsSearchResponseEvent;
import com.dranovan.classifieds.api.event.JobRequestEvents;
import com.dranovan.classifieds.api.event.JobResponseEvents;
import com.dranovan.classifieds.api.event.KslResponseEvents;
import com.dranovan.classifieds.helper.ApiError;
import com.dranovan.classifieds.helper.ListingHelper;
import com.dranovan.classifieds.model.JobListing;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class ListingDetailJobFragment extends ListingDetailFragment {

    // Data
    private JobListing mJobListing;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View vRootView = super.onCreateView(inflater, container, savedInstanceState);
        requestListingDetail(getListingId());
        return vRootView;
    }

    @Override
    protected void requestListingDetail(String id) {
        // A null or empty id posts nothing, so no reply arrives and the screen keeps what the
        // superclass showed.
        if (TextUtils.isEmpty(id)) {
            return;
        }
        JobRequestEvents.ListingDetail ListingDetail = new JobRequestEvents.ListingDetail();
        ListingDetail.listingId = id;
        postApiRequest(ListingDetail);
    }

    @Override
    protected void updateUI() {
        super.updateUI();
        // The cast has no type check, so it relies on the held listing being a JobListing or null.
        mJobListing = (JobListing) getListing();
        updateContactInfoLayout();
        updateJobUI();
    }

    @Override
    public void onClick(View v) {
        // The superclass handles the shared buttons first; the switch below acts only on the apply
        // button.
        super.onClick(v);

        switch (v.getId()) {
            case R.id.button_apply_now:
                // Both the apply action and the analytics event use mJobListing, which updateUI
                // sets.
                ListingHelper.handleApplyAction(getLifecycleActivity(), mJobListing, getAnalyticsCategoryName());
                Analytics.INSTANCE.triggerJobsApplyEvent(
                        "apply|top",
                        mJobListing
                );
                break;
            default: // Do nothing
                break;
        }
    }

    private void updateJobUI() {

        addJobSpecTable();

    }

    private void addJobSpecTable() {
        getView();
    }

    private void updateContactInfoLayout() {

        getButtonApplyNowWrapper().setVisibility(View.VISIBLE);
        // Weights are set against a sum of 1000: the apply wrapper gets 375 and each of the other
        // four wrappers gets 200.
        getContactButtonsWrapper().setWeightSum(1000);

        ArrayList<View> vButtonWrappers = new ArrayList<>();

        vButtonWrappers.add(getButtonApplyNowWrapper());
        vButtonWrappers.add(getButtonCallWrapper());
        vButtonWrappers.add(getButtonEmailWrapper());
        vButtonWrappers.add(getButtonTextWrapper());
        vButtonWrappers.add(getButtonMapWrapper());

        LinearLayout.LayoutParams layoutParams;
        for (View vw : vButtonWrappers) {
            layoutParams = (LinearLayout.LayoutParams) vw.getLayoutParams();
            if (vw == getButtonApplyNowWrapper()) {
                layoutParams.weight = 375.0F;
            } else {
                layoutParams.weight = 200.0F;
            }
            // The params are reassigned so the view picks up the changed weight.
            vw.setLayoutParams(layoutParams);
        }
    }

    @Subscribe
    public void onListingDetailResponse(JobResponseEvents.ListingDetail event) {
        if (ApiError.invalidResponseAndHandle(this, getLifecycleActivity(), event)) {
            return;
        }

        // The previous listing supplies its email and hidden-phone and hidden-email flags, which
        // overwrite the values from the response whenever both listings exist.
        JobListing oldListing = (JobListing) getListing();
        JobListing newListing = (JobListing) ListingHelper.safeCopyListingFromDetailResponse(mVertical, event.listing);

        if (oldListing != null && newListing != null) {
            newListing.setEmail(oldListing.getEmail());
            newListing.setPhoneHidden(oldListing.isPhoneHidden());
            newListing.setEmailHidden(oldListing.isEmailHidden());
        }

        // A null copy leaves the current listing in place, but the screen is still refreshed
        // below.
        if (newListing != null) {
            setListing(newListing);
        }

        updateOtherListings();
        updateUI();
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
}
