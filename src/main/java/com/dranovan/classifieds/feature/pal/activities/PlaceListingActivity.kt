/*
 * Hosts one place-listing form as the single fragment tagged "TAG_PLACE_AD_FRAGMENT" in
 * fragment_container_place_ad, and picks which form from the "EXTRA_VERTICAL" intent extra.
 * onCreate reads the extras and, on recreation, overrides them from saved state. It then sets up
 * the vertical tabs and a Compose prompt, and adds a fragment only on first creation. Back
 * presses, bottom-navigation taps and tab changes all go through handleLeaveAction: if the tagged
 * fragment's state needs leave confirmation, it dispatches an event to that fragment's view model
 * and tells the caller to stop. selectVertical swaps the form under the same tag, and
 * onSaveInstanceState writes the fields that onCreate reads back.
 */
package com.dranovan.classifieds.feature.pal.activities

import tracking.CrashLogger
import di.ActivityComponent
import logdata.LogMessages
import Ud.BottomNavReselectListener
import com.dranovan.classifieds.model.Vertical
import verticals.VerticalList
import Vi.LeaveType
import Zi.EntryType
import ok.LeaveDialog
import ok.LeaveDialogPrompt
import dj.CarsVerticalEvent
import dj.GeneralVerticalEvent
import dj.HomesVerticalEvent
import dj.RenewVerticalEvent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.compose.ui.platform.ComposeView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.dranovan.classifieds.R
import appdata.AppDataImpl
import crashreport.Logger
import cj.CarsListingFragment
import cj.GeneralListingFragment
import cj.HomesListingFragment
import cj.RenewListingFragment
import cj.ServicesListingFragment
import com.dranovan.classifieds.model.Listing.PostType
import base.BaseActivity
import com.dranovan.classifieds.ui.views.VerticalTabs
import listeners.VerticalTabsListener

/**
 * This is the activity to host the type specific Place Listing fragment.
 * This activity handles all type specific Place Listing Fragments.
 * The Activity handles all the logic to display the correct Fragments
 * according to the data passed in via Intent Extras.
 */
class PlaceListingActivity : BaseActivity() {

    /**
     * Injection waits until a context exists; the injected flag in injectDependencies stops a
     * second call from fetching the providers again.
     */
    init {
        addOnContextAvailableListener { injectDependencies() }
    }

    private var isEditing = false
    private var isRenewing = false
    private var isFeaturing = false
    private var isCreating = false
    /**
     * Nullable, though it starts as General; every read in onCreate and onSaveInstanceState goes
     * through checkNotNull, which throws if it is null at that point.
     */
    private var formVertical: Vertical? = Vertical.General
    private var postType: PostType = PostType.DEFAULT
    private var injected = false
    /**
     * Set from the tapped bottom-navigation item before the leave check, so it holds that item
     * even when the navigation is held back.
     */
    private var selectedItemId = 0
    private var title: String = ""
    private var entryType: EntryType = EntryType.CREATE
    /**
     * The last reason passed to handleLeaveAction, null until the first call; it survives
     * recreation under the "mLeaveType" key.
     */
    private var leaveType: LeaveType? = null
    private var bottomNav: BottomNavigationView? = null
    private var composeView: ComposeView? = null

    override fun initLayoutId(): Int = R.layout.activity_place_listing

    override fun injectDependencies() {
        if (!injected) {
            injected = true
            val appComponent =
                (generatedComponent() as ActivityComponent).appComponent
            appConfigStore = appComponent.appConfigStoreProvider.get()
            sessionStore = appComponent.sessionStoreProvider.get()
            analyticsTracker = appComponent.analytics()
            featureFlags = appComponent.featureFlagsProvider.get()
            appData = appComponent.appDataProvider.get()
            navigationRouter = appComponent.navigationRouterProvider.get()
            navigationHelper = appComponent.navigationHelper()
        }
    }

    override fun onBackPressed() {
        if (handleLeaveAction(LeaveType.BackButton)) {
            return
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Check if we have our data to display.
        formVertical = Vertical.values()[intent.getIntExtra("EXTRA_VERTICAL", 1)]
        isEditing = intent.getBooleanExtra("EXTRA_IS_EDIT", false)
        isRenewing = intent.getBooleanExtra("EXTRA_IS_RENEW", false)
        isFeaturing = intent.getBooleanExtra("EXTRA_IS_FEATURE", false)
        isCreating = intent.getBooleanExtra("EXTRA_IS_CREATE", false)
        // Like the vertical above, these enums are rebuilt by indexing values() with a stored
        // ordinal. A missing extra gives the constant at index 0 (index 1 for the vertical), and
        // an out-of-range int throws ArrayIndexOutOfBoundsException.
        postType = PostType.values()[intent.getIntExtra("EXTRA_POST_TYPE", 0)]
        entryType = EntryType.values()[intent.getIntExtra("EXTRA_ENTRY_TYPE", 0)]

        // Renewing or featuring counts as editing, so the edit title is used and the current
        // listing's id goes to the fragment; for example, EXTRA_IS_RENEW=true with
        // EXTRA_IS_EDIT=false still ends with isEditing=true.
        if (isRenewing || isFeaturing) {
            isEditing = true
        }

        // Looked up before the branch because both branches make it visible and set its content.
        composeView = findViewById(R.id.compose_view_bottom_sheet_dialog)

        // On recreation the FragmentManager restores the fragment under its tag, so the
        // activity's fields are read back and the layout is set up again, but no fragment is added.
        if (savedInstanceState != null) {
            // Saved values replace the ones just read from the intent; isCreating and entryType
            // are not saved, so they keep the intent's values.
            formVertical =
                Vertical.values()[savedInstanceState.getInt(
                    "mCurVertical",
                    1
                )]
            isEditing = savedInstanceState.getBoolean("mEditingListing")
            isRenewing = savedInstanceState.getBoolean("mRenewingListing")
            isFeaturing = savedInstanceState.getBoolean("mFeaturingListing")
            postType = PostType.values()[savedInstanceState.getInt("mPostType", 0)]
            // -1 marks a Bundle without "mLeaveType", because onSaveInstanceState writes that key
            // only for a non-null leaveType; leaveType then stays null.
            val leaveTypeState = savedInstanceState.getInt(
                "mLeaveType",
                -1
            )
            if (leaveTypeState != -1) {
                leaveType = LeaveType.values()[leaveTypeState]
            }
            title = getString(
                if (isEditing) R.string.place_pal_textTitle_edit_ad else R.string.place_pal_textTitle_place_ad
            )
            initActivityLayout()
            findViewById<VerticalTabs>(R.id.vertical_tabs)?.let { tabs ->
                tabs.selectVertical(checkNotNull(formVertical))
                tabs.listener = VerticalTabsListener { selectVertical(it, true) }
            }
            composeView?.visibility = View.VISIBLE
            composeView?.setContent {
                renderLeaveContent(true)
            }
        } else {
            val selectedVertical = checkNotNull(formVertical)
            // Only an edit reads the listing, and the cast throws unless appData is an
            // AppDataImpl; when creating, listing is null and the fragment receives a null
            // "listingId".
            val listing = if (isEditing) (appData as AppDataImpl).listing else null

            title = if (isEditing) {
                getString(R.string.place_pal_textTitle_edit_ad)
            } else {
                getString(R.string.place_pal_textTitle_place_ad)
            }

            // Every form gets "listingId" and the entryType ordinal; Jobs uses
            // RenewListingFragment and also gets the renew flag. Any other vertical, RentalHomes
            // included, reaches the else branch.
            val fragment = when (selectedVertical) {
                Vertical.General -> {
                    GeneralListingFragment().apply {
                        arguments = Bundle().apply {
                            putString("listingId", listing?.id)
                            putInt("entryType", entryType.ordinal)
                        }
                    }
                }

                Vertical.Cars -> {
                    CarsListingFragment().apply {
                        arguments = Bundle().apply {
                            putString("listingId", listing?.id)
                            putInt("entryType", entryType.ordinal)
                        }
                    }
                }

                Vertical.Homes -> {
                    HomesListingFragment().apply {
                        arguments = Bundle().apply {
                            putString("listingId", listing?.id)
                            putInt("entryType", entryType.ordinal)
                        }
                    }
                }

                Vertical.Jobs -> {
                    RenewListingFragment().apply {
                        arguments = Bundle().apply {
                            putString("listingId", listing?.id)
                            putBoolean("EXTRA_IS_RENEW", isRenewing)
                            putInt("entryType", entryType.ordinal)
                        }
                    }
                }

                Vertical.Services -> {
                    ServicesListingFragment().apply {
                        arguments = Bundle().apply {
                            putString("listingId", listing?.id)
                            putInt("entryType", entryType.ordinal)
                        }
                    }
                }

                else -> {
                    // The unsupported vertical is logged, also to the crash logger when it is
                    // enabled, and the activity finishes; the return skips the tabs, the Compose
                    // prompt and the fragment transaction.
                    Logger.getInstance().core.log("vertical not supported - PlaceAdActivity.initVertical")
                    if (CrashLogger.isEnabled) {
                        CrashLogger.logger().log(
                            3,
                            "vertical not supported - PlaceAdActivity.initVertical",
                            null,
                            LogMessages.EMPTY
                        )
                    }
                    finish()
                    return
                }
            }

            initActivityLayout()
            // The vertical tabs switch the form, asking first when it has changes.
            findViewById<VerticalTabs>(R.id.vertical_tabs)?.let { tabs ->
                tabs.selectVertical(selectedVertical)
                tabs.listener = VerticalTabsListener { selectVertical(it, true) }
            }
            composeView?.visibility = View.VISIBLE
            // With true, renderLeaveContent shows only the LeaveDialogPrompt with the title.
            composeView?.setContent {
                renderLeaveContent(true)
            }
            // The fixed tag is how handleLeaveAction and the FragmentManager's restore find this
            // fragment again.
            supportFragmentManager.beginTransaction()
                .replace(
                    R.id.fragment_container_place_ad,
                    fragment,
                    "TAG_PLACE_AD_FRAGMENT"
                )
                .commit()
        }
    }

    /**
     * Writes the keys that onCreate reads back on recreation; leaveType is written only when
     * non-null, which matches the -1 default there.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val selectedVertical = checkNotNull(formVertical).ordinal
        outState.putInt("mCurVertical", selectedVertical)
        outState.putBoolean("mEditingListing", isEditing)
        outState.putBoolean("mRenewingListing", isRenewing)
        outState.putBoolean("mFeaturingListing", isFeaturing)
        outState.putInt("mPostType", postType.ordinal)
        leaveType?.let { leaveDataType ->
            outState.putInt("mLeaveType", leaveDataType.ordinal)
        }
    }

    override fun onStart() {
        super.onStart()

        // Looked up on every start; refreshNavigation runs before the menu item at index 2 is
        // checked and the reselect listener is attached.
        bottomNav = findViewById(R.id.bottom_navigation_ksl)
        findViewById<ConstraintLayout>(R.id.appbar)?.visibility = View.VISIBLE

        refreshNavigation()

        bottomNav?.menu?.getItem(2)?.isChecked = true
        bottomNav?.setOnItemReselectedListener(BottomNavReselectListener(this))
    }

    /**
     * Unlike onBackPressed, which falls back to super, this finishes the activity directly when no
     * leave confirmation was dispatched.
     */
    override fun handleBackPress() {
        if (handleLeaveAction(LeaveType.BackButton)) {
            return
        }
        finish()
    }

    /**
     * The item id is stored first. When a confirmation is dispatched, the result is false and
     * super is skipped; otherwise super handles the item and true is returned.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        selectedItemId = item.itemId
        return if (handleLeaveAction(LeaveType.BottomNavigationItem)) {
            false
        } else {
            super.onNavigationItemSelected(item)
            true
        }
    }

    /**
     * With isPrompt false, a LeaveDialog is shown; its visibility starts as remembered state set
     * to true, and its confirm action, remembered per activity instance, finishes the activity.
     */
    @Composable
    fun renderLeaveContent(isPrompt: Boolean) {
        if (isPrompt) {
            LeaveDialogPrompt(title = title)
        } else {
            LeaveDialog(
                title = title,
                isCancelable = true,
                showDialog = remember { mutableStateOf(true) },
                confirmCallback = remember(this) { {
                    finish()
                } }
            )
        }
    }

    /**
     * Does nothing when vertical equals the current one. With showLeaveDialog, the target is
     * mapped to a LeaveType (null for verticals without one) and passed to handleLeaveAction. If
     * that dispatched a confirmation and the target is non-null, the swap stops here, unless
     * VerticalList.isSubScriptionOnly is true for the target. Example: a Cars form needing
     * confirmation and a tap on a Homes tab that is not subscription-only dispatches
     * CarsVerticalEvent and returns, so formVertical stays Cars.
     */
    fun selectVertical(vertical: Vertical?, showLeaveDialog: Boolean) {

        if (this.formVertical != vertical) {
            if (showLeaveDialog) {
                val change = when (vertical) {
                    Vertical.General -> {
                        LeaveType.FragmentChangeGeneral
                    }
                    Vertical.Cars -> {
                        LeaveType.FragmentChangeCars
                    }
                    Vertical.Homes -> {
                        LeaveType.FragmentChangeHomes
                    }
                    Vertical.Jobs -> {
                        LeaveType.FragmentChangeJobs
                    }
                    Vertical.Services -> {
                        LeaveType.FragmentChangeServices
                    }
                    Vertical.RentalHomes -> {
                        LeaveType.FragmentChangeRentalHomes
                    }
                    else -> {
                        null
                    }
                }
                if (handleLeaveAction(change) && vertical != null) {
                    if (!VerticalList.isSubScriptionOnly(vertical)) {
                        return
                    }
                }
            }

            // formVertical is updated before the fragment is built, so the else branch finishes
            // the activity with the new value already stored.
            this.formVertical = vertical
            // These fragments get no arguments Bundle, unlike the ones built in onCreate, so they
            // carry no "listingId" or entryType; RentalHomes and any other vertical without a case
            // end in the else branch.
            val fragment = when (vertical) {
                Vertical.General -> {
                    GeneralListingFragment()
                }

                Vertical.Cars -> {
                    CarsListingFragment()
                }

                Vertical.Homes -> {
                    HomesListingFragment()
                }

                Vertical.Services -> {
                    ServicesListingFragment()
                }

                Vertical.Jobs -> {
                    RenewListingFragment()
                }

                else -> {
                    Logger.getInstance().core.log("vertical not supported - PlaceAdActivity.onVerticalSelected")
                    if (CrashLogger.isEnabled) {
                        CrashLogger.logger().log(
                            3,
                            "vertical not supported - PlaceAdActivity.onVerticalSelected",
                            null,
                            LogMessages.EMPTY
                        )
                    }
                    finish()
                    return
                }
            }

            // Same container and tag as in onCreate, so the new form replaces the old one and
            // later handleLeaveAction calls find it.
            supportFragmentManager.beginTransaction()
                .replace(
                    R.id.fragment_container_place_ad,
                    fragment,
                    "TAG_PLACE_AD_FRAGMENT"
                )
                .commit()
        }
    }

    /**
     * leaveType is set before any check, so even a false result records the reason. The tagged
     * fragment is tested against four form types in turn. For a match whose current state has
     * isLeaveConfirmationNeeded, the matching vertical event, carrying change?.toVertical(), is
     * dispatched to its view model and true is returned. A ServicesListingFragment, no fragment,
     * or a form that needs no confirmation yields false, and each caller then goes on leaving.
     */
    fun handleLeaveAction(change: LeaveType?): Boolean {
        leaveType = change
        val generalListing =
            supportFragmentManager.findFragmentByTag("TAG_PLACE_AD_FRAGMENT") as? GeneralListingFragment
        generalListing?.let { fragment ->
            if (fragment.getViewModel().stateHolder.flow.value.state.isLeaveConfirmationNeeded) {
                val selectedVertical = change?.toVertical()
                fragment.getViewModel().dispatch(GeneralVerticalEvent(selectedVertical), false)
                return true
            }
        }

        val carsListing =
            supportFragmentManager.findFragmentByTag("TAG_PLACE_AD_FRAGMENT") as? CarsListingFragment
        carsListing?.let { fragment ->
            if (fragment.getViewModel().stateHolder.flow.value.state.isLeaveConfirmationNeeded) {
                val selectedVertical = change?.toVertical()
                fragment.getViewModel().dispatch(CarsVerticalEvent(selectedVertical), false)
                return true
            }
        }

        val homesListing =
            supportFragmentManager.findFragmentByTag("TAG_PLACE_AD_FRAGMENT") as? HomesListingFragment
        homesListing?.let { fragment ->
            if (fragment.getViewModel().stateHolder.flow.value.state.isLeaveConfirmationNeeded) {
                val selectedVertical = change?.toVertical()
                fragment.getViewModel().dispatch(HomesVerticalEvent(selectedVertical), false)
                return true
            }
        }

        val jobsListing =
            supportFragmentManager.findFragmentByTag("TAG_PLACE_AD_FRAGMENT") as? RenewListingFragment
        jobsListing?.let { fragment ->
            if (fragment.getViewModel().stateHolder.flow.value.state.isLeaveConfirmationNeeded) {
                val selectedVertical = change?.toVertical()
                fragment.getViewModel().dispatch(RenewVerticalEvent(selectedVertical), false)
                return true
            }
        }

        return false
    }

    companion object {

        const val NO_REQUEST = 0
    }
}
