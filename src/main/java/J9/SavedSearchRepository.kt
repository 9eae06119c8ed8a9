/*
 * Exposes savedsearch.SavedSearchRepository under this package's name.
 */
package J9

typealias SavedSearchRepository = savedsearch.SavedSearchRepository
