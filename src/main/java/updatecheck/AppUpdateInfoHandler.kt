package updatecheck

import com.dranovan.classifieds.feature.customize.homescreen.HomeActivity
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability

/**
 * What the home screen does with the store's update info: a downloaded update offers the restart
 * (snackbar); an update that allows the immediate flow and whose installed version is
 * [stalenessDays] days old or more is required, through the immediate update flow
 * (HomeActivity.REQUEST_FORCE_UPDATE).
 */
class AppUpdateInfoHandler(private val stalenessDays: Int, private val activity: HomeActivity) : (AppUpdateInfo) -> Unit {
    override fun invoke(info: AppUpdateInfo) {
        if (info.installStatus() == InstallStatus.DOWNLOADED) {
            activity.showUpdateRequiredSnackbar()
            return
        }
        val stale = (info.clientVersionStalenessDays() ?: 0) >= stalenessDays
        if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && stale &&
            info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
            AppUpdateManagerFactory.create(activity.applicationContext)
                .startUpdateFlowForResult(info, AppUpdateType.IMMEDIATE, activity, REQUEST_FORCE_UPDATE)
        }
    }

    companion object {
        /** HomeActivity's REQ_FORCE_UPDATE_GO_EDIT: a result other than OK shows "update required". */
        const val REQUEST_FORCE_UPDATE = 282828
    }
}
