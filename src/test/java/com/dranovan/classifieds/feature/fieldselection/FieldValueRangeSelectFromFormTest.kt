/*
 * Opens the Homes place-ad form, switches it to For rent and picks both ends of the lease length
 * range through the range picker. pick() clicks a button, builds the picker from the intent that
 * click started and waits for rows. It then checks the rows, taps the value and hands the picker's
 * result back to the form. The calls must run in this order, because the maximum's rows depend on
 * the minimum already picked.
 */
package com.dranovan.classifieds.feature.fieldselection

import android.app.Activity
import android.view.View
import android.widget.ListView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.activity.PlaceAdFromHome
import com.dranovan.classifieds.fragment.PlaceAdRentalHomesFragment
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.ui.views.ExpandOptionButton
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The rental form's lease length range: the minimum picked first bounds the maximum's list; each pick goes back to its end of the range. */
@RunWith(HostRunner::class)
class FieldValueRangeSelectFromFormTest {

    private fun pick(form: Activity, buttonId: Int, shown: List<String>, value: String) {
        form.findViewById<View>(buttonId).performClick()
        val started = shadowOf(form).nextStartedActivityForResult
        assertEquals(FieldValueRangeSelectActivity::class.java.name, started.intent.component?.className)
        val picker = Robolectric.buildActivity(FieldValueRangeSelectActivity::class.java, started.intent).setup().get()
        PlaceAdFromHome.waitFor { (picker.adapter?.count ?: 0) > 0 }
        val rows = picker.adapter!!.visibleItems.map { it.text }
        // Rows must match exactly, order included. After a 12 Months minimum, only 12 Months is
        // left for the maximum.
        assertEquals(shown, rows)
        shadowOf(picker.findViewById<ListView>(R.id.listView)).performItemClick(rows.indexOf(value))
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        shadowOf(form).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(picker).resultIntent)
    }

    @Test
    fun theMinimumBoundsTheMaximum() {
        val form = PlaceAdFromHome.open(Vertical.Homes)
        form.findViewById<View>(R.id.button_for_rent).performClick()
        // Waits until the rental fragment sits under the form's fragment tag, so the lease buttons
        // exist.
        PlaceAdFromHome.waitFor { form.supportFragmentManager.findFragmentByTag("TAG_PLACE_AD_FRAGMENT") is PlaceAdRentalHomesFragment }

        pick(form, R.id.min_lease_length_button, listOf("6 Months", "12 Months"), "12 Months")
        pick(form, R.id.max_lease_length_button, listOf("12 Months"), "12 Months")
        for (end in listOf(R.id.min_lease_length_button, R.id.max_lease_length_button)) {
            // Both ends store the key "12" for the 12 Months row.
            assertEquals("12", form.findViewById<ExpandOptionButton>(end).getFirstSelectedValue()?.key)
        }
    }
}
