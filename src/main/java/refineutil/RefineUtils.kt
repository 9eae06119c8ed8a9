package refineutil

import android.net.Uri
import com.dranovan.classifieds.model.Vertical
import refine.SearchRefinement

/** The web search link of a refinement, which the search results parse back (srp.SrpRepository). */
object RefineUtils {
    class SearchLink(private val link: Uri) {
        fun resolveUri(): Uri? = link.takeUnless { it == Uri.EMPTY }
    }

    /** The site that lists each vertical's searches. */
    private val SEARCH_HOSTS = mapOf(
        Vertical.General to "marketplace.example",
        Vertical.Cars to "autos.example",
        Vertical.Jobs to "jobs.classifieds.example",
        Vertical.Homes to "homes.classifieds.example",
        Vertical.RentalHomes to "homes.classifieds.example",
        Vertical.Communities to "homes.classifieds.example",
    )

    /** The web link of a search of [vertical] with [params] (https://<site>/search?name=value...). */
    @JvmStatic
    fun searchLink(vertical: Vertical, params: Map<String, String>): Uri {
        val builder = Uri.Builder().scheme("https")
            .authority(SEARCH_HOSTS[vertical] ?: SEARCH_HOSTS.getValue(Vertical.General))
            .appendPath("search")
        params.forEach { (name, value) -> builder.appendQueryParameter(name, value) }
        return builder.build()
    }

    @JvmStatic
    fun getSearchLink(refinement: SearchRefinement?): SearchLink? =
        refinement?.link?.let { SearchLink(it) }
}
