package searchoptions

typealias RefineOptions = com.dranovan.classifieds.model.RefineOptions

/** How a refine form is used: a new search from the search screen, or refining shown results. */
enum class SearchMode {
    GLOBAL, REFINE,
    // used by feature/savedsearches/CreateSavedSearchActivity.kt: creating or editing a saved search
    CREATE_SAVED, EDIT_SAVED,
}
