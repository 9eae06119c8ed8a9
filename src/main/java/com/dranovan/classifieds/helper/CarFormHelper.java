package com.dranovan.classifieds.helper;

import com.dranovan.classifieds.model.CarMake;
import com.dranovan.classifieds.model.CarModel;
import com.dranovan.classifieds.model.CarTrim;
import com.dranovan.classifieds.model.SelectValue;

import java.util.ArrayList;
import java.util.List;

/** The choices of the make, model and trim pickers of the car forms, from the stored car data. */
public final class CarFormHelper {

    private CarFormHelper() {
    }

    /** Every active make, by name. */
    public static ArrayList<SelectValue> getMakeSelectValues() {
        ArrayList<SelectValue> values = new ArrayList<>();
        for (CarMake make : CarMake.queryAll()) values.add(SelectValue.buildFrom(make));
        return values;
    }

    /** The active models of the make, by name. */
    public static ArrayList<SelectValue> getModelsForMake(String make) {
        ArrayList<SelectValue> values = new ArrayList<>();
        if (make == null) return values;
        for (CarModel model : CarModel.queryForMake(make)) values.add(SelectValue.buildFrom(model));
        return values;
    }

    /** The models of each make in turn. */
    public static ArrayList<SelectValue> getModelsForMakes(List<String> makes) {
        ArrayList<SelectValue> values = new ArrayList<>();
        if (makes == null) return values;
        for (String make : makes) values.addAll(getModelsForMake(make));
        return values;
    }

    /** The active trims of the make's model, by name. */
    public static ArrayList<SelectValue> getTrimsForMakeModel(String make, String model) {
        ArrayList<SelectValue> values = new ArrayList<>();
        if (make == null || model == null) return values;
        List<CarTrim> trims = CarTrim.queryForMakeModel(make, model);
        if (trims == null) return values;
        for (CarTrim trim : trims) values.add(SelectValue.buildFrom(trim));
        return values;
    }
}
