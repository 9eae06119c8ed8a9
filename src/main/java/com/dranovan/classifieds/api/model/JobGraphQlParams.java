/*
 * Builds the GraphQL query text and the variables JSON for a jobs listing search. The public
 * constructor copies the search fields, then runs setupVariablesJson and setupQueryJson, so both
 * strings are fixed once construction ends. The variables hold one filter object: the converted
 * refine options plus memberId, limit and page, alongside a sort value. The fields and setup
 * methods are protected, so a subclass can replace either step.
 */
package com.dranovan.classifieds.api.model;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.dranovan.classifieds.api.event.JobRequestEvents;
import com.dranovan.classifieds.helper.JsonHelper;
import com.dranovan.classifieds.model.AppData;
import com.dranovan.classifieds.model.CurrentUser;
import com.dranovan.classifieds.model.FormItemValue;
import com.dranovan.classifieds.model.RefineConverter;
import com.dranovan.classifieds.model.RefineOptions;
import com.dranovan.classifieds.model.Vertical;
import com.dranovan.classifieds.model.api.ListingTypeMeta;

public class JobGraphQlParams {

    public final static int OPERATION_INDEX = 0;
    public final static int OPERATION_SAVE = 1;
    public final static int OPERATION_EDIT = 2;
    public final static int OPERATION_DELETE = 3;
    public final static int OPERATION_UPDATE_ALERTS = 4;
    public final static int OPERATION_AVAILABLE_CONTRACTS = 5;
    public final static int OPERATION_CART_CALCULATOR = 6;
    public final static int OPERATION_LOCATIONS_BY_ZIP = 7;

    protected String variablesJson;
    protected String queryJson;
    /**
     * Starts at OPERATION_INDEX, and nothing in this class changes it.
     */
    protected int operation = 0;
    protected int limit;
    protected int page;
    protected String sort;
    protected String memberId;
    protected RefineOptions refineOptions;

    /**
     * Leaves variablesJson and queryJson null until the setup methods are called.
     */
    protected JobGraphQlParams() {
    }

    public JobGraphQlParams(JobRequestEvents.ListingsSearch searchParams) {
        memberId = searchParams.memberId;
        sort = searchParams.sort;
        refineOptions = searchParams.refineOptions;
        limit = searchParams.perPage;
        page = searchParams.pageNum;

        // Runs after the fields are set, because getVariables reads memberId, refineOptions,
        // limit, page and sort.
        setupVariablesJson();
        setupQueryJson();
    }

    public String getVariablesJson() {
        return variablesJson;
    }

    public String getQueryJson() {
        return queryJson;
    }

    protected void setupVariablesJson() {
        variablesJson = getVariables().toString();
    }

    protected void setupQueryJson() {
        queryJson = getQuery();
    }

    /**
     * A null converter or null JSON result gives an empty filter. A missing memberId becomes an
     * empty string, which is added unless JsonHelper reports the element empty.
     */
    protected JsonObject getVariables() {
        RefineConverter converter = RefineConverter.Companion.create(refineOptions);
        JsonObject filter = converter == null ? null : converter.toJson();
        if (filter == null) {
            filter = new JsonObject();
        }

        JsonElement memberIdElement = getMemberIdFilter();
        if (!JsonHelper.isElementEmpty(memberIdElement)) {
            filter.add("memberId", memberIdElement);
        }

        // For a member's own listings the location bounds are dropped, so location does not narrow
        // the search.
        if (isLoggedInMemberSearch()) {
            filter.remove("boundingBox");
            filter.remove("milesFrom");
        }

        JsonObject variables = new JsonObject();
        addPagingParams(filter, variables);

        variables.addProperty("sort", getSortFilter());

        return variables;
    }

    /**
     * limit is added only when positive and page when zero or more, both inside the filter rather
     * than at the top level; limit 0 with page 0 adds only page 0.
     */
    protected void addPagingParams(JsonObject filter, JsonObject variables) {
        if (limit > 0) {
            filter.addProperty("limit", limit);
        }
        if (page >= 0) {
            filter.addProperty("page", page);
        }
        variables.add("filter", filter);
    }

    /**
     * Requests count, numberOfPages and the same node fields for both features and edges, with
     * descriptions cut to 200 characters by the query argument.
     */
    protected String getQuery() {
        StringBuilder query = new StringBuilder();
        query.append("query ($sort: String, $filter: JobsFilterInput) {");
        query.append("jobs(sort: $sort, filter: $filter) {");
        query.append("    count    numberOfPages    features {");
        query.append("        node {        ");
        query.append("    id            jobTitle            companyName            category            photo            description(length: 200)            companyPerks            city            state            displayTime(namedMask: \"unixTimestamp\")            favoritedBy            memberId            applicationUrl            contactName            contactPhone            contactEmail            displayEmail            displayPhone");
        query.append("        }    }    edges {");
        query.append("        node {        ");
        query.append("    id            jobTitle            companyName            category            photo            description(length: 200)            companyPerks            city            state            displayTime(namedMask: \"unixTimestamp\")            favoritedBy            memberId            applicationUrl            contactName            contactPhone            contactEmail            displayEmail            displayPhone");
        query.append("        }    }}}");
        return query.toString();
    }

    protected int getOperation() {
        return operation;
    }

    private JsonElement getMemberIdFilter() {
        // Null and empty memberId both become an empty string.
        String memberIdValue = (!TextUtils.isEmpty(memberId)) ? memberId : "";
        return new JsonPrimitive(memberIdValue);
    }

    /**
     * Only a validated "displayTime asc" yields OLDEST_TO_NEWEST; null and every other value, such
     * as "price asc", fall back to NEWEST_TO_OLDEST.
     */
    private String getSortFilter() {
        String sortValue = ListingTypeMeta.validateSortKeyOrDefault(Vertical.Jobs, sort);
        String sortToUse = "NEWEST_TO_OLDEST";
        if (sortValue == null || sortValue.equals("displayTime desc")) {
            sortToUse = "NEWEST_TO_OLDEST";
        } else if (sortValue.equals("displayTime asc")) {
            sortToUse = "OLDEST_TO_NEWEST";
        }
        return sortToUse;
    }

    /**
     * Checks the memberId refine option, not the memberId field, against the logged-in user's id;
     * it returns false when no user or no refine options exist.
     */
    private boolean isLoggedInMemberSearch() {
        CurrentUser user = AppData.getCurrentUser();
        if (user != null && refineOptions != null) {
            FormItemValue option = refineOptions.getValueWithKey("memberId");
            if (option != null && option.getSingleValue() != null && option.getSingleValue().equals(user.getMemberId())) {
                return true;
            }
        }
        return false;
    }
}
