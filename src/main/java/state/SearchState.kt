/*
 * Lets code in the state package use searchstate.SearchState by this name.
 */
package state

typealias SearchState = searchstate.SearchState
