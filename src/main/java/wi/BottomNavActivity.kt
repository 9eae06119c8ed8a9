package wi

import Ge.AppConfigStore
import analytics.AnalyticsTracker
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import appdata.AppData
import base.BottomNavigationRouter
import base.MembersInjection
import com.dranovan.classifieds.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationBarView
import di.ActivityComponent
import gj.ProfileActivityInjector
import gj.SellerProfileActivityInjector
import hf.FeatureFlags
import kotlinx.coroutines.launch
import session.UserSession
import startup.AppComponentImpl
import user.UserData

/** The activity component of the profile screens. */
class ProfileComponent(appComponent: AppComponentImpl) : ActivityComponent(appComponent),
    ProfileActivityInjector, SellerProfileActivityInjector, fj.CalculatePaymentActivityComposeInjector

/**
 * Base of the profile screens: they take their objects from the component in injectDependencies,
 * [setupBase] sets the layout ([getLayoutId]) with its toolbar as the action bar titled
 * [getPageTitle], and the bottom bar's tabs open their screens.
 */
abstract class BottomNavActivity : AppCompatActivity(), NavigationBarView.OnItemSelectedListener {
    lateinit var appConfigStore: AppConfigStore
    lateinit var sessionStore: UserSession
    lateinit var analyticsTracker: AnalyticsTracker
    lateinit var featureFlags: FeatureFlags
    lateinit var appData: AppData
    lateinit var userData: UserData
    /** What the graph hands out for the toolbar; this program styles none. */
    var toolbar: Any? = null

    abstract fun getLayoutId(): Int

    abstract fun injectDependencies()

    open suspend fun getPageTitle(): Any = ""

    fun generatedComponent(): Any =
        ProfileComponent(MembersInjection.appComponent(application) as AppComponentImpl)

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
    }

    fun setupBase() {
        findViewById<Toolbar>(R.id.toolbar)?.let { setSupportActionBar(it) }
        lifecycleScope.launch { supportActionBar?.title = getPageTitle().toString() }
    }

    /** The up arrow, and the bottom bar's tabs. */
    fun setupToolbarExtras() {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        findViewById<BottomNavigationView>(R.id.bottomNavigation)?.setOnItemSelectedListener(this)
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean = BottomNavigationRouter.open(this, item)

    override fun onSupportNavigateUp(): Boolean {
        onBackPressedDispatcher.onBackPressed()
        return true
    }

    // used by feature/profile/SellerProfileActivity.kt
    val toolbarView: Toolbar? get() = findViewById(R.id.toolbar)

    fun setToolbarTitle(titleRes: Int) {
        toolbarView?.title = getString(titleRes)
    }
}
