/*
 * Keeps the list of car makes in Realm, keyed by make name, with a lowercase copy of the name used
 * for sorting. buildFromJson turns an array of strings into unsaved makes. markInactiveFor hides
 * every stored make, and upsertToRealm then stores the new ones as active. All queries return only
 * active makes.
 */
package com.dranovan.classifieds.model;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import java.util.ArrayList;
import java.util.List;

public class CarMake extends RealmObject {

    @PrimaryKey
    @Required
    private String name;
    /**
     * Derived in setName, never set alone; it is the sort key for queries, so Audi and audi sort
     * together.
     */
    private String nameLowercase;
    private boolean active;

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
        // Lowercases with the device's default locale; a null name leaves this null as well.
        this.nameLowercase = (name == null) ? null : name.toLowerCase();
    }
    public boolean isActive() {
        return active;
    }
    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * ["A", 5, {}] yields makes A and 5, since number primitives are read as strings and
     * non-primitives are skipped; input that is null or not an array gives an empty list.
     */
    public static List<CarMake> buildFromJson(JsonElement makesElement) {
        List<CarMake> makes = new ArrayList<>();

        // SPECIAL LOGIC to PARSE JSON in api format

        if (makesElement != null && makesElement.isJsonArray()) {
            JsonArray makeArray = makesElement.getAsJsonArray();

            for (JsonElement makeElem : makeArray) {
                if (makeElem.isJsonPrimitive()) {

                    CarMake carMake = new CarMake();

                    carMake.setName(makeElem.getAsString());
                    makes.add(carMake);
                }
            }
        }

        return makes;
    }

    /**
     * Covers every stored make, since makes are not divided by vertical.
     */
    public static void markInactiveFor(Context context) {
        Realm realm = DataStore.Companion.getRealm();

        realm.beginTransaction();

        RealmResults<CarMake> carMakes = realm
                .where(CarMake.class)
                .findAll();

        for (int i = 0; i < carMakes.size(); i++) {
            CarMake carMake = carMakes.get(i);
            carMake.setActive(false);
        }

        realm.commitTransaction();
    }

    /**
     * Writes by the name primary key, so repeated names in the list collapse into one row and an
     * existing make is updated rather than duplicated.
     */
    public static void upsertToRealm(Context context, List<CarMake> carMakes) {
        Realm realm = DataStore.Companion.getRealm();

        realm.beginTransaction();

        int length = carMakes.size();
        for (int i = 0; i < length; i++) {
            CarMake carMake = carMakes.get(i);
            carMake.setActive(true);
            realm.copyToRealmOrUpdate(carMake);
        }

        realm.commitTransaction();
    }

    public static List<CarMake> queryAll() {
        Realm realm = DataStore.Companion.getRealm();

        return realm
                .where(CarMake.class)
                .equalTo("active", true)
                .findAll()
                .sort("nameLowercase");
    }

    /**
     * Returns null when no active make has exactly this name.
     */
    public static CarMake queryByName(Realm realm, String name) {
        return realm
                .where(CarMake.class)
                .equalTo("name", name)
                .equalTo("active", true)
                .findFirst();
    }

    /**
     * Returns null for a null or empty list; otherwise the active makes whose name equals any
     * given name, sorted by lowercase name, with empty names skipped.
     */
    public static RealmList<CarMake> queryMakesWithNames(Realm realm, List<String> names) {

        RealmList<CarMake> carMakes = null;
        if (names==null || names.size()==0) {
            return carMakes;
        }

        RealmQuery<CarMake> realmQuery = realm
                                            .where(CarMake.class)
                                            .equalTo("active", true);
        boolean first = true;

        // Groups the OR chain so the active condition applies to every match.
        realmQuery.beginGroup();
        for (String name : names) {

            if (name.length()==0) {
                continue;
            }

            if (!first) {
                realmQuery = realmQuery.or();
            }
            realmQuery = realmQuery.equalTo("name", name);
            first = false;
        }
        realmQuery.endGroup();
        RealmResults<CarMake> matches = realmQuery.findAll();
        matches = matches.sort("nameLowercase");

        carMakes = new RealmList<>();
        carMakes.addAll(matches);

        return carMakes;
    }
}
