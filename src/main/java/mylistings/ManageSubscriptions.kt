/*
 * Defines the subscription screen's states and events, and the fragment that draws them and sends
 * the member's choices to the view model. Every state carries the listing, its vertical, whether
 * the subscription is active and its end in epoch seconds, so each render sets the status line and
 * button from any state. The button sends Cancelled or Activated; a Loading state then asks to
 * confirm, sending StatusChanged on "yes" and Refreshed otherwise. A StatusChanged state shows a
 * toast, sets RESULT_OK and sends Refreshed; an Updated state also sends Refreshed, and Loaded
 * only draws.
 */
package mylistings

import android.app.Activity
import android.os.Bundle
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.mylistings.viewmodels.ManageSubscriptionsViewModel
import com.dranovan.classifieds.model.Vertical
import kotlinx.coroutines.launch
import java.util.Date

/** What the subscription screen shows; every state carries the listing's subscription as it stands. */
sealed class ManageSubscriptionsState(val listingId: String, val vertical: Vertical, val isActive: Boolean, val endTime: Int) {
    /**
     * The subscription as it stands, with nothing pending.
     */
    class Loaded(listingId: String, vertical: Vertical, isActive: Boolean, endTime: Int) :
        ManageSubscriptionsState(listingId, vertical, isActive, endTime)
    /** The member asked to [action]; the screen asks to confirm. */
    class Loading(listingId: String, vertical: Vertical, isActive: Boolean, endTime: Int, val action: StatusAction) :
        ManageSubscriptionsState(listingId, vertical, isActive, endTime)
    /**
     * The confirmed change went through; render reports it and returns to the subscription as it
     * stands.
     */
    class StatusChanged(listingId: String, vertical: Vertical, isActive: Boolean, endTime: Int) :
        ManageSubscriptionsState(listingId, vertical, isActive, endTime)
    /**
     * The fragment answers this state only with Refreshed.
     */
    class Updated(listingId: String, vertical: Vertical, isActive: Boolean, endTime: Int) :
        ManageSubscriptionsState(listingId, vertical, isActive, endTime)
}

/**
 * Which change a Loading state asks the member to confirm.
 */
enum class StatusAction { CANCEL, ACTIVATE }

/** What the member does on the subscription screen. */
sealed interface ManageSubscriptionsEvent {
    object Idle : ManageSubscriptionsEvent
    /**
     * Sent by the button when the subscription is active.
     */
    object Cancelled : ManageSubscriptionsEvent
    /**
     * Sent by the button when the subscription is not active.
     */
    object Activated : ManageSubscriptionsEvent
    /** The member confirmed the change. */
    object StatusChanged : ManageSubscriptionsEvent
    /** Back to the subscription as it stands. */
    object Refreshed : ManageSubscriptionsEvent
}

/** The subscription's status and the one change it allows (cancel an active one, activate another), confirmed first. */
class ManageSubscriptionsFragment : Fragment() {
    /**
     * Owned by this fragment but built with the activity's default factory; the activity must be a
     * ComponentActivity.
     */
    private val viewModel: ManageSubscriptionsViewModel by viewModels {
        (requireActivity() as ComponentActivity).defaultViewModelProviderFactory
    }
    private lateinit var status: TextView
    private lateinit var change: Button

    /**
     * The layout is built in code: the status line above the one change button.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // 16 dp in pixels, e.g. 32 px at density 2.0.
        val padding = (16 * resources.displayMetrics.density).toInt()
        status = TextView(inflater.context).apply { textSize = 18f; setPadding(padding, padding, padding, padding) }
        change = Button(inflater.context)
        return LinearLayout(inflater.context).apply {
            orientation = LinearLayout.VERTICAL
            addView(status)
            addView(change)
        }
    }

    /**
     * States are collected only while the view is started.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.stateAdapter.collect { render(it) }
            }
        }
    }

    private fun render(state: ManageSubscriptionsState) {
        // endTime is in seconds; multiplying by 1000L keeps the sum in Long, e.g. 1_700_000_000
        // becomes 1_700_000_000_000 ms, which would overflow an Int.
        status.text = if (state.isActive) {
            getString(R.string.subscription_active_until, DateFormat.getDateFormat(requireContext()).format(Date(state.endTime * 1000L)))
        } else {
            getString(R.string.subscription_inactive)
        }
        change.setText(if (state.isActive) R.string.subscription_cancel else R.string.subscription_activate)
        // The listener is replaced on every render and reads the isActive of the state just drawn.
        change.setOnClickListener {
            viewModel.onEvent(if (state.isActive) ManageSubscriptionsEvent.Cancelled else ManageSubscriptionsEvent.Activated)
        }
        // A Loading state shows a new confirm dialog each time it is rendered; any way out of the
        // dialog reports an event.
        when (state) {
            is ManageSubscriptionsState.Loading -> AlertDialog.Builder(requireActivity())
                .setMessage(if (state.action == StatusAction.CANCEL) R.string.subscription_cancel_confirm else R.string.subscription_activate_confirm)
                .setPositiveButton(R.string.yes) { _, _ -> viewModel.onEvent(ManageSubscriptionsEvent.StatusChanged) }
                .setNegativeButton(R.string.no) { _, _ -> viewModel.onEvent(ManageSubscriptionsEvent.Refreshed) }
                .setOnCancelListener { viewModel.onEvent(ManageSubscriptionsEvent.Refreshed) }
                .show()
            is ManageSubscriptionsState.StatusChanged -> {
                Toast.makeText(requireContext(), R.string.subscription_updated, Toast.LENGTH_LONG).show()
                // RESULT_OK tells the screen that opened this one that the subscription changed;
                // the screen stays open.
                requireActivity().setResult(Activity.RESULT_OK)
                viewModel.onEvent(ManageSubscriptionsEvent.Refreshed)
            }
            is ManageSubscriptionsState.Updated -> viewModel.onEvent(ManageSubscriptionsEvent.Refreshed)
            is ManageSubscriptionsState.Loaded -> Unit
        }
    }
}
