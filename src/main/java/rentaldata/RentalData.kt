package rentaldata

import androidx.compose.runtime.mutableStateOf
import com.dranovan.classifieds.feature.rentals.data.models.AvailableTime
import frequency.ListingFrequency
import java.time.LocalDate
import kotlinx.coroutines.flow.MutableStateFlow

/** One of a listing's rental rules: a predefined one names its key in [specialRule]. */
data class ListingRule(val rule: String, val specialRule: String? = null)

enum class RuleType { PREDEFINED, CUSTOM }

/** A rule as the rules screen shows it: its text and icon ([vector], -1 for none). */
data class RuleItem(val rule: String, val vector: Int, val type: RuleType)

/** How the listing is rented out (by the day or by the hour). */
data class RentalDays(val listingFrequency: ListingFrequency)

/** The dates (and, by the hour, the times) picked for a reservation. */
class DateSelection {
    val days = mutableStateOf(RentalDays(ListingFrequency.DAY))
    val selectedRange = mutableStateOf<List<LocalDate>>(emptyList())
    val timeRange = mutableStateOf(AvailableTime("", 0L) to AvailableTime("", 0L))
}

/** What the reservation screens share: the listing's rules and the dates being reserved. */
class RentalData {
    val listingRules = MutableStateFlow<List<ListingRule>>(emptyList())
    val dateSelection = DateSelection()
}
