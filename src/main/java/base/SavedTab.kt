package base

/**
 * The three views of the Saved screen (SavedActivity): favourites, saved searches, and the results
 * of one saved search. [selected] is kept on the entries, so the choice outlives one screen.
 */
enum class SavedTab {
    Favorite,
    SavedSearches,
    ResultSRP;

    @JvmField
    var selected: Boolean = false
}
