/*
 * Leaves a new homes form after typing an address and answering Save, then reads the drafts from
 * the Realm that DataStore gives. It reopens the first draft in a fresh edit form and checks that
 * the same address is filled in.
 */
package com.dranovan.classifieds.activity

import android.content.Intent
import com.dranovan.classifieds.R
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.model.AppData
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
import org.robolectric.RuntimeEnvironment

/** Place an ad: a homes form left with changes is kept as a draft, and the draft opens again filled in. */
@RunWith(HostRunner::class)
class PlaceAdDraftTest {

    @Test
    fun aHomesListingLeftWithChangesIsKeptAsADraftAndResumed() {
        val activity = PlaceAdFromHome.open(Vertical.Homes)
        // leaveAndSave marks the field as changed, presses Back and taps Save. The activity
        // finishes asynchronously, hence the wait.
        PlaceAdFromHome.leaveAndSave(activity, R.id.edit_address_line_1, "12 Elm Street")
        PlaceAdFromHome.waitFor { activity.isFinishing }

        val drafts = HomeListing.queryListings(DataStore.getRealm(), Listing.Phase.DRAFT, false)
        // Exactly one draft must exist, and it must hold the typed address. A second draft would
        // fail this list comparison.
        assertEquals(listOf("12 Elm Street"), drafts.map { (it as HomeListing).address1 })
        assertTrue(activity.isFinishing)

        // My Listings opens a draft for editing through AppData, as its edit button does.
        AppData.viewingListing = drafts.first() as Listing
        // The extras carry only the vertical's ordinal and the edit flag. The draft itself reaches
        // the form through AppData.viewingListing, set above.
        val edit = Intent(RuntimeEnvironment.getApplication(), PlaceAdActivity::class.java)
            .putExtra("EXTRA_VERTICAL", Vertical.Homes.ordinal).putExtra("EXTRA_IS_EDIT", true)
        val resumed = Robolectric.buildActivity(PlaceAdActivity::class.java, edit).setup().get()
        PlaceAdFromHome.waitFor { resumed.findViewById<TextInputView>(R.id.edit_address_line_1).text.toString().isNotEmpty() }
        assertEquals("12 Elm Street", resumed.findViewById<TextInputView>(R.id.edit_address_line_1).text.toString())
    }
}
