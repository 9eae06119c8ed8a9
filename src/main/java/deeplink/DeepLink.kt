package deeplink

import android.net.Uri
import appdata.AppData
import com.dranovan.classifieds.model.Vertical
import destinations.Destination
import refine.SearchRefinement
import srp.SrpRepository

/**
 * A link into the app (web link of the marketplace sites, or the app's own scheme) read into
 * where it leads: an app place ([DeepLinkType]), a listing by [id], or a search ([refineOptions],
 * [keyword]; [selectAll] for a search with no filters).
 */
open class DeepLink(
    val link: Uri,
    val destination: Destination,
    private val vertical: Vertical,
    val id: String? = null,
    val refineOptions: SearchRefinement? = null,
    val selectAll: Boolean = false,
    val keyword: String? = null,
) {
    fun vertical(): Vertical = vertical

    companion object {
        const val APP_SCHEME = "classifieds"

        /** The vertical of each marketplace site. */
        private val HOSTS = mapOf(
            "www.classifieds.example" to Vertical.General,
            "classifieds.example" to Vertical.General,
            "marketplace.example" to Vertical.General,
            "listings.example" to Vertical.General,
            "autos.example" to Vertical.Cars,
            "jobs.classifieds.example" to Vertical.Jobs,
            "homes.classifieds.example" to Vertical.Homes,
            "homes.dranovan.com" to Vertical.Homes,
        )

        suspend fun canHandle(uri: Uri, appData: AppData, srpRepository: SrpRepository): Boolean =
            parse(uri, appData, srpRepository) != null

        /** Null for a link the app does not open itself. */
        suspend fun parse(uri: Uri, appData: AppData, srpRepository: SrpRepository): DeepLink? {
            val segments: List<String>
            val siteVertical: Vertical
            when {
                uri.scheme.equals(APP_SCHEME, true) -> {
                    segments = listOfNotNull(uri.host) + uri.pathSegments
                    siteVertical = Vertical.General
                }
                uri.scheme.equals("https", true) || uri.scheme.equals("http", true) -> {
                    siteVertical = HOSTS[uri.host?.lowercase()] ?: return null
                    segments = uri.pathSegments
                }
                else -> return null
            }
            if (segments.isEmpty()) return null
            val vertical = uri.getQueryParameter("vertical")?.let { Vertical.from(it) }
                ?.takeIf { it != Vertical.Undefined } ?: siteVertical

            DeepLinkType.fromPath(segments[0])?.let {
                return DeepLink(uri, Destination(it), vertical)
            }
            val listing = Destination(DeepLinkType.Listing)
            return when (segments[0].lowercase()) {
                "listing" -> segments.getOrNull(1)?.let { DeepLink(uri, listing, vertical, id = it) }
                "community" -> segments.getOrNull(1)?.let { slug ->
                    val floorPlan = segments.getOrNull(3)
                    if (segments.getOrNull(2) == "floorplan" && floorPlan != null) {
                        ChildSlugDeepLink(uri, listing, Vertical.FloorPlans, floorPlan, slug)
                    } else {
                        SlugDeepLink(uri, listing, Vertical.Communities, slug)
                    }
                }
                "search" -> {
                    val parsed = srpRepository.parseSearchUri(uri, vertical) ?: return null
                    val values = parsed.searchParams.map { (name, value) ->
                        SearchRefinement.Value(if (name == "keyword") "search" else name, value)
                    }
                    DeepLink(
                        uri, Destination(DeepLinkType.Search), vertical,
                        refineOptions = if (values.isEmpty()) null else SearchRefinement(vertical, uri, values),
                        selectAll = values.isEmpty(),
                        keyword = parsed.keyword.ifEmpty { null },
                    )
                }
                else -> null
            }
        }
    }
}

/** A link to a listing named by its slug (communities). */
open class SlugDeepLink(link: Uri, destination: Destination, vertical: Vertical, slug: String) :
    DeepLink(link, destination, vertical, id = slug)

/** A link to a listing inside another one (a community's floor plan): [parentSlug] names the parent. */
class ChildSlugDeepLink(link: Uri, destination: Destination, vertical: Vertical, slug: String, val parentSlug: String) :
    SlugDeepLink(link, destination, vertical, slug)
