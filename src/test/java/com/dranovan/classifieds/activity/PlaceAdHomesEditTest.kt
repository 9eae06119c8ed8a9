package com.dranovan.classifieds.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.ListView
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.mylistings.MyListingsActivity
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.stubserver.StubBackend
import com.dranovan.classifieds.view.TextInputView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import widgets.OptionButton
import java.net.URL

/** My Listings -> Homes -> a home -> Edit: the form shows the home's type, heating, cooling, parking, yard and Owner, its State picker lists states, its Yard picker opens with the yard ticked; a new price posted confirms and My Listings shows it. */
@RunWith(HostRunner::class)
class PlaceAdHomesEditTest {
    companion object {
        /** The back end is up when the app starts, so the homes options are stored before the home is read. */
        @BeforeClass
        @JvmStatic
        fun backend() {
            StubBackend.start()
        }
    }

    @Test
    fun editShowsTheHomeAndPostsItsNewPrice() {
        val home = "123 E 400 S Salt Lake City, UT 84101"
        val screen = PlaceAdFromHome.myListings(Vertical.Homes)
        PlaceAdFromHome.waitFor { PlaceAdFromHome.rowButton(screen, home, R.id.button_edit) != null }
        PlaceAdFromHome.rowButton(screen, home, R.id.button_edit)!!.performClick()
        val form = Robolectric.buildActivity(PlaceAdActivity::class.java, shadowOf(screen).nextStartedActivity).setup().get()
        fun <T : View> field(id: Int): T = form.findViewById(id)
        val shown = { listOf(R.id.property_type_button, R.id.heating_button, R.id.cooling_button, R.id.parking_button, R.id.yard_button)
            .map { field<OptionButton>(it).getDisplayText().toString() } }
        val values = listOf("Single Family Home", "Forced Air", "Central Air", "Garage", "Fenced, Sprinklers")
        PlaceAdFromHome.waitFor { shown() == values }
        assertEquals(values, shown())
        assertEquals(listOf("Idaho", "Nevada", "Utah", "Wyoming"), choose(form, R.id.state_button))

        // The Yard picker opens with the home's picks ticked: Garden tapped on and Sprinklers off leave Fenced.
        choose(form, R.id.yard_button, "Garden", "Sprinklers")
        assertEquals("Fenced, Garden", field<OptionButton>(R.id.yard_button).getDisplayText().toString())

        // Parking: Garage taken off, Driveway x2 picked; the back end keeps Driveway alone.
        field<View>(R.id.parking_button).performClick()
        val pick = shadowOf(form).nextStartedActivityForResult
        val parking = Robolectric.buildActivity(FieldTwoLevelSelectActivity::class.java, pick.intent).setup().get()
        val rows = parking.findViewById<ListView>(R.id.value_list)
        fun tap(row: String) = shadowOf(rows).performItemClick((1 until rows.adapter.count).first {
            rows.adapter.getView(it, null, rows).findViewById<TextView>(R.id.value_name).text.toString() == row })
        listOf("Garage", "Driveway", "2").forEach { tap(it) }
        shadowOf(parking).clickMenuItem(R.id.menu_done)
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(parking).resultIntent)
        shadowOf(form).clearNextStartedActivities() // the pickers the form opened
        assertEquals("Driveway", field<OptionButton>(R.id.parking_button).getDisplayText().toString())

        val owner = field<RadioButton>(R.id.seller_type_by_owner)
        owner.performClick()
        assertEquals(listOf("Owner", "true", "${View.GONE}"), listOf(owner.text, owner.isChecked, field<View>(R.id.edit_agent_agency).visibility).map { "$it" })
        field<TextInputView>(R.id.edit_price).setText("495000")
        field<CheckBox>(R.id.terms_checkbox).isChecked = true
        field<View>(R.id.post_listing_button).performClick()
        val posted = { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing } }
        PlaceAdFromHome.waitFor { posted() != null }
        assertEquals("Listing Posted", posted()?.let { DetailPage.texts(it.window!!.decorView).first() })
        posted()!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        var back: Intent? = null
        PlaceAdFromHome.waitFor { back = shadowOf(form).nextStartedActivity; back != null }
        val mine = Robolectric.buildActivity(MyListingsActivity::class.java, back).setup().get()
        PlaceAdFromHome.waitFor { PlaceAdFromHome.find(mine.window.decorView, "$495,000") != null }
        assertNotNull(DetailPage.texts(mine.window.decorView).toString(), PlaceAdFromHome.find(mine.window.decorView, "$495,000"))
        val stored = URL("${StubBackend.start()}/classifieds/homes/getListing?id=4001").readText()
        assertEquals(stored, listOf("parkingDriveway"), Regex("\"(parking\\w+)\"").findAll(stored).map { it.groupValues[1] }.toList())
    }
}
