/*
 * Opens the contact-info screen from a new general ad, empties both e-mail and phone, and submits.
 * It expects the required-fields dialog, errors on both fields, and the screen to stay open. It
 * then fills in only a phone and expects the submit to finish the screen.
 */
package com.dranovan.classifieds.activity

import android.view.View
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.pal.activities.EditContactInfoActivity
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.ui.views.ExpandOptionButton
import com.dranovan.classifieds.view.TextInputView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Place an ad: contact info with neither an e-mail nor a phone is refused, both fields marked; either one is enough. */
@RunWith(HostRunner::class)
class PlaceAdContactInfoRefusalTest {

    @Test
    fun contactInfoNeedsAnEmailOrAPhone() {
        val activity = PlaceAdFromHome.open(Vertical.General)
        activity.findViewById<View>(R.id.edit_contact_info_button).performClick()
        // The click only records a start-for-result, so the contact screen is built by hand from
        // that intent.
        val edit = shadowOf(activity).nextStartedActivityForResult
        val screen = Robolectric.buildActivity(EditContactInfoActivity::class.java, edit.intent).setup().get()
        val email = screen.findViewById<TextInputView>(R.id.edit_contact_email)
        val phone = screen.findViewById<TextInputView>(R.id.edit_phone_number)
        // The member's zip fills the city and state from the back end.
        PlaceAdFromHome.waitFor { !screen.findViewById<ExpandOptionButton>(R.id.state_button).hasEmptyValue() }
        screen.findViewById<TextInputView>(R.id.edit_contact_name).setText("Bob Jones")
        // Both fields are emptied explicitly, so neither carries a value into the first submit.
        email.setText("")
        phone.setText("")
        screen.findViewById<View>(R.id.submit_button).performClick()
        assertEquals(screen.getString(R.string.please_fill_required_fields), DetailPage.dialogMessage())
        assertTrue(email.hasError() && phone.hasError())
        assertFalse(screen.isFinishing)

        phone.setText("801-555-0142")
        screen.findViewById<View>(R.id.submit_button).performClick()
        // The e-mail is still empty at this point, so the screen finishing shows that a phone
        // alone is accepted.
        assertTrue(screen.isFinishing)
    }
}
