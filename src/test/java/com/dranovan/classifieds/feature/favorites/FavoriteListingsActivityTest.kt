package com.dranovan.classifieds.feature.favorites

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.activity.DetailPage
import com.dranovan.classifieds.activity.PlaceAdFromHome
import com.dranovan.classifieds.feature.details.activities.ListingDetailActivity
import com.dranovan.classifieds.feature.navigation.MyAccountActivityTest.Companion.openMenu
import com.dranovan.classifieds.feature.navigation.MyAccountActivityTest.Companion.tap
import com.dranovan.classifieds.feature.navigation.nextStarted
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.ui.views.VerticalTabs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

/** The account menu's Favorites lists the signed-in member's favourite listings from the back end, of each vertical's tab. */
@RunWith(HostRunner::class)
class FavoriteListingsActivityTest {

    @Test
    fun listsTheMembersFavoritesOfEachTab() {
        val activity = favorites()
        assertEquals(listOf("Mountain bike, 29 inch"), titles(activity))
        // the Cars, Homes and Jobs tabs ask their favourites' first page (ListingTypeMeta.getFirstListingPageNumberForFavorites)
        for ((tab, favorite) in listOf(1 to "2019 Camry SE", 2 to "88 N University Ave Provo, UT 84601", 3 to "Auto Technician")) {
            activity.findViewById<VerticalTabs>(R.id.vertical_tabs).tabLayout.getTabAt(tab)!!.select()
            DetailPage.until { titles(activity) == listOf(favorite) }
            assertEquals(listOf(favorite), titles(activity))
        }
    }

    companion object {
        fun titles(activity: FavoriteListingsActivity): List<String> {
            val list = activity.findViewById<RecyclerView>(R.id.list)
            list.measure(0, 0)
            list.layout(0, 0, 1080, 1920)
            return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.title)?.text?.toString() }
        }

        /** Signed in as Ann, the account menu's Favorites, once its General tab lists. */
        fun favorites(): FavoriteListingsActivity {
            PlaceAdFromHome.signIn()
            val menu = openMenu()
            tap(menu, "Favorites")
            val intent = nextStarted(menu)
            assertEquals(FavoriteListingsActivity::class.java.name, intent?.component?.className)
            val activity = Robolectric.buildActivity(FavoriteListingsActivity::class.java, intent).setup().get()
            DetailPage.until { titles(activity).isNotEmpty() }
            return activity
        }
    }
}

/**
 * Favorites -> Homes -> For rent lists the member's favourite rentals (myFavorites counts its pages from the app's first, 1);
 * a row's View opens that rental's page, its Delete removes the favourite in the back end; both buttons can be read on the card.
 */
@RunWith(HostRunner::class)
class FavoriteRentalsTest {

    @Test
    fun theForRentButtonListsTheMembersFavoriteRentals() {
        val activity = FavoriteListingsActivityTest.favorites()
        activity.findViewById<VerticalTabs>(R.id.vertical_tabs).tabLayout.getTabAt(2)!!.select()
        DetailPage.until { activity.findViewById<View?>(R.id.button_for_rent)?.isShown == true }
        activity.findViewById<View>(R.id.button_for_rent).performClick()
        val rental = listOf("2 bed apartment near downtown")
        DetailPage.until { FavoriteListingsActivityTest.titles(activity) == rental }
        assertEquals(rental, FavoriteListingsActivityTest.titles(activity))

        val view = activity.findViewById<Button>(R.id.button_view)
        assertEquals(ContextCompat.getColor(activity, R.color.primary), view.currentTextColor)
        view.performClick()
        val detail = Robolectric.buildActivity(ListingDetailActivity::class.java, nextStarted(activity)).setup().get()
        DetailPage.until { "Walk to TRAX." in DetailPage.texts(detail.window.decorView) }
        assertTrue(DetailPage.texts(detail.window.decorView).toString(), "Walk to TRAX." in DetailPage.texts(detail.window.decorView))

        activity.findViewById<View>(R.id.button_delete).performClick()
        DetailPage.until { FavoriteListingsActivityTest.titles(activity).isEmpty() }
        // The list asked again of the back end (For sale, then For rent) no longer holds it.
        activity.findViewById<View>(R.id.button_for_sale).performClick()
        DetailPage.until { FavoriteListingsActivityTest.titles(activity).isNotEmpty() }
        activity.findViewById<View>(R.id.button_for_rent).performClick()
        DetailPage.until { FavoriteListingsActivityTest.titles(activity) == rental || activity.findViewById<View>(R.id.no_results_text).isShown }
        assertEquals(emptyList<String>(), FavoriteListingsActivityTest.titles(activity))
    }
}
