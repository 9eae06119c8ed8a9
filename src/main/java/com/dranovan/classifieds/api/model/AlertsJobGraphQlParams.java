/*
 * Builds the three GraphQL requests around a saved job search's alerts, with one constructor per
 * event. Each constructor sets the inherited operation code, the query text and the variables, and
 * writes the variables out as JSON text rather than keeping them as an object. Listing the alerts
 * and deleting one are both keyed by savedSearchId. The settings update nests the email and push
 * choices under one deliveryMethods input.
 */
package com.dranovan.classifieds.api.model;

import com.dranovan.classifieds.api.event.JobRequestEvents;
import com.dranovan.classifieds.api.event.KslRequestEvents;
import com.google.gson.JsonObject;

/**
 * The alerts of a saved job search as GraphQL: the jobs an alert matched, dropping one of them,
 * and the search's email and push settings.
 */
public class AlertsJobGraphQlParams extends JobGraphQlParams {

    /**
     * These are the job fields read for each matched alert. The description is asked with a length
     * argument of 200 and displayTime with the unixTimestamp mask, so editing this string changes
     * every alert row.
     */
    private static final String JOB_FIELDS = "id jobTitle companyName category photo description(length: 200) city state "
            + "displayTime(namedMask: \"unixTimestamp\") memberId applicationUrl contactName contactPhone contactEmail";

    public AlertsJobGraphQlParams(JobRequestEvents.AlertListingsSearch e) {
        operation = OPERATION_INDEX;
        // matchedAlertId sits on the edge beside the job node, which keeps the alert's own id
        // apart from the job's id.
        queryJson = "query ($savedSearchId: ID!, $page: Int, $limit: Int) { matchedAlerts(savedSearchId: $savedSearchId, page: $page, limit: $limit) "
                + "{ edges { matchedAlertId node { " + JOB_FIELDS + " } } } }";
        JsonObject variables = new JsonObject();
        variables.addProperty("savedSearchId", e.savedSearchId);
        variables.addProperty("page", e.pageNum);
        variables.addProperty("limit", e.perPage);
        variablesJson = variables.toString();
    }

    public AlertsJobGraphQlParams(JobRequestEvents.RemoveListingAlert e) {
        operation = OPERATION_DELETE;
        // The alert is named by the saved search plus the listing it matched, so both ids are
        // required here rather than matchedAlertId.
        queryJson = "mutation ($savedSearchId: ID!, $listingId: ID!) { matchedAlertDelete(savedSearchId: $savedSearchId, listingId: $listingId) }";
        JsonObject variables = new JsonObject();
        variables.addProperty("savedSearchId", e.savedSearchId);
        variables.addProperty("listingId", e.listingId);
        variablesJson = variables.toString();
    }

    public AlertsJobGraphQlParams(KslRequestEvents.UpdateAlertSettings e) {
        operation = OPERATION_UPDATE_ALERTS;
        queryJson = "mutation ($savedSearchId: ID!, $deliveryMethods: DeliveryMethodsInput!) "
                + "{ savedSearchAlertUpdate(savedSearchId: $savedSearchId, deliveryMethods: $deliveryMethods) { id } }";
        // Both channels are added every time, each with its own active flag and frequency, so
        // deliveryMethods always carries an email object and a push object.
        JsonObject email = new JsonObject();
        email.addProperty("active", e.emailActive);
        email.addProperty("frequency", e.emailFrequency);
        JsonObject push = new JsonObject();
        push.addProperty("active", e.pushActive);
        push.addProperty("frequency", e.pushFrequency);
        JsonObject deliveryMethods = new JsonObject();
        deliveryMethods.add("email", email);
        deliveryMethods.add("push", push);
        JsonObject variables = new JsonObject();
        variables.addProperty("savedSearchId", e.savedSearchId);
        variables.add("deliveryMethods", deliveryMethods);
        variablesJson = variables.toString();
    }
}
