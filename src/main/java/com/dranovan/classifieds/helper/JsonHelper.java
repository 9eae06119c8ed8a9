/*
 * Reads values out of Gson trees and reshapes members in place before they are parsed. Every named
 * getter goes through getJsonElementUnderElement, which treats a non-object parent, a missing
 * member and JSON null alike as Java null. The typed getters then fall back to their default on
 * that null or on a value of the wrong kind. Each *FromObject method only forwards to its
 * *FromElement twin, so both behave the same. The force methods rewrite one member of the given
 * object and return nothing.
 */
package com.dranovan.classifieds.helper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * Null-safe reads of Gson trees: each getter returns the given default (or null) when the member
 * is missing, JSON null, or of another kind.
 */
public final class JsonHelper {

    private JsonHelper() {
    }

    /**
     * Gives null for anything but an object, so callers must check the result, unlike with
     * jsonArrayFromElement.
     */
    public static JsonObject jsonObjectFromElement(JsonElement element) {
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
    }

    /**
     * Never null, so the result can always be looped over. When the element is an array, the same
     * instance comes back, and changes to it show in the tree.
     */
    public static JsonArray jsonArrayFromElement(JsonElement element) {
        return element != null && element.isJsonArray() ? element.getAsJsonArray() : new JsonArray();
    }

    public static JsonElement getJsonElementUnderElement(JsonElement element, String name) {
        JsonObject object = jsonObjectFromElement(element);
        if (object == null) return null;
        JsonElement member = object.get(name);
        return member == null || member.isJsonNull() ? null : member;
    }

    public static JsonObject getJsonObjectUnderElement(JsonElement element, String name) {
        return jsonObjectFromElement(getJsonElementUnderElement(element, name));
    }

    public static JsonObject getJsonObjectUnderObject(JsonElement object, String name) {
        return getJsonObjectUnderElement(object, name);
    }

    public static JsonArray getJsonArrayUnderElement(JsonElement element, String name) {
        JsonElement member = getJsonElementUnderElement(element, name);
        return member != null && member.isJsonArray() ? member.getAsJsonArray() : null;
    }

    public static JsonArray getJsonArrayUnderObject(JsonElement object, String name) {
        return getJsonArrayUnderElement(object, name);
    }

    /**
     * A non-object gives an empty set that cannot be modified, so a loop over it simply runs zero
     * times.
     */
    public static Set<Map.Entry<String, JsonElement>> getEntrySetFromElement(JsonElement element) {
        JsonObject object = jsonObjectFromElement(element);
        return object != null ? object.entrySet() : Collections.<Map.Entry<String, JsonElement>>emptySet();
    }

    /** The element's own value as a string. */
    public static String getStringFromElement(JsonElement element, String defaultValue) {
        // Numbers and booleans come back as their text (5 as "5", true as "true"). Objects and
        // arrays give the default.
        return element != null && element.isJsonPrimitive() ? element.getAsString() : defaultValue;
    }

    public static String getStringFromElement(JsonElement element, String name, String defaultValue) {
        return getStringFromElement(getJsonElementUnderElement(element, name), defaultValue);
    }

    public static String getStringFromObject(JsonElement object, String name, String defaultValue) {
        return getStringFromElement(object, name, defaultValue);
    }

    public static String getTrimmedStringFromObject(JsonElement object, String name, String defaultValue) {
        String value = getStringFromObject(object, name, defaultValue);
        // The default is trimmed too, and a null default stays null.
        return value != null ? value.trim() : null;
    }

    /**
     * Never null. A missing or non-array member gives an empty list, and items that are objects,
     * arrays or JSON null are dropped, so ["a", 3, null, {}] yields ["a", "3"].
     */
    public static ArrayList<String> getArrayListOfStringsFromObject(JsonElement object, String name) {
        ArrayList<String> strings = new ArrayList<>();
        JsonArray array = getJsonArrayUnderObject(object, name);
        if (array != null) {
            for (JsonElement item : array) {
                String value = getStringFromElement(item, null);
                if (value != null) strings.add(value);
            }
        }
        return strings;
    }

    public static int getIntFromElement(JsonElement element, String name, int defaultValue) {
        JsonElement member = getJsonElementUnderElement(element, name);
        if (member == null || !member.isJsonPrimitive()) return defaultValue;
        // Whole numbers and numeric strings such as "42" parse here. The fallback handles decimal
        // text: "12.7" becomes 12 through the truncating cast. Text that is not a number gives the
        // default.
        try {
            return member.getAsInt();
        } catch (NumberFormatException e) {
            try {
                return (int) Double.parseDouble(member.getAsString().trim());
            } catch (NumberFormatException e2) {
                return defaultValue;
            }
        }
    }

    public static int getIntFromObject(JsonElement object, String name, int defaultValue) {
        return getIntFromElement(object, name, defaultValue);
    }

    public static double getDoubleFromElement(JsonElement element, String name, double defaultValue) {
        JsonElement member = getJsonElementUnderElement(element, name);
        if (member == null || !member.isJsonPrimitive()) return defaultValue;
        // A string member is parsed as a number too ("3.5" gives 3.5). Non-numeric text falls to
        // the default.
        try {
            return member.getAsDouble();
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static double getDoubleFromObject(JsonElement object, String name, double defaultValue) {
        return getDoubleFromElement(object, name, defaultValue);
    }

    public static boolean getBooleanFromElement(JsonElement element, String name, boolean defaultValue) {
        JsonElement member = getJsonElementUnderElement(element, name);
        if (member == null || !member.isJsonPrimitive()) return defaultValue;
        JsonPrimitive primitive = member.getAsJsonPrimitive();
        // Takes real booleans, any non-zero number as true, and "true"/"false" in any case or
        // "1"/"0" after trimming. Anything else, such as "yes", gives the default.
        if (primitive.isBoolean()) return primitive.getAsBoolean();
        if (primitive.isNumber()) return primitive.getAsInt() != 0;
        String text = primitive.getAsString().trim();
        if (text.equalsIgnoreCase("true") || text.equals("1")) return true;
        if (text.equalsIgnoreCase("false") || text.equals("0")) return false;
        return defaultValue;
    }

    public static boolean getBooleanFromObject(JsonElement object, String name, boolean defaultValue) {
        return getBooleanFromElement(object, name, defaultValue);
    }

    /** True for null, JSON null, an empty object or array, and a blank string. */
    public static boolean isElementEmpty(JsonElement element) {
        if (element == null || element.isJsonNull()) return true;
        if (element.isJsonObject()) return element.getAsJsonObject().size() == 0;
        if (element.isJsonArray()) return element.getAsJsonArray().size() == 0;
        // Only primitives reach here, and they count as empty only when their text is blank, so 0
        // and false are not empty.
        return element.getAsString().trim().isEmpty();
    }

    public static JsonObject buildMap(String key, JsonElement value) {
        JsonObject object = new JsonObject();
        object.add(key, value);
        return object;
    }

    public static JsonObject buildMap(String key, String value) {
        JsonObject object = new JsonObject();
        object.addProperty(key, value);
        return object;
    }

    /** Wraps a single value of the member in an array, so that the member is always an array. */
    public static void forceElementToArray(JsonObject object, String name) {
        JsonElement member = object != null ? object.get(name) : null;
        // A missing or JSON null member is left as it is, and an existing array is not wrapped
        // again. A single "x" becomes ["x"].
        if (member == null || member.isJsonNull() || member.isJsonArray()) return;
        JsonArray array = new JsonArray();
        array.add(member);
        object.add(name, array);
    }

    /** Turns a member given as a (numeric) string into a number; a blank or non-numeric one is removed. */
    public static void forceElementToInt(JsonObject object, String name) {
        JsonElement member = object != null ? object.get(name) : null;
        if (member == null || !member.isJsonPrimitive() || member.getAsJsonPrimitive().isNumber()) return;
        // Keeps only digits, points and minus signs, so "$12,500" becomes "12500". A boolean
        // member strips to "" and is then removed.
        String text = member.getAsString().replaceAll("[^0-9.\\-]", "");
        try {
            // The cast drops any fraction ("12.9" gives 12) and clamps values beyond int range to
            // its bounds. parseDouble throws on "" or on text like "1-2", and the member is then
            // removed.
            object.addProperty(name, (int) Double.parseDouble(text));
        } catch (NumberFormatException e) {
            object.remove(name);
        }
    }
}
