/*
 * Runs the rental-homes place-ad flow from the homes form to My Listings. For Rent swaps in the
 * rental fragment, and the address is validated twice, first empty and then filled. Only once
 * validation unlocks the title does the test fill the remaining fields and post. The intent the
 * post starts is then built into a My Listings screen, whose text is searched for the new listing.
 */
package com.dranovan.classifieds.activity

import android.view.View
import android.widget.CheckBox
import com.dranovan.classifieds.R
import com.dranovan.classifieds.activity.DetailPage.texts
import com.dranovan.classifieds.feature.mylistings.MyListingsActivity
import com.dranovan.classifieds.fragment.PlaceAdRentalHomesFragment
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.model.SelectValue
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.stubserver.StubBackend
import com.dranovan.classifieds.ui.views.ExpandOptionButton
import com.dranovan.classifieds.ui.views.ExpandTextButton
import com.dranovan.classifieds.view.TextInputView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Place an ad in rental homes: the property's address is checked (refused empty, then kept by the back end), then the rental is posted and listed in My Listings. */
@RunWith(HostRunner::class)
class PlaceAdRentalHomesPostTest {
    companion object {
        /** The back end is up when the app starts, so the rentals' options are stored before the row is read. */
        @BeforeClass
        @JvmStatic
        fun backend() {
            StubBackend.start()
        }
    }

    @Test
    fun theAddressIsCheckedThenTheRentalIsPosted() {
        val activity = PlaceAdFromHome.open(Vertical.Homes)
        activity.findViewById<View>(R.id.button_for_rent).performClick()
        // The fragment swap is asynchronous, so the test waits until the tag resolves to the
        // rental fragment before touching its fields.
        PlaceAdFromHome.waitFor { activity.supportFragmentManager.findFragmentByTag("TAG_PLACE_AD_FRAGMENT") is PlaceAdRentalHomesFragment }
        // The local helpers work as follows: field casts the view by its type argument, and pick
        // selects one option whose id and shown name are the same string.
        fun <T : View> field(id: Int): T = activity.findViewById(id)
        fun pick(id: Int, value: String) = field<ExpandOptionButton>(id).setSelectedValues(arrayListOf(SelectValue(value, value)))

        // Validating with nothing filled must bring up the required-fields dialog and leave the
        // title locked.
        field<View>(R.id.validate_address_button).performClick()
        assertEquals(activity.getString(R.string.please_fill_required_fields), DetailPage.dialogMessage())
        assertFalse(field<View>(R.id.edit_title).isEnabled)

        field<TextInputView>(R.id.edit_address_line_1).setText("45 Maple Ave")
        field<TextInputView>(R.id.edit_zip).setText("84601")
        field<TextInputView>(R.id.edit_city).setText("Provo")
        pick(R.id.state_button, "UT")
        pick(R.id.property_type_button, "House")
        field<View>(R.id.validate_address_button).performClick()
        // Validation answers through the back end, so the wait holds until the validated section
        // shows and the title is enabled.
        PlaceAdFromHome.waitFor { field<View>(R.id.for_rent_validated_section).visibility == View.VISIBLE && field<View>(R.id.edit_title).isEnabled }
        assertTrue(field<View>(R.id.edit_title).isEnabled)

        field<TextInputView>(R.id.edit_title).setText("Maple Ave house, 3 bedrooms")
        field<TextInputView>(R.id.rent_price_button).setText("1800")
        field<TextInputView>(R.id.edit_square_footage).setText("1500")
        field<TextInputView>(R.id.edit_year_built).setText("1995")
        field<ExpandTextButton>(R.id.description_button).valueText = "Close to campus."
        // Each pair is a select field and the single option picked for it; the two lease lengths
        // give a 6 to 12 range.
        listOf(R.id.bedrooms_button to "3", R.id.bathrooms_button to "3", R.id.washer_dryer to "In Unit", R.id.parking to "Garage",
            R.id.air_conditioning to "Central", R.id.heating to "Forced Air", R.id.min_lease_length_button to "6",
            R.id.max_lease_length_button to "12").forEach { (id, value) -> pick(id, value) }
        field<TextInputView>(R.id.edit_contact_name).setText("Ann Parker")
        field<TextInputView>(R.id.edit_contact_email).setText("ann@example.com")
        field<CheckBox>(R.id.terms_checkbox).isChecked = true
        field<View>(R.id.post_listing_button).performClick()

        // peek leaves the started intent queued, so the next line can still take it with
        // nextStartedActivity.
        PlaceAdFromHome.waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        val mine = shadowOf(activity).nextStartedActivity
        assertEquals(MyListingsActivity::class.java.name, mine?.component?.className)
        val listed = Robolectric.buildActivity(MyListingsActivity::class.java, mine).setup().get()
        // Collects every text under the My Listings content root, re-read on each call so the wait
        // sees rows as they load.
        val shown = { texts(listed.findViewById(android.R.id.content)) }
        PlaceAdFromHome.waitFor { "Maple Ave house, 3 bedrooms" in shown() }
        assertTrue(shown().toString(), "Maple Ave house, 3 bedrooms" in shown())
        // the rentals' bathroom options reach 3, so the row reads the posted count
        assertTrue(shown().toString(), shown().any { "3 baths" in it })
    }
}
