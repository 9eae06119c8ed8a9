/*
 * Runs one buyer's report of a listing against the stub back end. DetailPage.open takes the
 * listing, the title, a lookup for the flag button and the FlagActivity class, and returns the
 * report screen. ComposeNodes then fills and taps that screen's controls by their visible labels.
 * The report is sent twice on the same screen. The first send leaves out the explanation and must
 * be refused. That refusal dialog is dismissed before the explanation is typed and the report sent
 * again.
 */
package com.dranovan.classifieds.feature.flagging

import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.dranovan.classifieds.R
import com.dranovan.classifieds.activity.DetailPage
import com.dranovan.classifieds.feature.rentals.ComposeNodes
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.model.GeneralListing
import com.dranovan.classifieds.stubserver.StubBackend
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowDialog

/** From a listing's detail page the buyer reports the listing; a report without a comment is refused first. */
@RunWith(HostRunner::class)
class FlagActivityTest {

    companion object {
        /**
         * Starts the stub back end once, before any test in the class runs, so the report request
         * has a server to reach.
         */
        @BeforeClass
        @JvmStatic
        fun backend() {
            StubBackend.start()
        }
    }

    @Test
    fun reportsTheListing() {
        // The listing carries only an id. The title string is passed next to it, and the lambda
        // tells DetailPage which view on the detail page opens the report screen.
        val flag = DetailPage.open(GeneralListing().apply { id = "2001" }, "Oak dining table with six chairs", { it.findViewById<View>(R.id.button_flag_ad) }, FlagActivity::class.java)
        val form = ComposeNodes(flag)
        // Choosing the reason, name and email but not the explanation leaves exactly one required
        // field empty for the first send.
        form.click("Fraud")
        form.type("Your name", "Ben Cole")
        form.type("Your email", "ben@example.com")
        form.click("Send Report")
        // The send is answered asynchronously, so the test polls until any dialog message appears
        // before reading it.
        DetailPage.until { DetailPage.dialogMessage() != null }
        assertEquals(flag.getString(R.string.please_fill_required_fields), DetailPage.dialogMessage())
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The explanation is typed only after the refusal dialog's positive button has closed it.
        form.type("Explain the problem", "The photos are from another listing.")
        form.click("Send Report")
        // The wait needs the exact confirmation text. The refusal dialog's message already counts
        // as non-null, so a plain non-null wait would pass too early.
        DetailPage.until { DetailPage.dialogMessage() == flag.getString(R.string.our_team_of_fraud_fighters) }
        assertEquals(flag.getString(R.string.our_team_of_fraud_fighters), DetailPage.dialogMessage())
    }
}
