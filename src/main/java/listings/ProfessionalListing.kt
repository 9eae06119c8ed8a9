/*
 * Makes the stored job listing model available as ProfessionalListing.
 */
package listings

typealias ProfessionalListing = com.dranovan.classifieds.model.JobListing
