/*
 * Drives the cars place-a-listing form in stages. The view model is fed actions and its uiState is
 * read back. Then the dealer fields, the photo and Continue go through the Compose form itself.
 * The last stage checks the pricing screen that was started, the listing id in the result intent,
 * and the back end's copy of the listing. The helper that opens the form waits for both the
 * fragment and its option lists, because the later Select actions pick entries out of those lists.
 */
package com.dranovan.classifieds.feature.pal

import cj.CarsListingFragment
import com.dranovan.classifieds.R
import com.dranovan.classifieds.activity.PlaceAdFromHome
import com.dranovan.classifieds.feature.pal.activities.PlaceListingActivity
import com.dranovan.classifieds.feature.pal.activities.PlaceListingPricingActivity
import com.dranovan.classifieds.feature.pal.viewmodels.PlaceListingCarsViewModel
import com.dranovan.classifieds.feature.rentals.ComposeNodes
import com.dranovan.classifieds.host.HostRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import palstate.DecodeVin
import palstate.PlaceListingInvalid
import palstate.PlaceListingReady
import palstate.SelectBody
import palstate.SelectSellerType
import palstate.SelectTitleType
import palstate.SetTermsAccepted
import palstate.ShowPreview
import palstate.UpdateEmail
import palstate.UpdateMileage
import palstate.UpdateName
import palstate.UpdatePrice
import palstate.UpdateVin
import palstate.UpdateZip
import java.net.URL

/** Place a car ad from the cars site's /sell link: an unknown VIN is flagged, a known one fills in the car, a missing price and zip, and a dealer without the dealership's name, are refused, then the dealer's ad is posted. */
@RunWith(HostRunner::class)
class PlaceListingCarsTest {

    /**
     * Waits first for the fragment under TAG_PLACE_AD_FRAGMENT to be a CarsListingFragment, then
     * for the make and body options to load. An empty options list would make the first{} lookups
     * below throw NoSuchElementException.
     */
    private fun openCarsForm(screen: PlaceListingActivity): PlaceListingCarsViewModel {
        PlaceAdFromHome.waitFor { screen.supportFragmentManager.findFragmentByTag("TAG_PLACE_AD_FRAGMENT") is CarsListingFragment }
        val model = (screen.supportFragmentManager.findFragmentByTag("TAG_PLACE_AD_FRAGMENT") as CarsListingFragment).getViewModel()
        PlaceAdFromHome.waitFor { model.uiState.value.form.make.options.isNotEmpty() && model.uiState.value.form.body.options.isNotEmpty() }
        return model
    }

    @Test
    fun anUnknownVinIsFlaggedAKnownOneFillsTheCarAndTheAdIsRefusedIncompleteThenPosted() {
        val backEnd = PlaceAdFromHome.signIn()
        val screen = openSell("https://autos.example/sell")
        // Runs through this cars form helper, defined above.
        val model = openCarsForm(screen)

        model.onAction(UpdateVin("1FTFW1E50NF000000"), false)
        model.onAction(DecodeVin, false)
        // A VIN that fails to decode still leaves the state Ready, but vinDecodeFailed is set and
        // no listing id is assigned.
        PlaceAdFromHome.waitFor { model.uiState.value is PlaceListingReady }
        assertTrue(model.uiState.value.form.vinDecodeFailed)
        assertFalse(model.uiState.value.form.hasListingId())

        model.onAction(UpdateVin("4T1B11HK1KU000001"), false)
        model.onAction(DecodeVin, false)
        // Waiting only for Ready could pass on the old state, so the wait also needs the listing
        // id that a successful decode brings.
        PlaceAdFromHome.waitFor { model.uiState.value is PlaceListingReady && model.uiState.value.form.hasListingId() }
        assertEquals("Camry", model.uiState.value.form.model.selected.value)
        assertEquals("Toyota", model.uiState.value.form.make.selected.value)
        // The year is a text field, so it is compared as the string "2019".
        assertEquals("2019", model.uiState.value.form.year.text)

        model.onAction(ShowPreview("continue"), false)
        // The cast throws ClassCastException if the preview was accepted, which fails the test.
        val refused = model.uiState.value as PlaceListingInvalid
        // The zip is checked even when empty.
        assertEquals(listOf(R.string.account_entry_errorRequiredMissing, R.string.account_entry_errorInvalidZip), refused.messages)
        // Besides the messages, the missing price marks its own field as an error.
        assertTrue(refused.form.price.isError)

        // The option lists are read from this snapshot; every Select below takes its entry from
        // these lists by value.
        val form = model.uiState.value.form
        model.onAction(UpdatePrice("18500"), false)
        model.onAction(UpdateMileage("42000"), false)
        model.onAction(SelectBody(form.body.options.first { it.value == "Sedan" }), false)
        model.onAction(SelectTitleType(form.titleType.options.first { it.value == "Clean Title" }), false)
        // Choosing Dealership is what makes the dealership's name and licence required on the next
        // preview.
        model.onAction(SelectSellerType(form.sellerType.options.first { it.value == "Dealership" }), false)
        model.onAction(UpdateName("Ann Lee"), false)
        model.onAction(UpdateEmail("ann@example.com"), false)
        model.onAction(UpdateZip("84101"), false)
        model.onAction(SetTermsAccepted(true), false)
        model.onAction(ShowPreview("continue"), false)
        // A dealer must give the dealership's name and licence, on the form's fields for them.
        assertTrue((model.uiState.value as PlaceListingInvalid).form.contactDetails.dealershipName.isError)
        // ComposeNodes finds fields by their visible labels. The test waits for the licence field
        // to show up on screen before typing into it.
        val fields = ComposeNodes(screen)
        fields.waitFor { fields.find(screen.getString(R.string.pal_car_dealer_license)) != null }
        fields.type(screen.getString(R.string.pal_car_dealership_name), "Lee Motors")
        fields.type(screen.getString(R.string.pal_car_dealer_license), "UT-4471")
        pickPhoto(screen, "camry.png")
        // Continue is clicked on the form rather than sent as an action, so the typed dealer
        // fields and the picked photo go along with the car.
        fields.click(screen.getString(R.string.pal_continue))
        PlaceAdFromHome.waitFor { screen.isFinishing }
        // Robolectric only records the started activity, so the test checks that the pricing
        // screen was the next one asked for.
        assertEquals(PlaceListingPricingActivity::class.java.name, shadowOf(screen).nextStartedActivity.component?.className)

        val id = shadowOf(screen).resultIntent.getStringExtra("listingId")
        // The id handed back is the listing id the form took from the VIN decode.
        assertEquals(model.uiState.value.form.listingId.text, id)
        // Reads the listing back from the stub back end at the base URL that signIn returned. The
        // response body is the assert message, so a failure shows what was stored.
        val kept = URL("$backEnd/classifieds/cars/getListing?id=$id").readText()
        assertTrue(kept, kept.contains("Camry") && kept.contains("18500") && kept.contains("Lee Motors"))
        // The photo picked on the form reached the back end with the car.
        assertEquals(kept, 1, keptPhotos(kept).size)
    }
}
