package search

/** The parameters of a search a screen was opened from. */
class SearchParams
