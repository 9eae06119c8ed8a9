/*
 * Hosts a Compose reservation calendar screen driven by the activity-scoped ReserveNowViewModel.
 * onCreate copies the "sellerId" intent extra into the view model before setContent, so the
 * available-times callback already has it when the calendar first asks for times.
 * ReserveNowContent reads the selection config, dates and time data from the view model's
 * calendarState cast to RentalCalendarState, blocks the last month of past days, and sends
 * selections back through setFlowOfSelectedDate. A red line under the calendar shows either a
 * selection prompt or the view model's error message.
 */
package com.dranovan.classifieds.feature.rentals.activities

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import base.BaseActivity
import calendar.RentalCalendarState
import com.dranovan.android.classifieds.R
import java.time.LocalDate
import model.DateSelectionStrategy
import ui.RentalCalendar
import viewmodel.ReserveNowViewModel

class ReserveNowActivity : BaseActivity(4) {

    val viewModel: ReserveNowViewModel by viewModels()

    @Composable
    fun ReserveNowContent(paddingValues: PaddingValues) {
        // Only the Scaffold's bottom padding is used; the top spacing comes from the fixed
        // spacers, and the sides get a fixed 20.dp.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(bottom = paddingValues.calculateBottomPadding())
                .padding(horizontal = 20.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(modifier = Modifier.height(35.dp))

            Text(
                text = stringResource(R.string.reserve_calendar_header),
                fontSize = 18.sp,
                fontFamily = FontFamily(Font(R.font.nunito_sans_ttf)),
            )

            // The summary is gray while nothing is selected (selectionCount 0) and black once
            // anything is.
            Text(
                text = viewModel.getSelectionSummary(this@ReserveNowActivity),
                color = if ((viewModel.calendarState as RentalCalendarState).config.value.selectionCount == 0)
                    Color.Gray
                else
                    Color.Black,
                fontSize = 14.sp,
                fontFamily = FontFamily(Font(R.font.nunito_sans_ttf)),
            )

            Spacer(modifier = Modifier.height(35.dp))

            // With the HOUR strategy the blocked range ends yesterday, so today can still be
            // booked by time; with any other strategy today itself is blocked.
            var today = LocalDate.now()
            if ((viewModel.calendarState as RentalCalendarState).config.value.dateSelectionStrategy == DateSelectionStrategy.HOUR) {
                today = today.minusDays(1)
            }
            // Every day from one month before today through today
            var day = today.minusMonths(1)
            val pastDates = ArrayList<LocalDate>()
            // !isAfter makes the end inclusive, so the set holds 29 to 32 dates depending on month
            // length, and dates older than one month are not in it.
            while (!day.isAfter(today)) {
                pastDates.add(day)
                day = day.plusDays(1)
            }

            // filledDates is turned into a new set on every recomposition; onApply forwards the
            // chosen timestamp, and each fetch uses the sellerId stored in onCreate.
            RentalCalendar(
                selectedDatesState = (viewModel.calendarState as RentalCalendarState).selectedDates,
                filledDatesState = (viewModel.calendarState as RentalCalendarState).filledDates.value.toSet(),
                blockedDateState = pastDates.toSet(),
                availableTimesDataState = (viewModel.calendarState as RentalCalendarState).availableTimesData,
                horizontalColumnProperties = (viewModel.calendarState as RentalCalendarState).horizontalColumnProperties,
                dateSelectionStrategy = (viewModel.calendarState as RentalCalendarState).config.value.dateSelectionStrategy,
                onApply = { timestamp -> viewModel.setFlowOfSelectedDate(timestamp) },
                onFetchAvailableTimes = { timestamp ->
                    viewModel.fetchAvailableTimes(sellerId = viewModel.sellerId, itemId = "", date = timestamp)
                }
            )

            // If the prompt flag is set, the prompt is shown instead of any error message; the
            // line is hidden only when the flag is false and the error is empty.
            if (viewModel.showSelectionPrompt.value || viewModel.errorMessage.value.isNotEmpty()) {

                Text(
                    text = if (viewModel.showSelectionPrompt.value) {
                        getString(
                            if ((viewModel.calendarState as RentalCalendarState).config.value.dateSelectionStrategy != DateSelectionStrategy.HOUR) {
                                R.string.select_available_dates
                            } else {
                                R.string.select_available_times
                            }
                        )
                    } else {
                        viewModel.errorMessage.value
                    },
                    color = Color.Red,
                    fontSize = 14.sp,
                    fontFamily = FontFamily(Font(R.font.nunito_sans_ttf)),
                )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra becomes an empty string; this runs before setContent so the first fetch
        // already has it.
        viewModel.sellerId = intent.getStringExtra("sellerId") ?: ""

        setContent {
            Scaffold { paddingValues ->
                ReserveNowContent(paddingValues)
            }
        }
    }
}
