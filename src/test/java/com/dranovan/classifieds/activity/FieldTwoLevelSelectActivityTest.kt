/*
 * Drives the homes form's parking button into the two-level picker and back. The form starts the
 * picker for a result, and the test builds the picker from that same intent. It expands a type,
 * sees Done refused without a count, then picks a count. The picker's result intent is handed back
 * to the form through receiveResult, and only then is the button's selection read.
 */
package com.dranovan.classifieds.activity

import android.app.Activity
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.stubserver.StubBackend
import com.dranovan.classifieds.ui.views.ExpandTreeOptionButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import com.dranovan.classifieds.host.HostRunner
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** The homes form's parking: a parking type, then how many, on the two-level picker, and the row shows it; a type without a count is refused. */
@RunWith(HostRunner::class)
class FieldTwoLevelSelectActivityTest {

    companion object {
        /** Before the app's start, which stores the option lists the older forms read. */
        @BeforeClass
        @JvmStatic
        fun backend() {
            StubBackend.start()
        }
    }

    @Test
    fun aParkingTypeAndItsCountGoBackToTheForm() {
        val form = PlaceAdFromHome.open(Vertical.Homes)
        form.findViewById<View>(R.id.parking_button).performClick()
        val started = shadowOf(form).nextStartedActivityForResult
        assertEquals(FieldTwoLevelSelectActivity::class.java.name, started.intent.component?.className)
        val picker = Robolectric.buildActivity(FieldTwoLevelSelectActivity::class.java, started.intent).setup().get()
        val list = picker.findViewById<ListView>(R.id.value_list)
        // Adapter position 0 is skipped, so rows() index i maps to position i + 1. Each row is
        // inflated fresh through getView to read its name.
        fun rows() = (1 until list.adapter.count).map { list.adapter.getView(it, null, list).findViewById<TextView>(R.id.value_name).text.toString() }
        assertEquals(listOf("Garage", "Carport", "Driveway"), rows())

        // performItemClick takes an adapter position, hence the 1 +. With Garage at index 0,
        // position 1 is clicked.
        shadowOf(list).performItemClick(1 + rows().indexOf("Garage"))
        // Expanding a type inserts its counts right below it: Carport moves from index 1 to index
        // 8.
        assertEquals(listOf("Garage", "1", "2", "3", "4", "5", "6", ">6", "Carport", "Driveway"), rows())
        shadowOf(picker).clickMenuItem(R.id.menu_done)
        // Done with a type but no count shows the capacity alert and leaves the picker open.
        assertEquals(picker.getString(R.string.please_specify_a_capacity), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        assertFalse(picker.isFinishing)

        // "2" sits at index 2 of the expanded rows, so position 3 is clicked.
        shadowOf(list).performItemClick(1 + rows().indexOf("2"))
        shadowOf(picker).clickMenuItem(R.id.menu_done)
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        // Delivers the picker's result to the form under the intent the form started, as a
        // finished picker would.
        shadowOf(form).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        val parking = form.findViewById<ExpandTreeOptionButton>(R.id.parking_button)
        assertEquals("Garage", parking.firstParentHavingSelectedChild?.option?.name)
        assertEquals("2", parking.firstSelectedChildNode?.option?.name)
        // The button's display text names only the type, not the count.
        assertEquals("Garage", parking.getDisplayText().toString())
    }
}
