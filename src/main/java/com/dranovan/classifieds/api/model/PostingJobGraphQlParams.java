package com.dranovan.classifieds.api.model;

import com.dranovan.classifieds.model.JobListing;
import com.google.gson.JsonObject;

/**
 * The GraphQL of placing a job: the member's contracts (OPERATION_AVAILABLE_CONTRACTS), the price
 * quote for a job under a contract and promo code (OPERATION_CART_CALCULATOR), and the places of a
 * zip (OPERATION_LOCATIONS_BY_ZIP).
 */
public class PostingJobGraphQlParams extends JobGraphQlParams {

    public PostingJobGraphQlParams(int operation) {
        this(operation, null, null, null, false);
    }

    public PostingJobGraphQlParams(int operation, String zip) {
        this.operation = operation;
        queryJson = "query ($zip: String!) { locationsByZip(zip: $zip) { city state zip lat lon } }";
        JsonObject variables = new JsonObject();
        variables.addProperty("zip", zip);
        variablesJson = variables.toString();
    }

    /**
     * refresh prices a renewal of the listing rather than a new posting.
     */
    public PostingJobGraphQlParams(int operation, String promoCode, String contractId, JobListing listing, boolean refresh) {
        this.operation = operation;
        JsonObject variables = new JsonObject();
        if (operation == OPERATION_AVAILABLE_CONTRACTS) {
            queryJson = "query { availableContracts { id name description price listingLength featuredAllotment topJobAllotment remaining } }";
        } else {
            queryJson = "query ($jobId: ID, $contractId: ID, $promocode: String, $refresh: Boolean) "
                    + "{ cartCalculation(jobId: $jobId, contractId: $contractId, promocode: $promocode, refresh: $refresh) "
                    + "{ listingOriginalAmount chargedAmount dueNowAmount listingLength } }";
            variables.addProperty("jobId", listing != null ? listing.getId() : null);
            variables.addProperty("contractId", contractId);
            variables.addProperty("promocode", promoCode);
            variables.addProperty("refresh", refresh);
        }
        variablesJson = variables.toString();
    }
}
