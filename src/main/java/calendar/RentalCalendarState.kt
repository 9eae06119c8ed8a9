package calendar

import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import com.dranovan.classifieds.feature.rentals.data.models.AvailableTime
import com.dranovan.classifieds.feature.rentals.data.models.DateTimes
import java.time.LocalDate
import model.DateSelectionStrategy

/** How many dates are picked and how the calendar picks them. */
data class CalendarConfig(val selectionCount: Int, val dateSelectionStrategy: DateSelectionStrategy)

/** The columns the times of a day are laid out in. */
data class HorizontalColumnProperties(val columns: Int = 3)

/** The free times of the picked day, with the start and end picked among them. */
data class AvailableTimesData(
    val times: List<DateTimes> = emptyList(),
    val start: DateTimes? = null,
    val end: AvailableTime? = null,
)

/** What the rental calendar shows and what has been picked in it. */
class RentalCalendarState {
    val selectedDates = mutableStateOf<List<LocalDate>>(emptyList())
    val filledDates = mutableStateOf<List<LocalDate>>(emptyList())
    val availableTimesData = mutableStateOf(AvailableTimesData())
    val horizontalColumnProperties = HorizontalColumnProperties()
    val strategy = mutableStateOf(DateSelectionStrategy.DAY)
    val config: State<CalendarConfig> = derivedStateOf { CalendarConfig(selectedDates.value.size, strategy.value) }
}
