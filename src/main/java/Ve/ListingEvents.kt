package Ve

import Ji.ListingCard
import com.dranovan.classifieds.model.Vertical

/** A listing card was tapped at [index] of the list shown in [source]. */
data class ListingClickEvent(val card: ListingCard?, val index: Int, val source: String, val vertical: Vertical)

/** A page of listing cards came into view after [offset] listings already shown in [source]. */
data class ListingsViewEvent(val cards: List<ListingCard?>, val offset: Int, val source: String, val vertical: Vertical)
