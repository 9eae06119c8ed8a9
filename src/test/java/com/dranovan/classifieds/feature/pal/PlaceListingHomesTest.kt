package com.dranovan.classifieds.feature.pal

import Vi.LeaveType
import checkoutstate.CheckoutContent
import checkoutstate.Next
import cj.HomesListingFragment
import com.dranovan.classifieds.feature.checkout.next
import com.dranovan.classifieds.feature.checkout.toCheckout
import com.dranovan.classifieds.feature.pal.activities.PlaceListingActivity
import com.dranovan.classifieds.feature.pal.activities.PlaceListingCompletedActivity
import com.dranovan.classifieds.feature.pal.viewmodels.PlaceListingHomesViewModel
import com.dranovan.classifieds.R
import com.dranovan.classifieds.activity.PlaceAdFromHome
import com.dranovan.classifieds.feature.rentals.ComposeNodes
import com.dranovan.classifieds.host.HostRunner
import dj.AddressChanged
import dj.AmenityToggled
import dj.AskingPriceChanged
import dj.BathroomsSelected
import dj.BedroomsSelected
import dj.CategorySelected
import dj.CityChanged
import dj.CoolingSelected
import dj.DescriptionChanged
import dj.ErrorState
import dj.GarageToggled
import dj.HeatingSelected
import dj.ListTypeSelected
import dj.PublishClicked
import dj.SaveClicked
import dj.SellerEmailChanged
import dj.SellerNameChanged
import dj.SellerTypeSelected
import dj.SquareFeetChanged
import dj.StreetNumberChanged
import dj.TermsToggled
import dj.YearBuiltChanged
import dj.ZipCodeChanged
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import java.net.URL

/** The homes form from the homes site's /sell link: the screen and the form's view model once its options are in. */
internal fun openHomes(): Pair<PlaceListingActivity, PlaceListingHomesViewModel> {
    val screen = openSell("https://homes.classifieds.example/sell")
    var fragment: HomesListingFragment? = null
    PlaceAdFromHome.waitFor {
        fragment = screen.supportFragmentManager.findFragmentByTag("TAG_PLACE_AD_FRAGMENT") as? HomesListingFragment
        fragment != null
    }
    val model = fragment!!.getViewModel()
    PlaceAdFromHome.waitFor { model.uiState.value.input.bedrooms.options.isNotEmpty() && model.uiState.value.input.listType.options.isNotEmpty() }
    return screen to model
}

/** Fills every field the homes form asks for, the seller being [seller] (Owner or Agent). */
internal fun fillHome(model: PlaceListingHomesViewModel, seller: String) {
    val send = { event: dj.HomesVerticalEvent -> model.handleAction(event, true) }
    val input = model.uiState.value.input
    send(StreetNumberChanged("12"))
    send(AddressChanged("Oak Lane"))
    send(CityChanged("Provo"))
    send(ZipCodeChanged("84604"))
    send(ListTypeSelected(input.listType.options.first { it.text == "Idaho" }))
    send(CategorySelected(input.category.options.first { it.text == "Single Family Home" }))
    send(YearBuiltChanged("1998"))
    send(BedroomsSelected(input.bedrooms.options.first { it.text == "3" }))
    send(BathroomsSelected(input.bathrooms.options.first { it.text == "2" }))
    send(AskingPriceChanged("450000"))
    send(SquareFeetChanged("2100"))
    send(HeatingSelected(input.heating.options.first()))
    send(CoolingSelected(input.cooling.options.first()))
    send(AmenityToggled(input.amenities.options.first { it.text == "Pool" }))
    send(GarageToggled(input.garage.options.first { it.text == "Fenced" }))
    send(DescriptionChanged("Quiet street near the park."))
    send(SellerTypeSelected(input.sellerType.options.first { it.text == seller }))
    send(SellerNameChanged("Ann"))
    send(SellerEmailChanged("ann@example.com"))
    send(TermsToggled(true))
}

/** Place a homes ad from the homes site's /sell link: the homes form refuses a wrong year and missing fields, and an agent's home without agency and MLS, then posts the listing with its state, which goes on through its prices, premium form and checkout. */
@RunWith(HostRunner::class)
class PlaceListingHomesTest {

    @Test
    fun homesListingFromTheSellTabIsRefusedIncompleteThenPosted() {
        val backEnd = PlaceAdFromHome.signIn()
        val (screen, model) = openHomes()
        val send = { event: dj.HomesVerticalEvent -> model.handleAction(event, true) }

        send(YearBuiltChanged("98"))
        model.handleAction(PublishClicked("publish"), false)
        val refused = model.uiState.value as ErrorState
        assertEquals(listOf(R.string.required, R.string.year_built_invalid), refused.messages)
        assertTrue(refused.input.yearBuilt.hasError && refused.input.address.hasError)

        assertEquals(listOf("Utah", "Idaho", "Nevada", "Wyoming"), model.uiState.value.input.listType.options.map { it.text })
        fillHome(model, "Agent")
        model.handleAction(PublishClicked("publish"), false)
        assertEquals(listOf(R.string.required), (model.uiState.value as? ErrorState)?.messages)
        val form = ComposeNodes(screen)
        form.waitFor { form.find("Agency") != null }
        form.type("Agency", "Peak Realty")
        form.type("MLS number", "1890077")
        pickPhoto(screen, "house.png")
        model.handleAction(PublishClicked("publish"), false)
        PlaceAdFromHome.waitFor { screen.isFinishing }

        val id = shadowOf(screen).resultIntent.getStringExtra("listingId")
        val kept = URL("$backEnd/classifieds/homes/getListing?id=$id").readText()
        // The street number goes before the address, as typed.
        assertTrue(kept, kept.contains("\"address1\":\"12 Oak Lane\"") && kept.contains("singleFamily") && kept.contains("fenced"))
        assertTrue(kept, listOf("\"state\":\"ID\"", "\"agencyName\":\"Peak Realty\"", "\"mlsNumber\":\"1890077\"").all { it in kept })
        // The photo picked on the form reached the back end with the home.
        assertEquals(kept, 1, keptPhotos(kept).size)

        // The home's prices (the back end's homes pricing), the premium form and checkout with nothing bought.
        val checkout = toCheckout(backEnd, screen, "homes", 1500)
        PlaceAdFromHome.waitFor { checkout.getViewModel().stateFlow.value is CheckoutContent }
        checkout.getViewModel().onCheckoutAction(Next)
        PlaceAdFromHome.waitFor { checkout.requireActivity().isFinishing }
        next(checkout.requireActivity(), PlaceListingCompletedActivity::class.java)
    }
}

/** The homes form with changes asks before leaving, and a draft it saved is resumed on the next homes form, whose Publish posts the draft's stub. */
@RunWith(HostRunner::class)
class PlaceListingHomesDraftTest {

    @Test
    fun aSavedHomesDraftAsksBeforeLeavingAndIsResumedOnTheNextHomesForm() {
        PlaceAdFromHome.signIn()
        val (screen, model) = openHomes()
        fillHome(model, "Owner")
        model.handleAction(AddressChanged("7 Elm Court"), true)
        assertTrue(screen.handleLeaveAction(LeaveType.BackButton))
        model.handleAction(SaveClicked("save"), false)
        PlaceAdFromHome.waitFor { screen.isFinishing }
        val stub = shadowOf(screen).resultIntent.getStringExtra("listingId")

        val (again, resumed) = openHomes()
        assertEquals("7 Elm Court", resumed.uiState.value.input.address.value)
        // Publishing the draft publishes the stub it was saved as.
        resumed.handleAction(PublishClicked("publish"), false)
        PlaceAdFromHome.waitFor { again.isFinishing }
        assertEquals(stub, shadowOf(again).resultIntent.getStringExtra("listingId"))
    }
}
