/*
 * Holds the reservation contact form as Compose state. Each change handler stores its field and
 * clears that field's error. submit() checks every field at once, builds the request body from the
 * form and the shared date selection, and posts it. isSubmitting stays true while the post runs,
 * and contactSubmitResult becomes true only when the call returns ApiSuccess.
 */
package reservation

import android.app.Application
import android.net.Uri
import android.util.Patterns
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.rentals.data.RentalsRepository
import com.google.gson.JsonObject
import frequency.ListingFrequency
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.launch
import network.ApiClient
import network.ApiSuccess
import rentaldata.DateSelection
import rentaldata.RentalData

/**
 * The contact step of a reservation: the requester's name, e-mail and phone and the agreement to the
 * owner's rules, checked and sent with the picked dates ([RentalData.dateSelection]).
 * [contactSubmitResult] is null until sent, then whether the owner's calendar took it.
 */
class ReserveContactInfoViewModel(application: Application, private val rentalData: RentalData) : AndroidViewModel(application) {

    private val repository = RentalsRepository(ApiClient(application.getString(R.string.api_base_url)))

    /**
     * The caller sets this before submit(). It is sent as it is, so it stays empty if never set.
     */
    var sellerId: String = ""
    val contactName = mutableStateOf("")
    val email = mutableStateOf("")
    val phone = mutableStateOf("")
    val isAgreed = mutableStateOf(false)
    val nameError = mutableStateOf(false)
    val emailError = mutableStateOf(false)
    val phoneError = mutableStateOf(false)
    val agreementError = mutableStateOf(false)
    val isSubmitting = mutableStateOf(false)
    val contactSubmitResult = mutableStateOf<Boolean?>(null)
    val ownerRules = mutableStateOf<Uri?>(null)

    val dateSelection: DateSelection get() = rentalData.dateSelection
    val dateFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("EEEE, MMMM d, yyyy")
    val startDateFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("EEEE, MMMM d")
    val endDateFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("EEEE, MMMM d, yyyy")

    fun onNameChange(value: String) {
        contactName.value = value
        nameError.value = false
    }

    fun onEmailChange(value: String) {
        email.value = value
        emailError.value = false
    }

    fun onPhoneNumChange(value: String) {
        phone.value = value
        phoneError.value = false
    }

    fun onDataChange(agreed: Boolean) {
        isAgreed.value = agreed
        agreementError.value = false
    }

    /** Sends the reservation once every field is filled right and the rules are agreed to. */
    fun submit() {
        // All four errors are set before the early return, so every faulty field shows at once
        // instead of one at a time.
        nameError.value = contactName.value.isBlank()
        emailError.value = !Patterns.EMAIL_ADDRESS.matcher(email.value.trim()).matches()
        // Only digits count, so "(801) 555-1234" passes with ten digits, while a number with a
        // one-digit country code has eleven and fails.
        phoneError.value = phone.value.count(Char::isDigit) != 10
        agreementError.value = !isAgreed.value
        val dates = dateSelection.selectedRange.value
        // An empty date range stops the send without setting any error flag.
        if (nameError.value || emailError.value || phoneError.value || agreementError.value || dates.isEmpty()) return
        val zone = ZoneId.systemDefault()
        val byHour = dateSelection.days.value.listingFrequency == ListingFrequency.HOUR
        val body = JsonObject().apply {
            addProperty("sellerId", sellerId)
            addProperty("name", contactName.value.trim())
            addProperty("email", email.value.trim())
            addProperty("phone", phone.value.filter(Char::isDigit))
            // For hourly rentals the picked times' timestamps are sent. For daily rentals the
            // range starts at midnight of its first day in the device's zone.
            addProperty("startTime", if (byHour) dateSelection.timeRange.value.first.timestamp else dates.first().atStartOfDay(zone).toEpochSecond())
            // The end is the midnight after the last day, so a one-day range ends at the next
            // midnight and the last day is fully covered.
            addProperty("endTime", if (byHour) dateSelection.timeRange.value.second.timestamp else dates.last().plusDays(1).atStartOfDay(zone).toEpochSecond())
        }
        isSubmitting.value = true
        viewModelScope.launch {
            // Any result other than ApiSuccess, a failure included, is stored as false.
            contactSubmitResult.value = repository.fetch("rentals/reserve", JsonObject::class.java, body.toString()) is ApiSuccess
            isSubmitting.value = false
        }
    }
}
