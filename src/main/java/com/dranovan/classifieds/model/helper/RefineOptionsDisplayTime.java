package com.dranovan.classifieds.model.helper;

import com.google.gson.JsonObject;

/**
 * The "posted within" choices of the search forms. The form keeps a choice as its number of hours
 * ("168"); search links and the search query name it by its key ("7DAYS", as GeneralElasticSearch reads it).
 */
final class RefineOptionsDisplayTime {

    private static final String[][] CHOICES = {
            {"1HOUR", "1"},
            {"1DAY", "24"},
            {"7DAYS", "168"},
            {"30DAYS", "720"},
    };

    private RefineOptionsDisplayTime() {
    }

    /** The key for a kept value (hours), or null for an unknown one. */
    static String keyForValue(String value) {
        for (String[] choice : CHOICES) {
            if (choice[1].equals(value) || choice[0].equalsIgnoreCase(value)) {
                return choice[0];
            }
        }
        return null;
    }

    /** The kept value (hours) for a key, or null for an unknown one. */
    static String valueForKey(String key) {
        for (String[] choice : CHOICES) {
            if (choice[0].equalsIgnoreCase(key) || choice[1].equals(key)) {
                return choice[1];
            }
        }
        return null;
    }

    /** A date range from that many hours ago ({"gte": "now-168h"}); empty for no choice. */
    static JsonObject rangeForValue(String value) {
        JsonObject range = new JsonObject();
        String hours = valueForKey(value);
        if (hours != null) {
            range.addProperty("gte", "now-" + hours + "h");
        }
        return range;
    }
}
