/*
 * Signs in, makes a posted job listing the one being viewed, and opens the place-an-ad screen in
 * edit mode for the jobs vertical. It then changes the title and presses back twice. The first
 * prompt's positive button must leave the screen open. The second prompt's negative button must
 * finish it with RESULT_OK and leave no draft job listing in Realm.
 */
package com.dranovan.classifieds.feature.pal

import android.app.Activity
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import com.dranovan.classifieds.R
import com.dranovan.classifieds.activity.PlaceAdFromHome
import com.dranovan.classifieds.feature.pal.activities.PlaceAdActivity
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.model.AppData
import com.dranovan.classifieds.model.DataStore
import com.dranovan.classifieds.model.JobListing
import com.dranovan.classifieds.model.Listing
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.view.TextInputView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The current place-an-ad host's prompt for an already posted ad: no draft is offered; Keep Editing stays, Discard leaves unsaved. */
@RunWith(HostRunner::class)
class PlaceAdPostedListingTest {

    @Test
    fun aPostedAdIsOnlyKeptEditingOrDiscarded() {
        PlaceAdFromHome.signIn()
        AppData.viewingListing = JobListing().apply {
            // The listing is already POSTED, so the edit screen has no draft phase to fall back
            // on.
            id = "8123"; memberId = "5001"; jobTitle = "Baker"; setPhase(Listing.Phase.POSTED)
        }
        val intent = Intent(RuntimeEnvironment.getApplication(), PlaceAdActivity::class.java)
            .putExtra("EXTRA_VERTICAL", Vertical.Jobs.ordinal).putExtra("EXTRA_IS_EDIT", true)
        val activity = Robolectric.buildActivity(PlaceAdActivity::class.java, intent).setup().get()
        val title = activity.findViewById<TextInputView>(R.id.edit_job_title)
        // The title field fills in after setup, so the test waits for "Baker" before typing; text
        // typed earlier could be replaced when the listing loads.
        PlaceAdFromHome.waitFor { title.text.toString() == "Baker" }
        title.setText("Head baker")
        // Marking the field as changed is what makes back ask before leaving.
        title.setValueChanged(true)

        activity.onBackPressed()
        val prompt = ShadowDialog.getLatestDialog() as AlertDialog
        // The prompt must carry the discard message, not an offer to save a draft.
        assertEquals(activity.getString(R.string.dialog_message_discard), prompt.findViewById<android.widget.TextView>(android.R.id.message)?.text.toString())
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The positive button only dismisses the prompt.
        assertFalse(activity.isFinishing)

        activity.onBackPressed()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        // Finishing can come after the click, so the test waits for it.
        PlaceAdFromHome.waitFor { activity.isFinishing }
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // Passes when no stored job listing is in the DRAFT phase, including when none is stored
        // at all.
        assertTrue(DataStore.getRealm().where(JobListing::class.java).findAll().none { it.getPhase() == Listing.Phase.DRAFT })
    }
}
