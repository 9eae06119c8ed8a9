/*
 * Shows the listings that matched one saved-search alert and lets the user open or remove each
 * one. The saved search id and name come from the arguments before the parent fragment builds its
 * view, and buildListingsQueryStore turns that id into the query store the parent lists from. Each
 * bound row shows its manage bar with only view and delete left, and those buttons, the title and
 * the image all carry one ListingTagData tag, so onClick can recover the listing and its position.
 * Delete posts a remove request specific to the vertical, and the matching response removes the
 * listing from the store and refreshes the list.
 */
package com.dranovan.classifieds.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dranovan.classifieds.R;
import com.dranovan.classifieds.analytics.Analytics;
import com.dranovan.classifieds.analytics.AnalyticsFormat;
import com.dranovan.classifieds.api.event.CarRequestEvents;
import com.dranovan.classifieds.api.event.GeneralRequestEvents;
import com.dranovan.classifieds.api.event.JobRequestEvents;
import com.dranovan.classifieds.api.event.KslRequestEvents;
import com.dranovan.classifieds.api.event.KslResponseEvents;
import com.dranovan.classifieds.helper.ActivityHelper;
import com.dranovan.classifieds.helper.ApiError;
import com.dranovan.classifieds.model.AppData;
import com.dranovan.classifieds.model.CarListing;
import com.dranovan.classifieds.model.GeneralListing;
import com.dranovan.classifieds.model.JobListing;
import com.dranovan.classifieds.model.Listing;
import com.dranovan.classifieds.model.ListingsQueryStore;
import com.dranovan.classifieds.model.api.ListingTypeMeta;
import com.dranovan.classifieds.srp.childrecyclerview.CarsPrimaryViewHolder;
import com.dranovan.classifieds.srp.childrecyclerview.JobsPrimaryViewHolder;
import com.dranovan.classifieds.srp.childrecyclerview.PrimaryViewHolder;
import com.squareup.otto.Subscribe;

public class AlertListingsFragment extends ListingsFragment implements View.OnClickListener {
    /**
     * Read from the arguments before the parent's onCreateView runs; it keys the query store, the
     * un-throttle request and every remove request, and stays null when there are no arguments.
     */
    private String mSavedSearchId;
    /**
     * Only used as the text of the alert name view in initUi.
     */
    private String mSavedSearchName;

    public static AlertListingsFragment build() {
        return new AlertListingsFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_alert_listings;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are read before calling the parent so both fields are filled by the time the
        // view is built and initUi shows the name.
        if (getArguments() != null) {
            mSavedSearchId = getArguments().getString("EXTRA_SAVED_SEARCH_ID");
            mSavedSearchName = getArguments().getString("EXTRA_SAVED_SEARCH_NAME");
        }

        View v = super.onCreateView(layoutInflater, container, savedInstanceState);
        initUi(v);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, not only on creation, so coming back to this screen posts the
        // request again when its conditions hold.
        sendUnThrottleNotificationsRequest();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initUi(View v) {
        TextView savedSearchName = (TextView) v.findViewById(R.id.alert_name);
        savedSearchName.setText(mSavedSearchName);

        // The alert settings view is hidden for verticals where saved-search alerts are turned
        // off.
        if (!ListingTypeMeta.isSavedSearchAlertsEnabled(mVertical)) {
            v.findViewById(R.id.alert_settings).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image:
            case R.id.title:
            case R.id.button_view:
                // Only views bound in bindListingViewHolder carry this tag; a view without it
                // skips analytics and navigation but still reaches the parent's onClick below.
                if (v.getTag() != null && v.getTag() instanceof ListingTagData) {
                    ListingTagData tagData = (ListingTagData) v.getTag();
                    Listing listing = tagData.listing;

                    Analytics.INSTANCE.triggerListingGaEvent("favorite|view", AnalyticsFormat.getVerticalCategory(listing),
                            AnalyticsFormat.getCurrentMemberListingIdString(listing),
                            AnalyticsFormat.formatListingPriceAsLong(listing));

                    // The listing is opened together with the shared query store and the row
                    // position taken from the tag.
                    ActivityHelper.openListingActivity(getLifecycleActivity(), getListingsQueryStore(), listing, null, tagData.position);
                }
                // The parent handler still runs for these ids, after the listing has been opened.
                super.onClick(v);
                break;

            // Delete is handled here only and never passed to the parent; the row stays on screen
            // until the remove response arrives.
            case R.id.button_delete:
                if (v.getTag() != null && v.getTag() instanceof ListingTagData) {
                    Listing listing = ((ListingTagData) v.getTag()).listing;

                    Analytics.INSTANCE.triggerListingGaEvent("favorite|delete",
                            AnalyticsFormat.getVerticalCategory(listing),
                            AnalyticsFormat.getCurrentMemberListingIdString((listing)),
                            AnalyticsFormat.formatListingPriceAsLong(listing));

                    deleteListing(listing);
                }
                break;

            default:
                super.onClick(v);
        }
    }

    @Override
    protected ListingsQueryStore buildListingsQueryStore() {
        // The store is keyed by the saved search id read from the arguments.
        return AppData.INSTANCE.createAlertListingsQueryStore(mSavedSearchId);
    }

    @Override
    protected void bindJobsViewHolder(JobsPrimaryViewHolder viewHolder, JobListing listing, int position, View.OnClickListener webStarOnClickHandler) {
        super.bindJobsViewHolder(viewHolder, listing, position, webStarOnClickHandler);

        // the job alerts don't have a mark as sold button
        viewHolder.buttonMarkAsSold.setVisibility(View.GONE);
    }

    @Override
    protected void bindCarViewHolder(CarsPrimaryViewHolder viewHolder, CarListing listing, int position, View.OnClickListener webStarOnClickHandler) {
        super.bindCarViewHolder(viewHolder, listing, position, webStarOnClickHandler);

        // the car alerts don't have a mark as sold button
        viewHolder.buttonMarkAsSold.setVisibility(View.GONE);
    }

    @Override
    protected void bindListingViewHolder(PrimaryViewHolder viewHolder, Listing listing, int position, View.OnClickListener favoriteClickHandler) {
        super.bindListingViewHolder(viewHolder, listing, position, favoriteClickHandler);

        // Rows are restyled: list background on the item, white inside, and a square image box
        // sized from the inner dimension.
        viewHolder.itemView.setBackgroundColor(getResources().getColor(R.color.list_item_bg_color));

        if (viewHolder.listingImageWrapper != null) {
            ViewGroup.LayoutParams params = viewHolder.listingImageWrapper.getLayoutParams();
            params.width = params.height = (int) getResources().getDimension(R.dimen.list_item_height_my_listings_inner);
            viewHolder.listingImageWrapper.setLayoutParams(params);
        }
        viewHolder.listingWrapper.setBackgroundColor(getResources().getColor(android.R.color.white));

        if (viewHolder.favoriteView != null) {
            viewHolder.favoriteView.setVisibility(View.GONE);
            viewHolder.favoriteKeyline.setVisibility(View.GONE);
        }

        // Shows the manage bar, whose extra height getListingItemFullHeight adds; renew, edit and
        // mark as sold are then hidden so only delete and view remain.
        viewHolder.manageContainer.setVisibility(View.VISIBLE);
        if (viewHolder.favoriteView != null) {
            viewHolder.favoriteView.setVisibility(View.GONE);
            viewHolder.favoriteKeyline.setVisibility(View.GONE);
        }

        View deleteButton = viewHolder.manageContainer.findViewById(R.id.button_delete);
        View renewButton = viewHolder.manageContainer.findViewById(R.id.button_renew);
        View editButton = viewHolder.manageContainer.findViewById(R.id.button_edit);
        View viewButton = viewHolder.manageContainer.findViewById(R.id.button_view);
        View markAsSoldButton = viewHolder.manageContainer.findViewById(R.id.button_mark_as_sold);

        renewButton.setVisibility(View.GONE);   //not needed for saved search alerts
        editButton.setVisibility(View.GONE);
        markAsSoldButton.setVisibility(View.GONE);

        deleteButton.setOnClickListener(this);
        viewButton.setOnClickListener(this);

        // One tag object is shared by delete, view, title and image, so all four resolve to the
        // same listing and position in onClick. It is rebuilt on every bind, so a recycled holder
        // never keeps an old listing.
        ListingTagData tagData = new ListingTagData();
        tagData.listing = listing;
        tagData.position = position;
        deleteButton.setTag(tagData);
        viewButton.setTag(tagData);
        viewHolder.title.setOnClickListener(this);
        viewHolder.title.setTag(tagData);

        // The image view is optional in some row layouts, so it only gets the listener and tag
        // when present.
        if (viewHolder.image != null) {
            viewHolder.image.setOnClickListener(this);
            viewHolder.image.setTag(tagData);
        }
    }

    @Override
    protected int getListingItemFullHeight() {
        // Adds the manage bar height to each row, e.g. a parent height of 100 px plus a manage
        // height of 40 px gives 140 px.
        return super.getListingItemFullHeight() + (int) getResources().getDimension(R.dimen.list_item_manage_height);
    }

    @Subscribe
    public void onRemoveListingAlertResponse(KslResponseEvents.RemoveSavedSearchAlert response) {
        // On an error response the helper handles it and the method returns, so the listing stays
        // in the list.
        if (ApiError.invalidResponseAndHandle(AlertListingsFragment.this, getLifecycleActivity(), response)) {
            return;
        }

        // Removes by the id echoed in the response, then refreshes the adapter and the no-results
        // text, so removing the last listing shows the empty state.
        getListingsQueryStore().removeListingWithId(response.listingId);
        listingsDatasetChanged();
        updateNoResultsTextIfNeeded();
    }

    private void sendUnThrottleNotificationsRequest() {
        // Both conditions must hold, a non-empty saved search id and in-app alerts enabled for the
        // vertical; otherwise nothing is sent.
        if (!TextUtils.isEmpty(mSavedSearchId) && ListingTypeMeta.isSavedSearchInAppAlertsEnabled(mVertical)) {
            KslRequestEvents.UnThrottlePushNotifications request = new KslRequestEvents.UnThrottlePushNotifications();
            request.vertical = mVertical;
            // Member id and persistent value come from the current user at the time of the call.
            request.memberId = AppData.INSTANCE.getCurrentUser().getMemberId();
            request.persistent = AppData.INSTANCE.getCurrentUser().getPersistent();
            request.savedSearchId = mSavedSearchId;

            postApiRequest(request);
        }
    }

    private void deleteListing(Listing listing) {
        KslRequestEvents.RemoveSavedSearchAlert removeAlertRequest = null;
        // Each vertical needs its own request type. General and Jobs also send the listing's alert
        // id, which needs a cast of the listing to that vertical's class, while Cars sends only
        // the saved search and listing ids. Any other vertical leaves the request null, and
        // nothing is posted.
        switch (mVertical) {
            case General: {
                GeneralListing generalListing = (GeneralListing) listing;
                GeneralRequestEvents.RemoveListingAlert request = new GeneralRequestEvents.RemoveListingAlert();
                request.alertId = generalListing.getAlertId();
                request.savedSearchId = mSavedSearchId;
                request.listingId = listing.getId();

                removeAlertRequest = request;
                break;
            }
            case Jobs: {
                JobListing jobListing = (JobListing) listing;
                JobRequestEvents.RemoveListingAlert request = new JobRequestEvents.RemoveListingAlert();
                request.alertId = jobListing.getAlertId();
                request.savedSearchId = mSavedSearchId;
                request.listingId = listing.getId();

                removeAlertRequest = request;
                break;
            }
            case Cars: {
                CarRequestEvents.RemoveListingAlert request = new CarRequestEvents.RemoveListingAlert();
                request.savedSearchId = mSavedSearchId;
                request.listingId = listing.getId();

                removeAlertRequest = request;
                break;
            }
        }

        if (removeAlertRequest != null) {
            postApiRequest(removeAlertRequest);
        }
    }

    /**
     * Tag payload that links a clicked view back to its listing and its adapter position.
     */
    private static class ListingTagData {
        public Listing listing;
        public int position;
    }
}
