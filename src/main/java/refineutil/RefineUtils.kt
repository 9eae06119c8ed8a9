package refineutil

import android.net.Uri
import refine.SearchRefinement

/** The web search link of a refinement, which the search results parse back (srp.SrpRepository). */
object RefineUtils {
    class SearchLink(private val link: Uri) {
        fun resolveUri(): Uri? = link.takeUnless { it == Uri.EMPTY }
    }

    @JvmStatic
    fun getSearchLink(refinement: SearchRefinement?): SearchLink? =
        refinement?.link?.let { SearchLink(it) }
}
