/*
 * Shows a member's reviews in a ListView fed by NewReviewsViewModel's uiState. Each emitted state
 * replaces the adapter's contents and sets the progress and empty views. Scrolling to the last row
 * asks the view model to load more reviews for its current member id. The view model is built once
 * per fragment through a factory, which gives it a ReviewsRepository over an ApiClient for the
 * services base URL and a SavedStateHandle made from the fragment.
 */
package reviewlist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.reviews.NewReviewsViewModel
import com.dranovan.classifieds.feature.reviews.StarRatingsView
import com.dranovan.classifieds.model.Review
import kotlinx.coroutines.launch
import network.ApiClient
import repositories.ReviewsRepository

/**
 * A seller's reviews (the MEMBER_ID argument), newest first; the next page loads when the list is
 * scrolled to its end.
 */
class ReviewsFragment : Fragment(R.layout.fragment_reviews) {

    val viewModel: NewReviewsViewModel by viewModels {
        viewModelFactory {
            initializer {
                val apiClient = ApiClient(requireContext().getString(R.string.services_api_base_url))
                NewReviewsViewModel(ReviewsRepository(apiClient), createSavedStateHandle())
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val list = view.findViewById<ListView>(R.id.reviews_list)
        val empty = view.findViewById<TextView>(R.id.reviews_empty)
        val progress = view.findViewById<View>(R.id.reviews_progress)
        val adapter = ReviewAdapter()
        list.adapter = adapter
        list.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) = Unit

            override fun onScroll(view: AbsListView, first: Int, visible: Int, total: Int) {
                // total > 0 keeps an empty list from counting as the end. first + visible >= total
                // holds once the last row is on screen; for example, with rows 10 to 19 of 20
                // visible, 10 + 10 = 20.
                if (total > 0 && first + visible >= total) {
                    viewLifecycleOwner.lifecycleScope.launch { viewModel.loadReviews(viewModel.memberId.value) }
                }
            }
        })
        viewLifecycleOwner.lifecycleScope.launch {
            // Each state carries the whole list so far, so the adapter is cleared and refilled
            // rather than appended to.
            viewModel.uiState.collect { state ->
                adapter.clear()
                adapter.addAll(state.reviews)
                // The cast is reached only when state is not a ReviewsLoadingState, and the sealed
                // class has just these two kinds, so here it is a ReviewsLoadedState.
                val loading = state is ReviewsLoadingState || (state as ReviewsLoadedState).loadingMore
                progress.isVisible = loading
                // The empty message shows only when nothing is loading, so it stays hidden while
                // the first page is on its way.
                empty.isVisible = !loading && state.reviews.isEmpty()
            }
        }
    }

    private inner class ReviewAdapter : ArrayAdapter<Review>(requireContext(), R.layout.list_item_review) {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val row = convertView ?: LayoutInflater.from(context).inflate(R.layout.list_item_review, parent, false)
            val review = getItem(position)!!
            row.findViewById<StarRatingsView>(R.id.review_rating).apply {
                setHideNumRatings(true)
                updateStars(review.rating.toDouble(), 0)
            }
            row.findViewById<TextView>(R.id.review_headline).text = review.headline
            row.findViewById<TextView>(R.id.review_text).text = review.review
            // listOfNotNull drops a missing author or date, giving "A · B" when both are present,
            // or just the one that is.
            row.findViewById<TextView>(R.id.review_author).text =
                listOfNotNull(review.author, review.submitted).joinToString(" · ")
            return row
        }
    }
}
