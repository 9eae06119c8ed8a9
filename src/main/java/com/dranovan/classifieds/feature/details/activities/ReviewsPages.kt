package com.dranovan.classifieds.feature.details.activities

/** Loads the next page of the listing's reviews and adds it to the screen's list. */
suspend fun loadReviewsPage(activity: ReviewsActivity) {
    ReviewsActivity.appendReviews(activity, activity.reviewsPager!!.nextPage(activity.listingId))
}
