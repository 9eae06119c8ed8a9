package injection

import kotlinx.coroutines.flow.MutableStateFlow
import rentaldata.ListingRule
import rentaldata.RentalData

/** The rules the rental rules screen edits, taken from the listing's rental data. */
class RentalRulesViewModelFactory(private val rentalData: RentalData) {
    val rules = MutableStateFlow<List<ListingRule>>(emptyList())

    suspend fun refreshRules() {
        rules.emit(rentalData.listingRules.value)
    }

    /** The listing's rules become [texts]: a rule kept keeps its key, a new one is custom. */
    fun saveRules(texts: List<String>) {
        val known = rules.value.associateBy { it.rule }
        rentalData.listingRules.value = texts.map { known[it] ?: ListingRule(it) }
        rules.value = rentalData.listingRules.value
    }
}
