package customize

import android.view.View
import androidx.lifecycle.lifecycleScope
import com.dranovan.classifieds.feature.customize.homegroups.CustomizeHomeActivity
import kotlinx.coroutines.launch

/** The customise-home footer: [SAVE] stores the sections (and syncs them) and closes, [CANCEL] closes (asking first when there are changes). */
class ViewClickListener(private val activity: CustomizeHomeActivity, private val action: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (action) {
            SAVE -> activity.lifecycleScope.launch { activity.saveChanges(exitAfterSave = true, syncPreferences = true) }
            CANCEL -> activity.onBackPressed()
        }
    }

    companion object {
        const val SAVE = 0
        const val CANCEL = 1
    }
}
