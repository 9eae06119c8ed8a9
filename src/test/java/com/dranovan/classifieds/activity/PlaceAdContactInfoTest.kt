/*
 * Holds two tests of the contact-info screen opened from a new general ad. The first fills in a
 * name and phone and hands the screen's result back to the form by hand. It checks that the form
 * builds a listing holding them, then completes a free ad and posts it. Finally it confirms the ad
 * appears both in My Listings and in the back end's keyword search. The second test types a new
 * zip and waits for the city picker to offer its city.
 */
package com.dranovan.classifieds.activity

import android.app.Activity
import android.view.View
import android.widget.CheckBox
import androidx.appcompat.app.AlertDialog
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.mylistings.MyListingsActivity
import com.dranovan.classifieds.feature.pal.activities.EditContactInfoActivity
import com.dranovan.classifieds.fragment.PlaceAdFragment
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.model.GeneralListing
import com.dranovan.classifieds.model.SelectValue
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.stubserver.StubBackend
import com.dranovan.classifieds.ui.views.ExpandOptionButton
import com.dranovan.classifieds.ui.views.ExpandTextButton
import com.dranovan.classifieds.view.TextInputView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.net.URL

/** Place an ad: the listing's contact info is edited on its own screen and the listing takes it; the ad, free, posts without billing and is listed. */
@RunWith(HostRunner::class)
@Config(qualifiers = "h2000dp")
class PlaceAdContactInfoTest {
    companion object {
        /** The back end is up when the app starts, so its categories are loaded for the ad posted. */
        @BeforeClass
        @JvmStatic
        fun backend() {
            StubBackend.start()
        }
    }

    @Test
    fun editedContactInfoGoesIntoTheListing() {
        val activity = PlaceAdFromHome.open(Vertical.General)
        activity.findViewById<View>(R.id.edit_contact_info_button).performClick()
        val edit = shadowOf(activity).nextStartedActivityForResult
        // Checks the started activity's class name before building it, so a wrong target fails
        // here rather than later.
        assertEquals(EditContactInfoActivity::class.java.name, edit.intent.component?.className)

        val screen = Robolectric.buildActivity(EditContactInfoActivity::class.java, edit.intent).setup().get()
        // The member's zip fills the city and state from the back end.
        PlaceAdFromHome.waitFor { !screen.findViewById<ExpandOptionButton>(R.id.state_button).hasEmptyValue() }
        screen.findViewById<TextInputView>(R.id.edit_contact_name).setText("Bob Jones")
        screen.findViewById<TextInputView>(R.id.edit_phone_number).setText("801-555-0142")
        screen.findViewById<View>(R.id.submit_button).performClick()
        // Submit must set RESULT_OK before its result intent is handed back to the form below.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)

        // The result is not delivered automatically here, so receiveResult passes the screen's
        // result intent to the form along with the original request intent. Idling the main looper
        // then lets the form apply it.
        shadowOf(activity).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(screen).resultIntent)
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
        val form = activity.supportFragmentManager.findFragmentByTag("TAG_PLACE_AD_FRAGMENT") as PlaceAdFragment
        // The fragment is found by the tag TAG_PLACE_AD_FRAGMENT. populateListingFromForm builds a
        // listing from the form's current fields.
        val listing = form.populateListingFromForm() as GeneralListing
        assertEquals("Bob Jones", listing.contactName)
        // The phone was typed as 801-555-0142 and comes back from the form as (801) 555-0142, so
        // the test compares against the formatted value.
        assertEquals("(801) 555-0142", listing.phone)

        // The ad costs nothing (Total: $0.00): it posts without billing and is listed in My Listings.
        fun pick(id: Int, key: String, name: String) = activity.findViewById<ExpandOptionButton>(id).setSelectedValues(arrayListOf(SelectValue(key, name)))
        pick(R.id.category_button, "2", "Sporting Goods")
        pick(R.id.subcategory_button, "21", "Bicycles")
        pick(R.id.condition_button, "Used", "Used")
        activity.findViewById<ExpandTextButton>(R.id.title_button).valueText = "Blue road bike"
        activity.findViewById<ExpandTextButton>(R.id.description_button).valueText = "Rides well."
        activity.findViewById<TextInputView>(R.id.edit_price).setText("150")
        activity.findViewById<CheckBox>(R.id.terms_checkbox).isChecked = true
        activity.findViewById<View>(R.id.post_listing_button).performClick()
        // Waits for the listing-posted dialog. Its positive button is what starts My Listings, and
        // the intent it starts is built on the next lines.
        PlaceAdFromHome.waitFor { DetailPage.dialogMessage() == activity.getString(R.string.listing_posted_message) }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val mine = Robolectric.buildActivity(MyListingsActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        PlaceAdFromHome.waitFor { PlaceAdFromHome.find(mine.findViewById(android.R.id.content), "Blue road bike") != null }
        assertNotNull(PlaceAdFromHome.find(mine.findViewById(android.R.id.content), "Blue road bike"))
        // The back end's keyword search must return the title as exact JSON text, with no spaces
        // around the colon.
        assertTrue(URL(StubBackend.start() + "/general/search?keyword=Blue").readText().contains("\"title\":\"Blue road bike\""))
    }
}

/** Place an ad: a new zip typed on the contact info screen offers its city. */
@RunWith(HostRunner::class)
@Config(qualifiers = "h2000dp")
class PlaceAdContactInfoZipTest {
    @Test
    fun newZipOffersItsCity() {
        val activity = PlaceAdFromHome.open(Vertical.General)
        activity.findViewById<View>(R.id.edit_contact_info_button).performClick()
        val screen = Robolectric.buildActivity(EditContactInfoActivity::class.java, shadowOf(activity).nextStartedActivityForResult.intent).setup().get()
        PlaceAdFromHome.waitFor { !screen.findViewById<ExpandOptionButton>(R.id.state_button).hasEmptyValue() }
        // A new zip hides the city until its cities come back, then offers them.
        val city = screen.findViewById<ExpandOptionButton>(R.id.edit_city)
        // A zip other than the member's, which starts a city lookup for it.
        screen.findViewById<TextInputView>(R.id.edit_zip).setText("84601")
        PlaceAdFromHome.waitFor { city.getFirstSelectedKey() == "Provo" }
        assertEquals("Provo", city.getFirstSelectedKey())
        // The city picker must be visible again, not only hold the selected key.
        assertEquals(View.VISIBLE, city.visibility)
    }
}
