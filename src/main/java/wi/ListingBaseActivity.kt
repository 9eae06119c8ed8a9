package wi

import Rj.UiMessage
import android.view.MenuItem
import base.BaseActivity
import com.dranovan.classifieds.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import user.UserData

/** What a screen hands out about the page it shows (as for an assistant's "what is on screen"). */
class PageRequest(val key: String? = null)

/**
 * Base of the listing screens that page through listings: the base screen with the objects they
 * take from the component, the listing and vertical shown, and the bottom navigation bar
 * (R.id.navBar), whose tabs open their screens.
 */
abstract class ListingBaseActivity : BaseActivity() {
    lateinit var userData: UserData
    lateinit var reportListingRepository: repository.FlagRepository

    fun initBottomNavigation() {
        findViewById<BottomNavigationView>(R.id.navBar)?.setOnItemSelectedListener(this)
    }

    override fun onNavItemSelected(item: MenuItem): Boolean = base.BottomNavigationRouter.open(this, item)

    /** Back: leaves the screen. */
    open fun navigateBack() = finish()

    abstract fun showMessage(message: UiMessage?)

    open fun onMessageDismissed(message: UiMessage?) {}

    abstract fun onPlaceholder()

    abstract fun onRefresh()

    abstract fun shouldShowTabs(): Boolean

    abstract fun getCurrentPageName(): String?

    abstract fun getPageContent(pageRequest: PageRequest?): Any?
}
