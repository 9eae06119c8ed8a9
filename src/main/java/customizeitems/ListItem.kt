package customizeitems

import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.model.SavedSearch

/**
 * A row of the add-sections list: a [section] heading ("savedSearch", "favorites", "myListings",
 * "featured"), a group the member can add (its vertical, and the saved search for saved-search
 * groups), or the prompt to create a first saved search.
 */
class ListItem(
    val type: Type,
    val section: String,
    val vertical: Vertical = Vertical.Undefined,
    val savedSearch: SavedSearch? = null,
) {
    enum class Type { HEADING, GROUP, CREATE }
}
