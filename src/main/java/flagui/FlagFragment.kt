/*
 * Hosts the listing report form in Compose. The host sets vertical and listing before the view is
 * created. onCreateView copies them, along with the vertical's reason list, into FlagViewModel.
 * Form then renders uiState and sends checks, text edits and submits back as FlagEvents. A
 * LaunchedEffect turns the Submitted, Invalid and Failed states into dialogs the user cannot
 * cancel: the first finishes the activity, and the other two send Reset.
 */
package flagui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import base.MembersInjection
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.flagging.viewmodels.FlagViewModel
import com.dranovan.classifieds.model.Listing
import com.dranovan.classifieds.model.Vertical
import di.ComponentViewModelFactory
import flagmodel.FlagTextField
import flagmodel.FraudTypeItem
import flagstate.FlagEvent
import flagstate.FlagUiState

/**
 * The report form of [listing] (of [vertical]): the reasons its vertical offers, name, e-mail and
 * comment; a sent report thanks the reporter and closes the screen.
 */
class FlagFragment : Fragment() {
    /**
     * Must be set before onCreateView, which is when they are copied into the view model; values
     * set later are not passed on unless the view is created again.
     */
    var vertical: Vertical = Vertical.General
    var listing: Listing? = null

    /**
     * Scoped to this fragment and created on first access, which throws if it comes before the
     * fragment is attached.
     */
    private val viewModel: FlagViewModel by viewModels {
        ComponentViewModelFactory(MembersInjection.appComponent(requireActivity().application))
    }

    /** Jobs offer fraud, miscategorized and inappropriate; the others bad info and duplicate too. */
    private fun reasons(): ArrayList<FraudTypeItem> {
        // Indexed by reason type, so names[type] gives the title; the order must match the type
        // numbers 0 to 4 that FraudTypeItem documents.
        val names = listOf(R.string.fraud, R.string.bad_info, R.string.miscategorized, R.string.inappropriate, R.string.duplicate)
        // For example, Jobs yields fraud (0), miscategorized (2) and inappropriate (3); every
        // other vertical gets all five reasons.
        val types = if (vertical == Vertical.Jobs) listOf(0, 2, 3) else listOf(0, 1, 2, 3, 4)
        return ArrayList(types.map { FraudTypeItem(it, getString(names[it])) })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewModel.mVertical = vertical
        viewModel.mListing = listing
        // Written each time the view is created, before setContent first reads mFraudType.
        viewModel.mFraudType = reasons()
        return ComposeView(requireContext()).apply { setContent { MaterialTheme { Form() } } }
    }

    /**
     * Maps a reason type to its event: 0 is fraud and 1 to 3 have their own events; any other
     * type, 4 included, becomes Reason4Selected.
     */
    private fun select(type: Int, checked: Boolean) = viewModel.onEvent(
        when (type) {
            0 -> FlagEvent.FraudSelected(checked)
            1 -> FlagEvent.Reason1Selected(checked)
            2 -> FlagEvent.Reason2Selected(checked)
            3 -> FlagEvent.Reason3Selected(checked)
            else -> FlagEvent.Reason4Selected(checked)
        }
    )

    /**
     * Not cancelable, so back and outside taps do nothing and the only way out is OK, which runs
     * then.
     */
    private fun alert(title: Int, message: Int, then: () -> Unit) {
        AlertDialog.Builder(requireActivity()).setTitle(title).setMessage(message)
            .setPositiveButton(android.R.string.ok) { _, _ -> then() }.setCancelable(false).show()
    }

    @Composable
    private fun Form() {
        val state by viewModel.uiState.collectAsState()
        val form = state.formState
        // Keyed on state, so each new state object relaunches the effect and shows at most one
        // dialog for a Submitted, Invalid or Failed state.
        LaunchedEffect(state) {
            when (state) {
                is FlagUiState.Submitted -> alert(R.string.your_report_has_been_sent, R.string.our_team_of_fraud_fighters) { requireActivity().finish() }
                is FlagUiState.Invalid -> alert(R.string.some_info_is_missing, R.string.please_fill_required_fields) { viewModel.onEvent(FlagEvent.Reset) }
                is FlagUiState.Failed -> alert(R.string.flag_report_failed_title, R.string.flag_report_failed) { viewModel.onEvent(FlagEvent.Reset) }
                else -> Unit
            }
        }
        Column(Modifier.padding(16.dp).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(stringResource(R.string.flag_reason_header), color = if (form.reasons.isError) Color.Red else Color.Unspecified)
            // Rows come from the vertical's reason list, while checks come from
            // form.reasons.items, matched by type; a type missing from items shows unchecked.
            viewModel.mFraudType.forEach { reason ->
                val checked = form.reasons.items.firstOrNull { it.type == reason.type }?.isChecked == true
                // The whole row is toggleable, and the Checkbox gets a null onCheckedChange, so it
                // takes no taps of its own and each tap sends a single event.
                Row(Modifier.fillMaxWidth().toggleable(checked) { select(reason.type, it) }, verticalAlignment = Alignment.CenterVertically) {
                    Checkbox(checked, null)
                    Text(reason.title)
                }
            }
            // Name and e-mail appear only when the form state says the reporter is not signed in.
            if (!form.isSignedIn) {
                Field(R.string.flag_name, form.name) { viewModel.onEvent(FlagEvent.NameChanged(it)) }
                Field(R.string.flag_email, form.email) { viewModel.onEvent(FlagEvent.EmailChanged(it)) }
            }
            Field(R.string.flag_explanation, form.comment) { viewModel.onEvent(FlagEvent.CommentChanged(it)) }
            // While Submitting, the spinner replaces the button, so Submit cannot be sent again
            // from this screen until the state changes.
            if (state is FlagUiState.Submitting) CircularProgressIndicator()
            else Button(onClick = { viewModel.onEvent(FlagEvent.Submit) }) { Text(stringResource(R.string.flag_submit)) }
        }
    }

    @Composable
    private fun Field(label: Int, field: FlagTextField, onChange: (String) -> Unit) {
        // The error colouring follows field.isError, which the view model sets.
        OutlinedTextField(field.text, onChange, Modifier.fillMaxWidth(), label = { Text(stringResource(label)) }, isError = field.isError)
    }
}
