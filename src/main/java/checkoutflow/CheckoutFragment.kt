/*
 * Shows a listing's checkout as one Compose screen driven by CheckoutViewModel's state flow. The
 * screen reads the state to choose a busy text, one of four prompts, or the step content, and
 * every button sends an action back to the model; the fragment holds no checkout state of its own.
 * A second collector, started in onViewCreated, watches the same flow for a finished purchase or a
 * checkout that needs none. It then opens the completed screen with the listing, the vertical and
 * the outcome, and closes this activity.
 */
package checkoutflow

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import base.MembersInjection
import checkoutmodels.InputType
import checkoutstate.CheckoutError
import checkoutstate.CheckoutState
import checkoutstate.ConfirmExit
import checkoutstate.ConfirmRemoveProduct
import checkoutstate.ContinueToPaymentClicked
import checkoutstate.DatesChanged
import checkoutstate.DialogDismissed
import checkoutstate.ExitClicked
import checkoutstate.ExitDismissed
import checkoutstate.InitialLoad
import checkoutstate.Next
import checkoutstate.NoPurchaseNeeded
import checkoutstate.PaymentReady
import checkoutstate.PlaceOrderClicked
import checkoutstate.Previous
import checkoutstate.Processing
import checkoutstate.PurchaseComplete
import checkoutstate.Purchasing
import checkoutstate.RemoveProductConfirmed
import checkoutstate.RemoveProductRequested
import checkoutstate.RequiredProductSkipped
import checkoutstate.SelectionChanged
import checkoutstate.Skip
import checkoutstate.TextChanged
import cj.composeView
import cj.price
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.checkout.viewmodels.CheckoutViewModel
import com.dranovan.classifieds.feature.pal.activities.PlaceListingCompletedActivity
import com.dranovan.classifieds.ui.models.InputDates
import com.dranovan.classifieds.ui.models.InputString
import di.ComponentViewModelFactory
import java.time.LocalDate
import kotlinx.coroutines.launch
import summary.toCartSummary

/**
 * Checkout of a listing (hosted by CheckoutActivity): its sections of products step by step, the
 * cart, then payment; a finished checkout goes on to the completed step.
 */
class CheckoutFragment : Fragment() {
    /**
     * Scoped to this fragment and built through the factory below from the app's component.
     */
    private val model: CheckoutViewModel by viewModels()

    /**
     * Overriding the default factory is what lets by viewModels() build a CheckoutViewModel with
     * its dependencies.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = ComponentViewModelFactory(MembersInjection.appComponent(requireActivity().application))

    /**
     * Hands the host the same model instance that the screen drives.
     */
    fun getViewModel(): CheckoutViewModel = model

    /**
     * The whole UI is Compose; the returned view comes from composeView, with CheckoutScreen as
     * its content.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        composeView(requireContext()) { CheckoutScreen() }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Bound to the view's lifecycle, so collecting stops when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            // Only PurchaseComplete and NoPurchaseNeeded lead on; every other state returns early.
            // The outcome extra is the outcome's name, or empty when nothing was bought.
            model.stateFlow.collect { state ->
                val outcome = when (state) {
                    is PurchaseComplete -> state.outcome.name
                    is NoPurchaseNeeded -> ""
                    else -> return@collect
                }
                val activity = requireActivity()
                // A state seen while the activity is already closing does not start the completed
                // screen again.
                if (activity.isFinishing) return@collect
                // listingId is read as a String and vertical as an Int from the arguments, so the
                // host must store them in those types; requireArguments throws when there are
                // none.
                startActivity(Intent(activity, PlaceListingCompletedActivity::class.java)
                    .putExtra("listingId", requireArguments().getString("listingId"))
                    .putExtra("vertical", requireArguments().getInt("vertical"))
                    .putExtra("outcome", outcome))
                // Finishing takes checkout off the back stack, so Back from the completed screen
                // does not return here.
                activity.finish()
            }
        }
    }

    @Composable
    private fun CheckoutScreen() {
        // The screen recomposes on every new state.
        val state by model.stateFlow.collectAsState()
        val context = LocalContext.current
        Column(Modifier.padding(16.dp).verticalScroll(rememberScrollState())) {
            // Prompt states replace the whole content instead of overlaying the step.
            when (val s = state) {
                is InitialLoad, is Processing, is Purchasing -> Text(stringResource(R.string.checkout_working))
                is CheckoutError -> Prompt(s.title.asString(context), s.message.asString(context), R.string.checkout_ok, null) {
                    model.onCheckoutAction(DialogDismissed)
                }
                is RequiredProductSkipped -> Prompt(null, stringResource(R.string.checkout_required), R.string.checkout_ok, null) {
                    model.onCheckoutAction(DialogDismissed)
                }
                is ConfirmExit -> Prompt(null, stringResource(R.string.checkout_leave), R.string.checkout_stay, R.string.checkout_leave_yes,
                    other = { requireActivity().finish() }) {
                    // Stay sends ExitDismissed and then DialogDismissed. Leave closes the activity
                    // without telling the model.
                    model.onCheckoutAction(ExitDismissed)
                    model.onCheckoutAction(DialogDismissed)
                }
                is ConfirmRemoveProduct -> Prompt(null, stringResource(R.string.checkout_remove, s.product.name), R.string.checkout_remove_yes,
                    R.string.checkout_keep, other = { model.onCheckoutAction(DialogDismissed) }) {
                    // Here the main button removes the product and the outlined one keeps it, the
                    // reverse of the exit prompt's layout.
                    model.onCheckoutAction(RemoveProductConfirmed(s.product))
                }
                else -> Content(s)
            }
        }
    }

    @Composable
    private fun Prompt(title: String?, message: String, confirm: Int, dismiss: Int?, other: () -> Unit = {}, onConfirm: () -> Unit) {
        title?.let { Text(it, style = MaterialTheme.typography.titleMedium) }
        Text(message)
        Row {
            Button(onClick = onConfirm) { Text(stringResource(confirm)) }
            dismiss?.let { OutlinedButton(onClick = other, modifier = Modifier.padding(start = 8.dp)) { Text(stringResource(it)) } }
        }
    }

    @Composable
    private fun Content(state: CheckoutState) {
        // A section index out of range renders nothing: no step, cart or buttons.
        val section = state.sections.getOrNull(state.sectionIndex) ?: return
        val option = state.currentOption
        val product = state.currentProduct
        // The current option's entered value, or null before the user enters anything.
        val input = state.inputs.firstOrNull { it.option == option }?.value
        Text(section.title, style = MaterialTheme.typography.titleLarge)
        if (product != null && option != null) {
            Text("${product.name}: ${price(product.cost)}", style = MaterialTheme.typography.titleMedium)
            // pageIndex picks among the pages the repository built: the description first, then
            // what to enter.
            Text(option.pages.getOrNull(state.pageIndex) ?: "")
            when (option.inputType) {
                // The field shows an error only from the input's own isInvalid flag.
                InputType.TEXT_INPUT -> OutlinedTextField((input as? InputString)?.value ?: "", { model.onCheckoutAction(TextChanged(it)) },
                    isError = (input as? InputString)?.isInvalid == true)
                // Offers today and the next six days. Tapping a day toggles it and sends the whole
                // new list; with today and tomorrow chosen, tapping tomorrow sends only today.
                InputType.DATES_INPUT -> Column {
                    val chosen = (input as? InputDates)?.dates ?: emptyList()
                    (0L until 7L).map { LocalDate.now().plusDays(it) }.forEach { day ->
                        FilterChip(selected = day in chosen, label = { Text(day.toString()) }, onClick = {
                            model.onCheckoutAction(DatesChanged(if (day in chosen) chosen - day else chosen + day))
                        })
                    }
                }
                null -> Row {
                    // The box is ticked when any selection for this product is marked selected.
                    Checkbox(state.selections.any { it.product.id == product.id && it.selected }, { model.onCheckoutAction(SelectionChanged(it)) })
                    Text(stringResource(R.string.checkout_add))
                }
            }
        }
        val cart = state.toCartSummary()
        cart.items.forEach { item ->
            Row {
                // A line's price is its cost times the quantity of its input, or the cost once
                // when there is no input; cost 500 with quantity 3 shows price(1500).
                Text("${item.product.name}: ${price(item.product.cost * (cart.inputFor(item.product)?.quantity ?: 1))}")
                OutlinedButton(onClick = { model.onCheckoutAction(RemoveProductRequested(item.product)) }) {
                    Text(stringResource(R.string.checkout_remove_yes))
                }
            }
        }
        Text(stringResource(R.string.checkout_total, price(state.totalPrice)))
        // last is true on the final option of the final section, where Next is hidden and one of
        // the finishing buttons below takes its place.
        val last = state.sectionIndex == state.sections.size - 1 && state.optionIndex == section.options.size - 1
        Row {
            OutlinedButton(onClick = { model.onCheckoutAction(Previous) }) { Text(stringResource(R.string.checkout_previous)) }
            OutlinedButton(onClick = { model.onCheckoutAction(Skip) }) { Text(stringResource(R.string.checkout_skip)) }
            if (!last) Button(onClick = { model.onCheckoutAction(Next) }) { Text(stringResource(R.string.checkout_next)) }
        }
        when {
            // Order matters here. Once payment is ready, Place order shows on any step. Otherwise,
            // on the last step a paid cart goes to payment, a free but non-empty cart activates
            // the listing directly, and an empty free cart gets no finish button.
            state is PaymentReady -> Button(onClick = { model.onCheckoutAction(PlaceOrderClicked) }) { Text(stringResource(R.string.checkout_place_order)) }
            last && state.totalPrice > 0 -> Button(onClick = { model.onCheckoutAction(ContinueToPaymentClicked) }) {
                Text(stringResource(R.string.checkout_to_payment))
            }
            // Activation runs in the model's scope, so it is not tied to this composition.
            last && cart.items.isNotEmpty() -> Button(onClick = { model.viewModelScope.launch { model.activateListing() } }) {
                Text(stringResource(R.string.checkout_finish))
            }
        }
        // Exit always shows and only sends ExitClicked; the activity is closed only from the
        // ConfirmExit prompt's leave button.
        OutlinedButton(onClick = { model.onCheckoutAction(ExitClicked) }) { Text(stringResource(R.string.checkout_exit)) }
    }
}
