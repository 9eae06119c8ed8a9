/*
 * Signs in, opens PlaceAdActivity for the Jobs vertical, types a job title, backs out and confirms
 * the save-draft prompt. It then checks that Realm holds exactly one JobListing draft with that
 * title. With that draft set as AppData.viewingListing, reopening with EXTRA_IS_EDIT must show the
 * title filled in again.
 */
package com.dranovan.classifieds.feature.pal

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
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

/** The current place-an-ad host (nothing starts it yet, so the test opens it): a job ad left with changes is kept as a draft and opens again filled in. */
@RunWith(HostRunner::class)
class PlaceAdActivityTest {

    /**
     * Every screen gets the Jobs vertical; the lambda adds extras after that, such as the edit
     * flag.
     */
    private fun open(extras: Intent.() -> Unit): PlaceAdActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), PlaceAdActivity::class.java)
            .putExtra("EXTRA_VERTICAL", Vertical.Jobs.ordinal).apply(extras)
        return Robolectric.buildActivity(PlaceAdActivity::class.java, intent).setup().get()
    }

    @Test
    fun aJobAdLeftWithChangesIsKeptAsADraftAndResumed() {
        PlaceAdFromHome.signIn()
        val activity = open {}
        val title = activity.findViewById<TextInputView>(R.id.edit_job_title)
        title.setText("Night baker")
        // The field is flagged changed as well as filled before leaving.
        title.setValueChanged(true)
        activity.onBackPressed()
        val prompt = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(activity.getString(R.string.dialog_message_save_draft), prompt.findViewById<android.widget.TextView>(android.R.id.message)?.text.toString())
        // The positive button is the one that keeps the draft.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        PlaceAdFromHome.waitFor { activity.isFinishing }
        assertTrue(activity.isFinishing)

        // Reads every stored job listing and keeps those in the draft phase; the list must hold
        // exactly the one title.
        val drafts = DataStore.getRealm().where(JobListing::class.java).findAll().filter { it.getPhase() == Listing.Phase.DRAFT }
        assertEquals(listOf("Night baker"), drafts.map { it.jobTitle })

        // A draft is edited through AppData, as My Listings hands it on.
        AppData.viewingListing = drafts.first()
        val resumed = open { putExtra("EXTRA_IS_EDIT", true) }
        PlaceAdFromHome.waitFor { resumed.findViewById<TextInputView>(R.id.edit_job_title).text.toString().isNotEmpty() }
        assertEquals("Night baker", resumed.findViewById<TextInputView>(R.id.edit_job_title).text.toString())
    }
}
