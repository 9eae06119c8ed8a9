/*
 * Exposes session.UserSession under this package's name as SessionStateStore.
 */
package C0

typealias SessionStateStore = session.UserSession
