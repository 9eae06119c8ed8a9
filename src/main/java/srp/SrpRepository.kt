package srp

import android.net.Uri
import com.dranovan.classifieds.model.Vertical

/**
 * The searches the results screens show, one per vertical, and the reading of web search links
 * (https://<host>/search/<category>/<subCategory>/keyword/<text>/zip/<zip>/miles/<n>/...) into
 * search parameters.
 */
class SrpRepository {
    class ParsedSearch(
        val keyword: String,
        val zip: String,
        val radius: Int,
        val searchParams: Map<String, String>,
    ) {
        // used by feature/savedsearches/CreateSavedSearchActivity.kt
        val query: Map<String, String> get() = searchParams
    }

    private val searches = HashMap<Vertical, Map<String, String>>()

    /** Null when the link is not a search link. */
    suspend fun parseSearchUri(uri: Uri, vertical: Vertical): ParsedSearch? {
        val segments = uri.pathSegments
        if (segments.isEmpty() || !segments[0].equals("search", true)) return null
        val params = LinkedHashMap<String, String>()
        val positional = listOf("category", "subCategory")
        var free = 0
        var index = 1
        while (index < segments.size) {
            val segment = segments[index]
            if (segment in NAMED_KEYS && index + 1 < segments.size) {
                params[segment] = segments[index + 1]
                index += 2
            } else {
                if (free < positional.size) params[positional[free++]] = segment
                index++
            }
        }
        for (name in uri.queryParameterNames) {
            uri.getQueryParameter(name)?.let { params[name] = it }
        }
        return ParsedSearch(
            keyword = params["keyword"] ?: "",
            zip = params["zip"] ?: "",
            radius = params["miles"]?.toDoubleOrNull()?.toInt() ?: 0,
            searchParams = params,
        )
    }

    /** Makes [searchParams] the search the vertical's results screen shows. */
    fun applySearch(vertical: Vertical, searchParams: Map<String, String>) {
        searches[vertical] = searchParams
    }

    fun currentSearch(vertical: Vertical): Map<String, String> = searches[vertical] ?: emptyMap()

    companion object {
        /** Path segments that name a value: the next segment holds it. */
        val NAMED_KEYS = setOf("keyword", "expandSearch", "zip", "miles", "priceFrom", "priceTo", "sort")
    }

    // used by feature/savedsearches/CreateSavedSearchActivity.kt: an edited saved search's link read back
    suspend fun parseUri(uri: Uri, vertical: Vertical): ParsedSearch? = parseSearchUri(uri, vertical)

    fun applyQuery(vertical: Vertical, query: Map<String, String>?) = applySearch(vertical, query ?: emptyMap())
}
