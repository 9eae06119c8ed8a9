/*
 * Collects the pieces of a car listing search through chained setters, each of which returns the
 * builder, and leaves assembling the final request to subclasses via build().
 * getJsonFromRefineOptions turns the stored refine options into a query object: it copies
 * client-side filter keys to the names the query uses, then drops the raw keys. Paging, geographic
 * center and distance, the display-time cut-off and the favorite/pageview options are each stored
 * as a small JSON object that is created anew on every setter call.
 */
package com.dranovan.classifieds.api.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.dranovan.classifieds.helper.DateHelper;
import com.dranovan.classifieds.helper.JsonHelper;
import com.dranovan.classifieds.model.RefineConverter;
import com.dranovan.classifieds.model.RefineOptions;
import com.dranovan.classifieds.model.Vertical;
import com.dranovan.classifieds.model.api.ListingTypeMeta;
import com.dranovan.classifieds.model.helper.RefineOptionsCarsHelper;

import java.util.List;

public abstract class CarsSearchBuilder {

    String memberId;
    String sortKey;
    String zip;
    String[] projections;
    boolean isActiveStatus;
    boolean convertDatesToLocalTime;
    List<String> ids;
    JsonObject nav, options, displayTime, latLon;
    RefineOptions refineOptions;

    public CarsSearchBuilder() {
    }

    public CarsSearchBuilder setQueryFromRefineOptions(RefineOptions refineOptions) {
        this.refineOptions = refineOptions;
        return this;
    }

    public JsonObject getJsonFromRefineOptions() {
        // Null or empty refine options, a converter the factory cannot create, and a null
        // conversion all yield an empty object, so the method never returns null.
        if (refineOptions == null || refineOptions.isEmpty()) {
            return new JsonObject();
        }

        RefineConverter converter = RefineConverter.Companion.create(refineOptions);
        JsonObject query = converter == null ? null : converter.toJson();
        if (query == null) {
            return new JsonObject();
        }


        // Each call passes the target key and its From/To source keys to the helper, with query as
        // both source and destination; the source keys are removed further down.
        RefineOptionsCarsHelper.addMinMaxToJsonObject(query, "mileage", "mileageFrom", "mileageTo", query);
        RefineOptionsCarsHelper.addMinMaxToJsonObject(query, "price", "priceFrom", "priceTo", query);
        RefineOptionsCarsHelper.addMinMaxToJsonObject(query, "makeYear", "yearFrom", "yearTo", query);

        // Set the displayTime
        String displayTimeValue = RefineOptionsCarsHelper.getDisplayTimeValue(JsonHelper.getStringFromObject(query, "displayTime", null));
        // The raw displayTime string is normalised by the helper, and the key is then overwritten
        // with the helper's JSON form.
        JsonObject displayTimeJson = RefineOptionsCarsHelper.getDisplayTimeJson(displayTimeValue);
        query.add("displayTime", displayTimeJson);

        // Only show photos listings
        // Add the exists handling
        boolean photosOnlyValue = JsonHelper.getBooleanFromObject(query, "photosOnly", false);
        // Only a true photosOnly adds the exists clause; false or a missing key leaves the query
        // without one.
        if (photosOnlyValue) {
            JsonObject existsObj = new JsonObject();
            existsObj.addProperty("photo", true);
            query.add("exists", existsObj);
        }

        // Handle the keyword
        String key = JsonHelper.getStringFromObject(query, "keyword", "");

        // The keyword is copied under the search key that the metadata gives for the Cars
        // vertical; the empty-string default means no key is added when no keyword is set.
        if (!key.isEmpty()) {
            String keywordKey = ListingTypeMeta.getKeywordSearchKey(Vertical.Cars);
            query.addProperty(keywordKey, JsonHelper.getStringFromObject(query, "keyword", ""));
        }


        // Exterior color
        if (JsonHelper.getJsonArrayUnderObject(query, "exteriorColor") != null &&
            JsonHelper.getJsonArrayUnderObject(query, "exteriorColor").size() > 0) {
            // Colors are copied only when the array exists and is non-empty, so an empty selection
            // sends no paint filter; the same array object is reused, not cloned.
            query.add("paint", JsonHelper.getJsonArrayUnderObject(query, "exteriorColor"));
        }


        // Interior color
        if (JsonHelper.getJsonArrayUnderObject(query, "interiorColor") != null &&
            JsonHelper.getJsonArrayUnderObject(query, "interiorColor").size() > 0) {
            query.add("upholstery", JsonHelper.getJsonArrayUnderObject(query, "interiorColor"));
        }

        // Remove unused json fields
        query.remove("mileageFrom");
        // These removals must stay after the copies above, which read these keys; zip, miles and
        // sort are dropped from the query, since the builder takes zip, distance and sort through
        // its own setters.
        query.remove("mileageTo");
        query.remove("priceFrom");
        query.remove("priceTo");
        query.remove("yearFrom");
        query.remove("yearTo");
        query.remove("exteriorColor");
        query.remove("interiorColor");
        query.remove("photosOnly");
        query.remove("keyword");
        query.remove("zip");
        query.remove("miles");
        query.remove("sort");

        return query;
    }

    public CarsSearchBuilder setNav(int page, int perPage) {
        nav = new JsonObject();
        nav.addProperty("page", page);
        nav.addProperty("perPage", perPage);
        return this;
    }

    public CarsSearchBuilder setProjections(String[] projections) {
        this.projections = projections;
        return this;
    }

    public CarsSearchBuilder setActiveStatus() {
        this.isActiveStatus = true;
        return this;
    }

    public CarsSearchBuilder setDisplayTimeToNow() {
        displayTime = new JsonObject();
        displayTime.addProperty("to", DateHelper.UnixTime.now());
        return this;
    }

    public CarsSearchBuilder setIds(List<String> ids) {
        this.ids = ids;
        return this;
    }

    public CarsSearchBuilder setMemberId(String memberId) {
        this.memberId = memberId;
        return this;
    }

    public CarsSearchBuilder setSortKey(String sortKey) {
        this.sortKey = sortKey;
        return this;
    }

    public CarsSearchBuilder setLatLon(double lat, double lon, String miles) {
        latLon = new JsonObject();
        JsonArray latLonCenterJsonArray = new JsonArray();
        // The center array puts longitude before latitude; for example, lat 40.5 and lon -111.9
        // give [-111.9, 40.5].
        latLonCenterJsonArray.add(new JsonPrimitive(lon));
        latLonCenterJsonArray.add(new JsonPrimitive(lat));
        latLon.add("center", latLonCenterJsonArray);
        try {
            // The distance is truncated to an int, so "25.9" gives 25; text that does not parse
            // leaves the distance key out instead of failing the call.
            latLon.addProperty("distance", (int) Double.parseDouble(miles));
        } catch (Exception e) {
        }
        return this;
    }

    public CarsSearchBuilder setLatLon(double lat, double lon, double miles) {
        // Routes through the string form, so 10.0 becomes "10.0" and then a distance of 10.
        return setLatLon(lat, lon, Double.toString(miles));
    }

    public CarsSearchBuilder setZip(String zip) {
        this.zip = zip;
        return this;
    }

    public CarsSearchBuilder setConvertDatesToLocalTime(boolean convertDatesToLocalTime) {
        this.convertDatesToLocalTime = convertDatesToLocalTime;
        return this;
    }

    public CarsSearchBuilder setOptions(int favorited, int pageviews) {
        options = new JsonObject();
        options.add("favorited", new JsonPrimitive(favorited));
        options.add("pageviews", new JsonPrimitive(pageviews));
        return this;
    }

    public abstract JsonObject build();
}
