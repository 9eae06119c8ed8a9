/*
 * Two confirmation dialogs about a conversation that arrives as a serializable argument. Their
 * positive buttons pass the work to a ReportUserViewModel shared at activity scope, run in the
 * activity's lifecycle scope. ReportUserDialog reads the reason and detail from the host
 * activity's views at the moment of the click. BlockUserDialog carries a flag that reports the
 * member as well. Create both through newInstance, because requireArguments throws when no
 * arguments were set.
 */
package com.dranovan.classifieds.feature.messages.report

import android.app.Dialog
import android.os.Bundle
import android.widget.RadioGroup
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.dranovan.classifieds.R
import com.dranovan.classifieds.ui.views.TextInputView
import kotlinx.coroutines.launch
import model.Conversation

/** Asks to confirm the report of the conversation's other member, for the reason picked on the screen. */
class ReportUserDialog : DialogFragment() {
    /**
     * activityViewModels returns the instance the host activity holds, so the result of report or
     * block reaches the screen after this dialog is gone.
     */
    private val viewModel: ReportUserViewModel by activityViewModels()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val conversation = requireArguments().getSerializable(ARG_CONVERSATION) as Conversation
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.report_user)
            .setMessage(R.string.report_user_confirm)
            .setPositiveButton(R.string.report_button) { _, _ ->
                val activity = requireActivity()
                // RadioGroup returns -1 when no button is checked.
                val checked = activity.findViewById<RadioGroup>(R.id.reason_group).checkedRadioButtonId
                // The reason is the checked button's resource entry name, or null when nothing is
                // checked.
                val reason = if (checked == -1) null else resources.getResourceEntryName(checked)
                // This is null when the activity has no detail_input view.
                val message = activity.findViewById<TextInputView>(R.id.detail_input)?.getText()?.toString()
                // It is launched in the activity's scope rather than the dialog's, so the call
                // isn't cancelled when the click dismisses the dialog.
                activity.lifecycleScope.launch { viewModel.report(conversation, reason, message) }
            }
            .setNegativeButton(R.string.cancel, null)
            .create()
    }

    companion object {
        const val ARG_CONVERSATION = "CONVERSATION"

        @JvmStatic
        fun newInstance(conversation: Conversation) =
            ReportUserDialog().apply { arguments = bundleOf(ARG_CONVERSATION to conversation) }
    }
}

/** Asks to confirm blocking the conversation's other member; [ARG_REPORT] also reports them. */
class BlockUserDialog : DialogFragment() {
    private val viewModel: ReportUserViewModel by activityViewModels()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Reads ReportUserDialog's key, which this class's newInstance also writes.
        val conversation = requireArguments().getSerializable(ReportUserDialog.ARG_CONVERSATION) as Conversation
        // getBoolean gives false if the flag is absent.
        val report = requireArguments().getBoolean(ARG_REPORT)
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.block_user)
            .setMessage(R.string.block_user_confirm)
            .setPositiveButton(R.string.block_user) { _, _ ->
                requireActivity().lifecycleScope.launch { viewModel.block(conversation, report) }
            }
            .setNegativeButton(R.string.cancel, null)
            .create()
    }

    companion object {
        const val ARG_REPORT = "REPORT"

        @JvmStatic
        fun newInstance(conversation: Conversation, report: Boolean) = BlockUserDialog().apply {
            arguments = bundleOf(ReportUserDialog.ARG_CONVERSATION to conversation, ARG_REPORT to report)
        }
    }
}
