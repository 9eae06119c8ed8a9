/*
 * Draws a saved search's alert settings from the activity-scoped SavedSearchesAlertsViewModel,
 * rebuilding every switch and checkbox on each state it emits. Each toggle goes back to the view
 * model as an action, and the views then follow whatever state comes next.
 */
package savedsearch

import alertsdomain.LoadedState
import alertsdomain.SetGroupAlertAction
import alertsdomain.ToggleAlertAction
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.savedSearchesAlerts.domain.SavedSearchesAlertsViewModel
import kotlinx.coroutines.launch

/** A saved search's alerts: per channel a switch and its frequencies, as the view model's state gives them. */
class SavedSearchAlertFragment : Fragment() {
    /**
     * Because the view model is scoped to the activity, other fragments of the same activity share
     * this instance and its state.
     */
    private val viewModel: SavedSearchesAlertsViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_saved_search_alert, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val progress = view.findViewById<View>(R.id.alerts_progress)
        val groups = view.findViewById<LinearLayout>(R.id.alerts_groups)
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.uiState.collect { state ->
                progress.visibility = if (state is LoadedState) View.GONE else View.VISIBLE
                // Views are cleared before the state check, so any state other than LoadedState
                // leaves the list empty with the progress showing.
                groups.removeAllViews()
                if (state !is LoadedState) return@collect
                state.groups.forEach { group ->
                    groups.addView(SwitchCompat(requireContext()).apply {
                        text = group.channel.name
                        isChecked = group.enabled
                        isEnabled = !state.readonly
                        // The listener is set after isChecked, so filling in the current value
                        // doesn't dispatch an action.
                        setOnCheckedChangeListener { _, on -> viewModel.dispatch(SetGroupAlertAction(group.channel, on)) }
                    })
                    group.items.forEach { item ->
                        groups.addView(CheckBox(requireContext()).apply {
                            text = item.type.label
                            isChecked = item.enabled
                            // A frequency can be changed only while its channel is on and the
                            // state is not read-only.
                            isEnabled = group.enabled && !state.readonly
                            setOnCheckedChangeListener { _, on -> viewModel.dispatch(ToggleAlertAction(group.channel, item.type, on)) }
                        })
                    }
                }
            }
        }
    }
}
