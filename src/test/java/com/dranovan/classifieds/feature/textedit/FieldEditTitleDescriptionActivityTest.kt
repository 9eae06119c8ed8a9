/*
 * Checks the combined title and description editor that the general form opens from its title
 * button. Both values come back to the form in one result, and the title is shortened on its way
 * in.
 */
package com.dranovan.classifieds.feature.textedit

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.activity.PlaceAdFromHome
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.ui.views.ExpandTextButton
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The general form's title and description editor: both values go back into the form, the title capped as the general form asks. */
@RunWith(HostRunner::class)
class FieldEditTitleDescriptionActivityTest {
    @Test
    fun titleAndDescriptionAreReturnedTogether() {
        val form = PlaceAdFromHome.open(Vertical.General)
        form.findViewById<View>(R.id.title_button).performClick()
        val edit = shadowOf(form).nextStartedActivityForResult
        assertEquals(FieldEditTitleDescriptionActivity::class.java.name, edit.intent.component?.className)
        val activity = Robolectric.buildActivity(FieldEditTitleDescriptionActivity::class.java, edit.intent).setup().get()

        // Sixty characters, ten more than the form keeps.
        activity.titleInput.setText("x".repeat(60))
        activity.descriptionInput.setText("Red, barely used")
        activity.findViewById<TextView>(R.id.ok).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)

        shadowOf(form).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(activity).resultIntent)
        // The form applies the result asynchronously, so the test waits until the description
        // button shows a value.
        PlaceAdFromHome.waitFor { form.findViewById<ExpandTextButton>(R.id.description_button).getValueText().isNullOrEmpty().not() }
        // Of the 60 characters typed, only the first 50 reach the form.
        assertEquals("x".repeat(50), form.findViewById<ExpandTextButton>(R.id.title_button).getValueText())
        assertEquals("Red, barely used", form.findViewById<ExpandTextButton>(R.id.description_button).getValueText())
    }
}
