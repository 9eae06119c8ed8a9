/*
 * Shows the paged list of reviews for the listing whose ID arrives in the launching intent. The
 * adapter also serves as the list's scroll listener: when the user nears the end it calls
 * requestNextResults, which posts one API request for the next page of 10. The reply comes back
 * through the Otto subscriber onReviewsResults and is appended to the adapter. Two flags shared by
 * these methods stop overlapping requests and stop paging once an empty page arrives, and that
 * second flag also switches the footer row to its "no more results" layout.
 */
package com.dranovan.classifieds.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dranovan.classifieds.R;
import com.dranovan.classifieds.api.event.ServiceRequestEvents;
import com.dranovan.classifieds.api.event.ServiceResponseEvents;
import com.dranovan.classifieds.helper.ApiError;
import com.dranovan.classifieds.model.Review;
import com.dranovan.classifieds.feature.reviews.StarRatingsView;
import com.squareup.otto.Subscribe;

import java.util.List;

public class ReviewsActivity extends BaseActivity {

  public static final String EXTRA_LISTING_ID = "EXTRA_LISTING_ID";

  /**
   * Holds the last page requested; it is pre-incremented before each request, so the first request
   * asks for page 1, and it is rolled back after an invalid response so the same page is asked for
   * again.
   */
  private int mPageNum = 0;
  private boolean mHasAllResults = false;
  /**
   * Set before posting and cleared on any response, so a burst of scroll callbacks sends only one
   * request at a time.
   */
  private boolean mNextResultsRequested = false;

  private ListView mListView;
  private ReviewsAdapter mAdapter;

  private String mListingId;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // # Sift Science Integration
    this.setEnableSiftScienceCalls(true);

    initActionBarClose(R.string.reviews);

    mListingId = getIntent().getStringExtra(EXTRA_LISTING_ID);

    mListView = (ListView)findViewById(R.id.reviews_list);
    mAdapter = new ReviewsAdapter(this, R.layout.list_item_review);
    mListView.setAdapter(mAdapter);
    // Registering the adapter as scroll listener is what drives paging after the first page.
    mListView.setOnScrollListener(mAdapter);

    requestNextResults();
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_reviews;
  }

  private void requestNextResults() {
    // Example: after page 2 is posted and before its reply, further calls do nothing because
    // mNextResultsRequested is true.
    if (!mHasAllResults && !mNextResultsRequested) {
      mNextResultsRequested = true;

      ServiceRequestEvents.Reviews req = new ServiceRequestEvents.Reviews();
      req.limit = 10;
      req.page = ++mPageNum;
      req.listingId = mListingId;
      postApiRequest(req);
    }
  }

  private void handleResults(List<Review> reviews) {
    // Only an empty page marks the end; a short page such as 7 of 10 does not, so one more request
    // follows and its empty reply sets the flag.
    if (reviews.size() == 0) {
      mHasAllResults = true;
    }

    mAdapter.addAll(reviews);
    // Also rebinds the footer, which is how it picks up a newly set mHasAllResults.
    mAdapter.notifyDataSetChanged();
  }

  @SuppressWarnings("unused")
  @Subscribe
  public void onReviewsResults(ServiceResponseEvents.Reviews res) {
    // Cleared before the error check so that a failed page can be requested again on the next
    // scroll.
    mNextResultsRequested = false;
    if (ApiError.invalidResponseAndHandle(this, this, res)) { mPageNum--; return; }

    handleResults(res.reviews);
  }

  private class ReviewsAdapter extends ArrayAdapter<Review> implements AbsListView.OnScrollListener {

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
      // The last position is always the footer; with no reviews loaded getCount is 1 and position
      // 0 is the footer.
      if (position == getCount() - 1) {
        return TYPE_LOADING;
      } else {
        return TYPE_REVIEW;
      }
    }

    @Override
    public int getCount() {
      // One extra row beyond the loaded reviews holds the loading or "no more results" footer.
      return super.getCount() + 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      int type = getItemViewType(position);
      LayoutInflater inflater = getLayoutInflater();
      View itemView = convertView;
      if (type == TYPE_LOADING) {
        // The footer is inflated anew on every bind rather than reusing convertView, so it always
        // reflects the current mHasAllResults.
        itemView = inflater.inflate(mHasAllResults ? R.layout.list_item_loading_no_more_results : R.layout.list_item_loading, parent, false);
      } else if (type == TYPE_REVIEW) {
        // The list recycles views per view type, so a non-null convertView here is a review row
        // built by this branch.
        if (itemView == null) {
          itemView = inflater.inflate(R.layout.list_item_review, parent, false);
        }
        ViewHolder holder = (ViewHolder)itemView.getTag();
        if (holder == null) {
          holder = new ViewHolder();
          holder.starRatingsView = (StarRatingsView)itemView.findViewById(R.id.star_ratings);
          holder.title = (TextView)itemView.findViewById(R.id.title);
          holder.byValue = (TextView)itemView.findViewById(R.id.by_value);
          holder.postedValue = (TextView)itemView.findViewById(R.id.posted_value);
          holder.body = (TextView)itemView.findViewById(R.id.body);
          itemView.setTag(holder);
        }

        // getItem is safe here because only the final position, which never reaches this branch,
        // lies past the stored reviews.
        Review review = getItem(position);
        holder.starRatingsView.setHideNumRatings(true);
        holder.starRatingsView.setRating(review.getRating());
        holder.title.setText(review.getHeadline());
        holder.byValue.setText(review.getAuthor());
        holder.postedValue.setText(review.getSubmitted());
        holder.body.setText(review.getReview());
      }

      return itemView;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) { }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
      // Example: 12 reviews plus footer gives a total of 13; with first visible 5 and 4 visible,
      // remaining is 4, which is 5 or less, so the next page is requested.
      int remaining = totalItemCount - (firstVisibleItem + visibleItemCount);
      if (remaining <= 5) {
        requestNextResults();
      }
    }

    private class ViewHolder {
      StarRatingsView starRatingsView;
      TextView title;
      TextView byValue;
      TextView postedValue;
      TextView body;
    }
  }
}
