package com.dranovan.classifieds.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A place the location search offered (a city with its zip and position). One the user picked is
 * stored with the date of the search, so the picker can list recent places first.
 */
public class LocationSearchItem extends RealmObject {

    @PrimaryKey
    private String zip;
    private String id;
    private String name;
    private String label;
    private String latitude;
    private String longitude;
    private Date searchDate;

    /**
     * Reads the places of an answer: a list, or {"data": [...]}. A place without its own name is
     * named "City, ST"; one without an id goes by its slug or zip.
     */
    public static List<LocationSearchItem> buildFromJson(JsonElement element) {
        List<LocationSearchItem> items = new ArrayList<>();
        JsonArray array = null;
        if (element != null && element.isJsonArray()) {
            array = element.getAsJsonArray();
        } else if (element != null && element.isJsonObject() && element.getAsJsonObject().has("data")
                && element.getAsJsonObject().get("data").isJsonArray()) {
            array = element.getAsJsonObject().getAsJsonArray("data");
        }
        if (array == null) {
            return items;
        }
        for (JsonElement entry : array) {
            if (!entry.isJsonObject()) {
                continue;
            }
            JsonObject object = entry.getAsJsonObject();
            LocationSearchItem item = new LocationSearchItem();
            item.zip = first(object, "zip");
            item.name = first(object, "name");
            if (item.name == null) {
                String city = first(object, "city");
                String state = first(object, "state");
                item.name = city != null && state != null ? city + ", " + state : city;
            }
            item.id = first(object, "id", "slug", "zip");
            item.label = first(object, "label");
            item.latitude = first(object, "latitude", "lat");
            item.longitude = first(object, "longitude", "lon", "lng");
            items.add(item);
        }
        return items;
    }

    private static String first(JsonObject object, String... names) {
        for (String name : names) {
            JsonElement value = object.get(name);
            if (value != null && value.isJsonPrimitive()) {
                return value.getAsString();
            }
        }
        return null;
    }

    public String getZip() {
        return zip;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public Date getSearchDate() {
        return searchDate;
    }

    public void setSearchDate(Date searchDate) {
        this.searchDate = searchDate;
    }
}
