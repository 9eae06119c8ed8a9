package notifications

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.notifications.viewmodel.PushNotificationViewModel
import com.google.android.material.switchmaterial.SwitchMaterial
import kotlinx.coroutines.launch
import pushnotification.EnablePushAction
import pushnotification.RefreshAction

/** What push notifications bring (saved-search alerts, price drops, messages) and the switch that turns them on. */
class PushNotificationInfoFragment : Fragment() {
    private val viewModel: PushNotificationViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_push_notification_info, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val switch = view.findViewById<SwitchMaterial>(R.id.push_switch)
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.uiState.collect { state ->
                switch.setOnCheckedChangeListener(null)
                switch.isChecked = state.isPushEnabled
                switch.setOnCheckedChangeListener { _, checked -> viewModel.handleAction(EnablePushAction(checked)) }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        viewModel.handleAction(RefreshAction)
    }
}
