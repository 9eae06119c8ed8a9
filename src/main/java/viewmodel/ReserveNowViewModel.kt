/*
 * Drives the reservation date picker for one seller's item. Assigning a new sellerId launches
 * load, which reads the calendar settings to choose the selection strategy and the listing rules,
 * then the busy dates. Picking a day calls fetchAvailableTimes. setFlowOfSelectedDate copies the
 * choice into the shared RentalData, and getSelectionSummary renders it as text. Failures only set
 * errorMessage.
 */
package viewmodel

import android.app.Application
import android.content.Context
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import calendar.AvailableTimesData
import calendar.RentalCalendarState
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.rentals.data.RentalsRepository
import com.dranovan.classifieds.feature.rentals.data.models.AvailableDateTimesResponse
import com.dranovan.classifieds.feature.rentals.data.models.AvailableDatesResponse
import com.dranovan.classifieds.feature.rentals.data.models.AvailableTime
import com.dranovan.classifieds.feature.rentals.data.models.RentalCalendarResponse
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import frequency.ListingFrequency
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.launch
import model.DateSelectionStrategy
import network.ApiClient
import network.ApiFailure
import network.ApiSuccess
import rentaldata.ListingRule
import rentaldata.RentalData
import rentaldata.RentalDays

/**
 * Picking the dates (or the day and times) of a reservation of [sellerId]'s item: the owner's
 * calendar settings and taken days from the back end, the free times of a picked day, and the
 * picked dates handed on to the contact-info step through [RentalData].
 */
class ReserveNowViewModel(application: Application, private val rentalData: RentalData) : AndroidViewModel(application) {

    private val repository = RentalsRepository(ApiClient(application.getString(R.string.api_base_url)))
    private val dayFormatter = DateTimeFormatter.ofPattern("MMM d")

    val calendarState = RentalCalendarState()
    val showSelectionPrompt = mutableStateOf(false)
    val errorMessage = mutableStateOf("")

    var sellerId: String = ""
        set(value) {
            // Only a change triggers a load. The new value is passed in because field still holds
            // the old one here.
            if (field != value) load(value)
            field = value
        }

    /**
     * Both fetches run in sequence in one coroutine. A failed calendar fetch still lets the busy
     * dates load, and a second failure overwrites the first message.
     */
    private fun load(seller: String) = viewModelScope.launch {
        val query = repository.sellerQuery(seller)
        when (val calendar = repository.fetch("rentals/calendar$query", JsonObject::class.java)) {
            is ApiSuccess -> {
                val settings = Gson().fromJson(calendar.data, RentalCalendarResponse::class.java).data.settings
                val frequency = ListingFrequency.of(settings.event.timeUnit)
                // Matches the two enums by constant name, so valueOf throws if the frequency has
                // no strategy of the same name.
                calendarState.strategy.value = DateSelectionStrategy.valueOf(frequency.name)
                rentalData.dateSelection.days.value = RentalDays(frequency)
                // Rules are read from the raw JSON's data.rules. A missing or null value makes
                // Gson return null, which becomes an empty list.
                rentalData.listingRules.value = Gson().fromJson(
                    calendar.data.getAsJsonObject("data").get("rules"),
                    object : TypeToken<List<ListingRule>>() {}.type,
                ) ?: emptyList()
            }
            is ApiFailure -> errorMessage.value = calendar.error.message
        }
        // Busy dates arrive as ISO text and are parsed into LocalDate values; a null list gives
        // none.
        when (val dates = repository.fetch("rentals/availableDates$query", AvailableDatesResponse::class.java)) {
            is ApiSuccess -> calendarState.filledDates.value = dates.data.data.busyDates.orEmpty().map(LocalDate::parse)
            is ApiFailure -> errorMessage.value = dates.error.message
        }
    }

    /** The free times of the day starting at [date] (epoch seconds); [sellerId] empty for this screen's seller. */
    fun fetchAvailableTimes(sellerId: String, itemId: String, date: Long) = viewModelScope.launch {
        val day = Instant.ofEpochSecond(date).atZone(ZoneId.systemDefault()).toLocalDate()
        // Further parameters follow sellerQuery's output with "&", and itemId is left out when
        // empty.
        val path = "rentals/availableTimes" + repository.sellerQuery(sellerId.ifEmpty { this@ReserveNowViewModel.sellerId }) +
            "&date=$day" + (if (itemId.isEmpty()) "" else "&itemId=$itemId")
        when (val times = repository.fetch(path, AvailableDateTimesResponse::class.java)) {
            is ApiSuccess -> calendarState.availableTimesData.value = AvailableTimesData(times.data.data.availableTimes)
            is ApiFailure -> errorMessage.value = times.error.message
        }
    }

    /** Apply: the picked dates (and times) go on to the reservation; with nothing picked the screen asks for it. */
    fun setFlowOfSelectedDate(timestamp: Long) {
        val dates = calendarState.selectedDates.value
        val times = calendarState.availableTimesData.value
        val byHour = calendarState.strategy.value == DateSelectionStrategy.HOUR
        // && binds tighter than ||, so the missing-time check only applies to hourly selection. A
        // zero timestamp or no picked day always prompts.
        showSelectionPrompt.value = timestamp == 0L || dates.isEmpty() || byHour && (times.start == null || times.end == null)
        if (showSelectionPrompt.value) return
        rentalData.dateSelection.selectedRange.value = dates
        if (byHour) {
            rentalData.dateSelection.timeRange.value = AvailableTime(times.start!!.label, times.start.timestamp) to times.end!!
        }
    }

    /**
     * With hourly selection this shows the first day and any time labels joined by " - ".
     * Otherwise it builds a plural string from the day count and the list's first and last entries
     * as stored.
     */
    fun getSelectionSummary(context: Context): String {
        val dates = calendarState.selectedDates.value
        val times = calendarState.availableTimesData.value
        return when {
            dates.isEmpty() -> context.getString(R.string.reserve_nothing_selected)
            calendarState.strategy.value == DateSelectionStrategy.HOUR ->
                listOfNotNull(dayFormatter.format(dates[0]), times.start?.label, times.end?.label).joinToString(" - ")
            else -> context.resources.getQuantityString(
                R.plurals.reserve_days_selected, dates.size, dates.size,
                dayFormatter.format(dates.first()), dayFormatter.format(dates.last()),
            )
        }
    }
}
