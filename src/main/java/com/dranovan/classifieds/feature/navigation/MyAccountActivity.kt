/*
 * Shows an account menu whose rows come from the view model's state, and routes every row tap back
 * to the view model as an action. onCreate finds the Compose host and the View-based bottom
 * navigation, then sets the Compose content. Effects from the view model are collected in
 * composition and each one is launched with startActivityForResult. onActivityResult then opens a
 * follow-up screen or refreshes, but only on RESULT_OK. Screen creation and destruction are
 * reported to the injected event sink.
 */
package com.dranovan.classifieds.feature.navigation

import analytics.ScreenName
import base.BaseActivity
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Divider
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.account.EditAccountActivity
import com.dranovan.classifieds.feature.customize.homegroups.CustomizeHomeActivity
import com.dranovan.classifieds.feature.mylistings.MyListingsActivity
import com.dranovan.classifieds.feature.navigation.viewmodel.MyAccountAction
import com.dranovan.classifieds.feature.navigation.viewmodel.MyAccountEffect
import com.dranovan.classifieds.feature.navigation.viewmodel.MyAccountState
import com.dranovan.classifieds.feature.navigation.viewmodel.MyAccountViewModel
import com.dranovan.classifieds.feature.profile.ProfileActivity
import components.AccountMenuItem
import dagger.hilt.android.AndroidEntryPoint
import events.AppEventSink
import events.ScreenCreated
import events.ScreenDestroyed
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow

@AndroidEntryPoint
class MyAccountActivity : BaseActivity() {
    override val layoutId: Int = R.layout.activity_my_account

    /**
     * Hilt fills this during super.onCreate, so it must not be read before that call returns.
     */
    @Inject
    lateinit var appEvents: AppEventSink

    /**
     * Scoped to this activity by viewModels(), so state and effects outlive configuration changes.
     */
    private val viewModel: MyAccountViewModel by viewModels()

    /**
     * Nullable because findViewById can return null; every use goes through a safe call, so a
     * missing view skips that step instead of crashing.
     */
    private var composeView: ComposeView? = null
    private var bottomNavigation: BottomNavigationView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must run first so that appEvents is injected before the track call at the end of this
        // method.
        super.onCreate(savedInstanceState)
        // Runs before the lookups below, which search the activity's content view.
        setupLayout()
        composeView = findViewById(R.id.compose_view)
        bottomNavigation = findViewById(R.id.bottom_navigation)

        val bottomNavigationContainer: ConstraintLayout? =
            findViewById(R.id.bottom_navigation_container)
        bottomNavigationContainer?.isVisible = true
        setupBottomNavigation()

        // If the layout has no compose_view, no menu content is ever set.
        composeView?.setContent {
            renderUi()
        }

        appEvents.track(ScreenCreated(ScreenName.MYACCOUNT))
    }

    override fun onDestroy() {
        super.onDestroy()
        appEvents.track(ScreenDestroyed(ScreenName.MYACCOUNT))
    }

    override fun onStart() {
        super.onStart()
        // Runs each time the screen becomes visible, including on return from screens opened in
        // onActivityResult. The second navigation item is marked checked and a fresh state is
        // requested each time.
        bottomNavigation?.menu?.getItem(1)?.isChecked = true
        viewModel.handleAction(MyAccountAction.Refresh)
    }

    @Composable
    fun renderUi() {
        // Started before the state is read. Its LaunchedEffect keeps collecting for as long as
        // this composable stays in composition.
        handleEffects(viewModel.effects)
        // Collects only while the lifecycle is at least STARTED; each new state triggers
        // recomposition of the menu.
        val state = viewModel.state.collectAsStateWithLifecycle().value
        renderScaffold(state, viewModel::handleAction)
    }

    @Composable
    fun renderScaffold(
        state: MyAccountState,
        sendAction: (MyAccountAction) -> Unit
    ) {
        // Top and bottom bars are left empty because navigation uses the View-based bar outside
        // Compose.
        Scaffold(
            modifier = Modifier.fillMaxSize(),
            topBar = {},
            bottomBar = {},
        ) {
            renderMenu(state, sendAction)
        }
    }

    @Composable
    fun renderMenu(
        state: MyAccountState,
        sendAction: (MyAccountAction) -> Unit
    ) {
        // Scrolls so that every row stays reachable on short screens. Start and end padding use
        // the same dimension.
        Column(
            modifier = Modifier.fillMaxWidth(1.0f)
                .verticalScroll(rememberScrollState())
                .padding(start = dimensionResource(2131165266))
                .padding(end = dimensionResource(2131165266)),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // This zero-size spacer plus the 10dp spacedBy gap places the first row 10dp below the
            // top.
            Spacer(Modifier)
            AccountMenuItem(stringResource(2131952851), 2131231274) {
                sendAction(MyAccountAction.ProfileClicked)
            }
            Divider()
            AccountMenuItem(stringResource(2131952637), 2131231169) {
                sendAction(MyAccountAction.MyListingsClicked)
            }
            Divider()
            AccountMenuItem(stringResource(2131951973), 2131231189) {
                sendAction(MyAccountAction.FavoritesClicked)
            }
            Divider()
            AccountMenuItem(stringResource(2131953788), 2131231212) {
                sendAction(MyAccountAction.SavedSearchesClicked)
            }
            Divider()
            AccountMenuItem(stringResource(2131952865), 2131231262) {
                sendAction(MyAccountAction.NotificationsClicked)
            }
            Divider()
            AccountMenuItem(stringResource(2131952849), 2131231314) {
                sendAction(MyAccountAction.CustomizeHomeClicked)
            }
            Divider()
            AccountMenuItem(stringResource(2131951643), 2131231253) {
                sendAction(MyAccountAction.AboutClicked)
            }
            Divider()
            AccountMenuItem(stringResource(2131952747), 2131231271) {
                sendAction(MyAccountAction.SettingsClicked)
            }
            Divider()
            // Title and action depend on whether the user is logged in
            AccountMenuItem(
                stringResource(if (state.isLoggedIn) 2131952379 else 2131952373),
                2131231221
            ) {
                // The action is chosen from the state of the latest composition. For example,
                // isLoggedIn true sends LogOutClicked.
                sendAction(
                    if (state.isLoggedIn) MyAccountAction.LogOutClicked else MyAccountAction.LogInClicked
                )
            }
            // The divider sits inside the condition, so no stray divider is left when the extra
            // row is hidden.
            if (state.showExtraOption) {
                Divider()
                AccountMenuItem(stringResource(2131951983), 2131231150) {
                    sendAction(MyAccountAction.ExtraOptionClicked)
                }
            }
            // With the 10dp spacing, this leaves 58dp of empty space below the last row.
            Spacer(Modifier.height(48.dp))
        }
    }

    @Composable
    fun handleEffects(
        messageCounts: Flow<MyAccountEffect>
    ) {
        val context = LocalContext.current
        LaunchedEffect(Unit) {
            // Each effect builds its own intent from the composition's context and supplies the
            // request code. onActivityResult later receives that code.
            messageCounts.collect { effect ->
                startActivityForResult(effect.createIntent(context), effect.requestCode)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any result other than RESULT_OK is passed straight to the superclass, so none of the
        // branches below run on cancellation.
        if (resultCode != RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data)
            return
        }

        // Four request codes open a follow-up screen only after the first screen finished with
        // RESULT_OK; 11464 refreshes the state instead.
        when (requestCode) {
            11457 -> {
                val intent = Intent(this, ProfileActivity::class.java)
                startActivity(intent)
            }
            11460 -> {
                val intent = Intent(this, MyListingsActivity::class.java)
                startActivity(intent)
            }
            11462 -> {
                val intent = Intent(this, CustomizeHomeActivity::class.java)
                startActivity(intent)
            }
            11463 -> {
                val intent = Intent(this, EditAccountActivity::class.java)
                startActivity(intent)
            }
            11464 -> {
                // Asks the view model to reload its state, which then reaches the menu through the
                // collected state flow.
                viewModel.handleAction(MyAccountAction.Refresh)
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    companion object {
        const val DEFAULT_STATE = 0
    }
}
