package com.dranovan.classifieds.feature.pal

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import com.dranovan.classifieds.R
import com.dranovan.classifieds.activity.PlaceAdFromHome
import com.dranovan.classifieds.feature.customize.homescreen.HomeActivity
import com.dranovan.classifieds.activity.PlaceAdActivity
import com.dranovan.classifieds.feature.pal.activities.PlaceListingActivity
import com.dranovan.classifieds.feature.pal.activities.PlaceListingPricingActivity
import com.dranovan.classifieds.feature.rentals.ComposeNodes
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.model.Vertical
import com.google.android.material.bottomnavigation.BottomNavigationView
import cj.GeneralListingFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import placelisting.AgreementChanged
import placelisting.CategorySelected
import placelisting.ConditionSelected
import placelisting.ContinueClicked
import placelisting.DescriptionChanged
import placelisting.InvalidInputState
import placelisting.PriceChanged
import placelisting.SaveClicked
import placelisting.SellerTypeSelected
import placelisting.SubcategorySelected
import placelisting.TitleChanged
import java.io.File
import java.net.URL

/** Opens the Sell tab of the home screen's bottom bar, or with [link] (a vertical's /sell link) that vertical's Sell form from the app's start. */
internal fun openSell(link: String? = null): PlaceListingActivity {
    val sell = if (link != null) PlaceAdFromHome.fromLink(link)!! else {
        val home = Robolectric.buildActivity(HomeActivity::class.java, Intent()).setup().get()
        home.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.navigation_sell
        shadowOf(home).nextStartedActivity
    }
    assertEquals(PlaceListingActivity::class.java.name, sell.component?.className)
    return Robolectric.buildActivity(PlaceListingActivity::class.java, sell).setup().get()
}

/** Picks [name], a small picture, from the device's gallery through the Sell form's Add photo. */
internal fun pickPhoto(screen: PlaceListingActivity, name: String) {
    ComposeNodes(screen).click(screen.getString(R.string.pal_add_photo))
    val pick = shadowOf(screen).nextStartedActivity
    assertEquals(Intent.ACTION_GET_CONTENT, pick.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)?.action)
    val file = File(screen.cacheDir, name)
    file.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
}

/** The photo addresses the back end keeps for [listing] (its getListing answer), in order. */
internal fun keptPhotos(listing: String): List<String> = Regex("\"(http[^\"]*/photos/[^\"]*)\"").findAll(listing).map { it.groupValues[1] }.distinct().toList()

internal fun form(screen: PlaceListingActivity) =
    (screen.supportFragmentManager.findFragmentByTag("TAG_PLACE_AD_FRAGMENT") as GeneralListingFragment).getViewModel()

/** Place an ad from the Sell tab: the general form refuses a missing field, then posts the listing to the back end. */
@RunWith(HostRunner::class)
class PlaceListingTest {

    @Test
    fun generalListingFromTheSellTabIsRefusedIncompleteThenPosted() {
        val backEnd = PlaceAdFromHome.signIn()
        val screen = postGeneralListing()
        assertEquals(PlaceListingPricingActivity::class.java.name, shadowOf(screen).nextStartedActivity.component?.className)
        val id = shadowOf(screen).resultIntent.getStringExtra("listingId")
        val kept = URL("$backEnd/classifieds/general/getListing?id=$id").readText()
        assertTrue(kept, kept.contains("Oak dining table") && kept.contains("Dining Room"))
        // Of the two photos picked on the form, the one left after Remove reached the back end, which serves it.
        val photos = keptPhotos(kept)
        assertEquals(kept, 1, photos.size)
        assertTrue(photos[0], URL(photos[0]).readBytes().isNotEmpty())
        // My Listings' Edit opens the ad with that photo.
        assertEquals(photos, editPhotos(backEnd, "Oak dining table"))
    }
}

/** The general form left with Save: the draft the back end keeps holds the photo picked, and its Edit from My Listings opens with it. */
@RunWith(HostRunner::class)
class PlaceListingDraftTest {

    @Test
    fun aSavedGeneralDraftKeepsItsPhoto() {
        val backEnd = PlaceAdFromHome.signIn()
        val screen = openSell()
        val model = form(screen)
        model.dispatchAction(TitleChanged("Walnut bookcase"), false)
        model.dispatchAction(PriceChanged("80"), false)
        pickPhoto(screen, "bookcase.png")
        model.dispatchAction(SaveClicked("save"), false)
        PlaceAdFromHome.waitFor { screen.isFinishing }
        val id = shadowOf(screen).resultIntent.getStringExtra("listingId")
        val photos = keptPhotos(URL("$backEnd/classifieds/general/getListing?id=$id").readText())
        assertEquals(1, photos.size)
        assertEquals(photos, editPhotos(backEnd, "Walnut bookcase"))
    }
}

/** The photo addresses the form opened by My Listings' (General) Edit of [title] shows. */
private fun editPhotos(backEnd: String, title: String): List<String?> {
    val mine = PlaceAdFromHome.myListings(Vertical.General) { backEnd }
    val edit = { PlaceAdFromHome.rowButton(mine, title, R.id.button_edit) }
    PlaceAdFromHome.waitFor { edit() != null }
    edit()!!.performClick()
    val ad = Robolectric.buildActivity(PlaceAdActivity::class.java, shadowOf(mine).nextStartedActivity).setup().get()
    return ad.findViewById<AddImagesView>(R.id.add_photo).photos.map { it.url }
}

/** Fills the general form from the Sell tab (a missing field refused first) and posts it; gives the finished form. */
internal fun postGeneralListing(): PlaceListingActivity {
    val screen = openSell()
    val model = form(screen)
    PlaceAdFromHome.waitFor { model.uiState.value.input.category.options.isNotEmpty() && model.uiState.value.input.condition.options.isNotEmpty() }

    model.dispatchAction(TitleChanged("Oak dining table"), false)
    model.dispatchAction(ContinueClicked("continue"), false)
    val refused = model.uiState.value as InvalidInputState
    assertEquals(listOf(R.string.value_required), refused.messages)
    assertTrue(refused.input.description.error)

    val input = model.uiState.value.input
    val furniture = input.category.options.first { it.name == "Furniture" }
    model.dispatchAction(CategorySelected(furniture), false)
    model.dispatchAction(SubcategorySelected(furniture.subcategories.first { it.name == "Dining Room" }), false)
    PlaceAdFromHome.waitFor { model.uiState.value.input.category.value.name == "Furniture" }
    model.dispatchAction(DescriptionChanged("Seats six."), false)
    model.dispatchAction(PriceChanged("150"), false)
    model.dispatchAction(ConditionSelected(input.condition.options.first { it.key == "Used" }), false)
    model.dispatchAction(SellerTypeSelected(input.sellerType.options.first { it.key == "private" }), false)
    model.dispatchAction(AgreementChanged(true), false)
    pickPhoto(screen, "table.png")
    pickPhoto(screen, "chair.png")
    ComposeNodes(screen).click(screen.getString(R.string.remove_photo))
    model.dispatchAction(ContinueClicked("continue"), false)
    PlaceAdFromHome.waitFor { screen.isFinishing }
    return screen
}
