package splashscreen

import android.app.Activity
import splash.SplashStarter

/**
 * The splash screen of API 31 and later: the platform draws it from the launch theme; install()
 * then moves the screen to its post-splash theme, as on earlier releases.
 */
class LifecycleHelper(activity: Activity) : SplashStarter(android.os.Build.VERSION.SDK_INT, activity)
