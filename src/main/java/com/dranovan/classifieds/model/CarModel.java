/*
 * Keeps car models in Realm keyed by a make_model id, with a lowercase copy of the model name used
 * for sorting. buildFromJson reads one make's model list from JSON. markInactiveFor hides one
 * make's models before upsertToRealm stores the fresh ones as active, which leaves other makes
 * untouched. Lookups return only active models, and carModelWith falls back to an unsaved object
 * when nothing is stored.
 */
package com.dranovan.classifieds.model;

import android.content.Context;
import android.text.TextUtils;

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
import java.util.List;

public class CarModel extends RealmObject {

    @Required
    @PrimaryKey
    private String                      id;
    /**
     * Plain make name; queries match on it, and it is not a link to a CarMake row.
     */
    private String                      make;
    private String                      model;
    /**
     * Kept in step by setModel and used only as the sort key.
     */
    private String                      modelLowercase;
    private boolean                     active;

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
        this.modelLowercase = (model == null) ? null : model.toLowerCase();
    }
    public boolean isActive() {
        return active;
    }
    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * [{"make": "M", "models": ["X", "Y"]}] yields models with ids M_X and M_Y. A missing make
     * name, a missing models array or a non-array input gives an empty list, and non-primitive
     * model entries are skipped.
     */
    public static List<CarModel> buildFromJson(JsonElement modelObj) {
        List<CarModel> models = new ArrayList<>();

        // SPECIAL LOGIC to PARSE JSON in api format
        // only the first make entry of the array is read

        if (modelObj != null && modelObj.isJsonArray()) {
            JsonArray modelArray = modelObj.getAsJsonArray();

            if (modelArray.size() > 0) {
                JsonElement make = modelArray.get(0);
                if (make != null && make.isJsonObject()) {
                    JsonObject makeObj = make.getAsJsonObject();
                    String makeName = JsonHelper.getStringFromElement(makeObj, "make", null);
                    if (makeName!=null) {
                        JsonElement modelsElement = makeObj.get("models");
                        if (modelsElement!=null && modelsElement.isJsonArray()) {
                            JsonArray modelsArray = modelsElement.getAsJsonArray();
                            for (JsonElement modelElem: modelsArray) {
                                if (modelElem.isJsonPrimitive()) {

                                    String modelName = modelElem.getAsString();

                                    CarModel carModel = new CarModel();

                                    // The same id format as carModelFrom, so a model built here
                                    // and one built there for the same make and model share a
                                    // primary key.
                                    carModel.setId(String.format("%s_%s", makeName, modelName));
                                    carModel.setMake(makeName);
                                    carModel.setModel(modelName);
                                    models.add(carModel);
                                }
                            }
                        }
                    }
                }
            }
        }

        return models;
    }

    /**
     * Scoped to a single make, so refreshing one make's models does not hide models of other
     * makes.
     */
    public static void markInactiveFor(Context context, String carMake) {
        Realm realm = DataStore.Companion.getRealm();

        realm.beginTransaction();

        RealmResults<CarModel> carModels = realm
                .where(CarModel.class)
                .equalTo("make", carMake)
                .findAll();

        for (int i = 0; i < carModels.size(); i++) {
            CarModel carModel = carModels.get(i);
            carModel.setActive(false);
        }

        realm.commitTransaction();
    }

    /**
     * Sets each model active, then inserts it or overwrites the stored row with the same id.
     */
    public static void upsertToRealm(Context context, List<CarModel> carModels) {
        Realm realm = DataStore.Companion.getRealm();

        realm.beginTransaction();

        int length = carModels.size();
        for (int i = 0; i < length; i++) {
            CarModel carModel = carModels.get(i);
            carModel.setActive(true);
            realm.copyToRealmOrUpdate(carModel);
        }

        realm.commitTransaction();
    }

    /**
     * Active models of one make, ordered by lowercase model name.
     */
    public static List<CarModel> queryForMake(String make) {
        Realm realm = DataStore.Companion.getRealm();
        return realm
                .where(CarModel.class)
                .equalTo("make", make)
                .equalTo("active", true)
                .findAll()
                .sort("modelLowercase");
    }

    /**
     * Returns null when no active row has this exact make and model.
     */
    public static CarModel queryForMakeModel(Realm realm, String make, String model) {
        return realm
                .where(CarModel.class)
                .equalTo("make", make)
                .equalTo("model", model)
                .equalTo("active", true)
                .findFirst();
    }

    /**
     * Returns the stored model when one is active; otherwise it returns a new object that is not
     * written to Realm and whose active flag is left false.
     */
    public static CarModel carModelWith(Realm realm, String makeText, String modelText) {
        CarModel carModel = queryForMakeModel(realm, makeText, modelText);
        if (carModel==null) {
            carModel = carModelFrom(makeText, modelText);
        }

        return carModel;
    }

    /**
     * Builds an unsaved model; for makeText M and modelText X the id is M_X.
     */
    public static CarModel carModelFrom(String makeText, String modelText) {

        CarModel carModel = new CarModel();
        carModel.setId(String.format("%s_%s", makeText, modelText));
        carModel.setMake(makeText);
        carModel.setModel(modelText);

        return carModel;
    }

    /**
     * Returns null for a null or empty list; otherwise the active models matching any given name,
     * sorted by lowercase model name, and limited to makeName only when that is non-empty.
     */
    public static RealmList<CarModel> queryModelsWithNames(Realm realm, String makeName, List<String> names) {

        RealmList<CarModel> carModels = null;
        if (names==null || names.size()==0) {
            return carModels;
        }

        RealmQuery<CarModel> realmQuery = realm
            .where(CarModel.class)
            .equalTo("active", true);

        if (!TextUtils.isEmpty(makeName)) {
            // The result is not reassigned; this relies on RealmQuery adding the condition to the
            // same query object.
            realmQuery.equalTo("make", makeName);
        }

        boolean first = true;
        // The group keeps the OR chain from escaping the active and make conditions.
        realmQuery.beginGroup();
        for (String name : names) {
            if (name.length()==0) {
                continue;
            }

            if (!first) {
                realmQuery = realmQuery.or();
            }

            realmQuery = realmQuery.equalTo("model", name);
            first = false;
        }
        realmQuery.endGroup();

        RealmResults<CarModel> matches = realmQuery.findAll();
        matches = matches.sort("modelLowercase");

        carModels = new RealmList<>();
        carModels.addAll(matches);

        return carModels;
    }

    // used by feature/pal/data/models/CarPalListing.kt
    public String getMakeName() {
        return getMake();
    }

    public String getModelName() {
        return getModel();
    }
}
