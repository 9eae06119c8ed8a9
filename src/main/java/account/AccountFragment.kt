/*
 * Binds the account form to AccountViewModel. Each text field's edits, the state picker's choice,
 * Submit and Back are sent to it as events. Its state is collected while the view is started, and
 * render writes values and error flags back into the views, disables Submit while saving, and
 * shows at most one dialog per state object. The view model's pending, error, message and closed
 * states drive the unsaved-changes dialog, the outcome dialogs and finishing the activity. In edit
 * mode the edit layout is used, the email is disabled and the profile is refreshed.
 */
package account

import accountui.AccountEvent
import accountui.BackPressed
import accountui.CityChanged
import accountui.ClosedState
import accountui.ConfirmPasswordChanged
import accountui.EmailChanged
import accountui.ErrorState
import accountui.ExitChoice
import accountui.ExitDialogResult
import accountui.FirstNameChanged
import accountui.LastNameChanged
import accountui.MessageState
import accountui.PasswordChanged
import accountui.PendingState
import accountui.PhoneNumberChanged
import accountui.SavingState
import accountui.ScreenState
import accountui.StateSelected
import accountui.StreetAddressChanged
import accountui.Submit
import accountui.ZipChanged
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import base.MembersInjection
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.account.ChangePasswordActivity
import com.dranovan.classifieds.feature.account.viewmodels.AccountViewModel
import com.dranovan.classifieds.feature.fieldselection.FieldValueSelectActivity
import com.dranovan.classifieds.model.SelectValue
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.ui.views.ExpandOptionButton
import com.dranovan.classifieds.view.TextInputView
import di.ComponentViewModelFactory
import kotlinx.coroutines.launch
import selection.SelectionOption

/**
 * The account form (argument "operation": create or edit) on [AccountViewModel]: each field's
 * edits go to the view model, whose state fills the fields, marks the refused ones and shows the
 * save's outcome; leaving with unsaved changes asks first.
 */
class AccountFragment : Fragment() {

    /**
     * The view model is scoped to this fragment and built by a factory from the application's
     * component.
     */
    private val accountViewModel: AccountViewModel by viewModels {
        ComponentViewModelFactory(MembersInjection.appComponent(requireActivity().application))
    }

    fun getViewModel(): AccountViewModel = accountViewModel

    /** Each text field of the form: its view, its value in the form, and the event an edit sends. */
    private class Field(val id: Int, val field: (AccountFormData) -> TextField, val event: (String) -> AccountEvent)

    /**
     * This table drives both the listeners in onViewCreated and the writes in render. A field
     * whose view is missing from the inflated layout is skipped by both, so a new field needs its
     * view id, its getter on AccountFormData and its event.
     */
    private val fields = listOf(
        Field(R.id.edit_first_name, { it.firstName }, ::FirstNameChanged),
        Field(R.id.edit_last_name, { it.lastName }, ::LastNameChanged),
        Field(R.id.edit_email, { it.email }, ::EmailChanged),
        Field(R.id.edit_password, { it.password }, ::PasswordChanged),
        Field(R.id.edit_confirm_password, { it.confirmPassword }, ::ConfirmPasswordChanged),
        Field(R.id.edit_address_line1, { it.streetAddress }, ::StreetAddressChanged),
        Field(R.id.edit_zip, { it.zip }, ::ZipChanged),
        Field(R.id.edit_city, { it.city }, ::CityChanged),
        Field(R.id.edit_phone_number, { it.phoneNumber }, ::PhoneNumberChanged),
    )

    /** The State row's picker (the general "state" options); the state picked goes to the form. */
    private val statePicker = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        (result.data?.getSerializableExtra(FieldValueSelectActivity.EXTRA_RESULT) as? ArrayList<*>)?.firstOrNull()
            ?.let { it as SelectValue }?.let { accountViewModel.onEvent(StateSelected(SelectionOption(it.key, it.text))) }
    }

    /** The state whose dialog is showing (or was answered), so that one state shows one dialog. */
    private var dialogFor: ScreenState? = null

    /**
     * Any operation type other than EDIT inflates the create layout.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(
            if (accountViewModel.operationType == OperationType.EDIT) R.layout.fragment_edit_account else R.layout.fragment_create_account,
            container, false
        )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        for (field in fields) {
            val input = view.findViewById<TextInputView>(field.id) ?: continue
            input.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    // A null Editable is treated as "".
                    val text = s?.toString() ?: ""
                    // Edits equal to the form's value are not sent, so render's own setText does
                    // not echo back as an event. For example, the state sets firstName to "Ann",
                    // render calls setText("Ann"), the watcher sees "Ann" equal to the form value,
                    // and no event is sent.
                    if (text != field.field(accountViewModel.state.value.formData).value) accountViewModel.onEvent(field.event(text))
                }
            })
        }
        // The email of an account is shown, not changed here.
        if (accountViewModel.operationType == OperationType.EDIT) view.findViewById<TextInputView>(R.id.edit_email)?.isEnabled = false
        // The picker opens with the button's current selection as its initial values; the result
        // is handled by statePicker.
        view.findViewById<ExpandOptionButton>(R.id.state_button)?.let { button ->
            button.setOnClickListener {
                statePicker.launch(Intent(requireActivity(), FieldValueSelectActivity::class.java)
                    .putExtra(FieldValueSelectActivity.EXTRA_VERTICAL, Vertical.General.ordinal)
                    .putExtra(FieldValueSelectActivity.EXTRA_FIELD_NAME, "state")
                    .putExtra(FieldValueSelectActivity.EXTRA_INITIAL_VALUES, button.getSelectedValues()))
            }
        }
        // The save's outcome arrives only through the state flow as a later state.
        view.findViewById<View>(R.id.button_submit).setOnClickListener { accountViewModel.onEvent(Submit) }
        view.findViewById<View>(R.id.button_change_password)?.setOnClickListener {
            startActivity(Intent(requireActivity(), ChangePasswordActivity::class.java))
        }
        // Back is tied to the view's lifecycle and always goes to the view model, which decides
        // between closing and the unsaved-changes dialog.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) { accountViewModel.onEvent(BackPressed) }
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops when the view goes below STARTED and restarts on return, so render
            // runs again with the current state.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) { accountViewModel.state.collect(::render) }
        }
        // The profile is refreshed on every view creation in edit mode, including recreation.
        if (accountViewModel.operationType == OperationType.EDIT) accountViewModel.refreshProfile()
    }

    private fun render(state: ScreenState) {
        // A state may arrive after the view is destroyed; it is then ignored.
        val view = view ?: return
        val form = state.formData
        for (field in fields) {
            val input = view.findViewById<TextInputView>(field.id) ?: continue
            val value = field.field(form)
            // setText is called only when the text differs, which avoids moving the cursor and
            // firing the watcher for nothing.
            if (input.text?.toString() != value.value) input.setText(value.value)
            if (input.hasError() != value.showError) input.setError(value.showError, null)
        }
        view.findViewById<ExpandOptionButton>(R.id.state_button)?.let { button ->
            val selected = form.state.selected
            // A blank selection leaves the button as it is, so clearing the form's state does not
            // clear the button.
            if (selected.value.isNotBlank() && button.getFirstSelectedKey() != selected.value) {
                button.setSelectedValue(SelectValue().apply { key = selected.value; name = selected.label })
            }
        }
        // Submit is re-enabled for every state other than SavingState.
        view.findViewById<View>(R.id.button_submit).isEnabled = state !is SavingState
        // This is an identity check: the same state object emitted again, for example after a
        // restart of collection, shows no second dialog, while a new but equal object would.
        if (state === dialogFor) return
        when (state) {
            is ErrorState -> showDialog(state, null, getString(state.messageId))
            is MessageState -> showDialog(
                state,
                getString(when {
                    // The title follows the save status rather than the state type. Not SAVED
                    // gives the failure title; a saved create gives the thank-you title; a saved
                    // edit gives the updated title.
                    form.saveStatus != SaveStatus.SAVED -> R.string.account_save_failed
                    form.operationType == OperationType.CREATE -> R.string.thank_you
                    else -> R.string.account_updated
                }),
                state.message ?: getString(state.messageId)
            ) { if (form.saveStatus == SaveStatus.SAVED) requireActivity().finish() }
            is PendingState -> {
                // dialogFor is recorded before showing, so a re-render with this state does not
                // open a second dialog.
                dialogFor = state
                // The dialog cannot be cancelled, so it closes only through one of its three
                // buttons, and each sends an ExitDialogResult.
                AlertDialog.Builder(requireActivity())
                    .setMessage(R.string.account_unsaved_changes)
                    .setPositiveButton(R.string.account_save) { _, _ -> accountViewModel.onEvent(ExitDialogResult(ExitChoice.SAVE)) }
                    .setNegativeButton(R.string.discard) { _, _ -> accountViewModel.onEvent(ExitDialogResult(ExitChoice.DISCARD)) }
                    .setNeutralButton(R.string.account_keep_editing) { _, _ -> accountViewModel.onEvent(ExitDialogResult(ExitChoice.KEEP_EDITING)) }
                    .setCancelable(false)
                    .show()
            }
            is ClosedState -> requireActivity().finish()
            else -> {}
        }
    }

    /**
     * Records the state as shown. OK runs onOk, which for a message finishes the activity only
     * after a successful save.
     */
    private fun showDialog(state: ScreenState, title: String?, message: String, onOk: () -> Unit = {}) {
        dialogFor = state
        AlertDialog.Builder(requireActivity()).setTitle(title).setMessage(message)
            .setPositiveButton(android.R.string.ok) { _, _ -> onOk() }
            .show()
    }
}
