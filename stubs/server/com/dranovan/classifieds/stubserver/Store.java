/*
 * Stand-in for the app's back-end data: the replacement server's store. It loads
 * stubs/server/data.json once, keeps it in memory and changes it there, and searches listings with
 * the filters, sort and paging a request carries.
 */
package com.dranovan.classifieds.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

final class Store {

    /** The verticals whose listings the data holds, by the names requests use for them. */
    static final String[] VERTICALS = {"general", "cars", "homes", "rentals", "jobs", "services", "communities"};

    final JsonObject data;
    private long nextId;

    Store(JsonObject data) {
        this.data = data;
        resolveTimes(data);
        long max = 1000;
        for (String vertical : VERTICALS) {
            for (JsonElement listing : listings(vertical)) {
                try {
                    max = Math.max(max, Long.parseLong(str(listing.getAsJsonObject(), "id")));
                } catch (NumberFormatException ignored) {
                }
            }
        }
        nextId = max + 1;
    }

    /**
     * Times in the data file are written relative to the start ("now-3d", "now+20d"), so that the
     * data stays current; they become epoch seconds here.
     */
    private static void resolveTimes(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                if (isTime(entry.getValue())) {
                    entry.setValue(new JsonPrimitive(dateMath(entry.getValue().getAsString())));
                } else {
                    resolveTimes(entry.getValue());
                }
            }
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) {
                if (isTime(a.get(i))) {
                    a.set(i, new JsonPrimitive(dateMath(a.get(i).getAsString())));
                } else {
                    resolveTimes(a.get(i));
                }
            }
        }
    }

    private static boolean isTime(JsonElement e) {
        return e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()
                && e.getAsString().matches("now(/[smhdwMy])?([+-]\\d+[smhdwMy])*");
    }

    static Store load(Path file) throws IOException {
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            return new Store(JsonParser.parseReader(reader).getAsJsonObject());
        }
    }

    synchronized String newId() {
        return Long.toString(nextId++);
    }

    /** Maps the names clients use for a vertical onto the data's own. */
    static String vertical(String name) {
        if (name == null) {
            return null;
        }
        String v = name.toLowerCase(Locale.US);
        switch (v) {
            case "auto": case "car": case "cars": return "cars";
            case "home": case "homes": case "realestate": return "homes";
            case "rent": case "rental": case "rentals": case "rentalhomes": case "forrent": return "rentals";
            case "job": case "jobs": return "jobs";
            case "service": case "services": return "services";
            case "community": case "communities": case "newconstruction": return "communities";
            case "general": return "general";
            default: return null;
        }
    }

    JsonArray array(String name) {
        JsonElement element = data.get(name);
        if (element == null || !element.isJsonArray()) {
            element = new JsonArray();
            data.add(name, element);
        }
        return element.getAsJsonArray();
    }

    JsonObject object(String name) {
        JsonElement element = data.get(name);
        if (element == null || !element.isJsonObject()) {
            element = new JsonObject();
            data.add(name, element);
        }
        return element.getAsJsonObject();
    }

    JsonArray listings(String vertical) {
        JsonObject all = object("listings");
        JsonElement list = all.get(vertical);
        if (list == null || !list.isJsonArray()) {
            list = new JsonArray();
            all.add(vertical, list);
        }
        return list.getAsJsonArray();
    }

    JsonObject listing(String vertical, String id) {
        if (id == null) {
            return null;
        }
        for (JsonElement e : listings(vertical)) {
            JsonObject o = e.getAsJsonObject();
            if (id.equals(str(o, "id")) || id.equals(str(o, "slug"))) {
                return o;
            }
        }
        return null;
    }

    /** Finds a listing by id in any vertical; returns the vertical in found[0]. */
    JsonObject anyListing(String id, String[] found) {
        for (String vertical : VERTICALS) {
            JsonObject o = listing(vertical, id);
            if (o != null) {
                if (found != null) {
                    found[0] = vertical;
                }
                return o;
            }
        }
        return null;
    }

    JsonObject member(String key) {
        if (key == null) {
            return null;
        }
        for (JsonElement e : array("members")) {
            JsonObject m = e.getAsJsonObject();
            if (key.equals(str(m, "memberId")) || key.equalsIgnoreCase(str(m, "email"))
                    || key.equals(str(m, "persistent")) || key.equals(str(m, "accessToken"))
                    || key.equals(str(m, "refreshToken"))) {
                return m;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------------------------------------
    // Favourites

    List<JsonObject> favorites(String memberId, String vertical) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : array("favorites")) {
            JsonObject f = e.getAsJsonObject();
            if ((memberId == null || memberId.equals(str(f, "memberId")))
                    && (vertical == null || vertical.equals(str(f, "vertical")))) {
                out.add(f);
            }
        }
        return out;
    }

    boolean isFavorite(String memberId, String vertical, String listingId) {
        for (JsonObject f : favorites(memberId, vertical)) {
            if (listingId.equals(str(f, "listingId"))) {
                return true;
            }
        }
        return false;
    }

    int favoriteCount(String vertical, String listingId) {
        int n = 0;
        for (JsonObject f : favorites(null, vertical)) {
            if (listingId.equals(str(f, "listingId"))) {
                n++;
            }
        }
        return n;
    }

    /** Adds or removes a favourite; false when the listing does not exist. */
    synchronized boolean setFavorite(String memberId, String vertical, String listingId, boolean on) {
        if (memberId == null || listing(vertical, listingId) == null) {
            return false;
        }
        JsonArray all = array("favorites");
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject f = all.get(i).getAsJsonObject();
            if (memberId.equals(str(f, "memberId")) && vertical.equals(str(f, "vertical"))
                    && listingId.equals(str(f, "listingId"))) {
                if (on) {
                    return true;
                }
                all.remove(i);
            }
        }
        if (on) {
            JsonObject f = new JsonObject();
            f.addProperty("memberId", memberId);
            f.addProperty("vertical", vertical);
            f.addProperty("listingId", listingId);
            f.addProperty("createTime", now());
            all.add(f);
        }
        return true;
    }

    // ---------------------------------------------------------------------------------------------
    // Search

    /** One search: the filters, sort and page a request carries. */
    static final class Query {
        final List<Predicate<JsonObject>> filters = new ArrayList<>();
        String sortField;
        boolean sortDescending;
        int offset;
        int limit = 20;
        String memberId;
        /** Statuses allowed; null means the default (Active only, or any for the owner). */
        List<String> statuses;

        int page() {
            return limit > 0 ? offset / limit : 0;
        }
    }

    static final class Result {
        final List<JsonObject> items;
        final int total;

        Result(List<JsonObject> items, int total) {
            this.items = items;
            this.total = total;
        }
    }

    Result search(String vertical, Query q) {
        List<JsonObject> matched = new ArrayList<>();
        for (JsonElement e : listings(vertical)) {
            JsonObject listing = e.getAsJsonObject();
            if (!statusAllowed(listing, q)) {
                continue;
            }
            if (q.memberId != null && !q.memberId.equals(str(listing, "memberId"))) {
                continue;
            }
            boolean ok = true;
            for (Predicate<JsonObject> p : q.filters) {
                if (!p.test(listing)) {
                    ok = false;
                    break;
                }
            }
            if (ok) {
                matched.add(listing);
            }
        }
        String field = q.sortField == null ? "displayTime" : q.sortField;
        Comparator<JsonObject> order = Comparator.comparing(o -> sortValue(o, field),
                Store::compareValues);
        if (q.sortField == null || q.sortDescending) {
            order = order.reversed();
        }
        matched.sort(order);
        int from = Math.max(0, Math.min(q.offset, matched.size()));
        int to = q.limit <= 0 ? matched.size() : Math.min(matched.size(), from + q.limit);
        return new Result(new ArrayList<>(matched.subList(from, to)), matched.size());
    }

    private static boolean statusAllowed(JsonObject listing, Query q) {
        String status = str(listing, "status");
        if (status == null) {
            status = "Active";
        }
        if (q.statuses != null) {
            for (String s : q.statuses) {
                if (s.equalsIgnoreCase(status)) {
                    return true;
                }
            }
            return false;
        }
        if ("Deleted".equalsIgnoreCase(status)) {
            return false;
        }
        // The owner sees their own listings in any status; everyone else only active ones.
        return q.memberId != null || "Active".equalsIgnoreCase(status);
    }

    private static Object sortValue(JsonObject o, String field) {
        // a listing with a price span (a community's minPrice to maxPrice) and no price sorts by the span's start
        JsonElement e = o.has(field) || !field.equals("price") ? o.get(field) : o.get("minPrice");
        if (e == null || e.isJsonNull()) {
            return null;
        }
        if (e.isJsonPrimitive()) {
            Double d = number(e);
            return d != null ? d : e.getAsString().toLowerCase(Locale.US);
        }
        return e.toString();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compareValues(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a.getClass() != b.getClass()) {
            return a.toString().compareTo(b.toString());
        }
        return ((Comparable) a).compareTo(b);
    }

    /**
     * Reads a sort the way clients send one: "price asc", "displayTime desc", an enum name such
     * as NEWEST_TO_OLDEST or PRICE_LOW_TO_HIGH, or an Elasticsearch sort object.
     */
    static void applySort(Query q, JsonElement sort) {
        if (sort == null || sort.isJsonNull()) {
            return;
        }
        if (sort.isJsonArray()) {
            if (sort.getAsJsonArray().size() > 0) {
                applySort(q, sort.getAsJsonArray().get(0));
            }
            return;
        }
        if (sort.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : sort.getAsJsonObject().entrySet()) {
                String order = e.getValue().isJsonObject()
                        ? str(e.getValue().getAsJsonObject(), "order") : e.getValue().getAsString();
                // Elasticsearch sorts "_score" by relevance, but this stub computes no score and
                // clears the sort field instead. Search then falls back to displayTime, newest
                // first, whatever order the object asks for.
                q.sortField = "_score".equals(e.getKey()) ? null : e.getKey();
                q.sortDescending = "desc".equalsIgnoreCase(order);
                return;
            }
            return;
        }
        String s = sort.getAsString().trim();
        if (s.isEmpty()) {
            return;
        }
        String[] parts = s.split("\\s+");
        if (parts.length == 2 && (parts[1].equalsIgnoreCase("asc") || parts[1].equalsIgnoreCase("desc"))) {
            q.sortField = parts[0].equals("score") ? null : parts[0];
            q.sortDescending = parts[1].equalsIgnoreCase("desc");
            return;
        }
        String u = s.toUpperCase(Locale.US).replaceAll("[^A-Z]", "");
        if (u.contains("OLDEST")) {
            q.sortField = "displayTime";
            q.sortDescending = u.indexOf("OLDEST") > u.indexOf("NEWEST") && u.contains("NEWEST");
        } else if (u.contains("NEWEST") || u.contains("RECENT") || u.contains("DATE")) {
            q.sortField = "displayTime";
            q.sortDescending = !u.contains("ASC");
        } else if (u.contains("PRICE")) {
            q.sortField = "price";
            q.sortDescending = u.contains("HIGHTOLOW") || u.contains("DESC") || u.endsWith("HIGHLOW");
        } else if (u.contains("MILEAGE")) {
            q.sortField = "mileage";
            q.sortDescending = u.contains("HIGHTOLOW") || u.contains("DESC");
        } else if (u.contains("YEAR")) {
            q.sortField = u.contains("BUIL") ? "yearBuilt" : "makeYear";
            q.sortDescending = !(u.contains("OLD") || u.contains("ASC"));
        }
    }

    /**
     * Turns one flat filter entry into a predicate: key "keyword" matches text, keys ending in
     * From/Min/Start or To/Max/End bound a number, an object {from,to,gte,lte,gt,lt,min,max} is a
     * range, an array matches any value, anything else an equal value. A field that no listing of
     * the vertical carries is not a filter this data can answer, so it is left out.
     */
    void addFlatFilter(String vertical, Query q, String key, JsonElement value) {
        if (value == null || value.isJsonNull()) {
            return;
        }
        if (value.isJsonPrimitive() && value.getAsString().isEmpty()) {
            return;
        }
        if (value.isJsonArray() && value.getAsJsonArray().size() == 0) {
            return;
        }
        String k = key;
        switch (k) {
            case "keyword": case "keywords": case "q": case "query": case "search": case "text":
                q.filters.add(keywordFilter(value.getAsString()));
                return;
            case "memberId": case "memberid": case "member_id":
                q.memberId = value.isJsonArray() ? value.getAsJsonArray().get(0).getAsString() : value.getAsString();
                return;
            case "status":
                q.statuses = strings(value);
                return;
            case "id": case "ids": case "_id":
                List<String> ids = strings(value);
                q.filters.add(o -> ids.contains(str(o, "id")));
                return;
            case "builderNames": { // a community holds its builder under builder.name
                Predicate<JsonObject> named = anyOf("name", strings(value));
                q.filters.add(o -> o.get("builder") instanceof JsonObject && named.test(o.getAsJsonObject("builder")));
                return;
            }
            case "allowCats": case "allowDogs": // the rentals' pets and smoking filters: the rentals hold these as yes or no
                k = "petsAllowed";
                break;
            case "allowSmoking":
                k = "smokingAllowed";
                break;
            default:
                break;
        }
        String[][] bounds = {{"From", "gte"}, {"Min", "gte"}, {"Start", "gte"}, {"To", "lte"},
                {"Max", "lte"}, {"End", "lte"}};
        for (String[] b : bounds) {
            if (k.length() > b[0].length() && k.endsWith(b[0])) {
                addBound(vertical, q, k.substring(0, k.length() - b[0].length()), b[1], value);
                return;
            }
        }
        if (k.length() > 3 && (k.startsWith("min") || k.startsWith("max")) && Character.isUpperCase(k.charAt(3))) {
            addBound(vertical, q, Character.toLowerCase(k.charAt(3)) + k.substring(4), k.startsWith("min") ? "gte" : "lte", value);
            return;
        }
        java.util.regex.Matcher span = value.isJsonPrimitive()
                ? java.util.regex.Pattern.compile("\\[(\\S+) TO (\\S+)]").matcher(value.getAsString().trim()) : null;
        if (span != null && span.matches()) {
            // the older search's text range: "[* TO NOW]", "[100 TO 500]"
            JsonObject range = new JsonObject();
            for (int i = 1; i <= 2; i++) {
                String end = span.group(i);
                if (!end.equals("*")) {
                    range.add(i == 1 ? "gte" : "lte", end.equals("NOW") ? new JsonPrimitive(now()) : new JsonPrimitive(end));
                }
            }
            value = range;
        }
        String field = fieldName(vertical, k);
        if (field == null) {
            return;
        }
        if (value.isJsonObject()) {
            q.filters.add(rangeFilter(field, value.getAsJsonObject()));
        } else {
            q.filters.add(anyOf(field, strings(value)));
        }
    }

    /**
     * A lower (gte) or upper (lte) bound on a field. Where listings carry a span (minPrice and
     * maxPrice, or a job's hourlyFrom and hourlyTo) in place of the field, a listing matches when
     * its span reaches the bound.
     */
    private void addBound(String vertical, Query q, String base, String bound, JsonElement value) {
        JsonObject range = new JsonObject();
        range.add(bound, value);
        String field = fieldName(vertical, base);
        if (field == null) {
            String cap = Character.toUpperCase(base.charAt(0)) + base.substring(1);
            field = fieldName(vertical, (bound.equals("gte") ? "max" : "min") + cap);
            field = field != null ? field : fieldName(vertical, base + (bound.equals("gte") ? "To" : "From"));
        }
        if (field != null) {
            q.filters.add(rangeFilter(field, range));
        }
    }

    /** The data's name for a filter field in this vertical, or null when no listing has it. */
    String fieldName(String vertical, String key) {
        for (JsonElement e : listings(vertical)) {
            for (String name : e.getAsJsonObject().keySet()) {
                if (name.equalsIgnoreCase(key)) {
                    return name;
                }
            }
        }
        return null;
    }

    static Predicate<JsonObject> keywordFilter(String text) {
        String[] words = text.toLowerCase(Locale.US).trim().split("\\s+");
        return o -> {
            StringBuilder sb = new StringBuilder();
            for (String f : new String[]{"title", "description", "make", "model", "trim", "jobTitle",
                    "companyName", "name", "category", "subCategory", "city", "address1", "propertyType"}) {
                String v = str(o, f);
                if (v != null) {
                    sb.append(v.toLowerCase(Locale.US)).append(' ');
                }
            }
            String all = sb.toString();
            for (String w : words) {
                if (!w.isEmpty() && !all.contains(w)) {
                    return false;
                }
            }
            return true;
        };
    }

    static Predicate<JsonObject> anyOf(String field, List<String> values) {
        return o -> {
            JsonElement e = o.get(field);
            if (e == null || e.isJsonNull()) {
                return false;
            }
            for (String have : strings(e)) {
                for (String want : values) {
                    // the homes search sends multi-pick values as their letters alone, uppercased ("Salt Lake" as SALTLAKE)
                    if (have.equalsIgnoreCase(want) || have.replaceAll("[^\\p{L}]", "").toUpperCase(Locale.US).equals(want)) {
                        return true;
                    }
                    Double a = number(new JsonPrimitive(have));
                    Double b = number(new JsonPrimitive(want));
                    if (a != null && a.equals(b)) {
                        return true;
                    }
                }
            }
            return false;
        };
    }

    static Predicate<JsonObject> rangeFilter(String field, JsonObject range) {
        Double gte = bound(range, "gte", "from", "min");
        Double gt = bound(range, "gt");
        Double lte = bound(range, "lte", "to", "max");
        Double lt = bound(range, "lt");
        return o -> {
            JsonElement e = o.get(field);
            if (e == null || e.isJsonNull()) {
                return false;
            }
            for (String s : strings(e)) {
                Double v = number(new JsonPrimitive(s));
                if (v != null && (gte == null || v >= gte) && (gt == null || v > gt)
                        && (lte == null || v <= lte) && (lt == null || v < lt)) {
                    return true;
                }
            }
            return false;
        };
    }

    /** Keeps listings within miles of a point (lat/lon fields on the listing). */
    static Predicate<JsonObject> distanceFilter(double lat, double lon, double miles) {
        return o -> {
            Double la = number(o.get("lat"));
            Double lo = number(o.get("lon"));
            return la != null && lo != null && miles(lat, lon, la, lo) <= miles;
        };
    }

    static double miles(double lat1, double lon1, double lat2, double lon2) {
        double r = 3958.8;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * r * Math.asin(Math.sqrt(a));
    }

    JsonObject zip(String zip) {
        for (JsonElement e : array("zips")) {
            if (zip != null && zip.equals(str(e.getAsJsonObject(), "zip"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static Double bound(JsonObject range, String... keys) {
        for (String k : keys) {
            JsonElement e = range.get(k);
            if (e != null && !e.isJsonNull()) {
                Double d = number(e);
                if (d != null) {
                    return d;
                }
            }
        }
        return null;
    }

    // ---------------------------------------------------------------------------------------------
    // JSON helpers

    static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    static String str(JsonObject o, String key) {
        if (o == null) {
            return null;
        }
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) {
            return null;
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /**
     * A number from a JSON value: plain numbers and numeric text, and Elasticsearch date math
     * ("now", "now/m-30d", "now+8m") as epoch seconds.
     */
    static Double number(JsonElement e) {
        if (e == null || e.isJsonNull() || !e.isJsonPrimitive()) {
            return null;
        }
        String s = e.getAsString().trim().replace(",", "").replace("$", "");
        if (s.startsWith("now")) {
            return (double) dateMath(s);
        }
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    static long dateMath(String s) {
        long t = now();
        // Rounding such as "/d" or "/M" is dropped here, so "now/d-30d" comes out as exactly 30
        // days before the current second. Elasticsearch date math would first round down to the
        // start of the day or month.
        String rest = s.substring(3).replaceAll("/[smhdwMy]", "");
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("([+-])(\\d+)([smhdwMy])").matcher(rest);
        while (m.find()) {
            long n = Long.parseLong(m.group(2));
            long unit;
            switch (m.group(3)) {
                case "s": unit = 1; break;
                case "m": unit = 60; break;
                case "h": unit = 3600; break;
                case "d": unit = 86400; break;
                case "w": unit = 7 * 86400; break;
                // Months and years are fixed lengths here (30 and 365 days), so "now-1M" is always
                // 2,592,000 seconds back. Elasticsearch steps by calendar months and years
                // instead.
                case "M": unit = 30 * 86400; break;
                default: unit = 365 * 86400; break;
            }
            t += (m.group(1).equals("+") ? 1 : -1) * n * unit;
        }
        return t;
    }

    static List<String> strings(JsonElement value) {
        List<String> out = new ArrayList<>();
        if (value == null || value.isJsonNull()) {
            return out;
        }
        if (value.isJsonArray()) {
            for (JsonElement e : value.getAsJsonArray()) {
                out.addAll(strings(e));
            }
        } else if (value.isJsonPrimitive()) {
            out.add(value.getAsString());
        } else if (value.isJsonObject()) {
            for (String k : new String[]{"id", "key", "value", "name"}) {
                String s = str(value.getAsJsonObject(), k);
                if (s != null) {
                    out.add(s);
                    break;
                }
            }
        }
        return out;
    }
}
