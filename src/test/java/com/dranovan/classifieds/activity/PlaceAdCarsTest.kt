/*
 * Drives the cars ad form through three paths: a VIN submit the back end does not recognize, an
 * edit that changes price and mileage, and an edit that adds and then removes photos. Each path
 * goes through PlaceAdFromHome to sign in, open My Listings and start the form. Each then polls
 * with waitFor, because lookups, loads and posts finish asynchronously. The saved listing is
 * checked by reading its JSON from the back end over HTTP.
 */
package com.dranovan.classifieds.activity

import android.view.View
import android.widget.CheckBox
import android.widget.RadioButton
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.customize.homescreen.HomeActivity
import com.dranovan.classifieds.feature.newSearch.srp.ResultsActivityCompose
import com.dranovan.classifieds.feature.pal.AddImagesView
import com.dranovan.classifieds.feature.search.SearchSteps.started
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.stubserver.StubBackend
import com.dranovan.classifieds.view.TextInputView
import com.google.android.material.tabs.TabLayout
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import srp.SearchResultsFragment
import java.net.URL

/** My Listings -> Cars -> Create: a VIN the back end does not know opens the year, make and model pickers. */
@RunWith(HostRunner::class)
class PlaceAdCarsUnknownVinTest {

    @Test
    fun anUnknownVinOpensTheYearMakeAndModelPickers() {
        // open signs in first, and signIn starts the back end, so this class needs no start of its
        // own.
        val form = PlaceAdFromHome.open(Vertical.Cars)
        form.findViewById<TextInputView>(R.id.edit_vin).setText("1FTFW1E50NF000000")
        form.findViewById<View>(R.id.vin_submit_button).performClick()
        val year = form.findViewById<View>(R.id.secondary_year_button)
        // The pickers appear only after the VIN lookup answers. waitFor gives up after ten seconds
        // without failing, so the assertions that follow are what catch a timeout.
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
        // This is a lambda, not a value, so the row is searched again on each call while the list
        // is still loading.
        val edit = { PlaceAdFromHome.rowButton(screen, "2016 Ford F-150 XLT", R.id.button_edit) }
        PlaceAdFromHome.waitFor { edit() != null }
        edit()!!.performClick()
        // Tapping Edit only records the started intent, so the test builds the form itself from
        // nextStartedActivity.
        val form = Robolectric.buildActivity(PlaceAdActivity::class.java, shadowOf(screen).nextStartedActivity).setup().get()
        val price = form.findViewById<TextInputView>(R.id.edit_price)
        // Waits until the saved car has loaded into the form: the price is filled in and the VIN
        // field is disabled. Reading the doors radio button earlier could see an unfilled form.
        PlaceAdFromHome.waitFor { price.text.toString().isNotEmpty() && !form.findViewById<View>(R.id.edit_vin).isEnabled }
        assertTrue(form.findViewById<RadioButton>(R.id.four_doors_button).isChecked)

        price.setText("20000")
        form.findViewById<TextInputView>(R.id.edit_mileage).setText("104000")
        form.findViewById<CheckBox>(R.id.terms_checkbox).isChecked = true
        form.findViewById<View>(R.id.post_listing_button).performClick()
        // StubBackend.start() supplies the base address it returns. Each call to kept fetches the
        // listing fresh.
        val kept = { URL(StubBackend.start() + "/classifieds/cars/getListing?id=3002").readText() }
        // Polls until the new price shows up in the saved JSON, so the post has reached the back
        // end before any field is compared.
        PlaceAdFromHome.waitFor { kept().contains("20000") }
        val car = com.google.gson.JsonParser.parseString(kept()).asJsonObject.getAsJsonObject("response")
        // Every field is read as a string, so the door count is compared as "4". Model, trim and
        // doors were never typed by the test, so their values show the edit kept them.
        assertEquals(listOf("20000", "104000", "F-150", "XLT", "4"), listOf("price", "mileage", "model", "trim", "numberDoors").map { car.get(it).asString })
    }
}

/** My Listings -> Cars -> Edit of Ben's car: two photos added and saved, the main one removed on the next Edit and saved; the compose results (turned on) give the photo left as the car's image. */
@RunWith(HostRunner::class)
class PlaceAdCarsEditPhotoTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() {
            StubBackend.start()
        }
    }

    @Test
    fun aRemovedMainPhotoGivesTheCarsImageToThePhotoLeft() {
        // The lambda replaces the default sign-in with the second member. signIn waits until the
        // current user's member id is 5002.
        val screen = PlaceAdFromHome.myListings(Vertical.Cars) { PlaceAdFromHome.signIn("ben@example.com", "secret456", "5002") }
        val edit = { PlaceAdFromHome.rowButton(screen, "2021 Honda Civic LX", R.id.button_edit) }
        // Fetches the photo array fresh on each call. Gson's getAsJsonArray gives null when the
        // key is missing, which is why save checks the size with a safe call.
        val photos = { com.google.gson.JsonParser.parseString(URL(StubBackend.start() + "/classifieds/cars/getListing?id=3003").readText()).asJsonObject.getAsJsonObject("response").getAsJsonArray("photo") }
        // Posts the form, then waits until the back end holds exactly kept photos, so the next
        // edit starts from the saved state.
        val save = { form: PlaceAdActivity, kept: Int ->
            form.findViewById<CheckBox>(R.id.terms_checkbox).isChecked = true
            form.findViewById<View>(R.id.post_listing_button).performClick()
            PlaceAdFromHome.waitFor { photos()?.size() == kept }
        }
        // Each call waits for the row, taps Edit and builds a new form from the latest started
        // intent. The same lambda serves both edits.
        val open = {
            PlaceAdFromHome.waitFor { edit() != null }
            edit()!!.performClick()
            Robolectric.buildActivity(PlaceAdActivity::class.java, shadowOf(screen).nextStartedActivity).setup().get()
        }
        val form = open()
        PlaceAdFromHome.waitFor { form.findViewById<TextInputView>(R.id.edit_price).text.toString().isNotEmpty() && !form.findViewById<View>(R.id.edit_vin).isEnabled }
        // Two photos are added, so that removing one still leaves a photo to become the car's
        // image.
        PlaceAdFromHome.addGalleryPhoto(form, "front.png")
        PlaceAdFromHome.addGalleryPhoto(form, "side.png")
        save(form, 2)
        val again = open()
        // The reopened form loads its photos from the back end, so the removal waits until both
        // are listed.
        PlaceAdFromHome.waitFor { again.findViewById<AddImagesView>(R.id.add_photo).photos.size == 2 }
        // Index 0 is the first photo in the list. save then waits until the back end holds only
        // one.
        PlaceAdFromHome.removePhoto(again, 0)
        save(again, 1)
        assertEquals(photos().toString(), 1, photos().size())

        // Sets a Remote Config default that turns on the compose results for cars. The task is
        // polled to completion before home is built, so the flag reads as on.
        val config = FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf("composeResultsEnabled_cars" to true))
        PlaceAdFromHome.waitFor { config.isComplete }
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findViewById<TabLayout>(R.id.tabs).getTabAt(1)!!.select()
        // started(ResultsActivityCompose::class.java) supplies the intent the results activity is
        // built with, after the tab selection above.
        val results = Robolectric.buildActivity(ResultsActivityCompose::class.java, started(ResultsActivityCompose::class.java)).setup().get()
        val list = results.supportFragmentManager.findFragmentById(R.id.container) as SearchResultsFragment
        PlaceAdFromHome.waitFor { list.listings.any { it.title.contains("Civic") } }
        // The edited car's row in the results must use, as its primary image, the first and only
        // photo the back end kept.
        assertEquals(photos()[0].asString, list.listings.first { it.title.contains("Civic") }.primaryImage.url)
    }
}
