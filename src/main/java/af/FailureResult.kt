/*
 * Lets af code name network.ApiFailure as FailureResult.
 */
package af

typealias FailureResult = network.ApiFailure
