package com.dranovan.classifieds.activity

import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.dranovan.classifieds.R
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.model.AppData
import com.dranovan.classifieds.model.DataStore
import com.dranovan.classifieds.model.HomeListing
import com.dranovan.classifieds.model.Listing
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.stubserver.StubBackend
import com.dranovan.classifieds.ui.views.ExpandOptionButton
import com.dranovan.classifieds.view.TextInputView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Placing an ad (general, cars, homes) against the replacement back end. */
@RunWith(HostRunner::class)
class PlaceAdActivityTest {

    companion object {
        /** The APIs the application builds point at the replacement back end. */
        @BeforeClass
        @JvmStatic
        fun backend() {
            StubBackend.start()
        }
    }

    private fun open(vertical: Vertical): PlaceAdActivity {
        AppData.getCurrentUser().memberId = "5002"
        AppData.getCurrentUser().persistent = "persist-5002"
        val intent = Intent(RuntimeEnvironment.getApplication(), PlaceAdActivity::class.java)
            .putExtra("EXTRA_VERTICAL", vertical.ordinal)
        return Robolectric.buildActivity(PlaceAdActivity::class.java, intent).setup().get()
    }

    /** Runs the main thread until the back end has answered and [done] holds. */
    private fun awaitMain(done: () -> Boolean) {
        for (i in 0 until 50) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(100)
        }
    }

    private fun leaveAndSave(activity: PlaceAdActivity, fieldId: Int, text: String) {
        val field = activity.findViewById<TextInputView>(fieldId)
        field.setText(text)
        field.setValueChanged(true)
        activity.onBackPressed()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun aChangedGeneralListingIsSavedOnTheServerWhenLeft() {
        val activity = open(Vertical.General)
        leaveAndSave(activity, R.id.edit_price, "25")
        awaitMain { activity.isFinishing }
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aKnownVinOpensTheCarFormWithTheCarFilledIn() {
        val activity = open(Vertical.Cars)
        activity.findViewById<TextInputView>(R.id.edit_vin).setText("4T1B11HK1KU000001")
        activity.findViewById<View>(R.id.vin_submit_button).performClick()
        awaitMain { activity.findViewById<View>(R.id.content_wrapper).visibility == View.VISIBLE }

        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.more_content_wrapper).visibility)
        assertEquals("Toyota", activity.findViewById<ExpandOptionButton>(R.id.make_button).getFirstSelectedValue()?.name)
    }

    @Test
    fun aHomesListingLeftWithChangesIsSavedAsADraft() {
        val activity = open(Vertical.Homes)
        leaveAndSave(activity, R.id.edit_address_line_1, "12 Elm Street")
        shadowOf(Looper.getMainLooper()).idle()

        val drafts = HomeListing.queryListings(DataStore.getRealm(), Listing.Phase.DRAFT, false)
        assertEquals(listOf("12 Elm Street"), drafts.map { (it as HomeListing).address1 })
        assertTrue(activity.isFinishing)
    }
}
