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
}
