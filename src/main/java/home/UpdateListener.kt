package home

import com.dranovan.classifieds.feature.customize.homescreen.HomeActivity
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.InstallStatus

/** Follows an app update's download: once downloaded, the home screen offers the restart that installs it. */
class UpdateListener(private val activity: HomeActivity) : InstallStateUpdatedListener {
    override fun onStateUpdate(state: InstallState) {
        if (state.installStatus() == InstallStatus.DOWNLOADED) {
            activity.showUpdateRequiredSnackbar()
        }
    }
}
