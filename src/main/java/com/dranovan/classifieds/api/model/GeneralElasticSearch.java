/*
 * Turns a listings search request into the three strings a search call against an
 * Elasticsearch-style index needs: a JSON query body, an optional keyword query, and an options
 * object. Instances come only from getElasticSearchParams. It reads the refine options through
 * RefineConverter and collects every condition into one bool filter array. It then adds the sort,
 * paging and source limit before serialising the body. The result also depends on the current user
 * from AppData, because a search for the logged-in member's own listings widens the time window
 * and the status values.
 */
package com.dranovan.classifieds.api.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.dranovan.classifieds.api.event.GeneralRequestEvents;
import com.dranovan.classifieds.helper.ElasticSearchHelper;
import com.dranovan.classifieds.helper.JsonHelper;
import com.dranovan.classifieds.model.AppData;
import com.dranovan.classifieds.model.CurrentUser;
import com.dranovan.classifieds.model.RefineConverter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class GeneralElasticSearch {

    private String body;
    private String additionalQuery;
    private String options;
    /**
     * Private, so instances come only from getElasticSearchParams; each field stays null unless
     * that method sets it.
     */
    private GeneralElasticSearch() {}

    public String getBody() {
        return body;
    }

    public String getAdditionalQuery() {
        return additionalQuery;
    }

    public String getOptions() {
        return options;
    }

    /**
     * ignoreZipAndGeo suppresses only the zip term; a geo_distance value from the refine options
     * is still added below.
     */
    public static GeneralElasticSearch getElasticSearchParams(GeneralRequestEvents.ListingsSearch searchParams, boolean ignoreZipAndGeo) {
        GeneralElasticSearch esParams = new GeneralElasticSearch();

        JsonObject body = new JsonObject();
        JsonObject query = new JsonObject();
        JsonObject queryBool = new JsonObject();
        JsonArray queryFilterArray = new JsonArray();

        CurrentUser currentUser = AppData.getCurrentUser();
        // True only when a user is logged in and the requested memberId equals that user's id; it
        // changes the time window and the statuses searched.
        boolean isMemberSearch = currentUser != null && searchParams.memberId != null && searchParams.memberId.equals(currentUser.getMemberId());
        String postedTime = null;

        if (searchParams.getRefineOptions() != null) {
            RefineConverter converter = RefineConverter.Companion.create(searchParams.getRefineOptions());
            JsonObject filterJson = converter == null ? null : converter.toJson();
            if (filterJson != null) {
                // The keyword goes into additionalQuery rather than the filter array;
                // expandedKeyword is true whenever an expandSearch key is present, whatever its
                // value.
                if (filterJson.get("keyword") != null) {
                    JsonObject additionalQueryObj = new JsonObject();
                    additionalQueryObj.add("keyword", filterJson.get("keyword"));
                    boolean expandSearch = filterJson.get("expandSearch") != null;
                    additionalQueryObj.addProperty("expandedKeyword", expandSearch);
                    esParams.additionalQuery = additionalQueryObj.toString();
                }

                addToFilter(queryFilterArray, filterJson, "category");
                addToFilter(queryFilterArray, filterJson, "subCategory");
                addToFilter(queryFilterArray, filterJson, "newUsed");
                addToFilter(queryFilterArray, filterJson, "sellerType");
                addToFilter(queryFilterArray, filterJson, "marketType");

                JsonElement priceFrom = filterJson.get("priceFrom");
                JsonElement priceTo = filterJson.get("priceTo");
                // Either bound may be missing, for example priceFrom 100 alone gives
                // {"range":{"price":{"gte":100}}}.
                if (priceFrom != null || priceTo != null) {
                    JsonObject priceRange = new JsonObject();
                    if (priceFrom != null) {
                        priceRange.add("gte", priceFrom);
                    }
                    if (priceTo != null) {
                        priceRange.add("lte", priceTo);
                    }
                    if (priceRange.entrySet().size() > 0) {
                        queryFilterArray.add(JsonHelper.buildMap("range", JsonHelper.buildMap("price", priceRange)));
                    }
                }

                // Kept until after the refine block so the displayTime range below can choose
                // between an explicit window and the defaults.
                JsonElement postedTimeElem = filterJson.get("postedTime");
                if (postedTimeElem != null) {
                    postedTime = postedTimeElem.getAsString();
                }

                JsonElement geoDistance = filterJson.get("geo_distance");
                JsonElement zip = filterJson.get("zip");
                // geo_distance takes precedence, so zip is used only when no geo_distance exists
                // and ignoreZipAndGeo is false.
                if (geoDistance != null) {
                    queryFilterArray.add(JsonHelper.buildMap("geo_distance", geoDistance));
                } else if (zip != null && ignoreZipAndGeo == false) {
                    addToFilter(queryFilterArray, filterJson, "zip");
                }
            }
        }

        // Bounds use date math on now rounded to the minute; for postedTime "7DAYS" the range is
        // gte now/m-7d, lt now/m, and an unrecognised postedTime leaves the object empty so no
        // displayTime range is added.
        JsonObject timeFilter = new JsonObject();
        if (postedTime != null) {
            if (postedTime.equals("1HOUR")) {
                timeFilter.addProperty("gte", "now/m-1h");
                timeFilter.addProperty("lt", "now/m");
            } else if (postedTime.equals("1DAY")) {
                timeFilter.addProperty("gte", "now/m-24h");
                timeFilter.addProperty("lt", "now/m");
            } else if (postedTime.equals("7DAYS")) {
                timeFilter.addProperty("gte", "now/m-7d");
                timeFilter.addProperty("lt", "now/m");
            } else if (postedTime.equals("30DAYS")) {
                timeFilter.addProperty("gte", "now/m-30d");
                timeFilter.addProperty("lt", "now/m");
            }
        } else {
            // With no posted-time choice, a posting limit check covers the last 30 days up to 8
            // minutes ahead, a member's own search has no lower bound, and any other search covers
            // the last 30 days.
            if (searchParams.isPostingLimitCheck) {
                timeFilter.addProperty("gte", "now/m-30d");
                timeFilter.addProperty("lt", "now/m+8m");
            } else if (isMemberSearch) {
                timeFilter.addProperty("lt", "now/m+8m");
            } else {
                timeFilter.addProperty("gte", "now/m-30d");
                timeFilter.addProperty("lt", "now/m");
            }
        }
        if (timeFilter.entrySet().size() > 0) {
            queryFilterArray.add(JsonHelper.buildMap("range", JsonHelper.buildMap("displayTime", timeFilter)));
        }

        if (searchParams.memberId != null && searchParams.memberId.length() > 0) {
            queryFilterArray.add(ElasticSearchHelper.buildFilterTerm("memberId", searchParams.memberId));
        }
        // Stub listings are shown only to the member searching their own listings, and not during
        // a posting limit check.
        boolean isMemberStubSearch = isMemberSearch && !searchParams.isPostingLimitCheck;
        // Sold is included when requested, or by default on a member's own search unless
        // forceNoSold is set; for example, a member search with both flags false yields Active,
        // Sold and Stub.
        boolean includeSold = searchParams.includeSold || (isMemberSearch && !searchParams.includeSold && !searchParams.forceNoSold);

        ArrayList<String> statusValues = new ArrayList<>(2);
        statusValues.add("Active");
        if (includeSold) {
            statusValues.add("Sold");
        }
        if (isMemberStubSearch) {
            statusValues.add("Stub");
        }
        queryFilterArray.add(ElasticSearchHelper.buildFilterTerm("status", statusValues));

        // Narrows results to the given ids in addition to every other filter.
        if (searchParams.requestIds != null) {
            ArrayList<String> ids = new ArrayList<>(searchParams.requestIds.size());
            for (String id : searchParams.requestIds) {
                ids.add(id);
            }
            queryFilterArray.add(ElasticSearchHelper.buildFilterTerm("id", ids));
        }

        // Limits returned documents to the id field; options is then left null further down.
        if (searchParams.onlyQueryIds) {
            JsonArray idsArray = new JsonArray();
            idsArray.add("id");
            body.add("_source", idsArray);
        }

        // Only the five listed strings produce a sort clause; any other value leaves the index's
        // default order.
        if (searchParams.sort != null && searchParams.sort.length() > 0) {
            if (searchParams.sort.equals("displayTime desc")) {
                body.add("sort", JsonHelper.buildMap("displayTime", JsonHelper.buildMap("order", "desc")));
            } else if (searchParams.sort.equals("displayTime asc")) {
                body.add("sort", JsonHelper.buildMap("displayTime", JsonHelper.buildMap("order", "asc")));
            } else if (searchParams.sort.equals("price desc")) {
                body.add("sort", JsonHelper.buildMap("price", JsonHelper.buildMap("order", "desc")));
            } else if (searchParams.sort.equals("price asc")) {
                body.add("sort", JsonHelper.buildMap("price", JsonHelper.buildMap("order", "asc")));
            } else if (searchParams.sort.equals("score desc")) {
                body.add("sort", JsonHelper.buildMap("_score", JsonHelper.buildMap("order", "desc")));
            }
        }

        // Builds today's local day from 00:00:00 to 23:59:59 as epoch seconds in strings, then
        // wraps a should of that standardFeaturedDates range and a standardFeaturedAd true term,
        // so a listing passes if either matches.
        if (searchParams.featured) {
            Calendar cal = Calendar.getInstance();
            cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), 0, 0, 0);
            Date startDate = cal.getTime();
            cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), 23, 59, 59);
            Date endDate = cal.getTime();

            JsonObject featuredDates = JsonHelper.buildMap("gte", Long.toString(startDate.getTime() / 1000L));
            featuredDates.addProperty("lte", Long.toString(endDate.getTime() / 1000L));
            JsonObject featuredDatesRange = JsonHelper.buildMap("range", JsonHelper.buildMap("standardFeaturedDates", featuredDates));

            JsonObject featuredTerm = JsonHelper.buildMap("term", JsonHelper.buildMap("standardFeaturedAd", new JsonPrimitive(true)));
            JsonArray boolArray = new JsonArray();
            boolArray.add(featuredTerm);
            JsonObject boolShould = JsonHelper.buildMap("bool", JsonHelper.buildMap("should", boolArray));

            JsonArray shouldArray = new JsonArray();
            shouldArray.add(boolShould);
            JsonObject boolFilter = JsonHelper.buildMap("bool", JsonHelper.buildMap("filter", shouldArray));

            JsonArray boolFilterArray = new JsonArray();
            boolFilterArray.add(featuredDatesRange);
            boolFilterArray.add(boolFilter);

            queryFilterArray.add(JsonHelper.buildMap("bool", JsonHelper.buildMap("should", boolFilterArray)));
        }

        queryBool.add("filter", queryFilterArray);
        query.add("bool", queryBool);
        body.add("query", query);

        // from is pageNum times perPage, so pageNum is zero-based; pageNum 2 with perPage 20
        // starts at hit 40.
        body.addProperty("size", searchParams.perPage);
        body.addProperty("from", searchParams.pageNum * searchParams.perPage);

        esParams.body = body.toString();
        // Page view and favorite data are requested only when full documents are returned.
        if (!searchParams.onlyQueryIds) {
            esParams.options = "{\"pageviews\": true, \"favorited\": true}";
        }
        return esParams;
    }

    /**
     * A key absent from filterJson passes null to ElasticSearchHelper; nothing is added whenever
     * the helper returns null.
     */
    private static void addToFilter(JsonArray filterArray, JsonObject filterJson, String key) {
        JsonElement filterValue = filterJson.get(key);
        JsonElement queryEntry = ElasticSearchHelper.buildFilterTerm(key, filterValue);
        if (queryEntry != null) {
            filterArray.add(queryEntry);
        }
    }

    @Override
    public String toString() {
        return "body=" + body + " additionalQuery=" + additionalQuery + " options=" + options;
    }

}
