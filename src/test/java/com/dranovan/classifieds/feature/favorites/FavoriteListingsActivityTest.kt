package com.dranovan.classifieds.feature.favorites

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.activity.DetailPage
import com.dranovan.classifieds.activity.PlaceAdFromHome
import com.dranovan.classifieds.feature.navigation.MyAccountActivityTest.Companion.openMenu
import com.dranovan.classifieds.feature.navigation.MyAccountActivityTest.Companion.tap
import com.dranovan.classifieds.feature.navigation.nextStarted
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.ui.views.VerticalTabs
import org.junit.Assert.assertEquals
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

/** Favorites -> Homes -> For rent lists the member's favourite rentals (myFavorites counts its pages from the app's first, 1). */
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
    }
}
