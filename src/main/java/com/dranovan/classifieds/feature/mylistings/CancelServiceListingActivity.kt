/*
 * Shows a Jetpack Compose form for cancelling a service listing and sends every user action to
 * CancelServiceListingViewModel as a CancelServiceListingEvent. CancelServiceScreen collects the
 * view model's uiState and hands each state to CancelServiceContent. CancelServiceContent draws
 * the form inside a Scaffold and, depending on the state's subtype, places a dialog or a progress
 * indicator over it. The form keeps none of its own field values: each text field and checkbox
 * shows what the state holds, so input appears only after the view model emits a new state.
 * Dismissing a dialog sends Dismiss, and dismissing the submitted notice also closes the activity.
 */
package com.dranovan.classifieds.feature.mylistings

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModelProvider
import base.MembersInjection
import com.dranovan.classifieds.feature.mylistings.viewmodels.CancelServiceListingViewModel
import di.ComponentViewModelFactory
import ti.CancelReason
import vi.CancelServiceListingEvent
import vi.CancelServiceListingState

/**
 * Draws the cancel-service form from the state in CancelServiceListingViewModel.uiState. The state
 * decides whether a loading flag, a notice dialog or a validation dialog is added.
 */
class CancelServiceListingActivity : ComponentActivity() {

    /**
     * Created lazily on first access through defaultViewModelProviderFactory below and kept in the
     * activity's ViewModel store, so a configuration change reuses the same instance and its
     * uiState.
     */
    val viewModel: CancelServiceListingViewModel by viewModels()

    /** The view model comes from the app's component, with the intent's extras as its saved state. */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = ComponentViewModelFactory(MembersInjection.appComponent(application))

    /**
     * The business, the member and their e-mail (read-only), the reasons (several may be picked),
     * the address and a comment, then the submit button.
     */
    @Composable
    fun CancelServiceForm(state: CancelServiceListingState, contentPadding: PaddingValues) {
        // Each field in input carries a value to display and an isError flag that switches on the
        // error styling.
        val input = state.input
        // A spacing of 16 serves as the top padding, the horizontal padding and the gap between
        // column children; the bottom adds 10 to the scaffold's own padding.
        Column(
            modifier = Modifier.verticalScroll(rememberScrollState())
                .padding(top = 16.dp, start = 16.dp, end = 16.dp, bottom = contentPadding.calculateBottomPadding() + 10.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            Text(stringResource(2131951801), style = MaterialTheme.typography.titleLarge)
            HorizontalDivider()
            Text(stringResource(2131951773), style = MaterialTheme.typography.bodyLarge)

            // Read-only text fields
            OutlinedTextField(input.businessName.value, {}, label = { Text(stringResource(2131951777)) }, isError = input.businessName.isError, readOnly = true, modifier = Modifier.fillMaxWidth())
            // These fields, like the one above, pass an empty onValueChange, so their text changes
            // only when the view model puts a new value in the state.
            OutlinedTextField(input.fullName.value, {}, label = { Text(stringResource(2131952161)) }, isError = input.fullName.isError, readOnly = true, modifier = Modifier.fillMaxWidth())
            OutlinedTextField(input.email.value, {}, label = { Text(stringResource(2131952030)) }, isError = input.email.isError, readOnly = true, modifier = Modifier.fillMaxWidth())
            HorizontalDivider()

            // Checkbox group: an option is checked when it is one of the picked reasons
            Text(stringResource(2131951803), style = MaterialTheme.typography.bodyLarge)
            // The same isError flag picks this heading's color and the group's border color below,
            // so a reasons error shows in both places.
            val reasonsColor = if (input.reasons.isError) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface
            Text(stringResource(2131953993, ""), color = reasonsColor, style = MaterialTheme.typography.titleLarge)
            Column(
                Modifier.border(1.dp, if (input.reasons.isError) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.outline)
                    .padding(horizontal = 10.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                // Draws one row per CancelReason entry, in declaration order, so adding an entry
                // adds a checkbox. Each entry's label must be a string resource id, because it
                // goes straight to stringResource.
                for (option in CancelReason.entries) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // The Checkbox passes a new checked value, and this code ignores it: the
                        // click only sends SelectionToggled. The box flips once the state's reason
                        // set gains or loses the option.
                        Checkbox(option in input.reasons.value, { viewModel.handleEvent(CancelServiceListingEvent.SelectionToggled(option)) })
                        Text(stringResource(option.label))
                    }
                }
            }

            // Each keystroke sends AddressChanged. Because the field shows input.address.value,
            // any text the view model does not store never appears.
            OutlinedTextField(input.address.value, { viewModel.handleEvent(CancelServiceListingEvent.AddressChanged(it)) },
                label = { Text(stringResource(com.dranovan.classifieds.R.string.cancel_service_address)) },
                isError = input.address.isError, modifier = Modifier.fillMaxWidth())

            // Comment field
            Text(stringResource(2131953096), style = MaterialTheme.typography.bodyLarge)
            // Unlike the other fields, this one has no isError, so it is never drawn as invalid.
            // heightIn keeps it at least 100dp tall even when it is empty.
            OutlinedTextField(input.otherReason.value, { viewModel.handleEvent(CancelServiceListingEvent.OtherReasonChanged(it)) },
                label = { Text(stringResource(2131952205)) }, modifier = Modifier.fillMaxWidth().heightIn(min = 100.dp))
            HorizontalDivider()

            // Submit button
            Button(
                { viewModel.handleEvent(CancelServiceListingEvent.Submit) },
                Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(MaterialTheme.colorScheme.primary, MaterialTheme.colorScheme.onPrimary),
            ) { Text(stringResource(com.dranovan.classifieds.R.string.cancel_service_submit)) }
        }
    }

    /** state is read from viewModel.uiState on each pass. */
    @Composable
    fun CancelServiceScreen() {
        // collectAsState recomposes the screen with each value that uiState emits, starting from
        // its current value.
        val state by viewModel.uiState.collectAsState()
        CancelServiceContent(state)
    }

    /** The form, with a progress flag while submitting, a notice once submitted and the missing fields' or failure's dialog. */
    @Composable
    fun CancelServiceContent(state: CancelServiceListingState) {
        // Every dialog uses this lambda, so each way of closing one, by button or by tapping
        // outside, sends the same Dismiss event.
        val dismiss = { viewModel.handleEvent(CancelServiceListingEvent.Dismiss) }
        // Only Submitted, Invalid and Failed draw a dialog; any other state, such as Submitting,
        // falls to else and shows just the form. For Submitted, Dismiss is sent before finish(),
        // so the view model receives the close before the activity goes away.
        when (state) {
            is CancelServiceListingState.Submitted -> AlertDialog(
                onDismissRequest = { dismiss(); finish() },
                confirmButton = { TextButton({ dismiss(); finish() }) { Text(stringResource(android.R.string.ok)) } },
                title = { Text(stringResource(2131951805)) },
                text = { Text(stringResource(2131951804)) },
            )
            // Each message id is resolved to a string, and the strings are joined with newlines.
            is CancelServiceListingState.Invalid -> AlertDialog(
                onDismissRequest = dismiss,
                confirmButton = { TextButton(dismiss) { Text(stringResource(android.R.string.ok)) } },
                title = { Text(stringResource(2131952050)) },
                text = { Text(state.messages.map { stringResource(it) }.joinToString("\n")) },
            )
            is CancelServiceListingState.Failed -> AlertDialog(
                onDismissRequest = dismiss,
                confirmButton = { TextButton(dismiss) { Text(stringResource(android.R.string.ok)) } },
                title = { Text(stringResource(2131952050)) },
                text = { Text(stringResource(com.dranovan.classifieds.R.string.cancel_service_failed)) },
            )
            else -> Unit
        }
        // The form is drawn for every state, so it stays behind any dialog and keeps its values
        // while the dialog is shown.
        Scaffold(Modifier.fillMaxSize()) { padding ->
            CancelServiceForm(state, padding)
            // The indicator is drawn after the form in the same content, inset by the scaffold's
            // padding plus 16dp.
            if (state is CancelServiceListingState.Submitting) {
                CircularProgressIndicator(Modifier.padding(padding).padding(16.dp))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The screen is the whole content, and it is wrapped in MaterialTheme so the colorScheme
        // and typography reads above resolve against it.
        setContent { MaterialTheme { CancelServiceScreen() } }
    }
}
