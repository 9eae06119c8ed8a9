package reviewlist

import com.dranovan.classifieds.model.Review

/** What the reviews list shows: the reviews so far, and whether a page is being loaded. */
sealed class ReviewsUiState(val reviews: List<Review>)

/** The first page is on its way. */
class ReviewsLoadingState : ReviewsUiState(emptyList())

/** The pages loaded so far; [loadingMore] while the next one is on its way. */
class ReviewsLoadedState(reviews: List<Review>, val loadingMore: Boolean) : ReviewsUiState(reviews)
