/*
 * Opens the Cars place-ad form, taps its transmission button and builds the field value picker
 * from the intent that tap started. The test waits for the back end's options and checks them and
 * the picker's title. It then taps Manual and hands the picker's result back to the form, whose
 * button must then show Manual as its first selected value.
 */
package com.dranovan.classifieds.feature.fieldselection

import android.app.Activity
import android.view.View
import android.widget.ListView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.activity.PlaceAdFromHome
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.ui.views.ExpandOptionButton
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The cars form's transmission picker: the field's options from the back end, titled with its name, the pick back in the form. */
@RunWith(HostRunner::class)
class FieldValueSelectFromFormTest {

    @Test
    fun aPickedOptionGoesBackIntoTheForm() {
        val form = PlaceAdFromHome.open(Vertical.Cars)
        // The form's fields appear only after loading, so the test polls for the button.
        PlaceAdFromHome.waitFor { form.findViewById<View>(R.id.transmission_button) != null }
        form.findViewById<View>(R.id.transmission_button).performClick()
        val pick = shadowOf(form).nextStartedActivityForResult
        assertEquals(FieldValueSelectActivity::class.java.name, pick.intent.component?.className)
        val picker = Robolectric.buildActivity(FieldValueSelectActivity::class.java, pick.intent).setup().get()
        PlaceAdFromHome.waitFor { (picker.adapter?.count ?: 0) > 0 }
        val rows = picker.adapter!!.visibleItems.map { it.text }
        // Only this copy is sorted, so rows keeps the list's order and indexOf below still matches
        // the tapped position.
        assertEquals(listOf("Automatic", "CVT", "Manual"), rows.sorted())
        assertEquals("Transmission", picker.supportActionBar?.title)

        shadowOf(picker.findViewById<ListView>(R.id.listView)).performItemClick(rows.indexOf("Manual"))
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        assertEquals("Manual", form.findViewById<ExpandOptionButton>(R.id.transmission_button).getFirstSelectedValue()?.name)
    }
}
