package com.dranovan.classifieds.helper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.List;

/** Builds the filter clauses of an Elasticsearch query: "term" for one value, "terms" for several. */
public final class ElasticSearchHelper {

    private ElasticSearchHelper() {
    }

    public static JsonElement buildFilterTerm(String field, String value) {
        return value == null ? null : buildFilterTerm(field, new JsonPrimitive(value));
    }

    public static JsonElement buildFilterTerm(String field, List<String> values) {
        if (values == null) {
            return null;
        }
        JsonArray array = new JsonArray();
        for (String value : values) {
            array.add(value);
        }
        return buildFilterTerm(field, array);
    }

    /** Null for a null or JSON-null value, so that the caller adds nothing. */
    public static JsonElement buildFilterTerm(String field, JsonElement value) {
        if (value == null || value.isJsonNull()) {
            return null;
        }
        return JsonHelper.buildMap(value.isJsonArray() ? "terms" : "term", JsonHelper.buildMap(field, value));
    }
}
