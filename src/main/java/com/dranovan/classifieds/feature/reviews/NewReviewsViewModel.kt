/*
 * Loads a member's reviews page by page and exposes them as a ReviewsUiState flow that starts in a
 * loading state. init requests the first page for the MEMBER_ID saved-state value, and each later
 * call to loadReviews appends the next page. hasMore, currentPage and the loading flag together
 * keep pages in order. They stop all loading after a short page or a failure.
 */
package com.dranovan.classifieds.feature.reviews

import android.util.Log
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.firebase.crashlytics.FirebaseCrashlytics
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.concurrent.atomic.AtomicBoolean
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import tracking.CrashLogger as AppLogger
import network.ApiFailure
import network.ApiSuccess
import repositories.ReviewsRepository
import reviewlist.ReviewsLoadedState
import reviewlist.ReviewsLoadingState
import reviewlist.ReviewsUiState
import sorting.ReviewSort

@HiltViewModel
class NewReviewsViewModel @Inject constructor(
    private val reviewsRepository: ReviewsRepository,
    savedStateHandle: SavedStateHandle
) : ViewModel() {
    /**
     * Empty string when the saved state has no MEMBER_ID. init reads only its value at that
     * moment.
     */
    val memberId = savedStateHandle.getStateFlow("MEMBER_ID", "")
    private val uiStateFlow = MutableStateFlow<ReviewsUiState>(ReviewsLoadingState())
    val uiState = uiStateFlow.asStateFlow()
    /**
     * Set while a request is in flight, so overlapping calls return at once and the same page is
     * not fetched twice.
     */
    private val loading = AtomicBoolean(false)

    private var hasMore = true
    private var currentPage = 0
    private val pageSize = 12

    init {
        viewModelScope.launch {
            loadReviews(memberId.value)
        }
    }

    suspend fun loadReviews(sellerId: String) {
        if (!hasMore || !loading.compareAndSet(false, true)) {
            return
        }
        // While fetching, an already loaded list is re-emitted with its second flag true. Both
        // outcomes below re-emit it with false.
        if (uiStateFlow.value is ReviewsLoadedState) {
            uiStateFlow.value = ReviewsLoadedState(uiStateFlow.value.reviews, true)
        }
        try {
            val repositoryData = reviewsRepository.getReviews(
                sellerId, currentPage, pageSize, ReviewSort.DATE_DESC
            )
            when (repositoryData) {
                is ApiSuccess -> {
                    val current = uiStateFlow.value.reviews
                    val newList = current + repositoryData.data
                    uiStateFlow.value = ReviewsLoadedState(newList, false)
                    // With pageSize 12, a page of 12 keeps hasMore true and moves currentPage from
                    // 0 to 1. A following page of 5 makes the list 17 long and sets hasMore false,
                    // so currentPage stays at 1 and later calls return at once.
                    hasMore = repositoryData.data.size >= pageSize
                    if (hasMore) {
                        currentPage++
                    }
                }

                is ApiFailure -> {
                    // A failure ends paging for good. Reviews already loaded stay in the list.
                    hasMore = false
                    val throwable = Throwable(repositoryData.error.message)
                    FirebaseCrashlytics.getInstance().recordException(throwable)
                    val localizedMessage = throwable.localizedMessage
                    if (localizedMessage != null && AppLogger.isEnabled) {
                        AppLogger.logger().log(Log.ERROR, localizedMessage, throwable, emptyMap())
                    }
                    uiStateFlow.value = ReviewsLoadedState(uiStateFlow.value.reviews, false)
                }
            }
        } finally {
            // Cleared in finally, so an exception or cancellation does not block every later call.
            loading.set(false)
        }
    }
}
