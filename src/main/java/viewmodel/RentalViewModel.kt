/*
 * Loads the signed-in owner's reservations into Compose state. Construction starts a load. refresh
 * raises isRefreshing and asks RentalsRepository for the member's reservations. Each result is
 * wrapped with dates taken from its time fields, then split by confirmation status. A failure
 * posts its message to errorEvents and leaves both lists as they were.
 */
package viewmodel

import android.app.Application
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.rentals.data.RentalsRepository
import com.dranovan.classifieds.feature.rentals.data.models.RentalReservationData
import com.dranovan.classifieds.model.AppData
import kotlinx.coroutines.launch
import network.ApiClient
import network.ApiFailure
import network.ApiSuccess
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

/** The dates a reservation runs over. */
data class ReservationSchedule(val startDate: LocalDate, val endDate: LocalDate)

/** One reservation of the owner's items; the scheduler lists it by its text. */
data class RentalReservation(val data: RentalReservationData, val schedule: ReservationSchedule) {
    /**
     * A title T, a requester named R and time labels 9:00 and 17:00 give "T: R, 9:00 - 17:00".
     */
    override fun toString(): String =
        "${data.title}: ${data.requester.name}, ${data.time.startLabel} - ${data.time.endLabel}"
}

/**
 * The signed-in owner's reservations: confirmed ones in [reservations], those waiting for the
 * owner in [pending]. A failed load is sent to [errorEvents].
 */
class RentalViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = RentalsRepository(ApiClient(application.getString(R.string.api_base_url)))

    val reservations = mutableStateOf<List<RentalReservation>>(emptyList())
    val pending = mutableStateOf<List<RentalReservation>>(emptyList())
    val shouldShowDialog = mutableStateOf(false)
    val isRefreshing = mutableStateOf(false)
    val errorEvents = MutableLiveData<String>()

    init {
        refresh()
    }

    fun refresh() {
        isRefreshing.value = true
        viewModelScope.launch {
            // With no current member id, an empty id is sent rather than the call being skipped.
            when (val result = repository.getReservations(AppData.currentUser.memberId ?: "")) {
                is ApiSuccess -> {
                    val all = result.data.map { RentalReservation(it, scheduleOf(it)) }
                    // Status is compared with the exact lower-case "pending". Every other value
                    // goes to reservations, so each loaded reservation lands in exactly one of the
                    // two lists.
                    reservations.value = all.filter { it.data.confirmationStatus != PENDING }
                    pending.value = all.filter { it.data.confirmationStatus == PENDING }
                }
                is ApiFailure -> errorEvents.value = result.error.message
            }
            // Reached after either branch, so the indicator also drops after a failed load.
            isRefreshing.value = false
        }
    }

    private fun scheduleOf(reservation: RentalReservationData): ReservationSchedule {
        val time = reservation.time
        // Epoch seconds take precedence and become a date in the device's time zone. Otherwise the
        // text is parsed as an ISO yyyy-MM-dd date, and a null text makes that parse throw.
        fun date(epochSeconds: Long?, text: String?): LocalDate =
            epochSeconds?.let { Instant.ofEpochSecond(it).atZone(ZoneId.systemDefault()).toLocalDate() }
                ?: LocalDate.parse(text)
        // Start and end fall back to the shared date field when their own date text is null.
        val start = date(time.startTime, time.startDate ?: time.date)
        return ReservationSchedule(start, date(time.endTime, time.endDate ?: time.date))
    }

    private companion object {
        const val PENDING = "pending"
    }
}
