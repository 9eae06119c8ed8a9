package pg

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import applyform.ApplyForm
import applyform.ApplyTextInput
import applystate.ApplyFormCommand
import applystate.ApplyFormState
import applystate.Idle
import applystate.Invalid
import applystate.QuickApplyContactChanged
import base.MembersInjection
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.apply.viewmodels.QuickApplyInfoViewModel
import com.dranovan.classifieds.view.TextInputView
import di.ComponentViewModelFactory
import kotlinx.coroutines.launch

/**
 * The member's quick apply info on [QuickApplyInfoViewModel]: the saved contact fields fill the form,
 * Save hands the edited fields to the view model, which saves them; a missing field is marked and named.
 */
class QuickApplyFragment : Fragment() {

    private val viewModel: QuickApplyInfoViewModel by viewModels {
        ComponentViewModelFactory(MembersInjection.appComponent(requireActivity().application))
    }

    /** Each field's view and its value in the form. */
    private val fields = listOf<Pair<Int, (ApplyForm) -> ApplyTextInput>>(
        R.id.edit_first_name to { it.firstName }, R.id.edit_last_name to { it.lastName },
        R.id.edit_address to { it.address }, R.id.edit_city to { it.city },
        R.id.edit_email to { it.email }, R.id.edit_phone to { it.phone },
    )

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_quick_apply, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<View>(R.id.button_submit).setOnClickListener {
            val values = fields.map { view.findViewById<TextInputView>(it.first).text?.toString() ?: "" }
            viewModel.onAction(QuickApplyContactChanged(values[0], values[1], values[2], values[3], values[4], values[5]))
            viewModel.onAction(ApplyFormCommand.QUICK_APPLY_SUBMIT)
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) { viewModel.stateFlow.collect(::render) }
        }
    }

    private fun render(state: ApplyFormState) {
        val view = view ?: return
        for ((id, field) in fields) {
            val input = view.findViewById<TextInputView>(id)
            val value = field(state.form)
            // Idle is the saved (or reset) form; the other states hold what was typed.
            if (state is Idle) input.setText(value.value)
            if (input.hasError() != value.isError) input.setError(value.isError, null)
        }
        if (state is Invalid) Toast.makeText(requireContext(), state.messageId, Toast.LENGTH_LONG).show()
    }
}
