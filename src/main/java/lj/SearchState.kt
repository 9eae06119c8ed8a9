/*
 * Exposes searchstate.SearchState in the lj package.
 */
package lj

typealias SearchState = searchstate.SearchState
