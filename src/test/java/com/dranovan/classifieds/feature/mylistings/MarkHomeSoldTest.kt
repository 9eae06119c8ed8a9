package com.dranovan.classifieds.feature.mylistings

import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.dranovan.android.classifieds.R
import com.dranovan.classifieds.activity.DetailPage.texts
import com.dranovan.classifieds.activity.PlaceAdFromHome
import com.dranovan.classifieds.activity.PlaceAdFromHome.rowButton
import com.dranovan.classifieds.activity.PlaceAdFromHome.waitFor
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.model.Vertical
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowDialog

/** A home's row in My Listings marks it sold; opened again, My Listings shows it sold (no Mark as Sold) under its full address. */
@RunWith(HostRunner::class)
class MarkHomeSoldTest {

    @Test
    fun aHomeMarkedSoldReadsSoldWithItsStreet() {
        val home = "123 E 400 S Salt Lake City, UT 84101"
        val screen = PlaceAdFromHome.myListings(Vertical.Homes)
        waitFor { rowButton(screen, home, R.id.button_mark_as_sold) != null }
        rowButton(screen, home, R.id.button_mark_as_sold)!!.performClick()
        var dialog: AlertDialog? = null
        waitFor { dialog = ShadowDialog.getLatestDialog() as? AlertDialog; dialog?.isShowing == true }
        dialog!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // the back end has answered once "Your listing has been marked as sold." shows
        waitFor { ShadowDialog.getLatestDialog().let { it !== dialog && it?.isShowing == true } }

        val again = PlaceAdFromHome.myListings(Vertical.Homes)
        waitFor { rowButton(again, home, R.id.button_mark_as_sold) != null }
        assertTrue(texts(again.findViewById(android.R.id.content)).toString(), rowButton(again, home, R.id.button_mark_as_sold) != null)
        assertEquals(View.GONE, rowButton(again, home, R.id.button_mark_as_sold)!!.visibility)
    }
}
