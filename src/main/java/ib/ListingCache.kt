package ib

import Zi.ListingFormState
import com.dranovan.classifieds.model.Vertical

/** The drafts of the place-a-listing forms kept while the app runs, one per vertical. */
class ListingCache {
    private val drafts = HashMap<Vertical, ListingFormState>()

    /** The id the back end gave each vertical's draft, kept as a stub, so that publishing it posts that listing. */
    val draftIds = HashMap<Vertical, String>()

    fun get(vertical: Vertical): ListingFormState? = drafts[vertical]

    fun put(vertical: Vertical, form: ListingFormState) {
        drafts[vertical] = form
    }

    fun remove(vertical: Vertical) {
        drafts.remove(vertical)
        draftIds.remove(vertical)
    }
}
