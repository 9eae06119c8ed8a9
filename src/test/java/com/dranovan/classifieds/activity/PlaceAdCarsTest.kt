package com.dranovan.classifieds.activity

import android.view.View
import android.widget.CheckBox
import android.widget.RadioButton
import com.dranovan.classifieds.R
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.stubserver.StubBackend
import com.dranovan.classifieds.view.TextInputView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.net.URL

/** My Listings -> Cars -> Create: a VIN the back end does not know opens the year, make and model pickers. */
@RunWith(HostRunner::class)
class PlaceAdCarsUnknownVinTest {

    @Test
    fun anUnknownVinOpensTheYearMakeAndModelPickers() {
        val form = PlaceAdFromHome.open(Vertical.Cars)
        form.findViewById<TextInputView>(R.id.edit_vin).setText("1FTFW1E50NF000000")
        form.findViewById<View>(R.id.vin_submit_button).performClick()
        val year = form.findViewById<View>(R.id.secondary_year_button)
        PlaceAdFromHome.waitFor { year.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, year.visibility)
        assertEquals(View.VISIBLE, form.findViewById<View>(R.id.invalid_vin_wrapper).visibility)
    }
}

/** My Listings -> Cars -> Edit of Ann's truck, whose VIN the back end does not know: a new price and mileage are posted, and its model, trim and doors are kept. */
@RunWith(HostRunner::class)
class PlaceAdCarsEditTest {
    companion object {
        /** The back end is up when the app starts, so the makes are loaded before the car is read. */
        @BeforeClass
        @JvmStatic
        fun backend() {
            StubBackend.start()
        }
    }

    @Test
    fun editKeepsTheCarsModelTrimAndDoors() {
        val screen = PlaceAdFromHome.myListings(Vertical.Cars)
        val edit = { PlaceAdFromHome.rowButton(screen, "2016 Ford F-150 XLT", R.id.button_edit) }
        PlaceAdFromHome.waitFor { edit() != null }
        edit()!!.performClick()
        val form = Robolectric.buildActivity(PlaceAdActivity::class.java, shadowOf(screen).nextStartedActivity).setup().get()
        val price = form.findViewById<TextInputView>(R.id.edit_price)
        PlaceAdFromHome.waitFor { price.text.toString().isNotEmpty() && !form.findViewById<View>(R.id.edit_vin).isEnabled }
        assertTrue(form.findViewById<RadioButton>(R.id.four_doors_button).isChecked)

        price.setText("20000")
        form.findViewById<TextInputView>(R.id.edit_mileage).setText("104000")
        form.findViewById<CheckBox>(R.id.terms_checkbox).isChecked = true
        form.findViewById<View>(R.id.post_listing_button).performClick()
        val kept = { URL(StubBackend.start() + "/classifieds/cars/getListing?id=3002").readText() }
        PlaceAdFromHome.waitFor { kept().contains("20000") }
        val car = com.google.gson.JsonParser.parseString(kept()).asJsonObject.getAsJsonObject("response")
        assertEquals(listOf("20000", "104000", "F-150", "XLT", "4"), listOf("price", "mileage", "model", "trim", "numberDoors").map { car.get(it).asString })
    }
}
