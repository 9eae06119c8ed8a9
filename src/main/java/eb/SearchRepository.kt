/*
 * Gives search.SearchRepository a second name in the eb package.
 */
package eb

typealias SearchRepository = search.SearchRepository
