package ib

import Zi.ListingFormState
import com.dranovan.classifieds.model.Vertical

/** The drafts of the place-a-listing forms kept while the app runs, one per vertical. */
class ListingCache {
    private val drafts = HashMap<Vertical, ListingFormState>()

    fun get(vertical: Vertical): ListingFormState? = drafts[vertical]

    fun put(vertical: Vertical, form: ListingFormState) {
        drafts[vertical] = form
    }

    fun remove(vertical: Vertical) {
        drafts.remove(vertical)
    }
}
