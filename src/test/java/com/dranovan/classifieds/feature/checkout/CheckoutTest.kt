/*
 * Holds the paid checkout test and the two helpers the checkout tests share. toCheckout walks a
 * freshly posted ad from the pricing step through the premium features form to CheckoutActivity,
 * and returns its CheckoutFragment. next takes the intent an activity has just started, checks
 * where it goes, and builds that activity. The test picks one featured day for a total of 500 and
 * is refused while the stub back end declines payments. Once payments are approved it succeeds,
 * and the stored listing must then contain today's start-of-day epoch second.
 */
package com.dranovan.classifieds.feature.checkout

import android.app.Activity
import android.os.Looper
import checkoutflow.CheckoutFragment
import checkoutstate.CheckoutContent
import checkoutstate.CheckoutError
import checkoutstate.ContinueToPaymentClicked
import checkoutstate.DatesChanged
import checkoutstate.DialogDismissed
import checkoutstate.Next
import checkoutstate.PaymentReady
import checkoutstate.PlaceOrderClicked
import checkoutstate.SelectionChanged
import cj.PremiumFeaturesFragment
import cj.PricingFragment
import com.dranovan.classifieds.R
import com.dranovan.classifieds.activity.PlaceAdFromHome
import com.dranovan.classifieds.feature.pal.activities.PlaceListingActivity
import com.dranovan.classifieds.feature.pal.activities.PlaceListingCompletedActivity
import com.dranovan.classifieds.feature.pal.activities.PlaceListingPricingActivity
import com.dranovan.classifieds.feature.pal.activities.PlacePremiumFeaturesActivity
import com.dranovan.classifieds.feature.pal.postGeneralListing
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.stubserver.StubBackend
import com.dranovan.classifieds.ui.models.ResourceText
import java.net.URL
import java.time.LocalDate
import java.time.ZoneId
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import premiumstate.DescriptionChanged
import premiumstate.EmailChanged
import premiumstate.Error
import premiumstate.PhoneChanged
import premiumstate.PriceChanged
import premiumstate.Saving
import premiumstate.Submit
import premiumstate.Submitted
import premiumstate.TitleChanged

/** Pay at checkout: a featured day is bought once the payment is approved, and the new ad goes live with it. */
@RunWith(HostRunner::class)
class CheckoutTest {

    /**
     * Runs even when the test fails, so the payment switch this test flips goes back to declining
     * for later tests.
     */
    @After
    fun unpaid() = StubBackend.setPaymentsApproved(false)

    @Test
    fun aFeaturedDayIsPaidForOnlyOncePaymentIsApproved() {
        val backEnd = PlaceAdFromHome.signIn()
        val checkout = toCheckout(backEnd)
        val model = checkout.getViewModel()
        PlaceAdFromHome.waitFor { model.stateFlow.value is CheckoutContent }
        model.onCheckoutAction(SelectionChanged(true))
        model.onCheckoutAction(Next)
        // One date, today, for the featured product whose cost toCheckout checked as 500, so the
        // total equals that cost.
        model.onCheckoutAction(DatesChanged(listOf(LocalDate.now())))
        assertEquals(500, model.stateFlow.value.totalPrice)

        model.onCheckoutAction(ContinueToPaymentClicked)
        PlaceAdFromHome.waitFor { model.stateFlow.value is PaymentReady }
        // This first order is placed while the stub back end still declines payments, so it must
        // end in CheckoutError.
        model.onCheckoutAction(PlaceOrderClicked)
        PlaceAdFromHome.waitFor { model.stateFlow.value is CheckoutError }
        assertEquals(R.string.checkout_payment_failed, ((model.stateFlow.value as CheckoutError).message as ResourceText).id)

        // The error dialog is dismissed and approval is switched on, so the second pass through
        // the same actions reaches an approved order.
        model.onCheckoutAction(DialogDismissed)
        StubBackend.setPaymentsApproved(true)
        model.onCheckoutAction(ContinueToPaymentClicked)
        PlaceAdFromHome.waitFor { model.stateFlow.value is PaymentReady }
        model.onCheckoutAction(PlaceOrderClicked)
        PlaceAdFromHome.waitFor { checkout.requireActivity().isFinishing }
        val done = next(checkout.requireActivity(), PlaceListingCompletedActivity::class.java)
        assertEquals("ACTIVATED", done.intent.getStringExtra("outcome"))
        // Today's start of day in the device's zone, as epoch seconds; finding that number in the
        // stored listing shows the featured date reached the back end.
        val today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond()
        val id = done.intent.getStringExtra("listingId")
        assertTrue(URL("$backEnd/classifieds/general/getListing?id=$id").readText().contains("$today"))
    }
}

/**
 * Each call consumes the next start the shadow recorded. A missing intent gives a null class name,
 * which fails the assertion before anything is built.
 */
internal fun <T : Activity> next(from: Activity, type: Class<T>): T {
    val intent = shadowOf(from).nextStartedActivity
    assertEquals(type.name, intent?.component?.className)
    return Robolectric.buildActivity(type, intent).setup().get()
}

/** Posts a general ad from the Sell tab (or takes the [posted] one of [vertical]), reads its prices and sends the premium form (refused empty first). */
internal fun toCheckout(
    backEnd: String, posted: PlaceListingActivity = postGeneralListing(), vertical: String = "general", featuredCost: Int = 500
): CheckoutFragment {
    // posted defaults to a freshly placed general ad, so each call made without it places a new
    // ad.
    val pricing = next(posted, PlaceListingPricingActivity::class.java)
    val prices = pricing.supportFragmentManager.findFragmentById(R.id.fragment_container_place_ad) as PricingFragment
    // Prices load later than the screen, so the test waits for them. It then checks that the
    // featured listing's cost equals featuredCost before moving on.
    PlaceAdFromHome.waitFor { prices.pricing.value != null }
    assertEquals(featuredCost, prices.pricing.value!!.products.first { it.id == "FEATURED_LISTING" }.cost)
    prices.next()

    val premium = next(pricing, PlacePremiumFeaturesActivity::class.java)
    val form = (premium.supportFragmentManager.findFragmentById(R.id.fragment_container_place_ad) as PremiumFeaturesFragment).getViewModel()
    // An empty submit comes first and must leave the title flagged, which shows the form refuses
    // before it is filled in.
    form.handleEvent(Submit)
    shadowOf(Looper.getMainLooper()).idle()
    assertTrue((form.uiState.value as Error).form.title.error)
    // The events are sent in order, and each is followed by an idle so the state update it posts
    // lands before the next event.
    listOf(TitleChanged("Oak table and six chairs"), DescriptionChanged("Seats six."), PriceChanged("150"),
        PhoneChanged("8015550101"), EmailChanged("ann@example.com"), Submit).forEach {
        form.handleEvent(it)
        shadowOf(Looper.getMainLooper()).idle()
    }
    // Waits until the form is no longer saving, then requires Submitted; any other state fails and
    // reports its class name.
    PlaceAdFromHome.waitFor { form.uiState.value !is Saving }
    assertTrue(form.uiState.value.javaClass.name, form.uiState.value is Submitted)
    val checkout = next(premium, CheckoutActivity::class.java)
    val id = checkout.intent.getStringExtra("listingId")
    // Polls the listing over HTTP until the title sent from the premium form is stored, so callers
    // act on the saved ad.
    PlaceAdFromHome.waitFor { URL("$backEnd/classifieds/$vertical/getListing?id=$id").readText().contains("Oak table and six chairs") }
    // Callers drive this fragment through its view model or through its activity.
    return checkout.supportFragmentManager.findFragmentById(R.id.fragment_root) as CheckoutFragment
}
