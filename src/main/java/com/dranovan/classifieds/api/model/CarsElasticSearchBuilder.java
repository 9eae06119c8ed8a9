package com.dranovan.classifieds.api.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * The body of a cars search: the refine options' filters under "query", then each setting that
 * was set (ids, member, zip or point and radius, status, display time, page, sort, fields to
 * return, options).
 */
public class CarsElasticSearchBuilder extends CarsSearchBuilder {

    @Override
    public JsonObject build() {
        JsonObject body = new JsonObject();
        body.add("query", getJsonFromRefineOptions());
        addFilters(body);
        if (nav != null) {
            body.add("nav", nav);
        }
        if (sortKey != null) {
            body.addProperty("sort", sortKey);
        }
        if (projections != null) {
            JsonArray fields = new JsonArray();
            for (String projection : projections) {
                fields.add(new JsonPrimitive(projection));
            }
            body.add("projections", fields);
        }
        if (options != null) {
            body.add("options", options);
        }
        if (convertDatesToLocalTime) {
            body.addProperty("convertDatesToLocalTime", true);
        }
        return body;
    }

    /**
     * The filters a featured search shares with a plain one.
     */
    void addFilters(JsonObject body) {
        if (ids != null) {
            JsonArray idArray = new JsonArray();
            for (String id : ids) {
                idArray.add(new JsonPrimitive(id));
            }
            body.add("ids", idArray);
        }
        if (memberId != null) {
            body.addProperty("memberId", memberId);
        }
        if (zip != null) {
            body.addProperty("zip", zip);
        }
        if (latLon != null) {
            body.add("latLon", latLon);
        }
        if (isActiveStatus) {
            body.addProperty("status", "Active");
        }
        if (displayTime != null) {
            body.add("displayTime", displayTime);
        }
    }
}
