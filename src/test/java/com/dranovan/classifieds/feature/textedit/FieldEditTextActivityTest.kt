/*
 * Checks the single-field text editor that the rental form opens for its description. The test
 * opens the homes form, switches it to rentals, taps the description button and starts the
 * requested editor from the form's own intent. It then overfills the field and sends the editor's
 * result back to the form. The counter and the stored text show that the form's 4,000-character
 * limit applied.
 */
package com.dranovan.classifieds.feature.textedit

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.activity.PlaceAdFromHome
import com.dranovan.classifieds.fragment.PlaceAdRentalHomesFragment
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.ui.views.ExpandTextButton
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The rental form's description editor: the form's character limit cuts what is typed, and the text goes back into the form. */
@RunWith(HostRunner::class)
class FieldEditTextActivityTest {

    @Test
    fun typedTextIsCutToTheLimitAndReturnedToTheForm() {
        val form = PlaceAdFromHome.open(Vertical.Homes)
        form.findViewById<View>(R.id.button_for_rent).performClick()
        // Choosing "for rent" replaces the form's fragment, so the test waits until the rental
        // fragment is in place before using its buttons.
        PlaceAdFromHome.waitFor { form.supportFragmentManager.findFragmentByTag("TAG_PLACE_AD_FRAGMENT") is PlaceAdRentalHomesFragment }
        form.findViewById<View>(R.id.description_button).performClick()
        val edit = shadowOf(form).nextStartedActivityForResult
        assertEquals(FieldEditTextActivity::class.java.name, edit.intent.component?.className)
        // The editor is built from the very intent the form started, so it gets whatever the form
        // put there.
        val activity = Robolectric.buildActivity(FieldEditTextActivity::class.java, edit.intent).setup().get()

        val field = activity.findViewById<EditText>(R.id.field_edit)
        assertEquals("4,000 characters left", activity.findViewById<TextView>(R.id.counterView).text.toString())
        // That is 14 + 4,000 = 4,014 characters, which is 14 more than the limit.
        field.setText("Quiet street. " + "x".repeat(4000))
        assertEquals(4000, field.text.length)
        // Once the field is full, the counter shows a bare "0" instead of the "characters left"
        // wording.
        assertEquals("0", activity.findViewById<TextView>(R.id.counterView).text.toString())
        activity.findViewById<TextView>(R.id.ok).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)

        shadowOf(form).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(activity).resultIntent)
        val kept = form.findViewById<ExpandTextButton>(R.id.description_button).getValueText()
        // After the cut, the 14-character prefix leaves room for only 4,000 − 14 = 3,986 x's.
        assertEquals("Quiet street. " + "x".repeat(3986), kept)
    }
}
