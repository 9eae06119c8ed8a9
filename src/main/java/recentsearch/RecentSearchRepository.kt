package recentsearch

import android.content.Context
import com.dranovan.classifieds.model.RefineOptions
import com.dranovan.classifieds.model.Vertical
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser

/** The searches run from the search and refine screens, newest first, kept in the "recent_searches" preferences (at most [MAX]). */
class RecentSearchRepository(context: Context) {
    private val preferences = context.getSharedPreferences("recent_searches", Context.MODE_PRIVATE)

    /** The kept searches, newest first: their vertical, sort key and options as JSON. */
    val recentSearches: JsonArray
        get() = preferences.getString(KEY, null)?.let { JsonParser.parseString(it).asJsonArray } ?: JsonArray()

    fun recordRecentSearch(options: RefineOptions, vertical: Vertical?, sortKey: String?) {
        val entry = JsonObject().apply {
            addProperty("vertical", (vertical ?: options.vertical).name)
            addProperty("sortKey", sortKey)
            add("options", options.toJson())
        }
        val kept = JsonArray().apply { add(entry) }
        recentSearches.filter { it != entry }.take(MAX - 1).forEach { kept.add(it) }
        preferences.edit().putString(KEY, kept.toString()).apply()
    }

    fun save(options: RefineOptions, vertical: Vertical?, sortKey: String?) = recordRecentSearch(options, vertical, sortKey)

    companion object {
        const val KEY = "searches"
        const val MAX = 10
    }

    // used by feature/savedsearches/CreateSavedSearchActivity.kt: a saved search made from a recent one
    /** A kept search: its keyword, its options and those as search parameters. */
    class RecentSearch(val keyword: String?, val criteria: RefineOptions) {
        val query: Map<String, String> get() = criteria.toQueryMap()
    }

    /** The kept search at position [id] (newest first), null when there is none. */
    fun getRecentSearch(id: String): RecentSearch? {
        val entry = id.toIntOrNull()?.let { recentSearches.takeIf { list -> it in 0 until list.size() }?.get(it) } ?: return null
        val criteria = RefineOptions.fromJson(entry.asJsonObject.get("options")) ?: return null
        val vertical = Vertical.valueOf(entry.asJsonObject.get("vertical").asString)
        return RecentSearch(criteria.getValueWithKey(com.dranovan.classifieds.model.api.ListingTypeMeta.getKeywordSearchKey(vertical))?.singleValue, criteria)
    }
}
