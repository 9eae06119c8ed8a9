package com.dranovan.classifieds.feature.mylistings

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.dranovan.classifieds.R
import com.dranovan.classifieds.activity.DetailPage
import com.dranovan.classifieds.activity.DetailPage.texts
import com.dranovan.classifieds.activity.PlaceAdActivity
import com.dranovan.classifieds.activity.PlaceAdFromHome
import com.dranovan.classifieds.activity.PlaceAdFromHome.waitFor
import com.dranovan.classifieds.api.ApiBus
import com.dranovan.classifieds.api.event.RentalHomeResponseEvents
import com.dranovan.classifieds.feature.details.activities.ListingDetailActivity
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.model.SelectValue
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.stubserver.StubBackend
import com.dranovan.classifieds.ui.views.ExpandCalendarButton
import com.dranovan.classifieds.ui.views.ExpandOptionButton
import com.dranovan.classifieds.ui.views.ExpandTextButton
import com.dranovan.classifieds.view.TextInputView
import com.squareup.otto.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/**
 * A rental's Manage screen, opened from My Listings: an active rental of 20 days offers View and Renew; Edit opens the
 * rental form filled with what the back end holds, and its Save keeps the change under the rental's id (its page shows
 * the utility picked, with who pays it); Renew, confirmed, renews it free for 30 days.
 */
@RunWith(HostRunner::class)
class ManageListingEditTest {

    companion object {
        // Up before the app starts, so the rentals' options (the form's pickers) load at its start.
        @BeforeClass
        @JvmStatic
        fun backend() {
            StubBackend.start()
        }
    }

    private val title = "House for rent, 4 bedrooms"

    /** The rental row's Manage Listing on [screen]: its Manage screen, once its menu shows. */
    private fun manage(screen: MyListingsActivity): ManageListingActivity {
        waitFor { PlaceAdFromHome.rowButton(screen, title, R.id.rent_my_listings_button_manage) != null }
        PlaceAdFromHome.rowButton(screen, title, R.id.rent_my_listings_button_manage)!!.performClick()
        val manage = Robolectric.buildActivity(ManageListingActivity::class.java, shadowOf(screen).nextStartedActivity).setup().get()
        waitFor { PlaceAdFromHome.find(manage.findViewById(android.R.id.content), "Edit") != null }
        return manage
    }

    /** The Manage screen's Edit: the rental form it opens. */
    private fun edit(manage: ManageListingActivity): PlaceAdActivity {
        PlaceAdFromHome.find(manage.findViewById(android.R.id.content), "Edit")!!.performClick()
        waitFor { shadowOf(manage).peekNextStartedActivity() != null }
        val opened = shadowOf(manage).nextStartedActivity
        assertEquals(PlaceAdActivity::class.java.name, opened.component?.className)
        val form = Robolectric.buildActivity(PlaceAdActivity::class.java, opened).setup().get()
        waitFor { form.findViewById<TextInputView>(R.id.edit_title)?.text?.toString() == title }
        return form
    }

    @Test
    fun editOpensTheRentalFormFilledWithTheListing() {
        val manage = manage(PlaceAdFromHome.myListings(Vertical.RentalHomes))
        // An active rental of 20 days: View and Renew are offered.
        val menu = texts(manage.findViewById(android.R.id.content))
        assertTrue(menu.toString(), menu.containsAll(listOf("Edit", "Renew", "View Listing", "Delete")))

        // Edit: the form holds what the back end holds (street, description, year built), its pickers the rental's values among the rentals' options.
        val form = edit(manage)
        fun <T : View> field(id: Int): T = form.findViewById(id)
        val filled = listOf(field<TextInputView>(R.id.edit_address_line_1).text.toString(), field<ExpandTextButton>(R.id.description_button).valueText,
            field<TextInputView>(R.id.edit_year_built).text.toString())
        assertEquals(listOf("12 Elm St", "Fenced yard.", "1978"), filled)
        assertEquals(listOf("House", "garage", "UT"), listOf(R.id.property_type_button, R.id.parking, R.id.state_button)
            .map { field<ExpandOptionButton>(it).getKeyForSingleValue("") })

        // Save with the rent, available date and utilities changed: My Listings shows the new rent on the one rental, #6002, and the next Edit all three.
        field<TextInputView>(R.id.rent_price_button).setText("2400")
        field<ExpandCalendarButton>(R.id.available_date_button).valueText = "01/15/2027"
        field<ExpandOptionButton>(R.id.utilities_button).setSelectedValues(arrayListOf(SelectValue("water", "Water").apply { extra = "Tenant" },
            SelectValue("electricity", "Electricity").apply { extra = "Landlord" }))
        field<CheckBox>(R.id.terms_checkbox).isChecked = true
        field<View>(R.id.post_listing_button).performClick()
        waitFor { shadowOf(form).peekNextStartedActivity() != null }
        val listed = Robolectric.buildActivity(MyListingsActivity::class.java, shadowOf(form).nextStartedActivity).setup().get()
        val shown = { texts(listed.findViewById(android.R.id.content)) }
        waitFor { "$2,400 mo." in shown() }
        assertEquals(shown().toString(), listOf(1, 1, 1), listOf(title, "$2,400 mo.", "6002").map { text -> shown().count { it == text } })
        val next = edit(manage(listed))
        assertEquals(listOf("$2,400", "01/15/2027", "water=Tenant, electricity=Landlord"), listOf(next.findViewById<TextInputView>(R.id.rent_price_button).text.toString(),
            next.findViewById<ExpandCalendarButton>(R.id.available_date_button).valueText,
            next.findViewById<ExpandOptionButton>(R.id.utilities_button).getSelectedValues().joinToString { "${it.key}=${it.extra}" }))
        // Its Utilities row names them as the picker does.
        assertEquals(listOf("Utilities", "Water, Electricity"), texts(next.findViewById(R.id.utilities_button)))

        // The rental's page shows the picked utility with who pays it.
        PlaceAdFromHome.rowButton(listed, title, R.id.listing_wrapper)!!.performClick()
        val page = Robolectric.buildActivity(ListingDetailActivity::class.java, shadowOf(listed).nextStartedActivity).setup().get()
        waitFor { "Who Pays Utilities" in texts(page.window.decorView) }
        val utilities = texts(page.window.decorView).dropWhile { it != "Who Pays Utilities" }.take(3)
        assertEquals(listOf("Who Pays Utilities", "Water", "Tenant"), utilities)

        // Renew (the rental expires in 10 days): asked, it renews free; My Listings opened again shows it expiring in 30 days.
        val renewing = manage(listed)
        PlaceAdFromHome.find(renewing.findViewById(android.R.id.content), "Renew")!!.performClick()
        waitFor { DetailPage.dialogMessage() == "Renew the listing at 12 Elm St, Provo, UT 84601?" }
        assertEquals("Renew the listing at 12 Elm St, Provo, UT 84601?", DetailPage.dialogMessage())
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { renewing.isFinishing }
        val renewed = PlaceAdFromHome.myListings(Vertical.RentalHomes)
        val expires = { texts(renewed.findViewById(android.R.id.content)).dropWhile { it != "Expires" }.getOrNull(1) }
        waitFor { expires() != null }
        assertEquals("30 days", expires())
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn
    fun utilitiesLabelReadsWholeBesideThreeUtilitiesAndAvailableBesideItsDateAtAPhonesWidth() {
        val form = edit(manage(PlaceAdFromHome.myListings(Vertical.RentalHomes)))
        val utilities = form.findViewById<ExpandOptionButton>(R.id.utilities_button)
        utilities.setSelectedValues(arrayListOf(SelectValue("water", "Water"), SelectValue("sewer", "Sewer & Septic"), SelectValue("snow", "Snow Removal")))
        shadowOf(Looper.getMainLooper()).idle()
        val label = utilities.findViewById<TextView>(R.id.option_label)
        assertEquals("${label.text} in lines", 1, label.layout.lineCount)
        // The Available row names itself beside its date, as tall as the option rows around it.
        val available = form.findViewById<ExpandCalendarButton>(R.id.available_date_button)
        assertEquals(listOf("Available", available.valueText), texts(available))
        assertEquals(form.findViewById<View>(R.id.washer_dryer).height, available.height)
    }
}

/** Edit on a rental's Manage screen, left before the back end answers its lookup: the answer opens nothing and nothing crashes. */
@RunWith(HostRunner::class)
class ManageListingEditLeftTest {

    @Test
    fun leavingManageWhileEditLooksTheRentalUpOpensNothingAndDoesNotCrash() {
        val screen = PlaceAdFromHome.myListings(Vertical.RentalHomes)
        waitFor { PlaceAdFromHome.rowButton(screen, "House for rent, 4 bedrooms", R.id.rent_my_listings_button_manage) != null }
        PlaceAdFromHome.rowButton(screen, "House for rent, 4 bedrooms", R.id.rent_my_listings_button_manage)!!.performClick()
        val manage = Robolectric.buildActivity(ManageListingActivity::class.java, shadowOf(screen).nextStartedActivity).setup()
        waitFor { PlaceAdFromHome.find(manage.get().findViewById(android.R.id.content), "Edit") != null }
        var answered = false
        val answer = object {
            @Subscribe
            fun onCheckListingId(e: RentalHomeResponseEvents.CheckListingId) { answered = true }
        }
        ApiBus.register(answer)
        // Edit, then Back before the back end answers: the answer comes to a screen that is gone.
        PlaceAdFromHome.find(manage.get().findViewById(android.R.id.content), "Edit")!!.performClick()
        manage.pause().stop().destroy()
        waitFor { answered }
        ApiBus.unregister(answer)
        assertTrue(answered)
        assertNull(shadowOf(manage.get()).nextStartedActivity)
    }
}
