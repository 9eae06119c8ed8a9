package base

import android.view.View
import androidx.lifecycle.lifecycleScope
import com.dranovan.classifieds.R
import kotlinx.coroutines.launch
import user.UserData

/**
 * Base of screens that set their content themselves: after super.onCreate a screen sets
 * [isHomeScreen] / [showBottomNavigation] as it needs, then calls [setupContent] and, once its
 * views are bound, [setupNavigation]. [options] gives their starting values
 * ([OPTION_HOME_SCREEN], [OPTION_BOTTOM_NAVIGATION]).
 */
abstract class BaseSimpleActivity(options: Int = 0) : BaseActivity() {

    var isHomeScreen: Boolean = options and OPTION_HOME_SCREEN != 0

    var showBottomNavigation: Boolean = options and OPTION_BOTTOM_NAVIGATION != 0

    abstract override val layoutResId: Int

    // used by feature/pal/activities/PlaceAdActivity.kt, which finds its views right after super.onCreate:
    // the layout is set there, and a screen's own later setupContent() call sets it only once.
    override val setsContentInOnCreate: Boolean
        get() = true

    private var contentSet = false

    open fun usesBottomNavigation(): Boolean = showBottomNavigation

    /** The toolbar title; null keeps the one the layout or manifest gives. */
    open suspend fun screenTitle(): String? = null

    override fun setupContent() {
        if (contentSet) return
        contentSet = true
        super.setupContent()
        lifecycleScope.launch { screenTitle()?.let { setToolbarTitle(it) } }
    }

    /** Shows and hooks the bottom navigation bar, or hides it on screens that don't use one. */
    fun setupNavigation() {
        if (usesBottomNavigation()) {
            setupBottomNavigation()
        } else {
            findViewById<View>(R.id.bottom_navigation)?.visibility = View.GONE
        }
    }

    /** What this screen's views report; screens add their list's counts. */
    open fun createTrackingData(): tracking.TrackingData = tracking.TrackingData(javaClass.simpleName)

    fun screenSession(): tracking.ScreenSession = tracking.ScreenSession(this)

    /** Signed in while the session holds a member. */
    fun getAccountStatus(): AccountStatus =
        AccountStatus(userData().loginStatus)

    private fun userData(): UserData =
        MembersInjection.provide(appComponent(), UserData::class.java)

    companion object {
        const val OPTION_HOME_SCREEN = 1
        const val OPTION_BOTTOM_NAVIGATION = 2
    }
}
