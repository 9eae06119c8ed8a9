/*
 * Gives the helper a name in this package.
 */
package helpers

typealias ListingHelper = com.dranovan.classifieds.helper.ListingHelper
