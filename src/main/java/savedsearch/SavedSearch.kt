package savedsearch

/** A saved search of the current screens: its id, its name and the search parameters it stands for. */
open class SavedSearch(val id: String, val name: String, private val params: Map<String, String>) {
    fun searchParams(): Map<String, String> = params
}
