/*
 * Tests the open-house flow on the homes place-ad form. The form's add button starts a picker
 * screen for a result, and the test builds that screen from the intent the form sent. It sets a
 * date and two times through platform date and time dialogs, submits, and hands the picker's
 * result intent back to the form. The form then shows one line that joins the date, the start time
 * and the end time.
 */
package com.dranovan.classifieds.activity

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.pal.activities.OpenHouseDatePickerActivity
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.model.Vertical
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Place an ad in homes: an open house picked on its own screen joins the form's open houses. */
@RunWith(HostRunner::class)
class PlaceAdHomesOpenHouseTest {

    /** Dialog buttons answer through the main looper. */
    private fun idle() = shadowOf(android.os.Looper.getMainLooper()).idle()

    @Test
    fun anOpenHousePickedIsListedOnTheHomesForm() {
        val activity = PlaceAdFromHome.open(Vertical.Homes)
        activity.findViewById<View>(R.id.add_open_house_button).performClick()
        // The captured intent is used again at receiveResult, so the shadow can match the result
        // to the request the form made.
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(OpenHouseDatePickerActivity::class.java.name, pick.intent.component?.className)

        val picker = Robolectric.buildActivity(OpenHouseDatePickerActivity::class.java, pick.intent).setup().get()
        // DatePicker months are zero-based, so updateDate(2027, 2, 14) is March 14, 2027, which is
        // a Sunday. That gives the expected "Sun, Mar 14, 2027".
        picker.findViewById<View>(R.id.button_date).performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(2027, 2, 14) }
            .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // The 24-hour times 13:30 and 15:30 are expected back on the form as 1:30 PM and 3:30 PM.
        picker.findViewById<View>(R.id.button_start_time).performClick()
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply { updateTime(13, 30) }
            .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        picker.findViewById<View>(R.id.button_end_time).performClick()
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply { updateTime(15, 30) }
            .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        picker.findViewById<View>(R.id.button_submit).performClick()
        // The picker's three chosen values are only the assertion message, so a wrong result code
        // also shows what the picker held.
        val chosen = listOf(R.id.button_date, R.id.button_start_time, R.id.button_end_time)
            .map { picker.findViewById<com.dranovan.classifieds.ui.views.ExpandTextButton>(it).valueText }
        assertEquals(chosen.toString(), Activity.RESULT_OK, shadowOf(picker).resultCode)

        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        // The open-house row appears on the form only after the result is handled, so the test
        // waits until the title view exists.
        PlaceAdFromHome.waitFor { activity.findViewById<TextView>(R.id.title_open_house) != null }
        assertEquals("Sun, Mar 14, 2027 1:30 PM - 3:30 PM", activity.findViewById<TextView>(R.id.title_open_house).text.toString())
    }
}
