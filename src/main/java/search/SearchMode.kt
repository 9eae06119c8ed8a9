/*
 * Makes searchoptions.SearchMode usable under the search package's name.
 */
package search

typealias SearchMode = searchoptions.SearchMode
