package customize

import android.content.DialogInterface
import androidx.lifecycle.lifecycleScope
import com.dranovan.classifieds.feature.customize.homegroups.CustomizeHomeActivity
import kotlinx.coroutines.launch

/**
 * The buttons of the unsaved-changes dialog: [SAVE] stores the changes, then goes on with
 * [onDone]; [DISCARD] puts the stored sections back as they were, then goes on.
 */
class DiscardDialogClickListener(
    private val activity: CustomizeHomeActivity,
    private val onDone: (Any?) -> Any?,
    private val action: Int,
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        activity.lifecycleScope.launch {
            when (action) {
                SAVE -> activity.saveChanges(exitAfterSave = false, syncPreferences = true)
                DISCARD -> activity.restoreHomeGroups()
            }
            dialog.dismiss()
            onDone(null)
        }
    }

    companion object {
        const val SAVE = 0
        const val DISCARD = 1
    }
}
