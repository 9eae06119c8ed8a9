package Kj

/** The saved-search list the current SavedSearchesActivity hosts: the app's fragment/SavedSearchesFragment. */
typealias SavedSearchFragment = com.dranovan.classifieds.fragment.SavedSearchesFragment
