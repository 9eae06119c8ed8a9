package com.dranovan.classifieds.feature.mylistings

import android.view.View
import com.dranovan.classifieds.R
import com.dranovan.classifieds.activity.PlaceAdActivity
import com.dranovan.classifieds.activity.PlaceAdFromHome
import com.dranovan.classifieds.activity.PlaceAdFromHome.waitFor
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.view.TextInputView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** A rental's Manage screen, opened from My Listings, edits it: Edit opens the rental form filled with the listing. */
@RunWith(HostRunner::class)
class ManageListingEditTest {


    @Test
    fun editOpensTheRentalFormFilledWithTheListing() {
        val rentals = PlaceAdFromHome.myListings(Vertical.RentalHomes)
        val title = "House for rent, 4 bedrooms"
        val manageButton = { PlaceAdFromHome.rowButton(rentals, title, R.id.rent_my_listings_button_manage) }
        waitFor { manageButton() != null }
        manageButton()!!.performClick()
        val manage = Robolectric.buildActivity(ManageListingActivity::class.java, shadowOf(rentals).nextStartedActivity).setup().get()
        val edit = { PlaceAdFromHome.find(manage.findViewById(android.R.id.content), "Edit") }
        waitFor { edit() != null }
        edit()!!.performClick()

        val opened = shadowOf(manage).nextStartedActivity
        assertEquals(PlaceAdActivity::class.java.name, opened.component?.className)
        val form = Robolectric.buildActivity(PlaceAdActivity::class.java, opened).setup().get()
        val shown = { form.findViewById<TextInputView>(R.id.edit_title)?.text?.toString() }
        waitFor { shown() == title }
        assertEquals(title, shown())
    }
}
