/*
 * Runs the change-password screen as a one-way loop: the three inputs and the submit button send
 * events to ChangePasswordViewModel, and every state it emits is drawn back onto the same inputs,
 * the button and, when needed, a dialog. Edits are sent only when they differ from the state, and
 * the state is written back only when it differs from the input, so a write from render does not
 * echo back as an edit. dialogFor ties each dialog to one state instance, so collecting that same
 * state again does not open a second dialog.
 */
package account

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import base.MembersInjection
import changepassword.ChangePasswordEvent
import changepassword.Invalid
import changepassword.Submitted
import changepassword.Submitting
import changepassword.ViewState
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.account.data.models.ChangePasswordInput
import com.dranovan.classifieds.feature.account.viewmodels.ChangePasswordViewModel
import com.dranovan.classifieds.view.TextInputView
import di.ComponentViewModelFactory
import kotlinx.coroutines.launch

/**
 * The change-password form on [ChangePasswordViewModel]: edits go to the view model, whose state
 * marks the refused fields, says why a change was refused and, once it is done, confirms it.
 */
class ChangePasswordFragment : Fragment() {

    /**
     * The factory lambda runs on the first use of viewModel, which happens in view callbacks, so
     * an activity is attached by then.
     */
    private val viewModel: ChangePasswordViewModel by viewModels {
        ComponentViewModelFactory(MembersInjection.appComponent(requireActivity().application))
    }

    /** Each field of the form: its view, its value in the form, and the event an edit sends. */
    private class Field(
        val id: Int,
        val field: (ChangePasswordInput) -> ChangePasswordInput.PasswordField,
        val event: (String) -> ChangePasswordEvent,
    )

    /**
     * onViewCreated and render both walk this list, so an entry added here gets its watcher, its
     * text sync and its error mark.
     */
    private val fields = listOf(
        Field(R.id.edit_old_password, { it.currentPassword }, ChangePasswordEvent::CurrentPasswordChanged),
        Field(R.id.edit_password, { it.newPassword }, ChangePasswordEvent::NewPasswordChanged),
        Field(R.id.edit_confirm_password, { it.confirmPassword }, ChangePasswordEvent::ConfirmPasswordChanged),
    )

    /** The state whose dialog is showing (or was answered), so that one state shows one dialog. */
    private var dialogFor: ViewState? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_change_password, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        for (field in fields) {
            view.findViewById<TextInputView>(field.id).addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    // A null Editable counts as empty text.
                    val text = s?.toString() ?: ""
                    // If the text already matches the state (for example, just after render set
                    // it), no event is sent, which breaks the render-edit loop.
                    if (text != field.field(viewModel.uiState.value.data).input) viewModel.onEvent(field.event(text))
                }
            })
        }
        view.findViewById<View>(R.id.button_submit).setOnClickListener { viewModel.onEvent(ChangePasswordEvent.Submit) }
        // Collection stops below STARTED and starts again on return, and render then gets the
        // current state again, which is why dialogFor exists.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) { viewModel.uiState.collect(::render) }
        }
    }

    private fun render(state: ViewState) {
        // A state that arrives after the view is gone is dropped.
        val view = view ?: return
        for (field in fields) {
            val input = view.findViewById<TextInputView>(field.id)
            val value = field.field(state.data)
            // The text is set only on a real difference, so the cursor does not jump and the
            // watcher does not fire for nothing.
            if (input.text?.toString() != value.input) input.setText(value.input)
            if (input.hasError() != value.isError) input.setError(value.isError, null)
        }
        // The button is disabled only while the state is Submitting, so a second Submit cannot go
        // out mid-request.
        view.findViewById<View>(R.id.button_submit).isEnabled = state !is Submitting
        // The check is by identity: an equal but new Invalid state still opens its own dialog.
        if (state === dialogFor) return
        when (state) {
            is Invalid -> {
                // dialogFor is set before the dialog is shown, so a state that arrives while it is
                // open does not stack a duplicate.
                dialogFor = state
                AlertDialog.Builder(requireActivity())
                    .setMessage(state.errors.joinToString("\n") { getString(it) })
                    .setPositiveButton(android.R.string.ok) { _, _ -> viewModel.onEvent(ChangePasswordEvent.ClearErrors) }
                    .show()
            }
            is Submitted -> {
                dialogFor = state
                // Confirming closes the whole screen.
                AlertDialog.Builder(requireActivity())
                    .setTitle(R.string.password_updated)
                    .setMessage(R.string.your_password_was_updated_successfully)
                    .setPositiveButton(android.R.string.ok) { _, _ -> requireActivity().finish() }
                    .setCancelable(false)
                    .show()
            }
            else -> {}
        }
    }
}
