package recent

typealias RecentSearchRepository = recentsearch.RecentSearchRepository
