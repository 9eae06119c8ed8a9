/*
 * Opens the reviews screen for a member id against the stub back end and checks the list it ends
 * with. One seller shows two headlines, newest first, with the empty view gone. Another shows an
 * empty list with the empty view visible. The shared helper builds the activity, finds the reviews
 * fragment in its container, and pumps the main looper until the fragment reports a finished load.
 */
package com.dranovan.classifieds.feature.reviews

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ListView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.model.Review
import com.dranovan.classifieds.stubserver.StubBackend
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import reviewlist.ReviewsFragment
import reviewlist.ReviewsLoadedState

/** A seller's reviews come from the back end, newest first. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NewReviewsActivityTest {

    private fun open(memberId: String): NewReviewsActivity {
        StubBackend.start()
        val intent = Intent(RuntimeEnvironment.getApplication(), NewReviewsActivity::class.java)
            .putExtra("MEMBER_ID", memberId)
        val activity = Robolectric.buildActivity(NewReviewsActivity::class.java, intent).setup().get()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as ReviewsFragment
        val deadline = System.currentTimeMillis() + 10_000
        // Sleeping gives the background load time to answer, and idling the main looper delivers
        // its result. The loop continues while the state is not a loaded one (the safe cast yields
        // null, which is not false) or is still loading more. It stops at the ten-second deadline,
        // and the activity is returned as it is.
        do {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        } while ((fragment.viewModel.uiState.value as? ReviewsLoadedState)?.loadingMore != false &&
            System.currentTimeMillis() < deadline)
        return activity
    }

    @Test
    fun showsTheSellersReviewsNewestFirst() {
        val activity = open("5005")
        val list = activity.findViewById<ListView>(R.id.reviews_list)
        val shown = (0 until list.adapter.count).map { (list.adapter.getItem(it) as Review).headline }
        assertEquals(listOf("Good work", "Fast and fair"), shown)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.reviews_empty).visibility)
    }

    @Test
    fun aSellerWithoutReviewsSeesTheEmptyText() {
        val activity = open("5001")
        assertEquals(0, activity.findViewById<ListView>(R.id.reviews_list).adapter.count)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.reviews_empty).visibility)
    }
}
