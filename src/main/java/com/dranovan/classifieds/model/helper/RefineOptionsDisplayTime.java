package com.dranovan.classifieds.model.helper;

import com.google.gson.JsonObject;

/**
 * The "posted within" choices of the search forms. The form keeps a choice as its number of days
 * ("7"); search links and the search query name it by its key ("7d").
 */
final class RefineOptionsDisplayTime {

    private static final String[][] CHOICES = {
            {"24h", "1"},
            {"3d", "3"},
            {"7d", "7"},
            {"14d", "14"},
            {"30d", "30"},
    };

    private RefineOptionsDisplayTime() {
    }

    /** The key for a kept value (days), or null for an unknown one. */
    static String keyForValue(String value) {
        for (String[] choice : CHOICES) {
            if (choice[1].equals(value) || choice[0].equalsIgnoreCase(value)) {
                return choice[0];
            }
        }
        return null;
    }

    /** The kept value (days) for a key, or null for an unknown one. */
    static String valueForKey(String key) {
        for (String[] choice : CHOICES) {
            if (choice[0].equalsIgnoreCase(key) || choice[1].equals(key)) {
                return choice[1];
            }
        }
        return null;
    }

    /** A date range from that many days ago ({"gte": "now-7d"}); empty for no choice. */
    static JsonObject rangeForValue(String value) {
        JsonObject range = new JsonObject();
        String days = valueForKey(value);
        if (days != null) {
            range.addProperty("gte", "now-" + days + "d");
        }
        return range;
    }
}
