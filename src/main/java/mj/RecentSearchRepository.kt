/*
 * Lets code in mj name recentsearch's RecentSearchRepository without importing that package.
 */
package mj

typealias RecentSearchRepository = recentsearch.RecentSearchRepository
