/*
 * Shows reviews in a ListView, one page at a time. loadReviews starts a coroutine that calls
 * loadReviewsPage, but not while a page is outstanding or after the end was reached. The static
 * appendReviews clears the outstanding flag, marks the end on an empty page and appends the page
 * to the adapter. The adapter is also the list's scroll listener. The pager is built in
 * injectDependencies from a repository, a config and an HTTP client.
 */
package com.dranovan.classifieds.feature.details.activities

import Eq.DefaultConfig
import Rr.ActivityMarker
import di.ActivityComponent
import startup.AppComponentImpl as AppComponent
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ListView
import androidx.activity.contextaware.OnContextAvailableListener
import androidx.lifecycle.lifecycleScope
import n4.ReviewsPager
import com.dranovan.classifieds.R
import kotlinx.coroutines.launch
import base.BaseActivity
import n4.ReviewsDataSource
import th.ReviewsAdapter

/**
 * The activity that displays reviews for a listing.
 */
@ActivityMarker
class ReviewsActivity : BaseActivity() {
    @JvmField
    var loadedItems: Int = 0
    @JvmField
    var endReached: Boolean = false
    /**
     * True from the moment loadReviews launches a request until appendReviews runs. While it is
     * true, further loadReviews calls are ignored.
     */
    @JvmField
    var online: Boolean = false

    override var listingId: String? = null

    @JvmField
    var reviewsList: ListView? = null

    @JvmField
    var reviewsPager: ReviewsPager? = null

    @JvmField
    var reviewsAdapter: ReviewsAdapter? = null
    @JvmField
    var injected: Boolean = false

    /**
     * Loads the next page of reviews
     */
    fun loadReviews() {
        if (endReached || online) return

        online = true
        lifecycleScope.launch {
            loadReviewsPage(this@ReviewsActivity)
        }
    }

    override val layoutId: Int
        get() = 2131558469

    init {
        addOnContextAvailableListener(object : OnContextAvailableListener {
            override fun onContextAvailable(context: Context) {
                injectDependencies()
            }
        })
    }

    override fun injectDependencies() {
        if (injected) return
        injected = true
        val appComponent: AppComponent =
            (generatedComponent() as ActivityComponent).appComponent
        appConfigStore = appComponent.appConfigStoreProvider.get()
        sessionStore = appComponent.sessionStoreProvider.get()
        httpEventBus = appComponent.httpEventBus()
        featureFlags = appComponent.featureFlagsProvider.get()
        appData = appComponent.appDataProvider.get()
        // Built during injection, before onCreate runs, so the pager exists before the first
        // loadReviews call.
        reviewsPager = ReviewsPager(ReviewsDataSource(
            appComponent.listingSearchRepositoryProvider.get(),
            DefaultConfig.getInstance(),
            appComponent.httpClientProvider.get()
        ))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        displayHomeAsUp = true
        setToolbarTitleRes(2131952997)
        listingId = intent.getStringExtra("EXTRA_LISTING_ID")
        reviewsList = findViewById<View>(R.id.ReviewsListView) as ListView
        reviewsAdapter = ReviewsAdapter(this, this)
        reviewsList?.setAdapter(reviewsAdapter)
        reviewsList?.setOnScrollListener(reviewsAdapter)
        // The first page is requested only after the adapter is attached, because appendReviews
        // dereferences reviewsAdapter.
        loadReviews()
    }

    companion object {
        @JvmStatic
        fun appendReviews(activity: ReviewsActivity, reviews: List<Any?>) {
            activity.online = false
            // An empty page is the end signal. From then on, endReached blocks every loadReviews
            // call.
            if (reviews.isEmpty()) {
                activity.endReached = true
            }

            activity.reviewsAdapter!!.addAll(reviews)
            activity.reviewsAdapter!!.notifyDataSetChanged()
        }
    }
}
