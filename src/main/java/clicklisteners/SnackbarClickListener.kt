package clicklisteners

import android.view.View
import com.dranovan.classifieds.feature.customize.homescreen.HomeActivity
import com.google.android.play.core.appupdate.AppUpdateManagerFactory

/** Snackbar actions of the home screen: [RESTART_FOR_UPDATE] installs the downloaded update, which restarts the app. */
class SnackbarClickListener(private val action: Int, private val activity: HomeActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        when (action) {
            RESTART_FOR_UPDATE -> AppUpdateManagerFactory.create(activity.applicationContext).completeUpdate()
        }
    }

    companion object {
        const val RESTART_FOR_UPDATE = 8
    }
}
