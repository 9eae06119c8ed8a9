/*
 * Persisted search refinement for one listing vertical, stored in Realm as a list of non-empty
 * form values plus location, zip and distance fields. Values enter through add (or addParam),
 * which drops empty ones. They leave as a flat query map, as Gson JSON through the static
 * addItemValue helpers, or through toJson/fromJson and deepCopy for storage and for copies outside
 * Realm. The vertical is kept as an enum ordinal and the search location as a JSON string, so both
 * round-trip through plain Realm fields. newForVertical hands the building of per-vertical
 * defaults to helper classes.
 */
package com.dranovan.classifieds.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.dranovan.classifieds.helper.JsonHelper;
import com.dranovan.classifieds.model.helper.RefineOptionsCarsHelper;
import com.dranovan.classifieds.model.helper.RefineOptionsCommunitiesHelper;
import com.dranovan.classifieds.model.helper.RefineOptionsGeneralHelper;
import com.dranovan.classifieds.model.helper.RefineOptionsHomesHelper;
import com.dranovan.classifieds.model.helper.RefineOptionsJobsHelper;
import com.dranovan.classifieds.model.helper.RefineOptionsRentalHomesHelper;
import com.dranovan.classifieds.model.helper.RefineOptionsServicesHelper;

import io.realm.RealmList;
import io.realm.RealmObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RefineOptions extends RealmObject {
    /**
     * Ordinal of Vertical. getVertical indexes Vertical.values() with it, so reordering the enum
     * constants changes which vertical stored rows map to, and a value out of range throws.
     */
    private int verticalInt;
    /**
     * Kept in insertion order. add stores only entries that carry a value, but setRefineValues and
     * fromJson fill the list without that check.
     */
    private RealmList<FormItemValue> refineValues;
    /**
     * SearchLocation serialized by its toJson; getSearchLocation parses a new instance on every
     * call.
     */
    private String searchLocationJson;
    public double locationLatitude;
    public double locationLongitude;
    public String locationDistance;
    private String zipValue;
    private String distanceValue;

    /**
     * Both constructors start with an empty list, so a fresh object never holds a null list.
     */
    public RefineOptions() {
        super();
        this.refineValues = new RealmList<>();
    }
    public RefineOptions(Vertical v) {
        super();
        this.refineValues = new RealmList<>();
        this.setVertical(v);
    }

    /**
     * A multiple-value item is kept only with at least one value, and a single-value item only
     * with a non-empty string; null or empty items are ignored silently. Existing entries are
     * never replaced, so the same key added twice appears twice.
     */
    public void add(FormItemValue item) {
        if(item == null) {
            return;
        }
        else if (item.isMultiple() && item.getMultipleValues() != null && item.getMultipleValues().size() > 0) {
            this.refineValues.add(item);
        }
        else if (!item.isMultiple() && item.getSingleValue() != null && item.getSingleValue().length() > 0) {
            this.refineValues.add(item);
        }
    }
    public boolean isEmpty() {
        return this.refineValues.isEmpty();
    }

    /**
     * Only single-value items are included; multiple-value items are left out entirely. When the
     * list holds the same key twice, the later item overwrites the earlier one in the map.
     */
    public Map<String, String> toQueryMap() {
        HashMap<String, String> queryMap = new HashMap<>(15);

        for(FormItemValue item : this.refineValues) {
            if(!item.isMultiple() && item.getSingleValue() != null) {
                queryMap.put(item.getKeyName(), item.getSingleValue());
            }
        }
        return queryMap;
    }
    public void remove(String keyName) {
        // Matches are gathered first and removed afterwards, because removing from the list while
        // iterating it would break the loop. Every item with the key is removed, not just the
        // first.
        ArrayList<FormItemValue> values = new ArrayList<>();
        for(FormItemValue item : this.refineValues) {
            if(item.getKeyName().equals(keyName))values.add(item);
        }
        this.refineValues.removeAll(values);
    }
    public FormItemValue getValueWithKey(String key) {
        // Returns the first item whose key matches. An IllegalStateException raised while
        // iterating is swallowed, so that case reads as not found.
        try {
            for(FormItemValue item : this.refineValues){
                if(item.getKeyName().equals(key)) return item;
            }
        } catch (IllegalStateException e) {}
        return null;
    }

    public static void addItemValue(JsonObject object, FormItemValue itemValue) {
        addItemValue(object, itemValue, true);
    }
    /**
     * Multiple-value items become a JSON array of strings, each optionally passed through
     * quoteStringWithinArrayIfNeeded; single values always go through quoteStringIfNeeded whatever
     * the flag says. With quoting on, the values red car and blue give the array ["\"red car\"",
     * "blue"].
     */
    public static void addItemValue(JsonObject object, FormItemValue itemValue, boolean addQuotesToStrings) {
        if(itemValue.isMultiple()) {
            JsonArray array = new JsonArray();
            for(String value : itemValue.getMultipleValues()) {
                if(addQuotesToStrings) {
                    value = RefineOptions.quoteStringWithinArrayIfNeeded(value);
                }
                array.add(new JsonPrimitive(value));
            }
            object.add(itemValue.getKeyName(), array);
        } else {
            RefineOptions.addSingleItemValue(object, itemValue.getKeyName(), itemValue.getSingleValue());
        }
    }
    /**
     * Works like the flagged overload with quoting on, but writes under the given name instead of
     * the item's own key.
     */
    public static void addItemValue(JsonObject object, FormItemValue itemValue, String name) {
        if(itemValue.isMultiple()) {
            JsonArray array = new JsonArray();
            for(String value : itemValue.getMultipleValues()) {
                value = RefineOptions.quoteStringWithinArrayIfNeeded(value);
                array.add(new JsonPrimitive(value));
            }
            object.add(name, array);
        } else {
            RefineOptions.addSingleItemValue(object, name, itemValue.getSingleValue());
        }
    }
    public static void addSingleItemValue(JsonObject object, String name, String value) {
        value = RefineOptions.quoteStringIfNeeded(value);
        object.add(name, new JsonPrimitive(value));
    }
    /**
     * Only values containing a space change. A bracketed value such as [a b] comes back without
     * surrounding quotes; any other value is wrapped in double quotes with its inner quotes
     * backslash-escaped, so red car becomes "red car" and say "hi" becomes "say \"hi\"". The value
     * must be non-null; an empty string has no space, so it is returned before charAt is reached.
     */
    public static String quoteStringIfNeeded(String value) {
        if(value.contains(" ")) {
            if(value.charAt(0) == '[' && value.charAt(value.length() - 1) == ']') {
                return value.replaceAll("\"", "\\\"");
            }
            value = "\"" + value.replace("\"", "\\\"") + "\"";
        }
        return value;
    }
    /**
     * Unlike quoteStringIfNeeded, inner quotes are not escaped, and a value is left alone when it
     * holds both a [ and a ] anywhere, not only at its ends.
     */
    public static String quoteStringWithinArrayIfNeeded(String value) {
        if(value.contains(" ")) {
            if(value.contains("[") && value.contains("]")) {
                return value;
            }
            value = "\"" + value + "\"";
        }
        return value;
    }
    public int getVerticalInt() {
        return verticalInt;
    }

    public void setVerticalInt(int verticalInt) {
        this.verticalInt = verticalInt;
    }

    public Vertical getVertical() {
        return Vertical.values()[verticalInt];
    }
    public void setVertical(Vertical v) {
        this.setVerticalInt(v.ordinal());
    }

    public String getZipValue() {
        return zipValue;
    }
    public void setZipValue(String zipValue) {
        this.zipValue = zipValue;
    }
    public String getDistanceValue() {
        return distanceValue;
    }
    public void setDistanceValue(String distanceValue) {
        this.distanceValue = distanceValue;
    }
    public String getLocationDistance() {
        return locationDistance;
    }

    public void setLocationDistance(String locationDistance) {
        this.locationDistance = locationDistance;
    }

    /**
     * Each case delegates to a helper that builds that vertical's default option set; a constant
     * without a case yields null.
     */
    public static RefineOptions newForVertical(Vertical v) {
        RefineOptions refineOptions = null;
        switch(v) {
            case Jobs:
                refineOptions = RefineOptionsJobsHelper.buildOptions();
                break;
            case Cars:
                refineOptions = RefineOptionsCarsHelper.buildOptions();
                break;
            case Services:
                refineOptions = RefineOptionsServicesHelper.buildOptions();
                break;
            case Homes:
                refineOptions = RefineOptionsHomesHelper.buildOptions();
                break;
            case General:
                refineOptions = RefineOptionsGeneralHelper.buildOptions();
                break;
            case Communities:
                refineOptions = RefineOptionsCommunitiesHelper.buildOptions();
                break;
            case RentalHomes:
                refineOptions = RefineOptionsRentalHomesHelper.buildOptions();
                break;
        }

        return refineOptions;
    }

    public RealmList<FormItemValue> getRefineValues() {
        return refineValues;
    }

    public void setRefineValues(RealmList<FormItemValue> refineValues) {
        this.refineValues = refineValues;
    }

    /**
     * Null clears the stored JSON, so getSearchLocation then returns null.
     */
    public void setSearchLocation(SearchLocation searchLocation) {
        if(searchLocation == null) {
            this.searchLocationJson = null;
        } else {
            this.searchLocationJson = searchLocation.toJson();
        }
    }
    public SearchLocation getSearchLocation() {
        if(this.searchLocationJson != null) {
            return SearchLocation.fromJson(this.searchLocationJson);
        }
        return null;
    }

    /**
     * Writes every field, with null strings emitted as JSON null, and always emits refineValues as
     * an array, which is empty when the list is null.
     */
    public JsonElement toJson() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("verticalInt", this.verticalInt);
        jsonObject.addProperty("searchLocationJson", this.searchLocationJson);
        jsonObject.addProperty("locationLatitude", this.locationLatitude);
        jsonObject.addProperty("locationLongitude", this.locationLongitude);
        jsonObject.addProperty("locationDistance", this.locationDistance);
        jsonObject.addProperty("zipValue", this.zipValue);
        jsonObject.addProperty("distanceValue", this.distanceValue);
        JsonArray refineValues = new JsonArray();
        if(this.refineValues != null) {
            for (FormItemValue refineValue : this.refineValues) {
                refineValues.add(refineValue.toJson());
            }
        }
        jsonObject.add("refineValues", refineValues);
        return jsonObject;
    }
    /**
     * Returns null when the element does not yield an object. Missing keys fall back to the
     * General vertical, zero coordinates and null strings. Entries for which
     * FormItemValue.fromJson returns null are skipped, and the rest are not filtered through add.
     */
    public static RefineOptions fromJson(JsonElement element) {
        JsonObject jsonObject = JsonHelper.jsonObjectFromElement(element);
        RefineOptions refineOptions = null;
        if(jsonObject != null) {
            refineOptions = new RefineOptions();

            refineOptions.verticalInt = JsonHelper.getIntFromObject(jsonObject, "verticalInt", Vertical.General.ordinal());
            refineOptions.searchLocationJson = JsonHelper.getStringFromObject(jsonObject, "searchLocationJson", null);
            refineOptions.locationLatitude = JsonHelper.getDoubleFromObject(jsonObject, "locationLatitude", 0);
            refineOptions.locationLongitude = JsonHelper.getDoubleFromObject(jsonObject, "locationLongitude", 0);
            refineOptions.locationDistance = JsonHelper.getStringFromObject(jsonObject, "locationDistance", null);
            refineOptions.zipValue = JsonHelper.getStringFromObject(jsonObject, "zipValue", null);
            refineOptions.distanceValue = JsonHelper.getStringFromObject(jsonObject, "distanceValue", null);

            refineOptions.refineValues = new RealmList<>();
            JsonArray refineValues = JsonHelper.getJsonArrayUnderObject(jsonObject, "refineValues");
            if(refineValues != null) {
                for(JsonElement el : refineValues) {
                    FormItemValue value = FormItemValue.fromJson(el);
                    if(value != null) {
                        refineOptions.refineValues.add(value);
                    }
                }
            }
        }
        return refineOptions;
    }

    /**
     * Builds a new object field by field; each FormItemValue goes through FormItemValue.deepCopy
     * rather than being shared by reference. If the source list is null, the copy keeps the empty
     * list from the constructor instead of null.
     */
    public static RefineOptions deepCopy(RefineOptions other) {
        if(other == null) return null;

        RefineOptions copy = new RefineOptions();
        copy.verticalInt = other.verticalInt;
        copy.searchLocationJson = other.searchLocationJson;
        copy.locationLatitude = other.locationLatitude;
        copy.locationLongitude = other.locationLongitude;
        if(other.locationDistance != null) {
            copy.locationDistance = new String(other.locationDistance);
        }
        if(other.zipValue != null) {
            copy.zipValue = new String(other.zipValue);
        }
        if(other.distanceValue != null) {
            copy.distanceValue = new String(other.distanceValue);
        }
        if(other.refineValues != null) {
            copy.refineValues = new RealmList<>();
            for(FormItemValue value : other.refineValues) {
                copy.refineValues.add(FormItemValue.deepCopy(value));
            }
        }
        return copy;
    }

    // used by feature/categories/CategoryListActivity.kt
    public void addParam(FormItemValue item) {
        add(item);
    }
}
