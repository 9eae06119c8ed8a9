/*
 * Takes a signed-in member to checkout with toCheckout and waits for the checkout view model to
 * reach CheckoutContent. It then sends Next and follows the finishing checkout screen, with next,
 * to the completed screen, whose outcome extra it reads.
 */
package com.dranovan.classifieds.feature.pal

import checkoutstate.CheckoutContent
import checkoutstate.Next
import com.dranovan.classifieds.activity.PlaceAdFromHome
import com.dranovan.classifieds.feature.checkout.next
import com.dranovan.classifieds.feature.checkout.toCheckout
import com.dranovan.classifieds.feature.pal.activities.PlaceListingCompletedActivity
import com.dranovan.classifieds.host.HostRunner
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

/** After the general form: its prices, the premium form (refused empty, then saved), checkout with nothing bought, completed. */
@RunWith(HostRunner::class)
class PlaceListingStepsTest {

    @Test
    fun aPostedAdIsPricedGivenPremiumDetailsAndCompletedWithNothingBought() {
        val backEnd = PlaceAdFromHome.signIn()
        val checkout = toCheckout(backEnd)
        val model = checkout.getViewModel()
        // Next is sent only once the state is CheckoutContent, so it is not dispatched while the
        // state is still something else.
        PlaceAdFromHome.waitFor { model.stateFlow.value is CheckoutContent }
        model.onCheckoutAction(Next)
        // next is called only after the checkout activity has begun finishing.
        PlaceAdFromHome.waitFor { checkout.requireActivity().isFinishing }
        val done = next(checkout.requireActivity(), PlaceListingCompletedActivity::class.java)
        assertEquals("", done.intent.getStringExtra("outcome"))
    }
}
