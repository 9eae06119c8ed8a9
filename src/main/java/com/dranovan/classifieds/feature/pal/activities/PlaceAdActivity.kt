/*
 * Hosts one place-ad form fragment in R.id.container under a single tag, and picks the fragment
 * class from the vertical, the edit, renew and feature flags, and the feature toggles in
 * ListingsData. The back button, the toolbar close action and vertical switches all go through
 * handleBackNavigation. It records the requested leave type, then either opens a draft dialog or
 * hands the exit to the form's view model. Once the user has decided, handleLeaveType acts on that
 * recorded leave type, so leaveType must be set before any dialog opens. The vertical, the flags,
 * postType and leaveType are saved in onSaveInstanceState and read back in onCreate.
 */
package com.dranovan.classifieds.feature.pal.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ComposeView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.commit
import androidx.lifecycle.lifecycleScope
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.mylistings.MyListingsActivity
import base.BaseSimpleActivity
import dagger.hilt.android.AndroidEntryPoint
import formstate.EntryType
import holders.ListingHolder
import kotlinx.coroutines.launch
import listingdata.ListingsData
import com.dranovan.classifieds.model.JobListing
import com.dranovan.classifieds.model.Listing
import com.dranovan.classifieds.model.copyAsDraft
import com.dranovan.classifieds.model.isMine
import com.dranovan.classifieds.model.isNew
import com.dranovan.classifieds.model.isPriceChange
import com.dranovan.classifieds.model.isValid
import com.dranovan.classifieds.model.jobId
import com.dranovan.classifieds.model.phase
import com.dranovan.classifieds.model.Listing.Phase as ListingPhase
import listings.PostType
import logging.Logs
import navigation.LeaveType
import placead.PlaceAdForm
import placead.DealerExchangeFragment
import placead.GeneralFragment
import placead.ItemFormFragment
import placead.CarsFormFragment
import placead.PlaceAdNavigator
import com.dranovan.classifieds.fragment.PlaceAdJobsFragment
import placead.RentalFragment
import placead.HomesFormFragment
import placeadstate.ItemFormExitEvent
import dj.CarsVerticalEvent
import dj.HomesVerticalEvent
import toolbar.PlaceAdTitleBar
import toolbar.PlaceAdTopBar
import com.dranovan.classifieds.model.Vertical

/**
 * Every form lookup in this activity goes through findFragmentByTag(TAG_PLACE_AD_FRAGMENT), so at
 * most one form is active at a time, and each replace swaps it out under the same tag.
 */
@AndroidEntryPoint
class PlaceAdActivity : BaseSimpleActivity(), PlaceAdNavigator {

    /**
     * Stays null until the coroutine launched in onStart finishes. It is only built when an
     * existing JobListing is being edited.
     */
    private var listingHolder: ListingHolder? = null
    /**
     * Shown by the Compose top bar. It must be set before setContent runs, and because it is not
     * saved it is rebuilt from the restored flags after recreation.
     */
    private var title: String = ""

    private var isEditing: Boolean = false
    /**
     * When this flag or isFeaturing is true, onCreate also forces isEditing to true.
     */
    private var isRenewing: Boolean = false
    private var isFeaturing: Boolean = false
    /**
     * The leave the user last asked for. handleLeaveType reads it after the draft dialog closes,
     * and it is saved by ordinal so a pending leave survives recreation.
     */
    private var leaveType: LeaveType? = null
    private var bottomNavigation: BottomNavigationView? = null
    private var composeView: ComposeView? = null
    /**
     * The bottom navigation item id that is marked selected in onStart. A Cancel leave puts the
     * selection back to this id.
     */
    private var selectedNavItemId: Int = 0
    private var isCreating: Boolean = false

    private var postType: PostType = PostType.DEFAULT
    /**
     * Read only from the intent and never saved. After recreation it keeps the intent value, and
     * it reaches the newer forms as the "entryType" argument ordinal.
     */
    private var entryType: EntryType = EntryType.CREATE

    /**
     * A recreated activity is a new instance, so this flag is true again after recreation and the
     * ListingHolder is built again.
     */
    private var isFirstStart = true
    /**
     * Passed to the jobs form as setDefaults(defaultCount, defaultPrice). onCreate may pass 0f
     * instead of this price when a published job is being edited.
     */
    private var defaultPrice = 75f
    private var defaultCount = 60

    /**
     * Returns at once when nextVertical is already current, unless force is set. With shouldPrompt
     * it first gives the current form a chance to stop the leave. It then builds a fresh, empty
     * form for the new vertical and replaces the old one.
     */
    private fun switchVertical(nextVertical: Vertical, shouldPrompt: Boolean, shouldConfirm: Boolean, force: Boolean) {
        if (!force && vertical == nextVertical) return

        if (shouldPrompt) {
            // Any vertical not listed here maps to a null leave type, which handleLeaveType
            // ignores if it is replayed later.
            val nextLeaveType = when (nextVertical) {
                Vertical.General -> LeaveType.FragmentChangeGeneral
                Vertical.Cars -> LeaveType.FragmentChangeCars
                Vertical.DealerExchange -> LeaveType.FragmentChangeDealerExchange
                Vertical.Homes -> LeaveType.FragmentChangeHomes
                Vertical.Jobs -> LeaveType.FragmentChangeJobs
                Vertical.Services -> LeaveType.FragmentChangeServices
                Vertical.RentalHomes -> LeaveType.FragmentChangeRentalHomes
                else -> null
            }
            // If the form intercepted the leave, only General with the item form enabled, and
            // Cars and Homes when no draft prompt opened, keep switching now. The rest return here
            // and are switched later by handleLeaveType, which calls back with shouldPrompt = false.
            if (handleBackNavigation(nextLeaveType, shouldConfirm)) {
                when (nextVertical) {
                    Vertical.General -> if (!ListingsData.isItemFormEnabled()) return
                    Vertical.Cars, Vertical.Homes -> if ((supportFragmentManager.findFragmentByTag(TAG_PLACE_AD_FRAGMENT) as? PlaceAdForm)?.hasUnsavedChanges == true) return
                    else -> return
                }
            }
        }

        // The vertical is assigned before the fragment is built, so in the unsupported branch
        // below it has already changed when finish() is called.
        vertical = nextVertical

        // Every branch here passes no listing, and none sets the edit, renew, feature or postType
        // flags, unlike onCreate. A switched-to vertical therefore always starts as a blank new
        // ad.
        val fragment: Fragment = when (nextVertical) {
            Vertical.General -> if (ListingsData.isItemFormEnabled()) {
                ItemFormFragment()
            } else {
                GeneralFragment().apply { listing = null }
            }
            // Cars and DealerExchange share one form. The older fragment is told which of the two
            // verticals it serves.
            Vertical.Cars, Vertical.DealerExchange -> if (ListingsData.isAutoFormEnabled()) {
                CarsFormFragment()
            } else {
                DealerExchangeFragment().apply { listing = null; this.vertical = nextVertical }
            }
            Vertical.Homes -> HomesFormFragment()
            // Unlike onCreate, the jobs form always gets the non-zero default price here.
            Vertical.Jobs -> PlaceAdJobsFragment().apply {
                listing = null
                setDefaults(defaultCount, defaultPrice)
            }
            Vertical.Services -> RentalFragment().apply { listing = null }
            else -> {
                FirebaseCrashlytics.getInstance().log("vertical not supported - PlaceAdActivity.onVerticalSelected")
                Logs.getLogger().log(3, "vertical not supported - PlaceAdActivity.onVerticalSelected", null, emptyList())
                finish()
                return
            }
        }

        // Reusing the same tag lets handleBackNavigation and promptForDraft find the new form
        // afterwards.
        supportFragmentManager.commit {
            replace(R.id.container, fragment, TAG_PLACE_AD_FRAGMENT)
        }
    }

    /**
     * Called from the toolbar close button. It ends in finish() only when no form or view model
     * took over the leave.
     */
    override fun onNavigateBack() {
        if (handleBackNavigation(LeaveType.BackButton, true)) {
            return
        }
        finish()
    }

    @Suppress("OVERRIDE_DEPRECATION")
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Same check as onNavigateBack, but it falls through to the platform back handling instead
        // of calling finish() directly.
        if (handleBackNavigation(LeaveType.BackButton, true)) {
            return
        }
        super.onBackPressed()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Enums travel as ordinals. A missing extra picks Vertical.entries[1], and an ordinal
        // outside entries throws.
        vertical = Vertical.entries[intent.getIntExtra(KEY_VERTICAL, 1)]
        isEditing = intent.getBooleanExtra(KEY_IS_EDIT, false)
        isRenewing = intent.getBooleanExtra(KEY_IS_RENEW, false)
        isFeaturing = intent.getBooleanExtra(KEY_IS_FEATURE, false)
        isCreating = intent.getBooleanExtra(KEY_IS_CREATE, false)
        postType = PostType.entries[intent.getIntExtra(KEY_POST_TYPE, 0)]
        entryType = EntryType.entries[intent.getIntExtra(KEY_ENTRY_TYPE, 0)]
        // Renewing or featuring counts as editing, so the edit title is used and
        // ListingsData.currentListing is loaded.
        if (isRenewing || isFeaturing) {
            isEditing = true;
        }
        // The lookup may return null, which is why every later use goes through ?.
        composeView = findViewById(R.id.compose_view)
        // On recreation the fragment manager restores the form itself, so only the activity fields
        // are read back. title is not part of the saved state and is rebuilt from those fields.
        if (savedInstanceState != null) {
            vertical = Vertical.entries[savedInstanceState.getInt(BUNDLE_CUR_VERTICAL, 1)]
            isEditing = savedInstanceState.getBoolean(BUNDLE_EDITING_LISTING)
            isRenewing = savedInstanceState.getBoolean(BUNDLE_RENEWING_LISTING)
            isFeaturing = savedInstanceState.getBoolean(BUNDLE_FEATURING_LISTING)
            postType = PostType.entries[savedInstanceState.getInt(BUNDLE_POST_TYPE, 0)]
            // -1 stands for "no leave type saved", matching onSaveInstanceState, which writes the
            // key only when leaveType is non-null.
            val leaveTypeEnum = savedInstanceState.getInt(BUNDLE_LEAVE_TYPE, -1)
            if (leaveTypeEnum != -1) {
                leaveType = LeaveType.entries[leaveTypeEnum]
            }
            title = getString(if (isEditing) R.string.title_edit_ad else R.string.title_post_ad)
            // The copy and move titles apply only to autos verticals, and they replace the edit or
            // post title set above.
            if (vertical.isAutos && postType == PostType.COPY) title = getString(R.string.title_copy_ad)
            if (vertical.isAutos && postType == PostType.MOVE) title = getString(R.string.title_move_ad)
            setupToolbar()
            composeView?.isVisible = true
            composeView?.setContent {
                showPlaceAdContent(false)
            }
        } else {
            title = getString(if (isEditing) R.string.title_edit_ad else R.string.title_post_ad);
            // The listing comes from shared ListingsData state and only when editing, so a new ad
            // starts with null.
            val listing = if (isEditing) ListingsData.currentListing else null
            val fragment: Fragment
            when (vertical) {
                // The newer forms receive only the listing id and the entryType ordinal as
                // arguments. The older fragments get the listing object assigned directly.
                Vertical.General -> if (ListingsData.isItemFormEnabled()) {
                    val itemFormFragment = ItemFormFragment()
                    val args = Bundle()
                    args.putString("listingId", listing?.id)
                    args.putInt("entryType", entryType.ordinal)
                    itemFormFragment.arguments = args
                    fragment = itemFormFragment
                } else {
                    fragment = GeneralFragment().apply { this.listing = listing }
                }
                Vertical.Cars, Vertical.DealerExchange -> fragment = if (ListingsData.isAutoFormEnabled()) {
                    val carsFormFragment = CarsFormFragment()
                    val args = Bundle()
                    args.putString("listingId", listing?.id)
                    args.putInt("entryType", entryType.ordinal)
                    carsFormFragment.arguments = args
                    carsFormFragment
                } else {
                    DealerExchangeFragment().apply { this.listing = listing; this.vertical = this@PlaceAdActivity.vertical }
                }
                Vertical.Homes -> {
                    val homesFormFragment = HomesFormFragment()
                    val args = Bundle()
                    args.putString("listingId", listing?.id)
                    args.putInt("entryType", entryType.ordinal)
                    homesFormFragment.arguments = args
                    fragment = homesFormFragment
                }
                Vertical.Jobs -> {
                    // For example, editing a published job with isEditing true and isRenewing
                    // false gives 0f. A draft, a new post or a renewal gives defaultPrice, 75f.
                    val price = if (listing != null) {
                        if (listing.phase == ListingPhase.DRAFT || !isEditing || isRenewing) {
                            defaultPrice
                        } else {
                            0f
                        }
                    } else {
                        defaultPrice
                    }
                    val jobsFragment = PlaceAdJobsFragment()
                    jobsFragment.listing = listing
                    jobsFragment.setDefaults(defaultCount, price)
                    fragment = jobsFragment
                }
                Vertical.Services -> fragment = RentalFragment().apply { this.listing = listing }
                else -> {
                    FirebaseCrashlytics.getInstance().log("vertical not supported - PlaceAdActivity.initVertical")
                    Logs.getLogger().log(3, "vertical not supported - PlaceAdActivity.initVertical", null, emptyList())
                    finish()
                    return
                }
            }
            (fragment as? PlaceAdForm)?.isRenewing = isRenewing
            (fragment as? PlaceAdForm)?.isEditingListing = isEditing
            (fragment as? PlaceAdForm)?.isFeaturing = isFeaturing
            (fragment as? PlaceAdForm)?.postType = postType
            if (vertical.isAutos) {
                when (postType) {
                    PostType.COPY -> {
                        title = getString(R.string.title_copy_ad)
                    }
                    PostType.MOVE -> {
                        title = getString(R.string.title_move_ad)
                    }
                    else -> {}
                }
            }
            setupToolbar()
            composeView?.isVisible = true
            composeView?.setContent {
                showPlaceAdContent(false)
            }
            // The commit comes last, after the toolbar and Compose content are set up.
            supportFragmentManager.commit { replace(R.id.container, fragment, TAG_PLACE_AD_FRAGMENT) }
        }
    }

    /**
     * Every caller in this class passes false, so the full top bar is shown and its close action
     * routes into onNavigateBack.
     */
    @Composable
    fun showPlaceAdContent(titleOnly: Boolean) {
        if (titleOnly) {
            PlaceAdTitleBar(title)
        } else {
            // Starts as true through remember. Nothing in this class changes it after that.
            val isChecked = remember { mutableStateOf(true) }
            PlaceAdTopBar(
                title = title,
                showClose = true,
                isChecked = isChecked,
                onNavigationClick = {
                    onNavigateBack()
                }
            )
        }
    }

    /**
     * Returns true when it has taken over the leave, and false to let the caller go ahead. The
     * leave type is stored first, even when false is returned, so a later handleLeaveType sees it.
     * Unsaved changes are checked first, then the item, cars and homes forms in that order. The
     * first match wins.
     */
    private fun handleBackNavigation(leaveType: LeaveType?, showPrompt: Boolean): Boolean {
        this.leaveType = leaveType
        val placeAdFragment = supportFragmentManager.findFragmentByTag(TAG_PLACE_AD_FRAGMENT) as? PlaceAdForm
        // Unsaved changes on a PlaceAdForm are checked first and win over any exit flow
        // below.
        if (placeAdFragment != null && placeAdFragment.hasUnsavedChanges) {
            promptForDraft(showPrompt)
            return true
        }
        val generalPostingFragment = supportFragmentManager.findFragmentByTag(TAG_PLACE_AD_FRAGMENT) as? ItemFormFragment
        if (generalPostingFragment != null) {
            val pageState = generalPostingFragment.viewModel.itemFormState.value.data
            // When the form's state has exitForm set, the leave type's value is sent to its view
            // model as an exit event. A null leave type sends null.
            if (pageState.exitForm) {
                val stateLeaveType = leaveType?.value
                generalPostingFragment.viewModel.onEvent(ItemFormExitEvent(stateLeaveType), false)
                return true
            }
        }
        val carsFormFragment = supportFragmentManager.findFragmentByTag(TAG_PLACE_AD_FRAGMENT) as? CarsFormFragment
        if (carsFormFragment != null) {
            val pageState = carsFormFragment.viewModel.carFormState.value.data
            if (pageState.exitForm) {
                val stateLeaveType = leaveType?.value
                carsFormFragment.viewModel.onEvent(CarsVerticalEvent(stateLeaveType), false)
                return true
            }
        }
        val homesFormFragment = supportFragmentManager.findFragmentByTag(TAG_PLACE_AD_FRAGMENT) as? HomesFormFragment
        if (homesFormFragment != null) {
            val pageState = homesFormFragment.viewModel.homeFormState.value.data
            if (pageState.exitForm) {
                val stateLeaveType = leaveType?.value
                homesFormFragment.viewModel.onEvent(HomesVerticalEvent(stateLeaveType), false)
                return true
            }
        }
        return false
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Enums are stored as ordinals, matching how onCreate indexes entries. isCreating,
        // entryType and title are not written.
        outState.putInt(BUNDLE_CUR_VERTICAL, vertical.ordinal)
        outState.putBoolean(BUNDLE_EDITING_LISTING, isEditing)
        outState.putBoolean(BUNDLE_RENEWING_LISTING, isRenewing)
        outState.putBoolean(BUNDLE_FEATURING_LISTING, isFeaturing)
        outState.putInt(BUNDLE_POST_TYPE, postType.ordinal)
        if (leaveType != null) {
            outState.putInt(BUNDLE_LEAVE_TYPE, leaveType!!.ordinal)
        }
    }

    // region  Draft stuff
    private fun promptForDraft(showPrompt: Boolean) {
        // If the user's own listing fails isValid, no dialog is shown. The exception is recorded
        // and the stored leave goes ahead as if confirmed.
        val fragment = supportFragmentManager.findFragmentByTag(TAG_PLACE_AD_FRAGMENT) as? PlaceAdForm
        val listing = fragment?.listing
        if (listing != null && listing.isMine && !listing.isValid) {
            val e = Throwable("Attempting to promptForDraft, but listing is invalid")
            FirebaseCrashlytics.getInstance().recordException(e)
            e.localizedMessage?.let { message -> Logs.getLogger().log(6, message, e, emptyList()) }
            handleLeaveType(showPrompt)
            return
        }
        // For example, a published Cars listing gives true and a Cars draft gives false. Jobs and
        // Services never count as portal.
        val isPortal = (vertical.isAutos || vertical == Vertical.General || vertical == Vertical.RentalHomes || vertical == Vertical.Homes) &&
            (listing == null || listing.phase != ListingPhase.DRAFT)
        // Any of these makes the dialog offer save draft, cancel and discard. A published, valid
        // edit gets only keep editing or discard.
        val isNewListing = listing == null || listing.phase == ListingPhase.DRAFT || listing.isNew ||
            listing.id.isNullOrEmpty() || listing.isPriceChange
        val dialog = AlertDialog.Builder(this)
        if (isNewListing) {
            dialog.setTitle(R.string.dialog_discard_title)
                .setMessage(R.string.dialog_message_save_draft)
                .setPositiveButton(R.string.button_save_draft) { _, _ ->
                    if (fragment != null) {
                        // The form does the saving. It receives isPortal and the same showPrompt
                        // flag that finishWithResult would get.
                        fragment.onSaveAsDraft(isPortal, showPrompt)
                    } else {
                        // With no PlaceAdForm there is nothing to save, so saving just
                        // completes the leave.
                        finishWithResult(showPrompt)
                    }
                }
                .setNeutralButton(R.string.cancel) { _, _ -> fragment?.onDraftPromptCancelled() }
                .setNegativeButton(R.string.button_discard) { _, _ ->
                    fragment?.updateUnsavedChanges(false)
                    // The unsaved flag is cleared first, so the form no longer reports changes
                    // while the stored leave runs. The other dialog's discard button does not
                    // clear it.
                    finishWithResult(showPrompt)
                }
        } else {
            dialog.setTitle(R.string.dialog_discard_title)
                .setMessage(R.string.dialog_message_discard)
                .setPositiveButton(R.string.button_keep_editing) { dialogInterface, _ -> dialogInterface.dismiss() }
                .setNegativeButton(R.string.button_discard) { _, _ -> finishWithResult(showPrompt) }
        }
        // Neither branch sets a dismiss listener. Dismissing the dialog by tapping outside it
        // leaves leaveType set with no leave carried out.
        dialog.create()
        dialog.show()
    }

    private fun handleLeaveType(shouldConfirm: Boolean) {
        // Vertical changes are replayed with shouldPrompt false, so switchVertical skips
        // handleBackNavigation and does not prompt again. With force false, asking for the current
        // vertical does nothing. A null or unlisted leave type does nothing either.
        when (leaveType) {
            LeaveType.BackButton -> finish()
            LeaveType.FragmentChangeGeneral -> switchVertical(Vertical.General, shouldPrompt = false, shouldConfirm = shouldConfirm, force = false)
            LeaveType.FragmentChangeCars -> switchVertical(Vertical.Cars, shouldPrompt = false, shouldConfirm = shouldConfirm, force = false)
            LeaveType.FragmentChangeDealerExchange -> switchVertical(Vertical.DealerExchange, shouldPrompt = false, shouldConfirm = shouldConfirm, force = false)
            LeaveType.FragmentChangeHomes -> switchVertical(Vertical.Homes, shouldPrompt = false, shouldConfirm = shouldConfirm, force = false)
            LeaveType.FragmentChangeRentalHomes -> switchVertical(Vertical.RentalHomes, shouldPrompt = false, shouldConfirm = shouldConfirm, force = false)
            LeaveType.FragmentChangeJobs -> switchVertical(Vertical.Jobs, shouldPrompt = false, shouldConfirm = shouldConfirm, force = false)
            LeaveType.FragmentChangeServices -> switchVertical(Vertical.Services, shouldPrompt = false, shouldConfirm = shouldConfirm, force = false)
            LeaveType.NavSave -> {
                // Opens My Listings for the current vertical without finishing this activity.
                val myListingsIntent = Intent(this, MyListingsActivity::class.java)
                myListingsIntent.putExtra(KEY_VERTICAL, vertical.ordinal)
                startActivity(myListingsIntent)
            }
            LeaveType.Cancel -> {
                // Cancel keeps the user on the form. It clears the unsaved flag and moves the
                // bottom navigation back to the item chosen in onStart.
                val placeAdFragment = supportFragmentManager.findFragmentByTag(TAG_PLACE_AD_FRAGMENT) as? PlaceAdForm
                placeAdFragment?.updateUnsavedChanges(false)
                // reset the selected item
                bottomNavigation?.selectedItemId = selectedNavItemId
            }
            else -> {}
        }
    }

    private fun finishWithResult(refreshSearch: Boolean) {
        // The result is set before handling the leave. Only the BackButton leave actually
        // finishes. Other leaves keep the activity open with RESULT_OK already set.
        setResult(Activity.RESULT_OK)
        handleLeaveType(refreshSearch)
    }

    // endregion

    override fun onStart() {
        // Runs on every start, not just the first, so the bottom navigation is wired again each
        // time and the item at index 2 is checked again.
        super.onStart()
        bottomNavigation = findViewById(R.id.bottom_navigation)
        findViewById<ConstraintLayout>(R.id.bottom_navigation_container)?.visibility = View.VISIBLE
        setupBottomNavigation()
        bottomNavigation?.menu?.getItem(2)?.isChecked = true
        // If the navigation view or its item is missing, the id remembered earlier is kept.
        selectedNavItemId = bottomNavigation?.menu?.getItem(2)?.itemId ?: selectedNavItemId
        bottomNavigation?.setOnItemReselectedListener { _ -> /* reselecting the current item does nothing */ }

        // Only an edited JobListing produces a holder. For any other vertical or for a new ad,
        // create receives null for both listings.
        if (isFirstStart) {
            val listing: Listing? = if (isEditing) ListingsData.currentListing else null
            val jobListing = listing as? JobListing
            var draftListing: Listing? = null
            // For example, a JobListing with an empty jobId gets a draft copy even when its phase
            // is not DRAFT.
            if (jobListing != null && (jobListing.isNew || TextUtils.isEmpty(jobListing.jobId) || jobListing.getPhase() == ListingPhase.DRAFT)) {
                draftListing = jobListing.copyAsDraft()
            }
            // The flag is cleared before the launch, so a second onStart in the same instance
            // cannot start a second build.
            isFirstStart = false
            lifecycleScope.launch {
                // The holder is assigned when the coroutine finishes. It runs in lifecycleScope,
                // so it is cancelled if the activity is destroyed first.
                listingHolder = ListingHolder.create(jobListing, draftListing)
            }
        }
    }

    /**
     * Supplies the layout resource to BaseSimpleActivity. The ids used here, such as container,
     * compose_view and bottom_navigation, are looked up in it.
     */
    override val layoutResId: Int
        get() = R.layout.activity_place_ad

    companion object {
        const val INITIAL_INDEX = 0

        /**
         * Intent extra keys. Callers must put enum ordinals under the vertical, post type and
         * entry type keys.
         */
        private const val KEY_VERTICAL = "EXTRA_VERTICAL"
        private const val KEY_IS_EDIT = "EXTRA_IS_EDIT"
        private const val KEY_IS_RENEW = "EXTRA_IS_RENEW"
        private const val KEY_IS_FEATURE = "EXTRA_IS_FEATURE"
        private const val KEY_IS_CREATE = "EXTRA_IS_CREATE"
        private const val KEY_POST_TYPE = "EXTRA_POST_TYPE"
        private const val KEY_ENTRY_TYPE = "EXTRA_ENTRY_TYPE"

        /**
         * Saved-state keys. They are used only by onSaveInstanceState and the recreation branch of
         * onCreate.
         */
        private const val BUNDLE_CUR_VERTICAL = "mCurVertical"
        private const val BUNDLE_EDITING_LISTING = "mEditingListing"
        private const val BUNDLE_RENEWING_LISTING = "mRenewingListing"
        private const val BUNDLE_FEATURING_LISTING = "mFeaturingListing"
        private const val BUNDLE_POST_TYPE = "mPostType"
        private const val BUNDLE_LEAVE_TYPE = "mLeaveType"

        private const val TAG_PLACE_AD_FRAGMENT = "TAG_PLACE_AD_FRAGMENT"
    }
}
