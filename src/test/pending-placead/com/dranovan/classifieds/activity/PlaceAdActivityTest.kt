package com.dranovan.classifieds.activity

import android.content.Intent
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import com.dranovan.classifieds.R
import com.dranovan.classifieds.model.DataStore
import com.dranovan.classifieds.model.HomeListing
import com.dranovan.classifieds.model.Listing
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.view.TextInputView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Placing an ad: a homes listing the seller leaves with changes is kept as a local draft. */
@RunWith(RobolectricTestRunner::class)
class PlaceAdActivityTest {

    @Test
    fun aHomesListingLeftWithChangesIsSavedAsADraft() {
        val app = RuntimeEnvironment.getApplication()
        DataStore.init(app)
        val intent = Intent(app, PlaceAdActivity::class.java).putExtra("EXTRA_VERTICAL", Vertical.Homes.ordinal)
        val activity = Robolectric.buildActivity(PlaceAdActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        val address = activity.findViewById<TextInputView>(R.id.edit_address_line_1)
        address.setText("12 Elm Street")
        address.setValueChanged(true)
        activity.onBackPressed()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val drafts = HomeListing.queryListings(DataStore.getRealm(), Listing.Phase.DRAFT, false)
        assertEquals(listOf("12 Elm Street"), drafts.map { (it as HomeListing).address1 })
        assertTrue(activity.isFinishing)
    }
}
