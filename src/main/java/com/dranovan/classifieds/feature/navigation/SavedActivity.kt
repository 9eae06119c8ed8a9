/*
 * Hosts the saved area, switching one fragment container between favorites, saved searches and a
 * search-result tab, and showing a compose view for the result tab. The active tab is held in the
 * `selected` flags on the SavedTab values. onCreate sets those flags from the "EXTRA_FRAGMENT"
 * extra, and selectTab and openSavedSearch change them later. showFragment reads the flags to
 * decide which tagged fragment to create, show or replace, while the current Vertical flows from
 * saved state or the intent through applyVertical and showVertical into the fragment arguments.
 * Refine options on AppDataImpl are copied between refineOptions and lastRefineOptions so the
 * result tab can be rebuilt.
 */
package com.dranovan.classifieds.feature.navigation

import analytics.AnalyticsTracker
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.activity.OnBackPressedCallback
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import appdata.AppDataImpl
import base.BaseActivity
import base.SavedActivityAction
import base.SavedComposables
import base.SavedContent
import base.SavedTab
import base.VerticalHost
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.login.LoginActivity
import Ge.AppConfigStore
import appdata.AppData
import base.MembersInjection
import hf.FeatureFlags
import events.AppEventSink
import factory.FragmentProvider
import mapper.RefineOptionsMapper
import savedsearch.SavedSearch
import session.UserSession
import com.dranovan.classifieds.fragment.BaseFragment
import com.dranovan.classifieds.fragment.FavoriteListingsFragment
import com.dranovan.classifieds.fragment.SavedSearchesFragment
import com.dranovan.classifieds.model.Vertical

/**
 * Acts as the click listener for the two tab buttons, and receives vertical changes from both the
 * favorites and the saved-searches fragments through onVerticalSelected.
 */
class SavedActivity : BaseActivity(), VerticalHost, View.OnClickListener,
    FavoriteListingsFragment.VerticalSelectedListener, SavedSearchesFragment.VerticalSelectedListener {
    @JvmField
    var preferenceStore: AppEventSink? = null
    @JvmField
    var favoriteButton: Button? = null
    @JvmField
    var savedSearchesButton: Button? = null
    @JvmField
    var resultContainer: ViewGroup? = null
    @JvmField
    var fragmentContainer: ViewGroup? = null
    @JvmField
    var bottomNavigation: BottomNavigationView? = null
    @JvmField
    var rootLayout: ConstraintLayout? = null
    @JvmField
    var composeView: ComposeView? = null
    /**
     * Null only when the activity was started with no extras at all; if extras exist but lack
     * "EXTRA_SEARCH_TYPE", Bundle.getInt yields 0, which showVertical treats as a real search
     * type.
     */
    @JvmField
    var searchType: Int? = null
    @JvmField
    var tracker: AnalyticsTracker? = null
    /**
     * Guards injectDependencies so the providers are read at most once, even if the context
     * listener fires again.
     */
    @JvmField
    var injected = false

    init {
        // Registered in the initializer so the injected fields are set by the time super.onCreate
        // returns and the rest of onCreate casts and reads appData.
        addOnContextAvailableListener { injectDependencies() }
    }

    @JvmField
    val backPressedCallback: OnBackPressedCallback = object : OnBackPressedCallback(true) {
        public override fun handleOnBackPressed() {
            finish()
        }
    }

    override val layoutId: Int get() {
        return R.layout.saved_activity
    }

    override fun injectDependencies() {
        if (!injected) {
            injected = true
            val component = appComponent()
            appConfigStore = MembersInjection.provide(component, AppConfigStore::class.java)
            analyticsTracker = MembersInjection.provide(component, AnalyticsTracker::class.java)
            featureFlags = MembersInjection.provide(component, FeatureFlags::class.java)
            appData = MembersInjection.provide(component, AppData::class.java)
            sessionStore = MembersInjection.provide(component, UserSession::class.java)
            preferenceStore = MembersInjection.provide(component, AppEventSink::class.java)
        }
    }

    override fun onVerticalSelected(vertical: Vertical?) {
        // Ignores null and the vertical already applied, so picking the same vertical again does
        // not rebuild the fragment; the new bundle carries only the vertical ordinal, and the tab
        // comes from the current flags.
        if (vertical == null || vertical == this.vertical) return
        this.vertical = vertical
        val bundle: Bundle = Bundle()
        bundle.putInt("EXTRA_VERTICAL", this.vertical.ordinal)
        showFragment(bundle)
    }

    public override fun onClick(view: View?) {
        // Only the two tab buttons are handled; any other view, or null, falls through with no
        // effect.
        when (view?.getId()) {
            R.id.favorite_button -> {
                selectTab(SavedTab.Favorite)
            }

            R.id.saved_searches_button -> {
                selectTab(SavedTab.SavedSearches)
            }
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupBottomNavigation()
        onBackPressedDispatcher.addCallback(this@SavedActivity, backPressedCallback)
        val bundle: Bundle? = getIntent().getExtras()
        searchType = if (bundle != null) bundle.getInt("EXTRA_SEARCH_TYPE") else null

        val intentExtraFragment = getIntent().getStringExtra("EXTRA_FRAGMENT")
        // An unknown or missing value leaves the selected flags exactly as they were before this
        // activity started.
        when (intentExtraFragment) {
            "FRAGMENT_FAVORITE" -> {
                SavedTab.Favorite.selected = true
                SavedTab.SavedSearches.selected = false
                SavedTab.ResultSRP.selected = false
            }

            "FRAGMENT_SAVED_SEARCHES" -> {
                SavedTab.Favorite.selected = false
                SavedTab.SavedSearches.selected = true
                SavedTab.ResultSRP.selected = false
            }

            "FRAGMENT_RESULT_SRP" -> {
                SavedTab.Favorite.selected = false
                SavedTab.SavedSearches.selected = false
                SavedTab.ResultSRP.selected = true
            }
        }

        // Saved state takes priority over the intent, and both default to ordinal 1. For example,
        // restoring with mVertical 3 applies Vertical.entries[3] whatever the intent holds; the
        // stored int must be a valid ordinal.
        applyVertical(if (savedInstanceState != null) Vertical.entries[savedInstanceState.getInt("mVertical", 1)] else Vertical.entries[getIntent().getIntExtra("EXTRA_VERTICAL", 1)])
        // If the result tab is selected without an explicit extra and there are no current
        // refineOptions, the code falls back to saved searches. If options exist, they are
        // remembered in lastRefineOptions and their vertical is applied. When the result tab was
        // requested explicitly, the remembered options are restored, and any other tab clears
        // refineOptions.
        if (SavedTab.ResultSRP.selected && getIntent().getStringExtra("EXTRA_FRAGMENT") == null) {
            if ((appData as AppDataImpl).refineOptions == null) {
                SavedTab.Favorite.selected = false
                SavedTab.SavedSearches.selected = true
                SavedTab.ResultSRP.selected = false
            } else {
                (appData as AppDataImpl).lastRefineOptions = (appData as AppDataImpl).refineOptions
                applyVertical((appData as AppDataImpl).refineOptions!!.getVertical())
            }
        } else if (SavedTab.ResultSRP.selected && (appData as AppDataImpl).lastRefineOptions != null) {
            (appData as AppDataImpl).refineOptions = (appData as AppDataImpl).lastRefineOptions
        } else {
            (appData as AppDataImpl).refineOptions = null
        }

        // Views are looked up only after the tab flags are settled; selectTab below needs the
        // buttons in order to style them.
        favoriteButton = findViewById<Button>(R.id.favorite_button)
        savedSearchesButton = findViewById<Button>(R.id.saved_searches_button)
        resultContainer = findViewById<ViewGroup>(R.id.result_container)
        fragmentContainer = findViewById<ViewGroup>(R.id.fragment_container)
        bottomNavigation = findViewById<BottomNavigationView>(R.id.bottom_navigation)
        rootLayout = findViewById<ConstraintLayout>(R.id.root_layout)
        composeView = findViewById<ComposeView>(R.id.compose_view)
        favoriteButton?.setOnClickListener(this)
        savedSearchesButton?.setOnClickListener(this)
        rootLayout?.visibility = View.VISIBLE
        // The result tab shows the compose view and then the result fragment through showVertical;
        // the other two tabs go through selectTab, which also colours the buttons.
        if (SavedTab.ResultSRP.selected) {
            showComposeContent()
            showVertical(vertical)
        } else if (SavedTab.SavedSearches.selected) {
            selectTab(SavedTab.SavedSearches)
        } else {
            selectTab(SavedTab.Favorite)
        }
    }

    public override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stored as an ordinal and read back under the same key in onCreate.
        outState.putInt("mVertical", vertical.ordinal)
    }

    override fun onStart() {
        super.onStart()
        // Checks the menu item at index 3 on every start; getItem throws if the menu has fewer
        // than four items.
        val selectedMenuItem = bottomNavigation?.getMenu()?.getItem(3)
        selectedMenuItem?.setChecked(true)
    }

    override fun onNavItemSelected(item: MenuItem): Boolean {
        // When logged in, this reselects the current tab, turning the result tab back into saved
        // searches with the result container visible. Otherwise it starts LoginActivity with the
        // item id as the request code and returns false.
        if (loginStatus().isLoggedIn) {
            if (SavedTab.ResultSRP.selected) {
                resultContainer?.visibility = View.VISIBLE
                selectTab(SavedTab.SavedSearches)
                return true
            } else if (SavedTab.SavedSearches.selected) {
                selectTab(SavedTab.SavedSearches)
                return true
            } else {
                selectTab(SavedTab.Favorite)
                return true
            }
        } else {
            startActivityForResult(Intent(this@SavedActivity, LoginActivity::class.java), item.getItemId())
            return false
        }
    }

    // Box holding an icon button and the title text
    @Composable
    fun showTitleBar(title: String) {
        Box(Modifier.fillMaxWidth()) {
            IconButton({ SavedActivityAction(this@SavedActivity, 2)() }, Modifier.align(Alignment.CenterStart), content = SavedComposables.iconContent)
            Text(title, Modifier.align(Alignment.Center), color = Color.White, style = MaterialTheme.typography.titleLarge)
        }
    }

    fun showComposeContent() {
        composeView?.visibility = View.VISIBLE
        resultContainer?.visibility = View.GONE
        // Hides the result container in favour of the compose view; setContent replaces any
        // earlier composition on each call.
        composeView?.setContent { SavedContent(this@SavedActivity, 0).Content() }
    }

    /**
     * Leaves exactly one selected flag true and rebuilds the fragment through showVertical. Only
     * Favorite and SavedSearches restyle the buttons; ResultSRP leaves their selection and colours
     * as they were.
     */
    fun selectTab(tab: SavedTab) {
        when (tab) {
            SavedTab.Favorite -> {
                SavedTab.Favorite.selected = true
                SavedTab.SavedSearches.selected = false
                SavedTab.ResultSRP.selected = false
                favoriteButton?.setSelected(true)
                savedSearchesButton?.setSelected(false)
                favoriteButton?.setBackgroundColor(getResources().getColor(R.color.solid_bright_blue))
                savedSearchesButton?.setBackgroundColor(getResources().getColor(R.color.primary_dark))
                showVertical(vertical)
            }

            SavedTab.SavedSearches -> {
                SavedTab.Favorite.selected = false
                SavedTab.SavedSearches.selected = true
                SavedTab.ResultSRP.selected = false
                favoriteButton?.setSelected(false)
                savedSearchesButton?.setSelected(true)
                savedSearchesButton?.setBackgroundColor(getResources().getColor(R.color.solid_bright_blue))
                favoriteButton?.setBackgroundColor(getResources().getColor(R.color.primary_dark))
                showVertical(vertical)
            }

            SavedTab.ResultSRP -> {
                SavedTab.Favorite.selected = false
                SavedTab.SavedSearches.selected = false
                SavedTab.ResultSRP.selected = true
                showVertical(vertical)
            }
        }
    }

    /**
     * Switches to the result tab and derives refineOptions from the saved search before
     * showFragment, which reads the flags to pick the result fragment and uses this same bundle as
     * its arguments.
     */
    fun openSavedSearch(savedSearch: SavedSearch, bundle: Bundle) {
        searchType = bundle.getInt("EXTRA_SEARCH_TYPE")
        showComposeContent()
        SavedTab.Favorite.selected = false
        SavedTab.SavedSearches.selected = false
        SavedTab.ResultSRP.selected = true
        (appData as AppDataImpl).refineOptions = RefineOptionsMapper.fromSearchParams(savedSearch.searchParams())
        showFragment(bundle)
    }

    /**
     * EXTRA_VERTICAL always holds the parameter's ordinal, while the estate mapping changes only
     * this.vertical. For example, with an estate vertical and searchType 2, this.vertical becomes
     * RentalHomes, and the bundle holds EXTRA_SEARCH_TYPE 2, EXTRA_NEW_VERTICAL true and the
     * passed vertical's ordinal.
     */
    fun showVertical(vertical: Vertical) {
        applyVertical(vertical)
        val bundle: Bundle = Bundle()
        if (vertical.isEstate) {
            if (searchType != null) {
                // Pick the estate vertical that matches the search type
                if (searchType == 0) {
                    this.vertical = Vertical.Communities
                } else if (searchType == 2) {
                    this.vertical = Vertical.RentalHomes
                } else if (searchType == 1) {
                    this.vertical = Vertical.Homes
                }
                // A searchType other than 0, 1 or 2 leaves this.vertical unchanged but is still
                // passed on.
                bundle.putInt("EXTRA_SEARCH_TYPE", searchType!!)
            }
            bundle.putBoolean("EXTRA_NEW_VERTICAL", true)
        }
        bundle.putInt("EXTRA_VERTICAL", vertical.ordinal)
        // The searchability check uses the possibly remapped this.vertical, but the "vertical"
        // extra still carries the parameter's ordinal.
        if ((appData as AppDataImpl).isSearchableVertical(this.vertical)) {
            bundle.putInt("vertical", vertical.ordinal)
            bundle.putBoolean("EXTRA_PRESENTED_FROM_SAVED_SEARCH", true)
            bundle.putString("EXTRA_KEYWORD", getIntent().getStringExtra("EXTRA_KEYWORD"))
        }
        showFragment(bundle)
    }

    /**
     * Tag and factory come from the first true flag, checked in the order saved searches,
     * favorite, result; with no flag set, nothing is committed.
     */
    fun showFragment(bundle: Bundle) {
        val fragmentManager: FragmentManager = getSupportFragmentManager()
        val fragmentTransaction: FragmentTransaction = fragmentManager.beginTransaction()
        var fragmentTag: String
        var fragmentFactory: () -> Any?
        if (SavedTab.SavedSearches.selected) {
            fragmentTag = "TAG_SAVED_SEARCH_FRAGMENT"
            fragmentFactory = SavedActivityAction(this@SavedActivity, 0)
        } else if (SavedTab.Favorite.selected) {
            fragmentTag = "TAG_FAVORITE_FRAGMENT"
            fragmentFactory = FragmentProvider(6)
        } else if (SavedTab.ResultSRP.selected) {
            fragmentTag = "TAG_RESULT_FRAGMENT"
            fragmentFactory = SavedActivityAction(this@SavedActivity, 1)
        } else {
            return
        }
        // Hides every other visible fragment in the same transaction, so only the chosen tag stays
        // on screen.
        for (activeFragment in fragmentManager.fragments) {
            if (activeFragment.tag != fragmentTag && !activeFragment.isHidden) {
                fragmentTransaction.hide(activeFragment)
            }
        }
        val fragment: Fragment? = fragmentManager.findFragmentByTag(fragmentTag)
        // The first request for a tag creates the fragment and gives it the bundle as its
        // arguments.
        if (fragment == null) {
            val newFragment: Fragment = fragmentFactory() as BaseFragment
            newFragment.setArguments(bundle)
            fragmentTransaction.add(R.id.fragment_container, newFragment, fragmentTag)
        } else {
            // A hidden fragment is shown again with its old arguments, and its stored vertical is
            // re-applied to the activity, so the passed bundle is ignored. A visible fragment, or
            // any result fragment, is replaced by a fresh instance so the new arguments take
            // effect.
            if (!fragment.isVisible && fragmentTag != "TAG_RESULT_FRAGMENT") {
                val arguments = fragment.arguments
                if (arguments != null) {
                    val vertical = Vertical.entries[arguments.getInt("EXTRA_VERTICAL")]
                    applyVertical(vertical)
                }
                fragmentTransaction.show(fragment)
            } else {
                val newFragment: Fragment = fragmentFactory() as BaseFragment
                newFragment.setArguments(bundle)
                fragmentTransaction.remove(fragment)
                fragmentTransaction.add(R.id.fragment_container, newFragment, fragmentTag)
            }
        }
        // Allowing state loss lets this commit run after onSaveInstanceState, at the cost that the
        // change may not be restored with the saved state.
        fragmentTransaction.commitAllowingStateLoss()
    }
}
