/*
 * Lets code in mf name the model's job listing type as RealmJobListing.
 */
package mf

typealias RealmJobListing = com.dranovan.classifieds.model.JobListing
