package onboarding

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.Fragment
import com.dranovan.classifieds.R

/**
 * Introduces messages and offers to turn notifications on. Either answer is remembered
 * ("displayed", and "marketing_displayed" once notifications were offered), so the home screen
 * doesn't show it again; then the screen closes.
 */
class OnboardingFragment : Fragment() {

    private val permissionRequest = registerForActivityResult(ActivityResultContracts.RequestPermission()) { done() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_onboarding, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<Button>(R.id.onboarding_enable).setOnClickListener {
            remember(marketing = true)
            enableNotifications()
        }
        view.findViewById<Button>(R.id.onboarding_skip).setOnClickListener {
            remember(marketing = false)
            done()
        }
    }

    private fun enableNotifications() {
        val context = requireContext()
        when {
            NotificationManagerCompat.from(context).areNotificationsEnabled() -> done()
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ->
                permissionRequest.launch(Manifest.permission.POST_NOTIFICATIONS)
            else -> {
                startActivity(Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName))
                done()
            }
        }
    }

    private fun remember(marketing: Boolean) {
        val editor = requireContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
            .putBoolean("displayed", true)
        if (marketing) editor.putBoolean("marketing_displayed", true)
        editor.apply()
    }

    private fun done() {
        activity?.finish()
    }

    companion object {
        /** The preferences the home screen reads to decide whether to show messages onboarding. */
        const val PREFERENCES = "com.dranovan.classifieds.messagecenter.onboarding.MessagesOnboardingActivity"
    }
}
