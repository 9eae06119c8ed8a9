/*
 * Shows that Renew on a listing's Manage screen leads to the fee screen priced for its category.
 * The test opens My Listings so the listing stores load, then finds the store that holds listing
 * 2001. It backdates that listing so Renew is offered, and builds ManageListingActivity directly
 * with that store's id. It taps Renew by its text, then builds the fee screen from the intent that
 * tap started and reads its total and its confirm button.
 */
package com.dranovan.classifieds.feature.mylistings

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dranovan.android.classifieds.R
import com.dranovan.classifieds.activity.DetailPage.texts
import com.dranovan.classifieds.activity.PlaceAdFromHome
import com.dranovan.classifieds.activity.PlaceAdFromHome.waitFor
import com.dranovan.classifieds.feature.renewalfee.RenewListingWithFeeActivity
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.model.AppData
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.stubserver.StubBackend
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Renewing a listing from its Manage screen opens the fee screen with its category's renewal fee (Furniture: $4.50 on the back end). */
@RunWith(HostRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn
class RenewWithFeeTest {

    /**
     * Depth-first search for the first TextView, buttons included, whose text equals `text`
     * exactly; `any` stops at the first click that returns true, so only one view is clicked.
     */
    private fun tap(view: View, text: String): Boolean = when (view) {
        is TextView -> view.text.toString() == text && view.performClick()
        is ViewGroup -> (0 until view.childCount).any { tap(view.getChildAt(it), text) }
        else -> false
    }

    /**
     * The back end is started once for the whole class, before any test builds an activity.
     */
    companion object {
        // Up before the app starts, so the categories (and their fees) load at its start.
        @BeforeClass
        @JvmStatic
        fun backend() {
            StubBackend.start()
        }
    }

    /**
     * My Listings is opened only so its load fills a listing store; the Manage screen is then
     * built by hand.
     */
    @Test
    fun renewShowsTheCategorysRenewalFee() {
        val screen = PlaceAdFromHome.myListings(Vertical.General)
        waitFor { "Oak dining table with six chairs" in texts(screen.findViewById(android.R.id.content)) }
        // Tries store ids 1 to 10,000 and keeps the first one whose store has listing 2001; if no
        // store holds it, `first` throws and the test fails here.
        val storeId = (1..10_000).first { AppData.getListingQueryStoreWithId(it)?.getListingById("2001") != null }
        // A listing may be renewed once it is more than two weeks old; the back end's is a day old.
        AppData.getListingQueryStoreWithId(storeId)!!.getListingById("2001").createdDate = Date(System.currentTimeMillis() - 20 * 86_400_000L)
        // Manage reads the listing through these two extras, so the store id must be the one found
        // above.
        val manageIntent = Intent(screen, ManageListingActivity::class.java)
            .putExtra("ARG_LISTING_ID", "2001").putExtra("ARG_QUERY_STORE_ID", storeId)
        // 20 days back is 20 × 86,400,000 ms, past the two-week rule stated above.
        val manage = Robolectric.buildActivity(ManageListingActivity::class.java, manageIntent).setup().get()
        val content = { manage.findViewById<View>(android.R.id.content) }
        waitFor { "Renew" in texts(content()) }
        // Fails if no "Renew" text is found or its click reports no handler.
        assertTrue(tap(content(), "Renew"))

        // The intent the Renew tap recorded; reading it removes it from the shadow's queue.
        val opened = shadowOf(manage).nextStartedActivity
        assertEquals(RenewListingWithFeeActivity::class.java.name, opened.component?.className)
        // Built from the very intent Manage started, so its extras reach the fee screen unchanged.
        val renew = Robolectric.buildActivity(RenewListingWithFeeActivity::class.java, opened).setup().get()
        // Read right after setup, before the looper is idled.
        assertEquals("$4.50", renew.findViewById<TextView>(R.id.total_value).text.toString())
        // Runs pending main-looper tasks so the confirm button is laid out before its line count
        // is read.
        shadowOf(Looper.getMainLooper()).idle()
        // A label wrapped onto two lines at 360dp fails this.
        assertEquals("Pay and Renew in lines", 1, renew.findViewById<TextView>(R.id.confirm).lineCount)
    }
}
