/*
 * Lets code in model name the shared Listing model without a longer import.
 */
package model

typealias Listing = com.dranovan.classifieds.model.Listing
