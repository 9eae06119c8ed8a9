/*
 * Checks what the home screen's My Listings shows by opening it for several verticals and reading
 * the texts under each screen's content view. Each check first waits on a condition and then
 * asserts the same condition, so a slow load ends in an assertion that names the texts seen.
 * `rowButton` finds a view by id inside the row whose title is given, and returns null until that
 * row exists. The phone-width class also reuses the last screen it opened, the rental one, to
 * check that row's switch and its status and performance blocks.
 */
package com.dranovan.classifieds.feature.mylistings

import android.graphics.drawable.ColorDrawable
import android.widget.Button
import com.dranovan.android.classifieds.R
import com.dranovan.classifieds.activity.DetailPage.texts
import com.dranovan.classifieds.activity.PlaceAdFromHome
import com.dranovan.classifieds.activity.PlaceAdFromHome.rowButton
import com.dranovan.classifieds.activity.PlaceAdFromHome.waitFor
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.ui.views.ManualSwitch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The home screen's My Listings: the signed-in member's listings, from the back end, each once, a featured car with its Featured badge. */
@RunWith(HostRunner::class)
@Config(qualifiers = "h2000dp") // every row laid out
class MyListingsTest {

    /**
     * Covers three verticals in one test, with a separate screen for each.
     */
    @Test
    fun myListingsShowsTheMembersOwnListings() {
        val screen = PlaceAdFromHome.myListings(Vertical.General)
        // A lambda, so every call reads the screen's texts as they are now rather than keeping the
        // first snapshot.
        val list = { texts(screen.findViewById(android.R.id.content)) }
        waitFor { "Oak dining table with six chairs" in list() }
        assertTrue(list().toString(), "Oak dining table with six chairs" in list())
        // The bike title must be absent from the list the table appears in.
        assertFalse("Mountain bike, 29 inch" in list())

        // The trailing lambda signs in with another member's details before Cars' My Listings is
        // read.
        val cars = PlaceAdFromHome.myListings(Vertical.Cars) { PlaceAdFromHome.signIn("sales@wasatchmotors.example", "dealer789", "5003") }
        // The badges container is looked up inside the Camry's row, so a Featured text elsewhere
        // on the screen does not count.
        waitFor { rowButton(cars, "2019 Camry SE", R.id.badges_container) != null }
        assertEquals(listOf("Featured"), texts(rowButton(cars, "2019 Camry SE", R.id.badges_container)!!))
        val jobs = PlaceAdFromHome.myListings(Vertical.Jobs) { "" }
        waitFor { "Auto Technician" in texts(jobs.findViewById(android.R.id.content)) }
        // Counting, not just `in`, makes a listing shown twice fail, because the count would be 2.
        assertEquals(1, texts(jobs.findViewById(android.R.id.content)).count { it == "Auto Technician" })
    }
}

/** At a phone's width each button a row of My Listings shows reads on one line, within the screen, in a colour apart from the row's. */
@RunWith(HostRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn
class MyListingsPhoneWidthTest {

    /**
     * Walks the Homes row and then the rental row, collecting the texts of the buttons that are
     * actually shown in each.
     */
    @Test
    fun eachButtonOfARowReadsOnOneLineWithinAPhonesWidth() {
        // `mapOf` keeps insertion order, so `shown` is Homes first and RentalHomes second,
        // matching the expected lists below.
        val rows = mapOf(Vertical.Homes to "123 E 400 S Salt Lake City, UT 84101", Vertical.RentalHomes to "House for rent, 4 bedrooms")
        // All six ids are tried on both rows; an id a row lacks gives null and is dropped by
        // `mapNotNull`, and a hidden button is dropped by the `isShown` filter.
        val ids = listOf(R.id.button_view, R.id.button_edit, R.id.button_renew, R.id.button_mark_as_sold, R.id.button_delete, R.id.rent_my_listings_button_manage)
        // Each pass overwrites this, so after the map it holds the RentalHomes screen, the last
        // entry.
        lateinit var rentals: MyListingsActivity
        val shown = rows.map { (vertical, title) ->
            val screen = PlaceAdFromHome.myListings(vertical).also { rentals = it }
            waitFor { rowButton(screen, title, R.id.listing_wrapper) != null }
            // The row's background must be a ColorDrawable, or this cast throws; its colour is
            // what each button's text colour is compared against.
            val background = (rowButton(screen, title, R.id.listing_wrapper)!!.background as ColorDrawable).color
            ids.mapNotNull { rowButton(screen, title, it) as Button? }.filter { it.isShown }.map { button ->
                val right = IntArray(2).also { button.getLocationOnScreen(it) }[0] + button.width
                // A label that wraps, for example "Mark as" over "Sold", gives 2 lines and fails.
                assertEquals("${button.text} in lines", 1, button.layout.lineCount)
                assertTrue("${button.text} ends at $right", right <= screen.window.decorView.width)
                // Text in the same colour as the row background would be invisible, so the two
                // must differ.
                assertNotEquals("${button.text} in the row's colour", background, button.currentTextColor)
                button.text.toString()
            }
        }
        // The Homes row shows four buttons and the rental row only Manage Listing; any other
        // button shown, such as Renew, breaks this.
        assertEquals(listOf(listOf("View", "Edit", "Mark as Sold", "Delete"), listOf("Manage Listing")), shown)

        // The rental row also shows its state (Active, its switch on) and its status and performance rows, within the screen.
        val house = "House for rent, 4 bedrooms"
        // The nullable cast lets a missing switch reach the assertion below as a false result
        // rather than an exception.
        val switch = rowButton(rentals, house, R.id.rent_my_listings_state_switch) as ManualSwitch?
        assertTrue("the state switch shown, on", switch?.isShown == true && switch.isChecked)
        // Both blocks must exist in the rental row; `!!` fails the test if either is missing.
        val specs = listOf(R.id.rent_my_listings_specs_container, R.id.rent_my_listings_performance_container).map { rowButton(rentals, house, it)!! }
        specs.forEach { assertTrue(it.isShown && IntArray(2).also(it::getLocationOnScreen)[0] + it.width <= rentals.window.decorView.width) }
        val specRows = specs.flatMap { texts(it) }
        // Only membership is checked, so extra texts or a different order still pass.
        assertTrue(specRows.toString(), listOf("Active", "Listing #", "6002", "Created", "Expires", "20 days", "Favorites").all { it in specRows })
    }
}
