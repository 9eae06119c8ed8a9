package com.dranovan.classifieds.api.model;

import com.google.gson.JsonObject;

/**
 * The body of a featured cars search: the same filters as a plain search, without paging or
 * sorting, which the featured call sets by its own parameters.
 */
public class FeaturedCarsElasticSearchBuilder extends CarsElasticSearchBuilder {

    @Override
    public JsonObject build() {
        JsonObject body = new JsonObject();
        body.add("query", getJsonFromRefineOptions());
        addFilters(body);
        return body;
    }
}
