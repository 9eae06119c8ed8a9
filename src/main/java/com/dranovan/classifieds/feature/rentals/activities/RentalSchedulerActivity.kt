/*
 * Hosts a Compose screen that shows a rental view model's data in three tabs: reservations,
 * pending items, and the activity title. onCreate shows each error event as a toast and then sets
 * the content to RentalScreen inside a Scaffold, passing the view model's current reservation and
 * pending lists. RentalScreen picks its starting tab once from those lists and draws a scrollable
 * tab row above the body for the chosen tab. While isRefreshing is true it covers the screen with
 * a spinner that absorbs taps. Each tab body also calls ShowSnackbar, which shows a blocking
 * spinner dialog while shouldShowDialog is true.
 */
package com.dranovan.classifieds.feature.rentals.activities

import android.os.Bundle
import android.widget.Toast
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Divider
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRowDefaults
import androidx.compose.material3.TabRowDefaults.tabIndicatorOffset
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.toFontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.zIndex

import base.BaseActivity

import com.dranovan.android.classifieds.R

import java.time.LocalDate


import viewmodel.RentalViewModel

class RentalSchedulerActivity : BaseActivity(2) {
    /**
     * The viewModels delegate creates the view model lazily on first access, scopes it to this
     * activity, and keeps it across configuration changes.
     */
    val viewModel: RentalViewModel by viewModels<RentalViewModel>()

    /**
     * Body of the third tab. It shows the given text once, centred and in red, as the only item of
     * a lazy column, with the same loading-dialog check as the other tabs.
     */
    @Composable
    fun ShowSnackbarRoutine(
        snackbarText: String
    ) {
        ShowSnackbar()
        LazyColumn(
            modifier = Modifier
                .background(
                    color = Color(0xFFF9F9F9),
                    shape = RectangleShape
                )
                .fillMaxWidth()
                .padding(
                    horizontal = 16.dp
                ),
            verticalArrangement = Arrangement.spacedBy(
                20.dp
            )
        ) {
            item {
                Text(
                    text = snackbarText,
                    fontFamily = Font(R.font.nunito_sans_ttf).toFontFamily(),
                    fontSize = 18.sp,
                    modifier = Modifier.fillMaxWidth(),
                    textAlign = TextAlign.Center,
                    color = Color.Red
                )
            }
        }
    }


    @Composable
    fun ShowSnackbar() {
        // This only reads the flag. The dialog appears or disappears depending on this value each
        // time the function runs.
        val state = viewModel.shouldShowDialog.value
        if (state) {
            // The empty onDismissRequest means back presses and taps outside do not close the
            // dialog. It goes away only when shouldShowDialog reads false.
            Dialog(
                onDismissRequest = {}
            ) {
                LoadingContent()
            }
        }
    }

    /**
     * Body of the pending tab. Each entry is rendered with its toString(), so any element type
     * works, and null entries show as "null". An empty list shows the no_pending message in the
     * centre instead.
     */
    @Composable
    fun PendingList(list: List<Any?>) {
        ShowSnackbar()
        if (!list.isEmpty()) {
            LazyColumn(modifier = Modifier.fillMaxWidth()) {
                items(list) { item ->
                    Text(text = item.toString())
                }
            }
        } else {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = stringResource(id = R.string.no_pending),
                    fontFamily = Font(R.font.nunito_sans_ttf).toFontFamily(),
                    fontSize = 18.sp,
                    modifier = Modifier.fillMaxWidth(),
                    textAlign = TextAlign.Center
                )
            }
        }
    }

    /**
     * Body of the reservations tab. It works the same way as PendingList but uses the
     * no_active_reservations message, and its list fills the whole size instead of only the width.
     */
    @Composable
    fun ReservationList(list: List<Any?>) {
        ShowSnackbar()
        if (!list.isEmpty()) {
            LazyColumn(modifier = Modifier.fillMaxSize()) {
                items(list) { item ->
                    Text(text = item.toString())
                }
            }
        } else {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = stringResource(id = R.string.no_active_reservations),
                    fontFamily = Font(R.font.nunito_sans_ttf).toFontFamily(),
                    fontSize = 18.sp,
                    modifier = Modifier.fillMaxWidth(),
                    textAlign = TextAlign.Center
                )
            }
        }
    }

    @Composable
    fun LoadingContent() {
        Box(modifier = Modifier.fillMaxSize()) {
            CircularProgressIndicator(
                modifier = Modifier.align(Alignment.Center),
                color = colorResource(R.color.blue)
            )
        }
    }

    @Composable
    fun RentalScreen(
        contentPadding: PaddingValues,
        title: String,
        reservationItems: List<Any?>,
        pendingItems: List<Any?>
    ) {
        // Initial tab: reservations (0), pending (1), or settings (2) when there is nothing to list
        val selectedTab = remember {
            // The remember block has no keys, so this index is worked out only once, when
            // RentalScreen first enters composition. Later changes to the lists do not move the
            // tab; only a tab tap does.
            val reservations = viewModel.reservations
            // The || short-circuits, so first() is only called on a non-empty reservations list.
            // When its endDate is today, the reservations tab wins even if pending items exist.
            val index = if (reservations.value.isEmpty() ||
                reservations.value.first().schedule.endDate != LocalDate.now()
            ) {
                val pending = viewModel.pending
                if (!pending.value.isEmpty()) {
                    1
                } else if (reservations.value.isEmpty() && pending.value.isEmpty()) {
                    2
                } else {
                    0
                }
            } else {
                0
            }
            mutableStateOf(index)
        }
        // The order of these titles must match the indices 0, 1 and 2 that the initial-tab logic
        // and the when below use.
        val tabTitles = listOf(
            stringResource(R.string.rental_reservations),
            stringResource(R.string.rental_pending),
            stringResource(R.string.action_settings)
        )
        Column(modifier = Modifier.fillMaxWidth()) {
            // The indicator looks up tabPositions by the selected index, so that index must stay
            // within the three tabs.
            ScrollableTabRow(
                selectedTabIndex = selectedTab.value,
                modifier = Modifier.padding(horizontal = 0.dp),
                containerColor = Color.White,
                edgePadding = 0.dp,
                indicator = { tabPositions ->
                    TabRowDefaults.Indicator(
                        Modifier.tabIndicatorOffset(tabPositions[selectedTab.value])
                    )
                },
                divider = {},
                tabs = {
                    tabTitles.forEachIndexed { index, tabTitle ->
                        Tab(
                            selected = selectedTab.value == index,
                            onClick = { selectedTab.value = index },
                            text = { Text(text = tabTitle) }
                        )
                    }
                }
            )
            Spacer(modifier = Modifier.height(15.dp))
            // zIndex(1f) draws the divider above its siblings in the Column, so its shadow is not
            // hidden by the tab body drawn after it.
            Divider(modifier = Modifier.shadow(4.dp).zIndex(1f))
            // Only one body is composed at a time, so only one ShowSnackbar check runs on each
            // pass.
            when (selectedTab.value) {
                0 -> ReservationList(reservationItems)
                1 -> PendingList(pendingItems)
                2 -> ShowSnackbarRoutine(title)
                else -> {}
            }
        }
        // Full-screen loading overlay while refreshing
        if (viewModel.isRefreshing.value) {
            // The interaction source is remembered so it stays the same while the overlay is
            // shown.
            val interactionSource = remember { MutableInteractionSource() }
            // The clickable has a no-op handler and no indication. It consumes taps that reach
            // this box, without a ripple.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .clickable(interactionSource = interactionSource, indication = null) {}
            ) {
                CircularProgressIndicator(
                    modifier = Modifier.align(Alignment.Center),
                    color = colorResource(R.color.blue)
                )
            }
        }
    }

    /**
     * The error observer is registered before setContent and tied to this activity's lifecycle, so
     * toasts are only delivered while the activity is at least started.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.errorEvents.observe(this) { error ->
            Toast.makeText(this, error.toString(), Toast.LENGTH_SHORT).show()
        }
        setContent {
            Scaffold { padding ->
                RentalScreen(
                    contentPadding = padding,
                    title = title.toString(),
                    reservationItems = viewModel.reservations.value,
                    pendingItems = viewModel.pending.value
                )
            }
        }
    }

}
