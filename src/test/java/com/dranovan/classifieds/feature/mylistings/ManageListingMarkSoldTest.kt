/*
 * Opens listing 2001's Manage screen, taps Mark as Sold and confirms the dialog, then polls the
 * back end until the listing reads Sold.
 */
package com.dranovan.classifieds.feature.mylistings

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.dranovan.classifieds.activity.PlaceAdFromHome
import com.dranovan.classifieds.activity.PlaceAdFromHome.waitFor
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.stubserver.StubBackend
import java.net.URL
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowDialog

/** A listing's Manage screen marks it sold: it asks, then the back end keeps the listing sold. */
@RunWith(HostRunner::class)
class ManageListingMarkSoldTest {

    /**
     * Each call reads listing 2001 anew from the address StubBackend.start() returns.
     */
    private fun backEnd() = URL(StubBackend.start() + "/general/getListing?id=2001").readText()

    @Test
    fun markAsSoldAsksThenTheBackEndKeepsItSold() {
        val manage = manageOakTable()
        val markSold = { PlaceAdFromHome.find(manage.findViewById(android.R.id.content), "Mark as Sold") }
        waitFor { markSold() != null }
        markSold()!!.performClick()

        var dialog: AlertDialog? = null
        // The lambda assigns the latest dialog on every poll, so the dialog clicked below is the
        // same one seen showing.
        waitFor { dialog = ShadowDialog.getLatestDialog() as? AlertDialog; dialog?.isShowing == true }
        dialog!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Whitespace-tolerant match on the status field.
        val sold = Regex("\"status\"\\s*:\\s*\"Sold\"")
        waitFor { sold in backEnd() }
        assertTrue(backEnd(), sold in backEnd())
    }
}
