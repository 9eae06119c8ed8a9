/*
 * Hosts the payment calculator as a Compose screen. The fragment gets its view model from the app
 * component and renders CalculatePaymentScreen, which reads the view model's uiState and sends
 * every edit and click back as a PaymentEvent. What is drawn follows the state alone: the homes
 * vertical shows down payment, property tax and insurance, and the others show a trade-in. A
 * dialog flag in the state shows the missing-input dialog, and a formatted result shows the
 * monthly payment.
 */
package fj

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import base.MembersInjection
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.paymentcalculator.CalculatePaymentViewModelCompose
import com.dranovan.classifieds.model.Vertical
import di.ComponentViewModelFactory
import forms.FormField
import payment.CalculateClicked
import payment.ClearClicked
import payment.DownPaymentEntered
import payment.InsuranceEntered
import payment.PaymentEvent
import payment.PriceEntered
import payment.PropertyTaxEntered
import payment.RateEntered
import payment.ResetClicked
import payment.TermEntered
import payment.TradeInEntered

/**
 * The payment calculator (its arguments: EXTRA_VERTICAL, EXTRA_INITIAL_PRICE): price, rate and term,
 * with tax, insurance and down payment for homes (term in years) or a trade-in for the rest (months).
 */
class CalculatePaymentFragment : Fragment() {

    /**
     * Created lazily on first access, which must come after the fragment is attached because
     * requireActivity throws before then. viewModels scopes it to this fragment.
     */
    val viewModel: CalculatePaymentViewModelCompose by viewModels {
        ComponentViewModelFactory(MembersInjection.appComponent(requireActivity().application))
    }

    /**
     * The whole UI is this ComposeView; collectAsState inside the screen makes it recompose on
     * each new uiState.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        ComposeView(requireContext()).apply { setContent { CalculatePaymentScreen(viewModel) } }
}

@Composable
private fun CalculatePaymentScreen(viewModel: CalculatePaymentViewModelCompose) {
    // Called without an initial value, collectAsState needs uiState to be a StateFlow and starts
    // from its current value, so the first frame already shows the form.
    val state by viewModel.uiState.collectAsState()
    val input = state.input
    // Only Homes gets the years label and the three home fields; every other vertical gets the
    // term-length label and the trade-in field.
    val homes = state.vertical == Vertical.Homes
    // Every control forwards to handleEvent and the screen keeps no state of its own, so a field
    // shows only what the view model stores after the edit.
    val send: (PaymentEvent) -> Unit = viewModel::handleEvent
    Column(Modifier.padding(16.dp).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Each field passes its raw text to the view model, which holds both the value and the
        // error flag that are shown.
        Field(R.string.calculate_payment_price, input.price) { send(PriceEntered(it)) }
        Field(R.string.calculate_payment_interest_rate, input.rate) { send(RateEntered(it)) }
        Field(if (homes) R.string.calculate_payment_years_of_loan else R.string.calculate_payment_term_length, input.term) { send(TermEntered(it)) }
        if (homes) {
            Field(R.string.calculate_payment_down_payment, input.downPayment) { send(DownPaymentEntered(it)) }
            Field(R.string.calculate_payment_property_tax, input.propertyTax) { send(PropertyTaxEntered(it)) }
            Field(R.string.calculate_payment_hazard_insurance, input.insurance) { send(InsuranceEntered(it)) }
        } else {
            Field(R.string.calculate_payment_trade_in_value, input.tradeIn) { send(TradeInEntered(it)) }
        }
        // The button labelled reset sends ClearClicked; ResetClicked is sent only from the dialog
        // below.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            TextButton(onClick = { send(ClearClicked) }) { Text(stringResource(R.string.calculate_payment_reset)) }
            Button(onClick = { send(CalculateClicked) }) { Text(stringResource(R.string.calculate_payment_calculate)) }
        }
        // The monthly line appears only while input.formatted is non-null, and its text fills the
        // string resource's format argument.
        input.formatted?.let { Text(stringResource(R.string.calculate_payment_monthly, it)) }
    }
    // Both dismissing the dialog and pressing OK send ResetClicked, so the dialog stays up until
    // the view model clears state.dialog.
    if (state.dialog) {
        AlertDialog(
            onDismissRequest = { send(ResetClicked) },
            confirmButton = { TextButton(onClick = { send(ResetClicked) }) { Text(stringResource(android.R.string.ok)) } },
            text = { Text(stringResource(R.string.calculate_payment_missing)) }
        )
    }
}

/**
 * label is a string resource id; field supplies both the text and whether it is drawn in error.
 */
@Composable
private fun Field(label: Int, field: FormField, onChange: (String) -> Unit) {
    OutlinedTextField(
        value = field.value, onValueChange = onChange, isError = field.error,
        label = { Text(stringResource(label)) }, modifier = Modifier.fillMaxWidth()
    )
}
