package results

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import base.BottomNavigationRouter
import base.MembersInjection
import com.dranovan.classifieds.R
import com.dranovan.classifieds.fragment.ListingsFragment
import com.dranovan.classifieds.model.Vertical
import com.google.android.material.bottomnavigation.BottomNavigationView

/**
 * Base of the listing-list screens (search results, other listings, move-in ready): the vertical
 * of the list ([listingType], from EXTRA_VERTICAL), the screen's layout ([getLayoutRes]) with its
 * toolbar, and the list itself ([createFragment], given the screen's extras) in R.id.fragment_container.
 */
abstract class BaseListingsActivity : AppCompatActivity() {

    var listingType: Vertical = Vertical.General

    /** The member's session, which also records the screen shown (its id, for analytics). */
    val sessionStore: session.UserSession by lazy {
        MembersInjection.provide(MembersInjection.appComponent(application), session.UserSession::class.java)
    }

    abstract fun createFragment(args: Bundle?): ListingsFragment

    abstract fun getLayoutRes(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        listingType = Vertical.entries[intent.getIntExtra("EXTRA_VERTICAL", Vertical.General.ordinal)]
        setContentView(getLayoutRes())
        findViewById<Toolbar>(R.id.toolbar)?.let { setSupportActionBar(it) }
        // On recreation the fragment manager restores the list itself.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, createFragment(intent.extras))
                .commit()
        }
    }

    /** The magnifier of R.menu.menu_main, which the list handles (it opens the search form). */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        menu.removeItem(R.id.action_add_listing)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        supportFragmentManager.findFragmentById(R.id.fragment_container)?.onOptionsItemSelected(item) == true ||
            super.onOptionsItemSelected(item)

    fun setTitleText(title: String?) {
        supportActionBar?.title = title
        if (supportActionBar == null) setTitle(title)
    }

    /** Hooks the layout's bottom navigation bar (R.id.bottomNavigationView) to the tab screens. */
    fun setupNavigation() {
        findViewById<BottomNavigationView>(R.id.bottomNavigationView)
            ?.setOnItemSelectedListener { BottomNavigationRouter.open(this, it) }
    }
}
