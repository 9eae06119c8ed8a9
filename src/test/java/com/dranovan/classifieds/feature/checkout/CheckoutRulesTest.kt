/*
 * Drives the checkout view model directly with actions and reads stateFlow after each one, without
 * touching the UI. Skip on the required listing yields RequiredProductSkipped; the listing is then
 * selected, and Next moves to section 1. A date sixty days out leaves no inputs. Ribbon text the
 * back end rejects marks its input invalid, while ordinary text does not. Removing the listing
 * yields a CheckoutError carrying checkout_required_product.
 */
package com.dranovan.classifieds.feature.checkout

import checkoutstate.CheckoutContent
import checkoutstate.CheckoutError
import checkoutstate.DatesChanged
import checkoutstate.DialogDismissed
import checkoutstate.GoToOption
import checkoutstate.Next
import checkoutstate.RemoveProductRequested
import checkoutstate.RequiredProductSkipped
import checkoutstate.SelectionChanged
import checkoutstate.Skip
import checkoutstate.TextChanged
import com.dranovan.classifieds.R
import com.dranovan.classifieds.activity.PlaceAdFromHome
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.ui.models.InputString
import com.dranovan.classifieds.ui.models.ResourceText
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** Checkout's rules, on a general ad just placed from the Sell tab: the listing itself can't be skipped or removed, days past its end drop out, a refused ribbon is flagged. */
@RunWith(HostRunner::class)
class CheckoutRulesTest {

    @Test
    fun requiredProductsStayAndDaysAndRibbonsAreChecked() {
        val model = toCheckout(PlaceAdFromHome.signIn()).getViewModel()
        // Actions are sent only once the model holds CheckoutContent.
        PlaceAdFromHome.waitFor { model.stateFlow.value is CheckoutContent }

        model.onCheckoutAction(Skip)
        assertTrue(model.stateFlow.value is RequiredProductSkipped)
        // The skip dialog is dismissed first, so the actions after it work on the content again.
        model.onCheckoutAction(DialogDismissed)
        model.onCheckoutAction(SelectionChanged(true))
        // The selected listing is kept so its removal can be requested at the end.
        val listing = model.stateFlow.value.currentProduct!!
        model.onCheckoutAction(Next)
        assertEquals(1, model.stateFlow.value.sectionIndex)

        // Sixty days ahead is past the listing's end, so that date drops out and no inputs remain.
        model.onCheckoutAction(DatesChanged(listOf(LocalDate.now().plusDays(60))))
        assertTrue(model.stateFlow.value.inputs.isEmpty())

        // Moves to option 2, whose single input takes the ribbon text checked next.
        model.onCheckoutAction(GoToOption(2, null))
        model.onCheckoutAction(TextChanged("Price Reduced!"))
        // "Price Reduced!" is refused, so the input is marked invalid; the plain wording right
        // after it clears the mark.
        assertTrue((model.stateFlow.value.inputs.single().value as InputString).isInvalid)
        model.onCheckoutAction(TextChanged("Six chairs"))
        assertFalse((model.stateFlow.value.inputs.single().value as InputString).isInvalid)

        model.onCheckoutAction(RemoveProductRequested(listing))
        assertEquals(R.string.checkout_required_product, ((model.stateFlow.value as CheckoutError).message as ResourceText).id)
    }
}
