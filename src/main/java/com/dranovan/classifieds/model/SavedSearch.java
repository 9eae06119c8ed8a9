/*
 * Persists a saved classified search as a Realm object and turns its refine options into labelled
 * display rows. getDisplayValuesAsSpecItems copies the stored refine values and drops keys that
 * are shown elsewhere or not at all. It then folds min/max pairs into single range rows and labels
 * each remaining value through getDisplayForValue, using option and category records read from the
 * shared Realm. Pay range and location rows come last. build creates a new record with a random
 * id, toJson and fromJson move the id, name, vertical, sort key and refine options to and from
 * Gson trees, and isAllowableSearchName checks that a name is unique within a vertical.
 */
package com.dranovan.classifieds.model;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.dranovan.classifieds.helper.DateHelper;
import com.dranovan.classifieds.helper.FormatHelper;
import com.dranovan.classifieds.helper.JsonHelper;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.apache.commons.text.WordUtils;

public class SavedSearch extends RealmObject {
    /**
     * The primary key may not be null; build fills it with a random UUID string, and
     * isAllowableSearchName excludes this id so a search never clashes with its own stored row.
     */
    @PrimaryKey
    @Required
    private String id;
    private String name;
    private RefineOptions refineOptions;
    private int verticalInt;
    private String sortKey;
    /**
     * Neither build nor fromJson sets this and toJson does not write it, so new and parsed objects
     * start with false.
     */
    private boolean synced;
    /**
     * Ignored by Realm, so it is not stored, and it stays null on loaded objects until
     * setRemoteSavedSearch is called; getUpdatedAt and the Created row both depend on it.
     */
    @Ignore
    private RemoteSavedSearch remoteSavedSearch;

    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public RefineOptions getRefineOptions() {
        return refineOptions;
    }
    public void setRefineOptions(RefineOptions refineOptions) {
        this.refineOptions = refineOptions;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public Vertical getVertical() {
        // Indexes the enum by the stored ordinal: a value outside the constant range throws
        // ArrayIndexOutOfBoundsException, and reordering Vertical's constants would change which
        // vertical existing stored searches map to.
        return Vertical.values()[verticalInt];
    }
    public void setVertical(Vertical vertical) {
        // Only the ordinal is kept; a null vertical throws NullPointerException here.
        this.verticalInt = vertical.ordinal();
    }
    public String getSortKey() {
        return sortKey;
    }
    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }
    public boolean isSynced() {
        return synced;
    }
    public void setSynced(boolean synced) {
        this.synced = synced;
    }
    public RemoteSavedSearch getRemoteSavedSearch() {
        return remoteSavedSearch;
    }
    /** The date of the search's server record: a search saved again on the server gets a new one. */
    public java.util.Date getUpdatedAt() {
        return remoteSavedSearch != null ? remoteSavedSearch.getCreated() : null;
    }

    public void setRemoteSavedSearch(RemoteSavedSearch remoteSavedSearch) {
        this.remoteSavedSearch = remoteSavedSearch;
    }

    /**
     * Rows come in a fixed order: the Created date, folded ranges, one row per remaining refine
     * value, the pay range, then location. The result is an empty list when there is neither a
     * server record with a date nor any refine options.
     */
    public ArrayList<SpecItem> getDisplayValuesAsSpecItems() {
        ArrayList<SpecItem> itemList = new ArrayList<>();

        if(remoteSavedSearch != null && remoteSavedSearch.getCreated() != null) {
            itemList.add(SpecItem.build("Created", DateHelper.defaultDateOnlyDisplayText(remoteSavedSearch.getCreated())));
        }

        if(refineOptions != null) {
            if(refineOptions.getRefineValues() != null) {
                // Works on a copy so that the removals below, and those inside
                // getDisplayValueRangeUpdateList, leave the stored refine values list unchanged.
                ArrayList<FormItemValue> mutableFormItemValues = new ArrayList<>(refineOptions.getRefineValues());

                // These values are not shown in the list
                removeValueWithKey(mutableFormItemValues, "status");
                // The pay keys removed here are still read by appendPriceRange straight from
                // refineOptions, so they appear as one combined Pay Range row instead of separate
                // rows.
                removeValueWithKey(mutableFormItemValues, "payRangeType");
                removeValueWithKey(mutableFormItemValues, "hourlyFrom");
                removeValueWithKey(mutableFormItemValues, "hourlyTo");
                removeValueWithKey(mutableFormItemValues, "salaryFrom");
                removeValueWithKey(mutableFormItemValues, "salaryTo");
                removeValueWithKey(mutableFormItemValues, "sort");

                // Each entry is low key, high key, label. A range row is made only when both keys
                // are present, e.g. minYear and maxYear become one Year row with both display
                // values joined by a dash. With only one bound, that value stays in the list and
                // gets its own row in the loop below.
                String[][] pairs = new String[][]{
                        {"min_price", "max_price", "Price"},
                        {"minPrice", "maxPrice", "Price"},
                        {"minMiles", "maxMiles", "Miles"},
                        {"minMileage", "maxMileage", "Mileage"},
                        {"minYear", "maxYear", "Year"}};
                for (String[] pair : pairs) {
                    String value = getDisplayValueRangeUpdateList(mutableFormItemValues, pair[0], pair[1]);
                    if (value != null) {
                        itemList.add(SpecItem.build(pair[2], value));
                    }
                }

                // Fetched once for the option lookups in the loop; getDisplayForValue fetches its
                // own instance for its lookups.
                Realm realm = DataStore.Companion.getRealm();

                // Values
                for (FormItemValue formItemValue : mutableFormItemValues) {
                    // A null result, as for parking sub-keys, drops the value from the list
                    // entirely.
                    String displayValue = getDisplayForValue(formItemValue, false);
                    if (displayValue != null) {
                        // Default label from the key: underscores become spaces and each word is
                        // capitalized, so body_style gives Body Style. An option record found for
                        // the key overrides this label.
                        String displayName = WordUtils.capitalize(formItemValue.getKeyName().replace("_", " "));
                        List<BaseOption> options = BaseOption.queryOptions(realm, getVertical(), formItemValue.getKeyName(), 1);
                        if (options == null) {
                            // The two time keys fall back to the display_time option set when
                            // nothing is stored under their own name.
                            if ("displayTime".equals(formItemValue.getKeyName()) ||
                                    "postedTime".equals(formItemValue.getKeyName())) {
                                options = BaseOption.queryOptions(realm, getVertical(), "display_time", 1);
                            }
                        }
                        if (options != null && options.size() > 0) {
                            displayName = options.get(0).getDisplayName();
                        }

                        // Rename some pieces
                        if (displayName.equalsIgnoreCase("search") ||
                                displayName.equalsIgnoreCase("text")) {
                            // The comparisons run on the final label, so a raw key of text,
                            // capitalized to Text, still becomes Keyword; a label taken from an
                            // option record is matched the same way.
                            displayName = "Keyword";
                        } else if (displayName.equalsIgnoreCase("photosonly")) {
                            displayName = "Photos Only";
                        } else if (displayName.equalsIgnoreCase("openhousesonly")) {
                            displayName = "Open Houses Only";
                        } else if (displayName.equalsIgnoreCase("uptoleaselength")) {
                            displayName = "Up To Lease Length";
                        } else if (displayName.equalsIgnoreCase("category") &&
                                getVertical() == Vertical.Homes) {
                            // Only the Homes vertical relabels category; other verticals keep the
                            // option or key label.
                            displayName = "Property Type";
                        }

                        // Add the item
                        SpecItem item = SpecItem.build(displayName, displayValue);
                        itemList.add(item);
                    }
                }
            }

            // Special Cases of multiple value keys that I'm not dealing with in the loop.
            appendPriceRange(itemList, "payRangeType", "hourly", "hourlyFrom", "hourlyTo", "hour", "Pay Range");
            // Each call adds a row only when payRangeType equals its own value, so at most one Pay
            // Range row appears.
            appendPriceRange(itemList, "payRangeType", "salary", "salaryFrom", "salaryTo", "year", "Pay Range");

            // A zip value in refineOptions wins over the search location. Range is shown only
            // alongside a zip, and a stored 10000 is displayed as 200+, so distance 10000 gives
            // Range 200+ miles while 25 gives 25 miles.
            if(refineOptions.getZipValue() != null && refineOptions.getZipValue().length() > 0) {
                itemList.add(SpecItem.build("Zip", refineOptions.getZipValue()));
                if(refineOptions.getDistanceValue() != null && refineOptions.getDistanceValue().length() > 0) {
                    String distance = refineOptions.getDistanceValue();
                    if(distance.equals("10000")) {
                        distance = "200+";
                    }
                    distance += " miles";
                    itemList.add(SpecItem.build("Range", distance));
                }
            } else if(refineOptions.getSearchLocation() != null) {
                // Falls back through zip, then city with an optional state, then state alone; a
                // radius of 0 adds no Range row.
                SearchLocation searchLocation = refineOptions.getSearchLocation();
                if(searchLocation.getZip() != null && searchLocation.getZip().length() > 0) {
                    itemList.add(SpecItem.build("Zip",searchLocation.getZip()));
                    if(searchLocation.getRadiusMiles() != 0) {
                        itemList.add(SpecItem.build("Range", searchLocation.getRadiusMiles() + " miles"));
                    }
                } else if(!TextUtils.isEmpty(searchLocation.getCity())) {
                    itemList.add(SpecItem.build("City", searchLocation.getCity()));
                    if(!TextUtils.isEmpty(searchLocation.getState())) {
                        itemList.add(SpecItem.build("State", searchLocation.getState()));
                    }
                } else if(!TextUtils.isEmpty(searchLocation.getState())) {
                    itemList.add(SpecItem.build("State", searchLocation.getState()));
                }
            }
        }
        return itemList;
    }

    /**
     * Called only after refineOptions has been checked for null, and it reads refineOptions rather
     * than the trimmed copy. A bound counts only if it is non-empty and its stripped numeric value
     * is above zero. Two bounds give low - high /unit, one bound gives that bound with the unit,
     * and none gives the capitalized pay type alone, e.g. hourly with both bounds at zero yields
     * Pay Range: Hourly.
     */
    private void appendPriceRange(ArrayList<SpecItem> specItemList, String payRangeKey, String payRangeValue, String lowerLimitKey, String upperLimitKey, String string_unit, String groupName) {
        if(refineOptions.getValueWithKey(payRangeKey) != null) {
            StringBuilder displayValue = new StringBuilder(30);
            if((refineOptions.getValueWithKey(payRangeKey).getSingleValue() != null) && refineOptions.getValueWithKey(payRangeKey).getSingleValue().equalsIgnoreCase(payRangeValue)) {
                if(refineOptions.getValueWithKey(lowerLimitKey) != null) {
                    String min_price = refineOptions.getValueWithKey(lowerLimitKey).getSingleValue();
                    if(!TextUtils.isEmpty(min_price) && FormatHelper.stripNumberGetValue(min_price) > 0) {
                        displayValue.append(FormatHelper.getPrice(min_price, false));
                    }
                }

                if(refineOptions.getValueWithKey(upperLimitKey) != null) {
                    String max_price = refineOptions.getValueWithKey(upperLimitKey).getSingleValue();

                    if(!TextUtils.isEmpty(max_price) && FormatHelper.stripNumberGetValue(max_price) > 0) {
                        if(displayValue.length() > 0) {
                            displayValue.append(" - ");
                        }
                        displayValue.append(FormatHelper.getPrice(max_price, false));
                    }
                }
                if(displayValue.length() > 0) {
                    specItemList.add(SpecItem.build(groupName, displayValue.append(" /" + string_unit).toString()));
                } else {
                    specItemList.add(SpecItem.build(groupName, WordUtils.capitalize(payRangeValue)));
                }
            }
        }
    }

    /**
     * Removes the last element whose key matches, so earlier duplicates of the key stay in the
     * list. With no match, null is passed to remove, which leaves a list that holds no null
     * elements unchanged.
     */
    private void removeValueWithKey(List<FormItemValue> list, String key) {
        FormItemValue formItemValue = null;
        for(FormItemValue value : list) {
            if(key.equals(value.getKeyName())) {
                formItemValue = value;
            }
        }
        list.remove(formItemValue);
    }

    /**
     * Returns null and leaves the list untouched unless both keys are present. In that case it
     * removes both values and returns their display texts joined by a dash. With duplicate keys,
     * the last occurrence of each is used.
     */
    private String getDisplayValueRangeUpdateList(List<FormItemValue> list, String lowKey, String highKey) {
        FormItemValue lowFormItemValue = null;
        FormItemValue highFormItemValue = null;
        boolean hasLowLimit = false;
        boolean hasHighLimit = false;

        for(FormItemValue value : list) {
            if(lowKey.equals(value.getKeyName())) {
                lowFormItemValue = value;
                hasLowLimit = true;
            } else if(highKey.equals(value.getKeyName())) {
                highFormItemValue = value;
                hasHighLimit = true;
            }
        }

        if(hasLowLimit && hasHighLimit) {
            list.remove(lowFormItemValue);
            list.remove(highFormItemValue);
            return getDisplayForValue(lowFormItemValue, false) + " - " +getDisplayForValue(highFormItemValue, false);
        }
        return null;
    }

    /**
     * Returns null to suppress a value and otherwise the label text. A non-empty single value
     * takes priority over the multiple values. When both are empty or absent the result is the
     * empty string, not null.
     */
    private String getDisplayForValue(FormItemValue formItemValue, boolean withBullet) {
        Realm realm = DataStore.Companion.getRealm();
        String returnVal = "";

        String query = formItemValue.getSingleValue();
        List<String> multiValues = formItemValue.getMultipleValues();

        // Keys that only contain parking, such as parking sub-options, are hidden; the key equal
        // to parking, ignoring case, is shown.
        if(formItemValue.getKeyName().contains("parking") && !formItemValue.getKeyName().equalsIgnoreCase("parking")) {
            returnVal = null;
        } else if(query == null || query.isEmpty()){
            if(multiValues != null){
                StringBuilder stringBuilder = new StringBuilder();
                // Each element is labelled on its own and the labels are joined with a comma and a
                // space. For example, parkingAttachedGarage and parkingCarport with no matching
                // option records give Attached Garage, Carport.
                for(String multiValue : multiValues) {
                    String keyName = formItemValue.getKeyName();
                    // For Homes, category values are looked up under the kslCategory option key
                    // instead.
                    if(getVertical() == Vertical.Homes && keyName.equalsIgnoreCase("category")) {
                        keyName = "kslCategory";
                    }
                    BaseOption baseOption = BaseOption.queryOptionWithKey(realm, getVertical(), keyName, multiValue);
                    if (baseOption == null) {
                        if ("displayTime".equals(formItemValue.getKeyName()) ||
                                "postedTime".equals(formItemValue.getKeyName())) {
                            baseOption = BaseOption.queryOptionWithKey(realm, getVertical(), "display_time", multiValue);
                        }
                    }
                    String baseOptionDisplayName;
                    if(baseOption != null) {
                        baseOptionDisplayName = baseOption.getName();
                    } else if("category".equals(formItemValue.getKeyName())) {
                        // Without an option record, a category value falls back to its parent
                        // category name, or else the raw value, and is then capitalized;
                        // subCategory uses the child category name and is not capitalized.
                        Category cat = Category.queryParentCategory(realm, getVertical(), multiValue);
                        baseOptionDisplayName = multiValue;
                        if(cat != null) {
                            baseOptionDisplayName = cat.getName();
                        }
                        baseOptionDisplayName = WordUtils.capitalize(baseOptionDisplayName);
                    } else if("subCategory".equals(formItemValue.getKeyName())) {
                        Category cat = Category.queryChildCategory(realm, getVertical(), multiValue);
                        baseOptionDisplayName = multiValue;
                        if(cat != null) {
                            baseOptionDisplayName = cat.getName();
                        }
                    } else if("expand_search".equals(formItemValue.getKeyName()) || "photosOnly".equals(formItemValue.getKeyName())){
                        baseOptionDisplayName = "True";
                    } else if("parking".equals(formItemValue.getKeyName())) {
                        baseOptionDisplayName = multiValue.replace("parking","");
                        if(baseOptionDisplayName.equals("AttachedGarage")) {
                            baseOptionDisplayName = "Attached Garage";
                        } else if(baseOptionDisplayName.equals("DetachedGarage")) {
                            baseOptionDisplayName = "Detached Garage";
                        }
                    } else {
                        baseOptionDisplayName = multiValue;
                    }
                    if(stringBuilder.length() > 0) {
                        stringBuilder.append(", ");
                    }
                    stringBuilder.append(baseOptionDisplayName);
                }
                returnVal = stringBuilder.toString();
            }
        } else {
            // BaseOption
            String keyName = formItemValue.getKeyName();
            // Homes keeps bed and bath options under the refine_ prefixed keys, so only the lookup
            // is redirected; the original key still drives the branches below.
            if(getVertical() == Vertical.Homes && keyName.equalsIgnoreCase("bed")) {
                keyName = "refine_bed";
            } else if(getVertical() == Vertical.Homes && keyName.equalsIgnoreCase("bath")) {
                keyName = "refine_bath";
            }
            BaseOption baseOption = BaseOption.queryOptionWithKey(realm, getVertical(), keyName, query);
            if(baseOption == null) {
                if("displayTime".equals(formItemValue.getKeyName()) ||
                        "postedTime".equals(formItemValue.getKeyName())) {
                    baseOption = BaseOption.queryOptionWithKey(realm, getVertical(), "display_time", query);
                }
            }

            if(baseOption != null) {
                query = baseOption.getName();
            } else if("category".equals(formItemValue.getKeyName())) {
                Category cat = Category.queryParentCategory(realm, getVertical(), query);
                if(cat != null) {
                    query = cat.getName();
                }
            } else if("subCategory".equals(formItemValue.getKeyName())) {
                Category cat = Category.queryChildCategory(realm, getVertical(), query);
                if(cat != null) {
                    query = cat.getName();
                }
            } else if("expand_search".equals(formItemValue.getKeyName()) || "photosOnly".equals(formItemValue.getKeyName())){
                query = "True";
            } else if("distance".equals(formItemValue.getKeyName()) || "miles".equals(formItemValue.getKeyName())){
                // Reached only when no option record matched, because it sits in the same else-if
                // chain: 10000 shows as 200+ miles, and any other value just gets the miles
                // suffix.
                if("10000".equals(query)) {
                    query = "200+";
                }
                query += " miles";
            }

            // Runs after the label lookups, so a price key's text, including an option name, goes
            // through FormatHelper.getPrice. Mileage keys are stripped and re-formatted with
            // commas, and boolean strings are capitalized.
            if(formItemValue.getKeyName().toLowerCase(Locale.US).contains("price")) {
                query = FormatHelper.getPrice(query, false);
                returnVal = query;
            } else if(formItemValue.getKeyName().toLowerCase(Locale.US).contains("mileage")) {
                query = FormatHelper.stripNumberFormatting(query);
                query = FormatHelper.getCommaSeparatedNumber(query);
                returnVal = query;
            } else if(query.equalsIgnoreCase("true") || query.equalsIgnoreCase("false")) {
                query = WordUtils.capitalize(query);
                returnVal = query;
            } else {
                returnVal = query;
            }
        }

        // Every call in this file passes false, so no bullet prefix is added on these paths.
        if(withBullet && returnVal != null && !returnVal.isEmpty()) {
            returnVal = "\u2022 " + returnVal;
        }

        return returnVal;
    }

    /**
     * Returns false when another search in the same vertical, with a different id, already has
     * exactly this name. The search's own stored row does not count, so saving it again under its
     * current name is allowed.
     */
    static public boolean isAllowableSearchName(Realm realm, SavedSearch saveSearch) {
        RealmResults<SavedSearch> results = realm.where(SavedSearch.class)
                .equalTo("name", saveSearch.getName())
                .equalTo("verticalInt", saveSearch.verticalInt)
                .notEqualTo("id",saveSearch.getId())
                .findAll();
        if(results != null && results.size() > 0)
            return false;
        return true;
    }

    /**
     * Creates an unmanaged object with a fresh random UUID id; synced stays false and no server
     * record is attached until one is set.
     */
    public static SavedSearch build(String name, RefineOptions criteria, Vertical vertical, String sortKey) {
        SavedSearch savedSearchDataModel = new SavedSearch();
        savedSearchDataModel.setId(UUID.randomUUID().toString());
        savedSearchDataModel.setName(name);
        savedSearchDataModel.setRefineOptions(criteria);
        savedSearchDataModel.setVertical(vertical);
        savedSearchDataModel.setSortKey(sortKey);
        return savedSearchDataModel;
    }

    /**
     * Writes only the id, name, vertical ordinal, sort key and refine options; synced and the
     * in-memory fields are left out. fromJson reads the same property names back.
     */
    public JsonElement toJson() {
        JsonObject saveSearchJson = new JsonObject();
        saveSearchJson.addProperty("id", getId());
        saveSearchJson.addProperty("name", getName());
        saveSearchJson.addProperty("verticalInt", verticalInt);
        saveSearchJson.addProperty("sortKey", getSortKey());
        saveSearchJson.add("refineOptions", getRefineOptions().toJson());
        return saveSearchJson;
    }

    /**
     * Returns null when the element is not a JSON object. The General ordinal is passed as the
     * fallback for verticalInt, so a record without that property maps to Vertical.General.
     */
    static public SavedSearch fromJson(JsonElement json) {
        SavedSearch savedSearch = null;
        JsonObject jsonObject = JsonHelper.jsonObjectFromElement(json);
        if(jsonObject != null) {
            savedSearch = new SavedSearch();
            savedSearch.setId(JsonHelper.getStringFromObject(jsonObject, "id", null));
            savedSearch.setName(JsonHelper.getStringFromObject(jsonObject, "name", null));
            savedSearch.verticalInt = JsonHelper.getIntFromObject(jsonObject, "verticalInt", Vertical.General.ordinal());
            savedSearch.setSortKey(JsonHelper.getStringFromObject(jsonObject, "sortKey", null));
            savedSearch.setRefineOptions(RefineOptions.fromJson(JsonHelper.getJsonObjectUnderObject(jsonObject, "refineOptions")));
        }
        return savedSearch;
    }

    // used by feature/savedsearches/CreateSavedSearchActivity.kt: the search's options under the
    // name it gives them, its description, whether it was just made, and its search parameters
    @Ignore
    private String description;
    /**
     * Like description, ignored by Realm, so the flag is not stored and reads false on objects
     * loaded from the store.
     */
    @Ignore
    private boolean isNew;

    /**
     * Criteria is another name for refineOptions; the getter and the setter both use the same
     * field.
     */
    public RefineOptions getCriteria() {
        return getRefineOptions();
    }
    public void setCriteria(RefineOptions criteria) {
        setRefineOptions(criteria);
    }
    public String getDescription() {
        return description;
    }
    public void setDescription(String description) {
        this.description = description;
    }
    public boolean isNew() {
        return isNew;
    }
    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }
    /**
     * Returns null when no refine options are set; otherwise the map comes from
     * RefineOptions.toQueryMap.
     */
    public java.util.Map<String, String> getQuery() {
        return getRefineOptions() == null ? null : getRefineOptions().toQueryMap();
    }
}
