/*
 * Builds the homes category list, passing the homes vertical as an intent extra, and walks both of
 * its lists. A for-sale category starts the results screen for that vertical. After the for-rent
 * toggle, a rent category starts a confirm screen, whose continue button opens a view intent and
 * finishes it. Every check reads intents the shadows record as started, and the confirm screen is
 * the only later screen actually built.
 */
package com.dranovan.classifieds.activity

import android.content.Intent
import android.os.Looper
import android.widget.ListView
import android.widget.TextView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.stubserver.StubBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Homes: the categories for sale open their results; for rent, an option goes through the Rentler confirm screen. */
@RunWith(HostRunner::class)
class HomeCategoryListActivityTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun backEnd() {
            StubBackend.start()
        }
    }


    /**
     * Polls up to 300 rounds, each advancing the looper 50 ms and sleeping 10 ms, until [expected]
     * is among the row names. It then returns all rows. After the last round it returns whatever
     * rows exist, so the caller's assertion reports the failure.
     */
    private fun rowsOf(activity: CategoryListActivity, expected: String): List<String> {
        val list = activity.findViewById<ListView>(R.id.list)
        fun rows() = (0 until list.adapter.count).map {
            // A row without a category_name view yields the string "null", because toString on the
            // null text gives that.
            list.adapter.getView(it, null, list).findViewById<TextView>(R.id.category_name)?.text.toString()
        }
        repeat(300) {
            if (expected in rows()) return rows()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
        return rows()
    }

    @Test
    fun browsesHomesForSaleAndForRent() {
        val app = RuntimeEnvironment.getApplication()
        val homes = Robolectric.buildActivity(HomeCategoryListActivity::class.java,
            Intent(app, HomeCategoryListActivity::class.java).putExtra(CategoryListActivity.EXTRA_VERTICAL, Vertical.Homes.ordinal)).setup().get()
        val forSale = rowsOf(homes, "Townhouse")
        assertTrue(forSale.toString(), forSale.containsAll(listOf("Single Family", "Townhouse", "Condo")))
        // The index in forSale equals the adapter position, since rowsOf starts at position 0.
        shadowOf(homes.findViewById<ListView>(R.id.list)).performItemClick(forSale.indexOf("Townhouse"))
        val results = shadowOf(homes).nextStartedActivity
        assertEquals(ResultsActivity::class.java.name, results.component?.className)
        assertEquals(Vertical.Homes.ordinal, results.getIntExtra("EXTRA_VERTICAL", -1))

        homes.findViewById<android.view.View>(R.id.button_for_rent).performClick()
        val forRent = rowsOf(homes, "Houses")
        // The "null" rows of views without a category name are dropped before comparing.
        assertEquals(listOf("Apartments", "Houses"), forRent.filter { it != "null" })
        shadowOf(homes.findViewById<ListView>(R.id.list)).performItemClick(forRent.indexOf("Houses"))
        val confirm = shadowOf(homes).nextStartedActivity
        assertEquals(RentlerConfirmActivity::class.java.name, confirm.component?.className)

        val screen = Robolectric.buildActivity(RentlerConfirmActivity::class.java, confirm).setup().get()
        screen.findViewById<android.view.View>(R.id.button_continue).performClick()
        val browser = shadowOf(screen).nextStartedActivity
        // Continue hands off to a browser-style ACTION_VIEW intent and finishes the confirm
        // screen, as the last assertion checks.
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("https://www.rentler.example/houses", browser.dataString)
        assertTrue(screen.isFinishing)
    }
}
