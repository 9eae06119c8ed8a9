/*
 * Builds a CarInfo from a JSON object of look-up results, reading each value from the first of one
 * or more accepted keys, and exposes the six values read-only. Input that is not an object gives
 * no CarInfo at all, while a missing key leaves only that one value null.
 */
package com.dranovan.classifieds.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Serializable;

/**
 * What a VIN look-up says about a car, used to fill the place-an-ad form: year, make, model,
 * fuel, cylinders and drive. Every value is kept as text.
 */
public class CarInfo implements Serializable {

    private String year;
    private String make;
    private String model;
    private String fuelType;
    private String cylinders;
    private String driveType;

    /** Null for anything but an object. */
    public static CarInfo buildFromJson(JsonElement element) {
        if (element == null || !element.isJsonObject()) {
            return null;
        }
        JsonObject object = element.getAsJsonObject();
        CarInfo info = new CarInfo();
        info.year = first(object, "year", "makeYear");
        info.make = first(object, "make");
        info.model = first(object, "model");
        info.fuelType = first(object, "fuelType", "fuel");
        info.cylinders = first(object, "cylinders");
        info.driveType = first(object, "driveType", "drive");
        return info;
    }

    /**
     * Tries the names in order and takes the first primitive, so a JSON null or a nested object is
     * skipped. Example: {"makeYear": 2015} gives a year of "2015", since numbers come back as
     * text.
     */
    private static String first(JsonObject object, String... names) {
        for (String name : names) {
            JsonElement value = object.get(name);
            if (value != null && value.isJsonPrimitive()) {
                return value.getAsString();
            }
        }
        return null;
    }

    public String getYear() {
        return year;
    }

    public String getMake() {
        return make;
    }

    public String getModel() {
        return model;
    }

    public String getFuelType() {
        return fuelType;
    }

    public String getCylinders() {
        return cylinders;
    }

    public String getDriveType() {
        return driveType;
    }
}
