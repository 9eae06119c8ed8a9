package com.dranovan.classifieds.activity

import android.app.Activity
import android.view.View
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.pal.activities.EditContactInfoActivity
import com.dranovan.classifieds.fragment.PlaceAdFragment
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.model.GeneralListing
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.ui.views.ExpandOptionButton
import com.dranovan.classifieds.view.TextInputView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Place an ad: the listing's contact info is edited on its own screen and the listing takes it. */
@RunWith(HostRunner::class)
class PlaceAdContactInfoTest {

    @Test
    fun editedContactInfoGoesIntoTheListing() {
        val activity = PlaceAdFromHome.open(Vertical.General)
        activity.findViewById<View>(R.id.edit_contact_info_button).performClick()
        val edit = shadowOf(activity).nextStartedActivityForResult
        assertEquals(EditContactInfoActivity::class.java.name, edit.intent.component?.className)

        val screen = Robolectric.buildActivity(EditContactInfoActivity::class.java, edit.intent).setup().get()
        // The member's zip fills the city and state from the back end.
        PlaceAdFromHome.waitFor { !screen.findViewById<ExpandOptionButton>(R.id.state_button).hasEmptyValue() }
        screen.findViewById<TextInputView>(R.id.edit_contact_name).setText("Bob Jones")
        screen.findViewById<TextInputView>(R.id.edit_phone_number).setText("801-555-0142")
        screen.findViewById<View>(R.id.submit_button).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)

        shadowOf(activity).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(screen).resultIntent)
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
        val form = activity.supportFragmentManager.findFragmentByTag("TAG_PLACE_AD_FRAGMENT") as PlaceAdFragment
        val listing = form.populateListingFromForm() as GeneralListing
        assertEquals("Bob Jones", listing.contactName)
        assertEquals("(801) 555-0142", listing.phone)
    }
}
