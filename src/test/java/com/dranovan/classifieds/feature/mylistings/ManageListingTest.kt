package com.dranovan.classifieds.feature.mylistings

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.dranovan.android.classifieds.R
import com.dranovan.classifieds.activity.PlaceAdFromHome
import com.dranovan.classifieds.activity.PlaceAdFromHome.waitFor
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.stubserver.StubBackend
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** My listings' manage bar marks a listing sold, then a rental's Manage button opens its Manage screen, whose Delete My Listings confirms, dropping the row; the back end keeps each change. */
@RunWith(HostRunner::class)
class ManageListingTest {

    private fun titleView(view: View, text: String): View? = when (view) {
        is TextView -> view.takeIf { it.text.toString() == text }
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { titleView(view.getChildAt(it), text) }
        else -> null
    }

    /** The list row that shows [title]: the nearest of the title's parents that holds [button]. */
    private fun row(content: View, title: String, button: Int = R.id.button_delete): View? {
        var v = titleView(content, title)?.parent as? View
        while (v != null && v.findViewById<View>(button) == null) v = v.parent as? View
        return v
    }

    /** The listing's status on the back end ("Deleted" when the back end no longer serves it). */
    private fun backEndStatus(id: String, vertical: String = "general"): String {
        val c = URL(StubBackend.start() + "/$vertical/getListing?id=$id").openConnection() as HttpURLConnection
        if (c.responseCode == 404) return "Deleted"
        val body = c.inputStream.bufferedReader().readText()
        return Regex("\"status\"\\s*:\\s*\"(\\w+)\"").find(body)!!.groupValues[1]
    }

    private fun confirm() {
        var dialog: AlertDialog? = null
        waitFor { dialog = ShadowDialog.getLatestDialog() as? AlertDialog; dialog?.isShowing == true }
        dialog!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun markSoldThenDeleteOnTheManageScreenReachTheBackEnd() {
        val screen = PlaceAdFromHome.myListings(Vertical.General)
        val content = { screen.findViewById<View>(android.R.id.content) }
        val title = "Oak dining table with six chairs"
        waitFor { row(content(), title) != null }

        row(content(), title)!!.findViewById<View>(R.id.button_mark_as_sold).performClick()
        confirm()
        waitFor { backEndStatus("2001") == "Sold" }
        assertEquals("Sold", backEndStatus("2001"))

        val rentals = PlaceAdFromHome.myListings(Vertical.RentalHomes)
        val house = "House for rent, 4 bedrooms"
        val rentRow = { row(rentals.findViewById(android.R.id.content), house, R.id.rent_my_listings_button_manage) }
        waitFor { rentRow() != null }
        rentRow()!!.findViewById<View>(R.id.rent_my_listings_button_manage).performClick()
        val manageIntent = shadowOf(rentals).nextStartedActivity
        assertEquals(ManageListingActivity::class.java.name, manageIntent?.component?.className)
        val manage = Robolectric.buildActivity(ManageListingActivity::class.java, manageIntent).setup().get()
        val delete = { titleView(manage.findViewById(android.R.id.content), "Delete") }
        waitFor { delete() != null }
        delete()!!.performClick()
        // The Manage screen hands the delete back: My Listings asks, drops the row and deletes the rental on the back end.
        shadowOf(rentals).receiveResult(manageIntent, shadowOf(manage).resultCode, shadowOf(manage).resultIntent)
        confirm()
        waitFor { backEndStatus("6002", "rentals") == "Deleted" }
        assertEquals("Deleted", backEndStatus("6002", "rentals"))
        waitFor { rentRow() == null }
        assertEquals(null, rentRow()?.let { house })
    }
}
