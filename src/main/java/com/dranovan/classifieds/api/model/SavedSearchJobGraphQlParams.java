/*
 * Builds the GraphQL for a member's saved job searches, with one constructor per event: list,
 * create, update and delete. Each sets the inherited operation code, the query text and the
 * variables as JSON text. Create and update differ only in that code, since both go through
 * setupSave and the same savedSearchSave mutation.
 */
package com.dranovan.classifieds.api.model;

import com.dranovan.classifieds.api.event.JobRequestEvents;
import com.dranovan.classifieds.api.event.KslRequestEvents;
import com.dranovan.classifieds.model.RemoteSavedSearch;
import com.google.gson.JsonObject;

/**
 * The member's saved job searches as GraphQL: the list of them (with their alert settings and
 * unread alert counts), and saving, changing or deleting one.
 */
public class SavedSearchJobGraphQlParams extends JobGraphQlParams {

    /**
     * These are the fields read for each saved search, including the alert's email and push
     * delivery settings.
     */
    private static final String SAVED_SEARCH_FIELDS = "id searchName searchParams alertCount alertViewedCount "
            + "alert { id deliveryMethods { email { active frequency } push { active frequency } } }";

    public SavedSearchJobGraphQlParams(JobRequestEvents.SavedSearches e) {
        operation = OPERATION_INDEX;
        queryJson = "query { savedSearches { edges { unreadAlertCount node { " + SAVED_SEARCH_FIELDS + " } } } }";
        // The list query takes no arguments, so the variables are the text of an empty object.
        variablesJson = new JsonObject().toString();
    }

    public SavedSearchJobGraphQlParams(KslRequestEvents.CreateSavedSearch e) {
        operation = OPERATION_SAVE;
        setupSave(e.savedSearch);
    }

    public SavedSearchJobGraphQlParams(JobRequestEvents.UpdateSavedSearch e) {
        operation = OPERATION_EDIT;
        setupSave(e.savedSearch);
    }

    public SavedSearchJobGraphQlParams(JobRequestEvents.DeleteSavedSearch e) {
        operation = OPERATION_DELETE;
        queryJson = "mutation ($id: ID!) { savedSearchDelete(id: $id) }";
        JsonObject variables = new JsonObject();
        variables.addProperty("id", e.id);
        variablesJson = variables.toString();
    }

    /**
     * A search with an id is changed; one without is added.
     */
    private void setupSave(RemoteSavedSearch savedSearch) {
        queryJson = "mutation ($input: SavedSearchInput!) { savedSearchSave(input: $input) { id } }";
        JsonObject input = new JsonObject();
        // With a null saved search the input stays an empty object, and the mutation is sent with
        // no fields in it.
        if (savedSearch != null) {
            input.addProperty("id", savedSearch.getId());
            input.addProperty("searchName", savedSearch.getName());
            input.addProperty("searchParams", savedSearch.getParamsJson());
        }
        JsonObject variables = new JsonObject();
        variables.add("input", input);
        variablesJson = variables.toString();
    }
}
