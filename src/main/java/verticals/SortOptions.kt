package verticals

import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.model.api.ListingTypeMeta

/** The sort orders a saved search of [vertical] may use, default first (ListingTypeMeta's list). */
class SortOptions(private val vertical: Vertical) {

    /** One sort order: the search's sort key and the text shown for it. */
    class Option(val value: String, val label: String)

    fun sortOptions(): List<Option> =
        ListingTypeMeta(vertical).getSortParams().map { Option(it.key, it.name) }
}
