/*
 * Binds the Review items held by the ArrayAdapter to review rows, plus one extra footer position
 * after them. getCount adds that position, getItemViewType marks it as the footer, and getView
 * picks the footer layout from the activity's endReached flag. The scroll callback calls the
 * activity's loadReviews whenever few rows remain below the visible ones.
 */
package th

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.ArrayAdapter
import android.widget.TextView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.details.activities.ReviewsActivity
import com.dranovan.classifieds.model.Review
import com.dranovan.classifieds.feature.reviews.StarRatingsView

/**
 * The rows of a listing's reviews, then a footer (loading, or no more results once the activity
 * reached the end); scrolling near the end loads the next page.
 */
class ReviewsAdapter(context: Context, private val activity: ReviewsActivity) :
    ArrayAdapter<Any?>(context, R.layout.list_item_review), AbsListView.OnScrollListener {

    override fun getViewTypeCount() = 2

    /**
     * With three reviews, count is four, so position 3 is the footer and positions 0 to 2 are
     * reviews.
     */
    override fun getItemViewType(position: Int) = if (position == count - 1) 1 else 0

    override fun getCount() = super.getCount() + 1

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val inflater = LayoutInflater.from(context)
        if (getItemViewType(position) == 1) {
            // The footer ignores convertView and is inflated fresh, so it always reflects the
            // current endReached value.
            return inflater.inflate(if (activity.endReached) R.layout.list_item_loading_no_more_results else R.layout.list_item_loading, parent, false)
        }
        val view = convertView ?: inflater.inflate(R.layout.list_item_review, parent, false)
        // Every stored item must be a Review, because this cast is unchecked.
        val review = getItem(position) as Review
        view.findViewById<StarRatingsView>(R.id.star_ratings)?.apply { setHideNumRatings(true); setRating(review.rating.toDouble()) }
        view.findViewById<TextView>(R.id.title).text = review.headline
        view.findViewById<TextView>(R.id.by_value).text = review.author
        view.findViewById<TextView>(R.id.posted_value).text = review.submitted
        view.findViewById<TextView>(R.id.body).text = review.review
        return view
    }

    override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {}

    override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
        // This check runs on every scroll callback. For example, with 20 items in total, the first
        // visible at 12 and 4 visible, 4 remain, so loadReviews is called.
        if (totalItemCount - (firstVisibleItem + visibleItemCount) <= 5) activity.loadReviews()
    }
}
