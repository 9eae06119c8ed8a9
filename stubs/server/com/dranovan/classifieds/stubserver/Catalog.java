/*
 * Part of the replacement back end (stubs/server): categories with their live listing counts,
 * field options, car makes, models and trims, VIN look-up and places by zip, from Store's data.
 */
package com.dranovan.classifieds.stubserver;

import com.dranovan.classifieds.stubserver.StubBackend.Failure;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

final class Catalog {

    private Catalog() {
    }

    static JsonObject flag(String name, boolean value) {
        JsonObject o = new JsonObject();
        o.addProperty(name, value);
        return o;
    }

    private static int activeCount(Store store, String vertical, String field, String value) {
        int n = 0;
        for (JsonElement e : store.listings(vertical)) {
            JsonObject l = e.getAsJsonObject();
            String status = Store.str(l, "status");
            if ((status == null || "Active".equalsIgnoreCase(status)) && value != null
                    && Store.strings(l.get(field)).stream().anyMatch(value::equalsIgnoreCase)) {
                n++;
            }
        }
        return n;
    }

    /**
     * The vertical's categories as its client reads them, each with the number of active listings
     * in it: general {"categoryTree": {name: {id, title, listingCount, subCategories}}}, homes
     * [{key, value, count}], services {"data": [{id, name, totalNonBasicListings}]}, others as held.
     */
    static JsonElement categories(Store store, String vertical) {
        JsonElement held = store.object("categories").get(vertical);
        if (held == null) {
            throw new Failure(404, "No categories for " + vertical);
        }
        JsonElement out = held.deepCopy();
        if (out.isJsonObject() && out.getAsJsonObject().has("categoryTree")) {
            for (Map.Entry<String, JsonElement> p : out.getAsJsonObject().getAsJsonObject("categoryTree").entrySet()) {
                JsonObject parent = p.getValue().getAsJsonObject();
                parent.addProperty("listingCount", activeCount(store, vertical, "category", Store.str(parent, "title")));
                JsonObject subs = parent.getAsJsonObject("subCategories");
                if (subs != null) {
                    for (Map.Entry<String, JsonElement> c : subs.entrySet()) {
                        JsonObject child = c.getValue().getAsJsonObject();
                        child.addProperty("listingCount", activeCount(store, vertical, "subCategory", Store.str(child, "title")));
                    }
                }
            }
            return out;
        }
        JsonArray list = out.isJsonArray() ? out.getAsJsonArray()
                : out.isJsonObject() && out.getAsJsonObject().has("data") ? out.getAsJsonObject().getAsJsonArray("data") : null;
        if (list != null) {
            for (JsonElement e : list) {
                JsonObject c = e.getAsJsonObject();
                String key = c.has("key") ? Store.str(c, "key") : Store.str(c, "id");
                int n = activeCount(store, vertical, "category", key)
                        + (c.has("name") ? activeCount(store, vertical, "category", Store.str(c, "name")) : 0);
                c.addProperty(c.has("totalNonBasicListings") || "services".equals(vertical) ? "totalNonBasicListings" : "count", n);
            }
        }
        return out;
    }

    /**
     * A vertical's field options. One whose data offers a card's expiration months gets its years
     * too, counted here from the current year (thirty, as the app's own year picker lists them).
     */
    static JsonElement options(Store store, String vertical) {
        JsonElement held = store.object("options").get(vertical);
        if (held == null) {
            throw new Failure(404, "No options for " + vertical);
        }
        if (held.getAsJsonObject().has("billingExpirationMonth")) {
            JsonObject years = new JsonObject();
            years.addProperty("displayName", "Expiration Year");
            JsonArray list = new JsonArray();
            for (int year = java.time.Year.now().getValue(), x = 0; x < 30; x++) {
                list.add(String.valueOf(year + x));
            }
            years.add("options", list);
            held.getAsJsonObject().add("billingExpirationYear", years);
        }
        return held;
    }

    /** The loan rates the payment calculators start from: {"data": {vertical: [{term, rate}]}}. */
    static JsonObject interestRates(Store store) {
        JsonObject out = new JsonObject();
        out.add("data", store.object("interestRates"));
        return out;
    }

    static JsonElement states(Store store, String vertical) {
        JsonArray out = new JsonArray();
        for (JsonElement e : store.array("states")) {
            if (activeCount(store, vertical, "state", e.getAsString()) > 0) {
                out.add(e);
            }
        }
        return out;
    }

    private static JsonObject carCatalog(Store store) {
        return store.object("carCatalog");
    }

    static JsonArray makes(Store store) {
        JsonArray out = new JsonArray();
        for (String make : carCatalog(store).keySet()) {
            out.add(make);
        }
        return out;
    }

    private static String key(JsonObject o, String name) {
        if (name != null) {
            for (String k : o.keySet()) {
                if (k.equalsIgnoreCase(name)) {
                    return k;
                }
            }
        }
        throw new Failure(404, "Unknown " + name);
    }

    static JsonArray models(Store store, String make) {
        String m = key(carCatalog(store), make);
        JsonObject entry = new JsonObject();
        entry.addProperty("make", m);
        JsonArray models = new JsonArray();
        for (String model : carCatalog(store).getAsJsonObject(m).keySet()) {
            models.add(model);
        }
        entry.add("models", models);
        JsonArray out = new JsonArray();
        out.add(entry);
        return out;
    }

    static JsonObject trims(Store store, String make, String model) {
        String m = key(carCatalog(store), make);
        JsonObject models = carCatalog(store).getAsJsonObject(m);
        String md = key(models, model);
        JsonObject byModel = new JsonObject();
        byModel.add(md, models.get(md));
        JsonObject out = new JsonObject();
        out.add(m, byModel);
        return out;
    }

    static JsonObject vinOrNull(Store store, String vin) {
        JsonElement e = vin == null ? null : store.object("vins").get(vin.toUpperCase(java.util.Locale.US));
        return e == null ? null : e.getAsJsonObject();
    }

    static JsonObject vin(Store store, String vin) {
        JsonObject decoded = vinOrNull(store, vin);
        if (decoded == null) {
            // no car for this VIN: an answer with status 0, which the cars forms take as "not found"
            decoded = new JsonObject();
            decoded.addProperty("status", 0);
            decoded.addProperty("message", "VIN " + vin + " not found");
        }
        return decoded;
    }

    /** CAPI's answer for a zip: {"data": {"cities": [...], "states": [...]}}. */
    static JsonObject citiesAndStates(Store store, String zip) {
        JsonArray cities = new JsonArray();
        JsonArray states = new JsonArray();
        for (JsonElement e : store.array("zips")) {
            JsonObject z = e.getAsJsonObject();
            if (zip != null && zip.equals(Store.str(z, "zip"))) {
                cities.add(Store.str(z, "city"));
                if (!states.contains(z.get("state"))) {
                    states.add(z.get("state"));
                }
            }
        }
        if (cities.size() == 0) {
            throw new Failure(404, "Zip " + zip + " not found");
        }
        JsonObject data = new JsonObject();
        data.add("cities", cities);
        data.add("states", states);
        JsonObject out = new JsonObject();
        out.add("data", data);
        return out;
    }

    /** Places whose city, zip or state starts with the text typed: {"data": [{city, state, zip, slug}]}. */
    static JsonObject searchLocations(Store store, String text) {
        String t = text == null ? "" : text.trim().toLowerCase(java.util.Locale.US);
        JsonArray data = new JsonArray();
        for (JsonElement e : store.array("zips")) {
            JsonObject z = e.getAsJsonObject();
            for (String k : new String[]{"city", "zip", "state"}) {
                if (Store.str(z, k).toLowerCase(java.util.Locale.US).startsWith(t)) {
                    JsonObject place = z.deepCopy();
                    place.addProperty("slug", (Store.str(z, "city") + "-" + Store.str(z, "state"))
                            .toLowerCase(java.util.Locale.US).replaceAll("[^a-z0-9]+", "-"));
                    data.add(place);
                    break;
                }
            }
        }
        JsonObject out = new JsonObject();
        out.add("data", data);
        return out;
    }

    private static JsonObject geocoderResult(JsonObject z) {
        JsonObject o = z.deepCopy();
        o.addProperty("country", "US");
        return o;
    }

    /** Places whose zip or city the text names, best first: {"results": [{lat, lon, city, state, zip, country}]}. */
    static JsonObject geocode(Store store, String text) {
        String t = text == null ? "" : text.toLowerCase(java.util.Locale.US);
        JsonArray zipHits = new JsonArray();
        JsonArray cityHits = new JsonArray();
        for (JsonElement e : store.array("zips")) {
            JsonObject z = e.getAsJsonObject();
            if (!t.isEmpty() && t.contains(Store.str(z, "zip"))) {
                zipHits.add(geocoderResult(z));
            } else if (!t.isEmpty() && t.contains(Store.str(z, "city").toLowerCase(java.util.Locale.US))) {
                cityHits.add(geocoderResult(z));
            }
        }
        zipHits.addAll(cityHits);
        JsonObject out = new JsonObject();
        out.add("results", zipHits);
        return out;
    }

    /** The known place nearest a point. */
    static JsonObject reverseGeocode(Store store, String lat, String lon) {
        JsonArray results = new JsonArray();
        JsonObject best = null;
        double bestMiles = Double.MAX_VALUE;
        try {
            double la = Double.parseDouble(lat);
            double lo = Double.parseDouble(lon);
            for (JsonElement e : store.array("zips")) {
                JsonObject z = e.getAsJsonObject();
                double miles = Store.miles(la, lo, z.get("lat").getAsDouble(), z.get("lon").getAsDouble());
                if (miles < bestMiles) {
                    bestMiles = miles;
                    best = z;
                }
            }
        } catch (RuntimeException e) {
            throw new Failure(400, "A lat and lon are needed");
        }
        if (best != null) {
            results.add(geocoderResult(best));
        }
        JsonObject out = new JsonObject();
        out.add("results", results);
        return out;
    }

    /** The place a zip names: {zip, city, state, lat, lon, cities: [...]}. */
    static JsonObject location(Store store, String zip) {
        JsonObject place = store.zip(zip);
        if (place == null) {
            throw new Failure(404, "Zip " + zip + " not found");
        }
        JsonObject out = place.deepCopy();
        JsonArray cities = new JsonArray();
        JsonObject city = new JsonObject();
        city.addProperty("city", Store.str(place, "city"));
        city.addProperty("state", Store.str(place, "state"));
        city.addProperty("zip", zip);
        cities.add(city);
        out.add("cities", cities);
        return out;
    }
}
