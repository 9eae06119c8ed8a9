/*
 * Lists the coupons of one listing, which is passed in as a serialized extra and fetched once
 * through the API event bus. onCreate sets up the list and sends a single request. The response
 * arrives in onCouponsResults, which on success hands the coupons to handleResults to sort them
 * and add them to the adapter. The adapter always shows one extra footer row: a loading indicator
 * until results arrive, then a no-more-results row. Each coupon row's share button opens a
 * plain-text share chooser built by openShare.
 */
package com.dranovan.classifieds.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dranovan.classifieds.R;
import com.dranovan.classifieds.analytics.Analytics;
import com.dranovan.classifieds.api.event.ServiceRequestEvents;
import com.dranovan.classifieds.api.event.ServiceResponseEvents;
import com.dranovan.classifieds.helper.ApiError;
import com.dranovan.classifieds.feature.coupons.data.models.Coupon;
import com.dranovan.classifieds.model.Listing;
import com.squareup.otto.Subscribe;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class CouponsActivity extends BaseActivity {

    public static final String EXTRA_LISTING = "EXTRA_LISTING";

    private Listing mListing;

    private ListView mListView;
    private ReviewsAdapter mAdapter;

    /**
     * Set once any successful response is handled; there is no paging, so one response is taken as
     * the full set.
     */
    private boolean mHasAllResults = false;
    /**
     * Blocks a second request while one is in flight; it is cleared when a response arrives,
     * whether it failed or not.
     */
    private boolean mNextResultsRequested = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setEnableSiftScienceCalls(true);

        initActionBarClose(R.string.coupons);
        setAnalyticsLogEnable(false);

        mListing = (Listing) getIntent().getSerializableExtra(EXTRA_LISTING);

        mListView = (ListView) findViewById(R.id.reviews_list);

        mAdapter = new ReviewsAdapter(this, R.layout.list_item_review);
        mListView.setAdapter(mAdapter);

        Analytics.INSTANCE.triggerCouponsViewEvent(mListing);

        requestNextResults();

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_coupons;
    }

    /**
     * Returns without sending when all results are in or a request is pending, so repeated calls
     * send at most one request at a time.
     */
    private void requestNextResults() {

        if (mHasAllResults || mNextResultsRequested) {
            return;
        }

        mNextResultsRequested = true;

        ServiceRequestEvents.Coupons request = new ServiceRequestEvents.Coupons();
        request.listingId = mListing.getId();
        postApiRequest(request);

    }

    private void handleResults(List<Coupon> results) {
        // Set before the adapter is notified, so the footer row re-renders as the no-more-results
        // layout.
        mHasAllResults = true;

        // Coupons without an expiration come first, the rest by expiration date
        Collections.sort(results, new Comparator<Coupon>() {
            @Override
            public int compare(Coupon o1, Coupon o2) {
                Date d1 = o1.getExpirationAsDate();
                Date d2 = o2.getExpirationAsDate();
                if (d1 == null && d2 == null) {
                    return 0;
                } else if (d1 == null) {
                    // Example: expirations of day 5, none and day 2 sort to none, day 2, day 5.
                    return -1;
                } else if (d2 == null) {
                    return 1;
                }
                return d1.compareTo(d2);
            }
        });

        mAdapter.addAll(results);
        mAdapter.notifyDataSetChanged();

    }

    /**
     * Builds the share text from whichever parts exist: the coupon name plus a newline, the
     * listing name plus a blank line, then the listing URL. For example, name "10% off", listing
     * "Cafe" and URL U give "10% off\nCafe\n\nU". An empty coupon name is skipped, while the
     * listing parts are skipped only when null.
     */
    private void openShare(int position) {
        Coupon coupon = mAdapter.getItem(position);

        StringBuilder sb = new StringBuilder();

        if (coupon.getName() != null && !coupon.getName().isEmpty()) {
            sb.append(coupon.getName() + "\n");
        }

        if (mListing.getName() != null) {
            sb.append(mListing.getName() + "\n\n");
        }

        if (mListing.getListingUrl() != null) {
            sb.append(mListing.getListingUrl());
        }

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, sb.toString());
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "KSL Classifieds Business Coupon");
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, "Share Listing"));

    }

    private class ReviewsAdapter extends ArrayAdapter<Coupon> implements View.OnClickListener {

        private static final int TYPE_REVIEW = 0;
        private static final int TYPE_LOADING = 1;

        public ReviewsAdapter(Context context, int resource) {
            super(context, resource);
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // The footer takes the last position, one past the last coupon, because getCount adds
            // one.
            if (position == getCount() - 1) {
                return TYPE_LOADING;
            }
            return TYPE_REVIEW;
        }

        @Override
        public int getCount() {
            // One extra row for the loading or no-more-results footer; with zero coupons the list
            // shows only that footer.
            return super.getCount() + 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            int type = getItemViewType(position);
            LayoutInflater inflater = getLayoutInflater();

            if (type == TYPE_LOADING) {
                // The footer is inflated fresh on every call and convertView is ignored for it.
                return inflater.inflate(mHasAllResults ? R.layout.list_item_loading_no_more_results : R.layout.list_item_loading, parent, false);
            } else if (type == TYPE_REVIEW) {

                // Declaring two view types keeps the list from passing a footer view here as
                // convertView, so a recycled view is always a coupon row.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.list_item_coupon, parent, false);
                }

                // The holder is kept as the view's tag, so findViewById runs once per inflated row
                // rather than on every bind.
                ViewHolder holder = (ViewHolder) convertView.getTag();

                if (holder == null) {
                    holder = new ViewHolder();
                    holder.title = (TextView) convertView.findViewById(R.id.title);
                    holder.description = (TextView) convertView.findViewById(R.id.description);
                    holder.redeem = (TextView) convertView.findViewById(R.id.redeem);
                    holder.expires = (TextView) convertView.findViewById(R.id.expires);
                    holder.shareButton = convertView.findViewById(R.id.share_button);
                    convertView.setTag(holder);
                }

                Coupon coupon = getItem(position);

                holder.title.setText(coupon.getName());
                holder.description.setText(coupon.getDetails());

                // The redeem line is hidden when the coupon has no code; its text is still set
                // either way.
                boolean showCoupon = coupon.getCode() != null && ! coupon.getCode().isEmpty();
                holder.redeem.setVisibility(showCoupon ? View.VISIBLE : View.GONE);
                holder.redeem.setText(getResources().getString(R.string.to_redeem) + " " + coupon.getCode());


                // The row position rides on the button's tag so that the one shared click listener
                // knows which coupon to share.
                holder.shareButton.setTag(position);
                holder.shareButton.setOnClickListener(this);

                String expiration = coupon.getFormattedExpiration();

                // A null or empty formatted expiration reads as never expiring, matching the sort
                // that puts such coupons first.
                if (expiration == null || expiration.isEmpty()) {
                    holder.expires.setText("Expires: Never");
                } else {
                    holder.expires.setText("Expires " + expiration);
                }

            }

            return convertView;

        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.share_button) {
                int position = (int) v.getTag();
                openShare(position);
            }
        }

        private class ViewHolder {
            TextView title;
            TextView description;
            TextView expires;
            TextView redeem;
            View shareButton;
        }
    }

    @Subscribe
    public void onCouponsResults(ServiceResponseEvents.Coupons response) {

        // Cleared before the error check so a failed response does not block later requests. On
        // error, ApiError handles the response and nothing is added, so the loading footer stays.
        mNextResultsRequested = false;

        if (ApiError.invalidResponseAndHandle(this, this, response)) {
            return;
        }

        handleResults(response.coupons);

    }

}
