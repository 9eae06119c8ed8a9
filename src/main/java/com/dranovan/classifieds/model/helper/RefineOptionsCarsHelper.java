package com.dranovan.classifieds.model.helper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.dranovan.classifieds.model.RefineOptions;
import com.dranovan.classifieds.model.Vertical;

/**
 * Search options of the Cars vertical.
 */
public class RefineOptionsCarsHelper {

    /** Empty search options for Cars. */
    public static RefineOptions buildOptions() {
        return new RefineOptions(Vertical.Cars);
    }

    /** The posted-time key of a search link or query for the kept value, or null. */
    public static String getDisplayTimeKey(String value) {
        return RefineOptionsDisplayTime.keyForValue(value);
    }

    /** The kept posted-time value for a key of a search link, or null. */
    public static String getDisplayTimeValue(String key) {
        return RefineOptionsDisplayTime.valueForKey(key);
    }

    /** The posted-time range of the cars query for the kept value; empty without one. */
    public static JsonObject getDisplayTimeJson(String value) {
        return RefineOptionsDisplayTime.rangeForValue(value);
    }

    /**
     * Moves source's fromKey and toKey values into one range under name in target
     * ({"gte": from, "lte": to}); nothing when neither is set.
     */
    public static void addMinMaxToJsonObject(JsonObject source, String name, String fromKey, String toKey, JsonObject target) {
        JsonElement from = source.get(fromKey);
        JsonElement to = source.get(toKey);
        JsonObject range = new JsonObject();
        if (from != null && !from.isJsonNull() && !from.getAsString().isEmpty()) {
            range.add("gte", from);
        }
        if (to != null && !to.isJsonNull() && !to.getAsString().isEmpty()) {
            range.add("lte", to);
        }
        if (range.size() > 0) {
            target.add(name, range);
        }
    }
}
