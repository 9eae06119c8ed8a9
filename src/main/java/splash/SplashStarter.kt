package splash

import android.app.Activity
import android.util.TypedValue

/**
 * The splash screen of releases before API 31: while the app starts, the window shows the launch
 * theme's background; install() switches the screen to its post-splash theme before its layout is
 * set. [apiLevel] is the release it stands in for.
 */
open class SplashStarter(private val apiLevel: Int, private val activity: Activity) {
    fun install() {
        val value = TypedValue()
        if (activity.theme.resolveAttribute(com.dranovan.classifieds.R.attr.postSplashScreenTheme, value, true) &&
            value.resourceId != 0) {
            activity.setTheme(value.resourceId)
        }
    }
}
