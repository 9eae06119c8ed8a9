/*
 * Draws a grid of days for two months, then, in hour mode, a grid of time labels, and then the
 * apply button. The picked days live in selectedDatesState and the picked times in
 * availableTimesDataState, both owned by the caller. Taps write to these states, and recomposition
 * repaints the cells. Free times are requested through onFetchAvailableTimes, and the time grid
 * shows whatever availableTimesDataState holds.
 */
package ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import calendar.AvailableTimesData
import calendar.HorizontalColumnProperties
import com.dranovan.classifieds.R
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.TextStyle
import java.util.Locale
import model.DateSelectionStrategy

/**
 * Gives the epoch second of local midnight in the device's zone, the form both callbacks receive.
 * For example, in a UTC+2 zone a day maps to 22:00 UTC of the day before.
 */
private fun LocalDate.epochSecond(): Long = atStartOfDay(ZoneId.systemDefault()).toEpochSecond()

/**
 * The reservation calendar: this month and the next, day by day. Filled (taken) and blocked (past)
 * days can't be picked. By the day, a first tap picks a day and a later day with no taken day
 * between makes the range; by the hour, a tap picks the day, asks for its free times and shows them
 * to pick a start and an end. Apply hands on the first picked day.
 */
@Composable
fun RentalCalendar(
    selectedDatesState: MutableState<List<LocalDate>>,
    filledDatesState: Set<LocalDate>,
    blockedDateState: Set<LocalDate>,
    availableTimesDataState: MutableState<AvailableTimesData>,
    horizontalColumnProperties: HorizontalColumnProperties,
    dateSelectionStrategy: DateSelectionStrategy,
    onApply: (Long) -> Unit,
    onFetchAvailableTimes: (Long) -> Unit,
) {
    val selected = selectedDatesState.value
    fun pick(day: LocalDate) {
        // A range can grow only from exactly one picked day. Once a range exists, singleOrNull
        // gives null, so the next tap starts over with a single day.
        val first = selected.singleOrNull()
        // Example: with the 3rd picked, a tap on the 6th gives the 3rd, 4th, 5th and 6th if
        // neither the 4th nor the 5th is filled. A filled day strictly between, or a tap on the
        // same or an earlier day, falls to the single-day branch.
        selectedDatesState.value =
            if (dateSelectionStrategy == DateSelectionStrategy.DAY && first != null && day.isAfter(first) &&
                filledDatesState.none { it.isAfter(first) && it.isBefore(day) }
            ) {
                generateSequence(first) { it.plusDays(1) }.takeWhile { !it.isAfter(day) }.toList()
            } else {
                listOf(day)
            }
        if (dateSelectionStrategy == DateSelectionStrategy.HOUR) {
            // Old times are cleared before the request, so the previous day's slots and its chosen
            // start and end don't show for the new day.
            availableTimesDataState.value = AvailableTimesData()
            onFetchAvailableTimes(day.epochSecond())
        }
    }
    Column {
        // This is the first of the current month; the loop draws that month and the one after it.
        val month = LocalDate.now().withDayOfMonth(1)
        for (start in listOf(month, month.plusMonths(1))) {
            Text(start.month.getDisplayName(TextStyle.FULL, Locale.getDefault()) + " " + start.year)
            val days = (1..start.lengthOfMonth()).map { start.withDayOfMonth(it) }
            // Leading nulls place day 1 under its weekday, with Sunday first. DayOfWeek runs from
            // Monday 1 to Sunday 7, so % 7 gives 0 blanks for a Sunday and 6 for a Saturday.
            val cells = List(start.dayOfWeek.value % 7) { null } + days
            cells.chunked(7).forEach { week ->
                Row {
                    week.forEach { day ->
                        val free = day != null && day !in filledDatesState && day !in blockedDateState
                        Box(
                            Modifier.weight(1f).aspectRatio(1f)
                                .background(if (day != null && day in selected) Color(0xFF1E6FD9) else Color.Transparent)
                                .semantics { if (day != null) contentDescription = day.toString() }
                                .clickable(enabled = free) { pick(day!!) },
                            contentAlignment = Alignment.Center,
                        ) {
                            if (day != null) Text("${day.dayOfMonth}", color = if (free) Color.Black else Color.LightGray)
                        }
                    }
                    // The last week can be short, so filler boxes of equal weight keep its cells
                    // as wide as those of a full week.
                    repeat(7 - week.size) { Box(Modifier.weight(1f)) }
                }
            }
        }
        if (dateSelectionStrategy == DateSelectionStrategy.HOUR && selected.isNotEmpty()) {
            val times = availableTimesDataState.value
            // Once a start is chosen, the grid offers that start's end times instead of the day's
            // full list.
            val options = times.start?.endTimeArray?.map { it.label to it.timestamp }
                ?: times.times.map { it.label to it.timestamp }
            options.chunked(horizontalColumnProperties.columns).forEach { row ->
                Row {
                    row.forEach { (label, timestamp) ->
                        val chosen = timestamp == times.start?.timestamp || timestamp == times.end?.timestamp
                        Text(
                            label,
                            Modifier.weight(1f).padding(4.dp)
                                .background(if (chosen) Color(0xFF1E6FD9) else Color(0xFFE0E0E0))
                                .clickable {
                                    // The first tap sets the start, and later taps set the end
                                    // from the start's end-time list. A tap after an end exists
                                    // just replaces the end.
                                    availableTimesDataState.value = if (times.start == null) {
                                        times.copy(start = times.times.first { it.timestamp == timestamp })
                                    } else {
                                        times.copy(end = times.start.endTimeArray.first { it.timestamp == timestamp })
                                    }
                                }
                                .padding(8.dp),
                        )
                    }
                }
            }
        }
        // Only the first picked day reaches onApply, and 0 is passed when nothing is picked.
        // Chosen times stay in availableTimesDataState and are not passed here.
        Button(onClick = { onApply(selected.firstOrNull()?.epochSecond() ?: 0L) }) {
            Text(stringResource(R.string.reserve_apply))
        }
    }
}
