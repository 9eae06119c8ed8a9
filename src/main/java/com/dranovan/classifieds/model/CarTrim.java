/*
 * Stores car trims in Realm, each keyed by a make_model_trim id, and builds them from a JSON block
 * nested by make, then model. upsertToRealm writes imported trims and marks each one active, while
 * markInactiveFor clears the active flag for a whole make and model. Running markInactiveFor
 * before an upsert therefore leaves only the freshly imported trims active. The lookups return
 * only active trims, sorted by a lowercase copy of the name that setName keeps in sync.
 */
package com.dranovan.classifieds.model;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import java.util.ArrayList;
import java.util.List;

public class CarTrim extends RealmObject {
    @PrimaryKey
    @Required
    private String id;
    private String make;
    private String model;
    private String name;
    /**
     * Kept in step with name by setName and used as the sort key, so trims are ordered without
     * regard to case.
     */
    private String nameLowercase;
    /**
     * New objects start with false, and only upsertToRealm sets it to true.
     */
    private boolean active;

    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }

    public String getMake() {
        return make;
    }
    public void setMake(String make) {
        this.make = make;
    }

    public String getModel() {
        return model;
    }
    public void setModel(String model) {
        this.model = model;
    }

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
        // Assigning name without going through this setter would leave the sort key stale.
        this.nameLowercase = name == null ? null : name.toLowerCase();
    }

    public boolean isActive() {
        return active;
    }
    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Expects an object shaped like {"Honda": {"Civic": ["EX", "LX"]}}, where "EX" gives the id
     * "Honda_Civic_EX". A missing make or model, or a value of the wrong JSON type at either
     * level, yields an empty list rather than an error.
     */
    public static List<CarTrim> buildFromJson(String makeName, String modelName, JsonElement jsonElement) {
        List<CarTrim> carTrimNames = new ArrayList<>();
        if (jsonElement.isJsonObject()) {
            JsonObject trimsBlock = jsonElement.getAsJsonObject();
            if (trimsBlock.has(makeName) && trimsBlock.get(makeName).isJsonObject()) {
                JsonObject makeTrims = trimsBlock.get(makeName).getAsJsonObject();
                if (makeTrims.has(modelName) && makeTrims.get(modelName).isJsonArray()) {
                    for (JsonElement trim : makeTrims.get(modelName).getAsJsonArray()) {
                        // Objects and arrays inside the trim array are skipped, while numbers and
                        // booleans are read as strings.
                        if (trim.isJsonPrimitive()) { // import trims that are blank or otherwise
                            CarTrim carTrim = new CarTrim();
                            // A trim repeated in the array produces the same primary key, so the
                            // upsert keeps a single row for it.
                            carTrim.setId(String.format("%s_%s_%s", makeName, modelName, trim.getAsString()));
                            carTrim.setMake(makeName);
                            carTrim.setModel(modelName);
                            carTrim.setName(trim.getAsString());
                            carTrimNames.add(carTrim);
                        }
                    }
                }
            }
        }
        return carTrimNames;
    }

    public static void markInactiveFor(Context context, String make, String model) {
        Realm realm = DataStore.Companion.getRealm();
        // Fields of the managed results can only be changed between beginTransaction and
        // commitTransaction.
        realm.beginTransaction();
        RealmResults<CarTrim> carTrims = realm.where(CarTrim.class)
        .equalTo("make", make)
        .equalTo("model", model)
        .findAll();
        for (int i = 0; i < carTrims.size(); i++) {
            CarTrim aTrim = carTrims.get(i);
            aTrim.setActive(false);
        }
        realm.commitTransaction();
    }

    public static void upsertToRealm(Context context,List<CarTrim> carTrimNames) {
        Realm realm = DataStore.Companion.getRealm();
        realm.beginTransaction();
        for (CarTrim carTrim : carTrimNames) {
            // The flag is set before copying, so the stored row becomes active even when it
            // replaces an existing inactive one.
            carTrim.setActive(true);
            realm.copyToRealmOrUpdate(carTrim);
        }
        realm.commitTransaction();
    }

    public static List<CarTrim> queryForMakeModel(String make, String model) {
        RealmResults<CarTrim> realmResults = DataStore.Companion.getRealm().where(CarTrim.class)
        .equalTo("make", make)
        .equalTo("model", model)
        .equalTo("active", true)
        .findAll();
        // sort returns new results ordered by nameLowercase, and these are handed back as a List.
        return realmResults.sort("nameLowercase");
    }

    public static CarTrim queryForMakeModelTrim(Realm realm, String make, String model, String name) {
        return realm.where(CarTrim.class)
        .equalTo("make", make)
        .equalTo("model", model)
        .equalTo("name", name)
        .equalTo("active", true)
        .findFirst();
    }

    public static CarTrim carTrimFor(Realm realm, String make, String model, String name) {
        CarTrim carTrim = queryForMakeModelTrim(realm, make, model, name);
        // The fallback is a new object that is not stored in Realm and keeps active as false.
        return (carTrim == null) ? carTrimFrom(make, model, name) : carTrim;
    }

    public static CarTrim carTrimFrom(String make, String model, String name) {
        CarTrim carTrim = new CarTrim();
        carTrim.setId(String.format("%s_%s_%s", make, model, name));
        carTrim.setMake(make);
        carTrim.setModel(model);
        carTrim.setName(name);
        return carTrim;
    }

    public static RealmList<CarTrim> queryTrimsWithNames(Realm realm, List<String> carTrimNames) {
        if (carTrimNames == null || carTrimNames.size() == 0) {
            // Callers receive null, not an empty list, when no names are given.
            return null;
        }

        RealmQuery<CarTrim> query = realm.where(CarTrim.class)
        .equalTo("active", true);

        // first keeps or() out of the query until a non-empty name has been added. So ["EX", "",
        // "LX"] builds active AND (name == "EX" OR name == "LX").
        boolean first = true;
        query.beginGroup();
        for (String name : carTrimNames) {
            if (name.length() == 0) {
                continue;
            }
            if (!first) {
                query = query.or();
            }
            // This matches on name alone, so trims with that name under any make or model are
            // returned.
            query = query.equalTo("name", name);
            first = false;
        }
        query.endGroup();
        RealmResults<CarTrim> foundCarTrims = query.findAll();

        // The returned list is not stored in Realm, but it holds the stored objects found by the
        // query, sorted by nameLowercase.
        RealmList<CarTrim> carTrims = new RealmList<>();
        carTrims.addAll(foundCarTrims.sort("nameLowercase"));
        return carTrims;
    }

    // used by feature/pal/data/models/CarPalListing.kt
    public String getMakeName() {
        return getMake();
    }

    public String getModelName() {
        return getModel();
    }
}
