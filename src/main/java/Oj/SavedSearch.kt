package Oj

/** A saved search is the app's stored model.SavedSearch; its query is its options as search parameters. */
typealias SavedSearch = com.dranovan.classifieds.model.SavedSearch
typealias SavedSearchQuery = Map<String, String>
