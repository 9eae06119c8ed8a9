/*
 * Loads search results a page at a time from a GraphQL endpoint on a background thread and shows
 * them in a Compose list. The list, paging info and loading and failure flags are Compose state
 * held by the fragment, so each write redraws Results. onViewCreated starts the first load.
 * loadPage builds the query variables from the arguments and the vertical, then posts the parsed
 * page back to the main thread. The last row of the list asks for the next page using the cursor
 * of the previous one. The loading flag stops a second request from starting while one is running.
 */
package srp

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.dp
import androidx.fragment.app.Fragment
import com.dranovan.classifieds.feature.newSearch.data.models.PageInfo
import com.dranovan.classifieds.feature.newSearch.data.models.SearchListingEdge
import com.dranovan.classifieds.feature.newSearch.data.models.SearchListingNode
import com.dranovan.classifieds.model.Vertical
import com.google.gson.Gson
import com.google.gson.JsonObject
import retrofit.RestAdapter
import retrofit.http.Body
import retrofit.http.POST
import kotlin.concurrent.thread

/**
 * The compose search results list. Its arguments name the search ("vertical" as the ordinal of
 * [Vertical], "EXTRA_CATEGORY", "EXTRA_SUBCATEGORY", "EXTRA_KEYWORD"); it asks the back end's
 * GraphQL searchListings for it a page at a time, shows each listing's title, price and place,
 * and asks for the next page when the end of the list shows and the last page said there is one.
 */
class SearchResultsFragment : Fragment() {

    /**
     * This is a Retrofit 1 service whose method returns the parsed body directly, so the call
     * blocks; that is why loadPage only calls it from its own thread.
     */
    interface SearchService {
        @POST("/graphql")
        fun searchListings(@Body body: JsonObject): JsonObject
    }

    /**
     * Listings from every page loaded so far, in the order they arrived. Because this list belongs
     * to the fragment rather than its view, it survives when the view is recreated.
     */
    val listings = mutableStateListOf<SearchListingNode>()
    /**
     * Paging info of the most recently loaded page. Its hasNextPage decides whether the last row
     * asks for more, and its endCursor is passed as the next page's after. Before any page
     * arrives, it holds PageInfo()'s defaults.
     */
    var pageInfo by mutableStateOf(PageInfo())
        private set
    /**
     * True from the start of loadPage until the main thread handles the result. It blocks
     * overlapping loads and chooses the spinner in Results.
     */
    var loading by mutableStateOf(false)
        private set
    /**
     * Set when a request threw or returned no searchListings object, and cleared when the next
     * load starts. Results shows it only while no listings exist.
     */
    var failed by mutableStateOf(false)
        private set

    /**
     * Reads the argument as an index into Vertical.entries. A missing argument gives index 0, and
     * an out-of-range index such as 99 gives Vertical.Undefined.
     */
    val vertical: Vertical
        get() = Vertical.entries.getOrElse(arguments?.getInt("vertical") ?: 0) { Vertical.Undefined }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply {
            // Results reads the state fields above, so changes that loadPage posts to the main
            // thread redraw the list.
            setContent { MaterialTheme { Results() } }
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // When the list already holds results, as after the view is recreated for the same
        // fragment, this skips reloading; otherwise it fetches the first page.
        if (listings.isEmpty()) loadPage(null)
    }

    /** The search's filters: the arguments that are set, under the names the back end reads. */
    fun filters(): JsonObject = JsonObject().apply {
        // With no arguments an empty bundle is used, so the filters object is empty.
        val args = arguments ?: Bundle()
        // Each argument is copied under its back-end name only when it is present and not blank.
        // For example, EXTRA_CATEGORY "cars" becomes "category": "cars", while an EXTRA_KEYWORD of
        // "  " is left out.
        mapOf("keyword" to "EXTRA_KEYWORD", "category" to "EXTRA_CATEGORY", "subCategory" to "EXTRA_SUBCATEGORY")
            .forEach { (name, extra) -> args.getString(extra)?.takeIf { it.isNotBlank() }?.let { addProperty(name, it) } }
    }

    /** Asks for the page after [after] (the first page for null) and adds its listings. */
    fun loadPage(after: String?) {
        if (loading) return
        // Set before the thread starts, so the guard above already holds for any call that comes
        // before the result.
        loading = true
        failed = false
        val variables = JsonObject().apply {
            // The vertical is sent only when its apiName is not null.
            vertical.apiName?.let { addProperty("vertical", it) }
            add("filters", filters())
            // Leaving out after asks for the first page. The query's $first and $sort are never
            // set here.
            if (after != null) addProperty("after", after)
        }
        val body = JsonObject().apply {
            addProperty("query", QUERY)
            add("variables", variables)
        }
        // The blocking call runs on a plain thread. Every state field is written only in the
        // main-thread block below.
        thread(name = "search-results") {
            // Any exception, whether from the network, a missing data object or a missing
            // searchListings object, becomes null. The main-thread block turns null into failed.
            val page: JsonObject? = runCatching {
                // The back end this machine points the app at (the classifieds.backend setting), else the live one.
                val endpoint = System.getProperty("classifieds.backend")?.takeIf { it.isNotEmpty() } ?: ENDPOINT
                // A new RestAdapter and service are built for every page.
                val answer = RestAdapter.Builder().setEndpoint(endpoint).build()
                    .create(SearchService::class.java).searchListings(body)
                answer.getAsJsonObject("data").getAsJsonObject("searchListings")
            }.getOrNull()
            Handler(Looper.getMainLooper()).post {
                loading = false
                // On failure, the listings already loaded and the current pageInfo stay as they
                // were.
                if (page == null) {
                    failed = true
                    return@post
                }
                val gson = Gson()
                // Only each edge's node is kept, and edge cursors go unused because paging follows
                // pageInfo.endCursor. A page with no edges adds nothing.
                page.getAsJsonArray("edges")?.forEach { listings.add(gson.fromJson(it, SearchListingEdge::class.java).node) }
                // When pageInfo is absent, Gson yields null and a default PageInfo takes its
                // place.
                pageInfo = gson.fromJson(page.get("pageInfo"), PageInfo::class.java) ?: PageInfo()
            }
        }
    }

    @Composable
    private fun Results() {
        // The spinner and the messages show only while the list is empty. Once rows exist, a later
        // load shows no indicator, and a failed later page leaves the list on screen without a
        // message.
        when {
            listings.isEmpty() && loading -> CircularProgressIndicator(Modifier.padding(24.dp))
            listings.isEmpty() -> Text(
                if (failed) "The search could not be loaded." else "No listings match this search.",
                Modifier.padding(24.dp),
            )
            else -> LazyColumn(Modifier.fillMaxSize()) {
                itemsIndexed(listings) { index, listing ->
                    Column(Modifier.fillMaxWidth().padding(16.dp)) {
                        Text(listing.title, style = MaterialTheme.typography.titleMedium)
                        // A non-empty priceModifier wins. Otherwise the price is shown with a
                        // dollar sign in front, so a price of 1200 with an empty modifier shows
                        // "$1200". With neither value the line is empty.
                        Text(listing.priceModifier?.takeIf { it.isNotEmpty() } ?: listing.price?.let { "$$it" } ?: "")
                        // The location is shown through its toString.
                        Text(listing.location.toString(), style = MaterialTheme.typography.bodySmall)
                    }
                    HorizontalDivider()
                    // Only the row at the last index can start paging, and only while the last
                    // page reported a next one.
                    if (index == listings.lastIndex && pageInfo.hasNextPage) {
                        // Keyed on the cursor, so the effect runs once per distinct endCursor
                        // while this row stays composed. The loading guard in loadPage drops a
                        // call made while a request is still running.
                        LaunchedEffect(pageInfo.endCursor) { loadPage(pageInfo.endCursor) }
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Used when no backend override is set on this machine.
         */
        const val ENDPOINT = "https://api.marketplace.example"

        /**
         * Asks for each listing's card fields and for pageInfo. $first and $sort are declared, but
         * loadPage leaves them unset.
         */
        const val QUERY = "query SearchListings(\$vertical: String, \$filters: JSON, \$after: String, \$first: Int, \$sort: String) { " +
            "searchListings(vertical: \$vertical, filters: \$filters, after: \$after, first: \$first, sort: \$sort) { " +
            "edges { cursor node { id title price priceModifier location { city state } primaryImage { url } isFavorited } } " +
            "pageInfo { hasNextPage endCursor total } } }"
    }
}
