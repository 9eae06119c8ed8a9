/*
 * Keeps listing option values for each vertical in Realm, built from an options JSON object,
 * hidden rather than deleted when they go stale, and read back by type, name or key.
 * buildOptionsFromJson makes each top-level JSON key a type and each entry under it a BaseOption
 * with a composite id. To refresh a vertical, markInactiveFor flags every stored row for it
 * inactive, then upsertToRealm writes the new rows as active, so rows missing from the new payload
 * stay hidden. Every lookup filters on active true and gets its Realm from
 * DataStore.Companion.getRealm() unless one is passed in.
 */
package com.dranovan.classifieds.model;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.dranovan.classifieds.helper.JsonHelper;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BaseOption extends RealmObject {

    /**
     * Composite of the vertical's toString, the type and the option key joined by underscores; for
     * a vertical printing as V, type fuel and key diesel it is V_fuel_diesel, and
     * copyToRealmOrUpdate overwrites any row with the same id.
     */
    @Required
    @PrimaryKey
    private String id;
    /**
     * Holds vertical.toString(); every query matches on it to keep verticals apart.
     */
    private String listingType;
    /**
     * The top-level JSON key the option was found under, such as fuel in {"fuel": {...}}.
     */
    private String type;
    private String displayName;
    /**
     * For a plain string entry key and name are the same string; for an object member key is the
     * member name and name is its value.
     */
    private String key;
    private String name;
    /**
     * Cleared for a whole vertical by markInactiveFor and set again by upsertToRealm; all queries
     * return only rows where this is true.
     */
    private boolean active;
    /**
     * buildOptionsFromJson sets this to false for every option it builds.
     */
    private boolean isChild;
    /**
     * Running position across the whole options object, not restarted per type, so the first
     * option of the second type may get 3 if the first type had three; queries sort on it.
     */
    private int sequence;

    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getListingType() {
        return listingType;
    }
    public void setListingType(String listingType) {
        this.listingType = listingType;
    }
    public String getType() {
        return type;
    }
    public void setType(String type) {
        this.type = type;
    }
    public String getDisplayName() {
        return displayName;
    }
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
    public String getKey() {
        return key;
    }
    public void setKey(String key) {
        this.key = key;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public boolean isActive() {
        return active;
    }
    public void setActive(boolean active) {
        this.active = active;
    }
    public boolean isChild() {
        return isChild;
    }
    public void setIsChild(boolean child) {
        isChild = child;
    }
    public int getSequence() {
        return sequence;
    }
    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public String toString() {
        return String.format("BaseOption id=%s listingType=%s type=%s displayName=%s key=%s name=%s",
                this.getId(),
                this.getListingType(),
                this.getType(),
                this.getDisplayName(),
                this.getKey(),
                this.getName());
    }

    /**
     * Accepts {"type": {"displayName": ..., "options": X}} where X is an array of strings, an
     * array of objects, or an object; {"fuel": {"displayName": "Fuel", "options": ["a","b"]}}
     * yields fuel options a and b with sequence 0 and 1. Input that is null or not an object gives
     * an empty list, and a type whose value is not an object is skipped.
     */
    public static List<BaseOption> buildOptionsFromJson(JsonElement optionsElement, Vertical vertical) {
        List<BaseOption> options = new ArrayList<>();

        int seq = 0;

        // make sure it's the correct type
        if (optionsElement != null && optionsElement.isJsonObject()) {

            JsonObject optionsJsonObject = optionsElement.getAsJsonObject();

            // loop over keys
            Set<Map.Entry<String, JsonElement>> entrySet = optionsJsonObject.entrySet();
            // Raw iterator, so each entry is cast back to Map.Entry<String, JsonElement> below.
            Iterator itr = entrySet.iterator();

            while (itr.hasNext()) {

                // key dictates type of option
                String type = "";

                Map.Entry<String, JsonElement> entry      = (Map.Entry<String, JsonElement>) itr.next();
                String key                                = entry.getKey();
                type                                      = key;

                Log.i("options", "Key: " + type);

                JsonElement value = entry.getValue();

                if (value.isJsonObject()) {

                    JsonObject valueJsonObject = value.getAsJsonObject();
                    String optionDisplayName        = JsonHelper.getStringFromObject(valueJsonObject, "displayName", "");
                    JsonElement optionObject        = valueJsonObject.get("options");

                    if (optionObject.isJsonArray()) {
                        Iterator<JsonElement> superItr = optionObject.getAsJsonArray().iterator();

                        while (superItr.hasNext()) {

                            JsonElement subEntry    = superItr.next();
                            BaseOption baseOption   = new BaseOption();
                            baseOption.setDisplayName(optionDisplayName);
                            baseOption.setType(type);
                            baseOption.setActive(true);
                            baseOption.setIsChild(false);
                            baseOption.setListingType(vertical.toString());

                            if (subEntry.isJsonPrimitive()) {

                                String option = subEntry.getAsString();
                                // For vertical V, type fuel and option a the id becomes V_fuel_a.
                                baseOption.setId(String.format("%s_%s_%s", vertical.toString(), type, option));
                                baseOption.setName(option);
                                baseOption.setKey(option);
                                baseOption.setSequence(seq);
                                options.add(baseOption);
                                // Incremented only after an option is added, so skipped entries
                                // leave no gaps.
                                ++seq;

                            } else {

                                // if true, this is a parent item
                                if (subEntry.isJsonObject()) {

                                    // Each member of the object is its own option: {"a": "Alpha",
                                    // "b": "Beta"} gives keys a and b with names Alpha and Beta.
                                    Set<Map.Entry<String, JsonElement>> optionEntrySet = subEntry.getAsJsonObject().entrySet();
                                    Iterator optionItr = optionEntrySet.iterator();

                                    while (optionItr.hasNext()) {

                                        Map.Entry<String, JsonElement> optionEntry = (Map.Entry<String, JsonElement>) optionItr.next();
                                        String optionKey = optionEntry.getKey();

                                        baseOption = new BaseOption();
                                        baseOption.setDisplayName(optionDisplayName);
                                        baseOption.setType(type);
                                        baseOption.setActive(true);
                                        baseOption.setIsChild(false);
                                        baseOption.setListingType(vertical.toString());
                                        baseOption.setId(String.format("%s_%s_%s", vertical.toString(), type, optionKey));
                                        baseOption.setKey(optionKey);
                                        // Name is the member's value read as a string, with an
                                        // empty string as the default.
                                        baseOption.setName(getParsedOptionName(vertical, type, optionEntry.getValue()));
                                        baseOption.setSequence(seq);
                                        options.add(baseOption);
                                        ++seq;
                                    }
                                }
                            }
                        }

                    } else {

                        // if true, this is a grouping of options
                        if (optionObject.isJsonObject()) {

                            // Same per-member mapping as the array-of-objects case, but over a
                            // single object; sequence keeps counting from the earlier types.
                            Set<Map.Entry<String, JsonElement>> optionEntrySet = optionObject.getAsJsonObject().entrySet();
                            Iterator optionEntrySetItr      = optionEntrySet.iterator();

                            while (optionEntrySetItr.hasNext()) {

                                BaseOption baseOption   = new BaseOption();
                                Map.Entry<String, JsonElement> entrySetElement = (Map.Entry<String, JsonElement>) optionEntrySetItr.next();
                                String optionKey                = entrySetElement.getKey();
                                baseOption.setId(String.format("%s_%s_%s", vertical.toString(), type, optionKey));
                                baseOption.setListingType(vertical.toString());
                                baseOption.setDisplayName(optionDisplayName);
                                baseOption.setType(type);
                                baseOption.setName(getParsedOptionName(vertical, type, entrySetElement.getValue()));
                                baseOption.setKey(entrySetElement.getKey());
                                baseOption.setActive(true);
                                baseOption.setIsChild(false);
                                baseOption.setSequence(seq);
                                options.add(baseOption);
                                ++seq;
                            }
                        }
                    }
                }
            }
        }

        return options;
    }

    /**
     * Uses only elementValue; vertical and type play no part in the result.
     */
    private static String getParsedOptionName(Vertical vertical, String type, JsonElement elementValue) {
        return JsonHelper.getStringFromElement(elementValue, "");
    }

    /**
     * Runs in one transaction; setting active on managed results inside it writes through to the
     * stored rows. Call before upsertToRealm so rows absent from the new list stay inactive.
     */
    public static void markInactiveFor(Context context, Vertical vertical) {
        Realm realm = DataStore.Companion.getRealm();

        realm.beginTransaction();

        RealmResults<BaseOption> baseOptions = realm
                .where(BaseOption.class)
                .equalTo("listingType", vertical.toString())
                .findAll();

        for (int i = 0; i < baseOptions.size(); i++) {
            BaseOption baseOption = baseOptions.get(i);
            baseOption.setActive(false);
        }

        realm.commitTransaction();
    }

    /**
     * Sets active on each passed object, then copyToRealmOrUpdate inserts it or overwrites the
     * stored row with the same id. Two list items with the same id end as one row holding the
     * later item's values.
     */
    public static void upsertToRealm(Context context, List<BaseOption> baseOptions) {
        Realm realm = DataStore.Companion.getRealm();

        realm.beginTransaction();

        int length = baseOptions.size();
        for (int i = 0; i < length; i++) {
            BaseOption baseOption = baseOptions.get(i);
            baseOption.setActive(true);
            realm.copyToRealmOrUpdate(baseOption);
        }

        realm.commitTransaction();
    }

    public static List<BaseOption> queryOptions(Vertical vertical, String type) {
        Realm realm = DataStore.Companion.getRealm();

        return queryOptions(realm, vertical, type);
    }

    /**
     * Delegates with limit -1, which means no cap.
     */
    public static List<BaseOption> queryOptions(Realm realm, Vertical vertical, String type) {
        return queryOptions(realm, vertical, type, -1);
    }

    /**
     * Returns active options of one vertical and type ordered by sequence.
     */
    public static List<BaseOption> queryOptions(Realm realm, Vertical vertical, String type, int limit) {

        RealmQuery<BaseOption> realmQuery = realm
                .where(BaseOption.class)
                .equalTo("listingType", vertical.toString())
                .equalTo("type", type)
                .equalTo("active", true)
                .sort("sequence");

        // A limit of zero or less leaves the result uncapped; a positive limit caps the number of
        // rows returned.
        if (limit > 0)
            realmQuery = realmQuery.limit(limit);

        return realmQuery.findAll().sort("sequence");

    }

    public static BaseOption queryOptionWithName(Vertical vertical, String type, String name) {
        Realm realm = DataStore.Companion.getRealm();
        return queryOptionWithName(realm, vertical, type, name);
    }

    /**
     * Returns the first active match, or null when none exists; names are not unique, so only one
     * of several matches comes back.
     */
    public static BaseOption queryOptionWithName(Realm realm, Vertical vertical, String type, String name) {

        BaseOption baseOption = realm
                .where(BaseOption.class)
                .equalTo("listingType", vertical.toString())
                .equalTo("type", type)
                .equalTo("name", name)
                .equalTo("active", true)
                .findFirst();

        return baseOption;
    }

    public static BaseOption queryOptionWithKey(Vertical vertical, String type, String key) {
        Realm realm = DataStore.Companion.getRealm();
        return queryOptionWithKey(realm, vertical, type, key);
    }

    /**
     * Same as the name lookup but matching on key; returns null when nothing active matches.
     */
    public static BaseOption queryOptionWithKey(Realm realm, Vertical vertical, String type, String key) {

        BaseOption baseOption = realm
                .where(BaseOption.class)
                .equalTo("listingType", vertical.toString())
                .equalTo("type", type)
                .equalTo("key", key)
                .equalTo("active", true)
                .findFirst();

        return baseOption;
    }

    public static RealmList<BaseOption> queryOptionsWithKeys(Context context, Vertical vertical, String type, List<String> keys) {
        Realm realm = DataStore.Companion.getRealm();
        return queryOptionsWithKeys(realm, vertical, type, keys);
    }

    /**
     * Returns null, not an empty list, when keys is null or empty. Otherwise it matches active
     * rows whose key equals any of the given keys; the result is a new RealmList holding the
     * matched objects in the order Realm returns them, not sorted by sequence, and keys with no
     * stored row add nothing.
     */
    public static RealmList<BaseOption> queryOptionsWithKeys(Realm realm, Vertical vertical, String type, List<String> keys) {
        RealmList<BaseOption> baseOptions = null;
        if (keys==null || keys.size()==0) {
            return baseOptions;
        }

        RealmQuery<BaseOption> realmQuery = realm
               .where(BaseOption.class)
               .equalTo("listingType", vertical.toString())
               .equalTo("type", type)
               .equalTo("active", true);

        boolean first = true;

        // The group makes the OR chain apply only among the key tests, so the listingType, type
        // and active conditions still hold for every match.
        realmQuery.beginGroup();

        for (String itemKey : keys) {
            // Empty keys are dropped before they can add a term.
            if (itemKey.length()==0) {
                continue;
            }

            // or() is only placed between terms, so the first kept key starts the chain without
            // one.
            if (!first) {
                realmQuery = realmQuery.or();
            }
            realmQuery = realmQuery.equalTo("key", itemKey);
            first = false;
        }
        realmQuery.endGroup();

        baseOptions = new RealmList<>();
        baseOptions.addAll(realmQuery.findAll());

        return baseOptions;
    }

    /**
     * Collects the primitive elements of a JSON array as keys, so ["a", 3, {}] gives keys a and 3;
     * input that is not an array leaves the key list empty and the result is null.
     */
    public static RealmList<BaseOption> queryOptionsFromJson(Realm realm, Vertical vertical, String type, JsonElement elements) {

        ArrayList<String> keys = new ArrayList<>();

        if (elements != null && elements.isJsonArray()) {
            JsonArray jsonArray = elements.getAsJsonArray();
            for (JsonElement elem : jsonArray) {
                if (elem.isJsonPrimitive()) {
                    keys.add(elem.getAsString());
                }
            }
        }
        return queryOptionsWithKeys(realm, vertical, type, keys);
    }

    /**
     * Logs the total and inactive row counts, then each active row through toString.
     */
    public static void debugDump(Realm realm) {
        long count = realm.where(BaseOption.class).count();
        long countInactive = realm.where(BaseOption.class).equalTo("active", false).count();

        Log.v("BaseOption", String.format("count=%d inactive=%d", count, countInactive));

        RealmResults<BaseOption> baseOptions = realm.where(BaseOption.class).equalTo("active", true).findAll();
        for (BaseOption baseOption : baseOptions) {
            Log.v("BaseOption", baseOption.toString());
        }
    }
}
