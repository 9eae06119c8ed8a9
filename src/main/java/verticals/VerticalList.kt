package verticals

import com.dranovan.classifieds.model.Vertical

/**
 * Rules that group the verticals: which ones charge for a listing, which are sold only as a
 * subscription, and which save a search straight away (they have no refine form to name it in).
 */
object VerticalList {

    /** Verticals whose listings carry a posting fee (General charges only in some categories). */
    val paidVerticals: List<Vertical> =
        listOf(Vertical.Cars, Vertical.Homes, Vertical.RentalHomes, Vertical.Jobs, Vertical.Services)

    /** Business listings (Services) are a subscription, not a single posting. */
    fun isSubScriptionOnly(vertical: Vertical?): Boolean = vertical == Vertical.Services

    /** Services searches have no refine form, so they are saved without the name check. */
    fun supportsQuickSave(vertical: Vertical?): Boolean = vertical == Vertical.Services

    /** The label shown for a saved search's description; null when there is none. */
    fun descriptionLabel(vertical: Vertical?, description: String?): String? =
        if (vertical == null || description.isNullOrBlank()) null else description.trim()
}
