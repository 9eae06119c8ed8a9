/*
 * Part of the replacement back end (stubs/server): listing search, details and the member's own
 * listings (place, edit, renew, mark sold, delete, photos), on the data of Store.
 */
package com.dranovan.classifieds.stubserver;

import com.dranovan.classifieds.stubserver.StubBackend.Failure;
import com.dranovan.classifieds.stubserver.StubBackend.Request;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

final class Listings {

    private static final long DAY = 86400L;

    private Listings() {
    }

    // ---------------------------------------------------------------------------------------------
    // Search

    static JsonObject search(Store store, Request r, JsonObject member, boolean featured) {
        String vertical = r.vertical;
        JsonElement esBody = r.jsonParam("body");
        if (esBody != null && esBody.isJsonObject() && esBody.getAsJsonObject().has("query")) {
            return elasticSearch(store, vertical, esBody.getAsJsonObject(), r, member, featured);
        }
        JsonObject criteria = new JsonObject();
        if (r.json != null && r.json.isJsonObject()) {
            criteria = r.json.getAsJsonObject().deepCopy();
        }
        for (Map.Entry<String, List<String>> p : r.params.entrySet()) {
            if (!p.getKey().equals("vertical") && !p.getValue().isEmpty()) {
                criteria.addProperty(p.getKey(), p.getValue().get(0));
            }
        }
        JsonElement older = r.jsonParam("q");
        if (older != null && older.isJsonObject()) {
            // the homes older search: q={"q": {filters}, "sort": ..., "returnFields": [...]}
            criteria.remove("q");
            for (Map.Entry<String, JsonElement> e : older.getAsJsonObject().entrySet()) {
                criteria.add(e.getKey(), e.getValue());
            }
            JsonElement filters = criteria.remove("q");
            if (filters != null && filters.isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : filters.getAsJsonObject().entrySet()) {
                    criteria.add(e.getKey(), e.getValue());
                }
            }
        }
        Store.Query q = flatQuery(store, vertical, criteria);
        if (featured) {
            q.filters.add(featuredToday());
            String count = r.param("returnCount");
            if (count != null) {
                q.limit = Integer.parseInt(count);
            }
        }
        Store.Result result = store.search(vertical, q);
        JsonArray items = new JsonArray();
        List<String> fields = Store.strings(firstOf(criteria, "projections", "returnFields", "fields"));
        for (JsonObject l : result.items) {
            items.add(project(present(store, vertical, l, member), fields));
        }
        JsonObject out = new JsonObject();
        out.addProperty("count", result.total);
        out.addProperty("page", q.page());
        out.addProperty("perPage", q.limit);
        out.addProperty("numberOfPages", pages(result.total, q.limit));
        out.add("items", items);
        out.add("listings-meta", meta(result.total));
        if ("services".equals(vertical)) {
            // each business's review count and, with includeDistance, its miles from the searched place (lat/lon or location's zip)
            JsonObject place = store.zip(Store.str(criteria, "location"));
            Double lat = criteria.has("lat") ? Store.number(criteria.get("lat")) : place == null ? null : Store.number(place.get("lat"));
            Double lon = criteria.has("lon") ? Store.number(criteria.get("lon")) : place == null ? null : Store.number(place.get("lon"));
            for (JsonElement e : items) {
                JsonObject item = e.getAsJsonObject();
                int reviews = 0;
                for (JsonElement review : store.array("reviews")) {
                    reviews += Store.str(item, "id").equals(Store.str(review.getAsJsonObject(), "listingId")) ? 1 : 0;
                }
                item.addProperty("numRatings", reviews);
                if (criteria.has("includeDistance") && lat != null && lon != null && Store.number(item.get("lat")) != null) {
                    double miles = Store.miles(lat, lon, item.get("lat").getAsDouble(), item.get("lon").getAsDouble());
                    item.addProperty("distance", Math.round(miles * 10) / 10.0);
                }
            }
            out.add("data", items);
            JsonObject meta = new JsonObject();
            meta.addProperty("totalItems", result.total);
            out.add("meta", meta);
        }
        return out;
    }

    private static JsonElement firstOf(JsonObject o, String... keys) {
        for (String k : keys) {
            if (o.has(k)) {
                return o.get(k);
            }
        }
        return null;
    }

    static int pages(int total, int perPage) {
        return perPage <= 0 ? 1 : (total + perPage - 1) / perPage;
    }

    private static JsonObject meta(int total) {
        JsonObject meta = new JsonObject();
        meta.addProperty("listing_total", total);
        return meta;
    }

    /**
     * A search given as flat criteria: paging (page/perPage/limit/nav, page 0 first), sort,
     * location (zip with miles/distance/radius, or latLon {center:[lon,lat],distance}), the
     * display-time window, "exists" fields and any field filters of Store.addFlatFilter.
     */
    static Store.Query flatQuery(Store store, String vertical, JsonObject criteria) {
        Store.Query q = new Store.Query();
        JsonObject c = criteria.deepCopy();
        if (c.has("query") && c.get("query").isJsonObject()) {
            JsonObject inner = c.remove("query").getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : inner.entrySet()) {
                c.add(e.getKey(), e.getValue());
            }
        }
        if (c.has("filter") && c.get("filter").isJsonObject()) {
            JsonObject inner = c.remove("filter").getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : inner.entrySet()) {
                c.add(e.getKey(), e.getValue());
            }
        }
        int page = 0;
        int perPage = 20;
        JsonElement nav = c.remove("nav");
        if (nav != null && nav.isJsonObject()) {
            // the cars search counts its pages from 1 (ListingTypeMeta.getFirstListingPageNumber); 0 is the first too
            page = Math.max(0, intOf(nav.getAsJsonObject().get("page"), 1) - 1);
            perPage = intOf(nav.getAsJsonObject().get("perPage"), perPage);
        }
        for (String k : new String[]{"perPage", "per_page", "limit", "size", "pageSize", "returnCount"}) {
            perPage = intOf(c.remove(k), perPage);
        }
        page = intOf(c.remove("page"), page);
        q.limit = perPage;
        q.offset = Math.max(0, page) * Math.max(0, perPage);
        JsonElement from = c.remove("from");
        if (from != null && from.isJsonPrimitive() && Store.number(from) != null) {
            q.offset = intOf(from, q.offset);
        } else if (from != null) {
            c.add("from", from);
        }
        JsonElement sort = firstOf(c, "sort", "sortKey", "sortBy", "orderBy");
        for (String k : new String[]{"sort", "sortKey", "sortBy", "orderBy"}) {
            c.remove(k);
        }
        Store.applySort(q, sort);
        JsonElement latLon = c.remove("latLon");
        if (latLon != null && latLon.isJsonObject()) {
            JsonArray center = latLon.getAsJsonObject().getAsJsonArray("center");
            Double miles = Store.number(latLon.getAsJsonObject().get("distance"));
            if (center != null && center.size() == 2 && miles != null) {
                q.filters.add(Store.distanceFilter(center.get(1).getAsDouble(), center.get(0).getAsDouble(), miles));
            }
        }
        JsonElement location = c.remove("location");
        if (location != null && !c.has("zip") && location.isJsonPrimitive()) {
            if (store.zip(location.getAsString()) != null) {
                c.add("zip", location);
            } else {
                store.addFlatFilter(vertical, q, "city", location);
            }
        }
        JsonElement rating = c.remove("rating");
        if (rating != null && Store.number(rating) != null && store.fieldName(vertical, "rating") != null) {
            JsonObject min = new JsonObject();
            min.add("gte", rating);
            q.filters.add(Store.rangeFilter(store.fieldName(vertical, "rating"), min));
        }
        JsonElement tag = c.remove("tag");
        if (tag != null && tag.isJsonPrimitive()) {
            for (String t : tag.getAsString().split(",")) {
                if (!t.isEmpty()) {
                    q.filters.add(Store.anyOf("tags", java.util.Collections.singletonList(t)));
                }
            }
        }
        JsonElement zip = c.remove("zip");
        JsonElement miles = null;
        for (String k : new String[]{"miles", "distance", "radius", "radiusMiles"}) {
            JsonElement m = c.remove(k);
            if (m != null && !m.isJsonNull()) {
                miles = m;
            }
        }
        Double lat = Store.number(c.remove("lat"));
        Double lon = Store.number(c.remove("lon"));
        if (zip != null && !zip.isJsonNull() && !zip.getAsString().isEmpty()) {
            JsonObject place = store.zip(zip.getAsString());
            if (miles != null && Store.number(miles) != null && place != null) {
                lat = Store.number(place.get("lat"));
                lon = Store.number(place.get("lon"));
            } else {
                store.addFlatFilter(vertical, q, "zip", zip);
            }
        }
        if (lat != null && lon != null && miles != null && Store.number(miles) != null) {
            q.filters.add(Store.distanceFilter(lat, lon, Store.number(miles)));
        }
        for (String k : new String[]{"displayTime", "postedTime"}) {
            // a posted window by its name, as the jobs ("Last 24 Hours") and homes ("DAYS7") forms send it
            java.util.regex.Matcher w = c.get(k) != null && c.get(k).isJsonPrimitive()
                    ? java.util.regex.Pattern.compile("(?i)(?:last )?(\\d*) ?(h|d)(?:our|ay)s?(\\d*)").matcher(c.get(k).getAsString()) : null;
            if (w != null && w.matches()) {
                c.remove(k);
                JsonObject since = new JsonObject();
                since.addProperty("gte", "now-" + (w.group(1) + w.group(3)).replaceFirst("^$", "1") + w.group(2).toLowerCase(Locale.US));
                q.filters.add(Store.rangeFilter("displayTime", since));
            }
        }
        JsonElement exists = c.remove("exists");
        if (exists != null && exists.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : exists.getAsJsonObject().entrySet()) {
                String field = e.getKey();
                q.filters.add(o -> o.has(field) && !o.get(field).isJsonNull()
                        && !(o.get(field).isJsonArray() && o.get(field).getAsJsonArray().size() == 0));
            }
        }
        for (String ignored : new String[]{"projections", "returnFields", "fields", "options", "seed",
                "log", "convertDatesToLocalTime", "vertical", "incrementViewed", "strip_tags", "featured",
                "includeDistance", "subscriptionTypeId"}) {
            c.remove(ignored);
        }
        for (Map.Entry<String, JsonElement> e : c.entrySet()) {
            store.addFlatFilter(vertical, q, e.getKey(), e.getValue());
        }
        return q;
    }

    static int intOf(JsonElement e, int fallback) {
        Double d = Store.number(e);
        return d == null ? fallback : d.intValue();
    }

    /** Listings featured today: a featured date within today, or flagged standard-featured. */
    static Predicate<JsonObject> featuredToday() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        long start = cal.getTimeInMillis() / 1000L;
        JsonObject today = new JsonObject();
        today.addProperty("gte", start);
        today.addProperty("lt", start + DAY);
        Predicate<JsonObject> dated = Store.rangeFilter("standardFeaturedDates", today);
        return o -> dated.test(o) || "true".equals(Store.str(o, "standardFeaturedAd"));
    }

    // ---------------------------------------------------------------------------------------------
    // Elasticsearch-style search (the general vertical's request body)

    private static JsonObject elasticSearch(Store store, String vertical, JsonObject body, Request r,
                                            JsonObject member, boolean featured) {
        // the body's own filters name the statuses it wants
        Store.Query all = new Store.Query();
        all.statuses = anyStatus();
        all.filters.add(esClause(store, vertical, body.get("query")));
        all.limit = intOf(body.get("size"), 20);
        all.offset = intOf(body.get("from"), 0);
        Store.applySort(all, body.get("sort"));
        if (featured) {
            all.filters.add(featuredToday());
        }
        JsonElement extra = r.jsonParam("addlQueryCriteria");
        if (extra != null && extra.isJsonObject() && extra.getAsJsonObject().has("keyword")) {
            all.filters.add(Store.keywordFilter(extra.getAsJsonObject().get("keyword").getAsString()));
        }
        Store.Result result = store.search(vertical, all);
        List<String> source = Store.strings(body.get("_source"));
        JsonArray hits = new JsonArray();
        for (JsonObject l : result.items) {
            JsonObject hit = new JsonObject();
            hit.addProperty("_id", Store.str(l, "id"));
            hit.add("_source", project(present(store, vertical, l, member), source));
            hits.add(hit);
        }
        JsonObject hitsObj = new JsonObject();
        hitsObj.addProperty("total", result.total);
        hitsObj.add("hits", hits);
        JsonObject results = new JsonObject();
        results.add("hits", hitsObj);
        JsonObject out = new JsonObject();
        out.add("results", results);
        out.add("listings-meta", meta(result.total));
        return out;
    }

    private static List<String> anyStatus() {
        List<String> s = new ArrayList<>();
        s.add("Active");
        s.add("Sold");
        s.add("Stub");
        s.add("Expired");
        s.add("Inactive");
        s.add("Draft");
        return s;
    }

    /** One Elasticsearch query clause as a predicate (bool, term(s), range, geo_distance, match). */
    static Predicate<JsonObject> esClause(Store store, String vertical, JsonElement clause) {
        if (clause == null || !clause.isJsonObject()) {
            return o -> true;
        }
        List<Predicate<JsonObject>> all = new ArrayList<>();
        for (Map.Entry<String, JsonElement> e : clause.getAsJsonObject().entrySet()) {
            JsonElement v = e.getValue();
            switch (e.getKey()) {
                case "bool": {
                    JsonObject b = v.getAsJsonObject();
                    for (String k : new String[]{"filter", "must"}) {
                        for (JsonElement c : asArray(b.get(k))) {
                            all.add(esClause(store, vertical, c));
                        }
                    }
                    // Here any non-empty should list is required, so at least one of its clauses
                    // must match even when the bool also has must or filter clauses. Elasticsearch
                    // instead makes should clauses optional beside must or filter clauses, unless
                    // minimum_should_match says otherwise.
                    List<Predicate<JsonObject>> should = new ArrayList<>();
                    for (JsonElement c : asArray(b.get("should"))) {
                        should.add(esClause(store, vertical, c));
                    }
                    if (!should.isEmpty()) {
                        all.add(o -> should.stream().anyMatch(p -> p.test(o)));
                    }
                    for (JsonElement c : asArray(b.get("must_not"))) {
                        Predicate<JsonObject> not = esClause(store, vertical, c);
                        all.add(not.negate());
                    }
                    break;
                }
                case "term": case "terms": case "match_phrase": {
                    for (Map.Entry<String, JsonElement> t : v.getAsJsonObject().entrySet()) {
                        // as in Elasticsearch, a field no listing has matches nothing
                        String field = store.fieldName(vertical, t.getKey());
                        JsonElement value = t.getValue();
                        if (value.isJsonObject() && value.getAsJsonObject().has("value")) {
                            value = value.getAsJsonObject().get("value");
                        }
                        all.add(field == null ? o -> false : Store.anyOf(field, Store.strings(value)));
                    }
                    break;
                }
                case "range": {
                    for (Map.Entry<String, JsonElement> t : v.getAsJsonObject().entrySet()) {
                        String field = store.fieldName(vertical, t.getKey());
                        all.add(field == null ? o -> false : Store.rangeFilter(field, t.getValue().getAsJsonObject()));
                    }
                    break;
                }
                case "geo_distance": {
                    JsonObject g = v.getAsJsonObject();
                    // The unit is stripped from the distance text, so "10km" and "10mi" both give
                    // 10 to distanceFilter. Elasticsearch reads the unit.
                    Double miles = Store.number(new JsonPrimitive(Store.str(g, "distance").replaceAll("[^0-9.]", "")));
                    for (Map.Entry<String, JsonElement> t : g.entrySet()) {
                        JsonElement point = t.getValue();
                        if (t.getKey().equals("distance") || miles == null) {
                            continue;
                        }
                        if (point.isJsonObject()) {
                            all.add(Store.distanceFilter(point.getAsJsonObject().get("lat").getAsDouble(),
                                    point.getAsJsonObject().get("lon").getAsDouble(), miles));
                        } else if (point.isJsonArray()) {
                            all.add(Store.distanceFilter(point.getAsJsonArray().get(1).getAsDouble(),
                                    point.getAsJsonArray().get(0).getAsDouble(), miles));
                        }
                    }
                    break;
                }
                case "match": case "multi_match": case "query_string": case "simple_query_string": {
                    // The field a match-style clause names is not used; only its query text
                    // reaches keywordFilter. Elasticsearch matches that text only within the named
                    // field or fields.
                    String text = Store.str(v.getAsJsonObject(), "query");
                    if (text == null) {
                        for (Map.Entry<String, JsonElement> t : v.getAsJsonObject().entrySet()) {
                            text = t.getValue().isJsonObject() ? Store.str(t.getValue().getAsJsonObject(), "query")
                                    : t.getValue().getAsString();
                        }
                    }
                    if (text != null) {
                        all.add(Store.keywordFilter(text));
                    }
                    break;
                }
                default:
                    // Any clause kind not handled above, such as exists or prefix, adds no
                    // predicate, so it matches every listing. Elasticsearch applies such clauses.
                    break;
            }
        }
        return o -> all.stream().allMatch(p -> p.test(o));
    }

    private static JsonArray asArray(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return new JsonArray();
        }
        if (e.isJsonArray()) {
            return e.getAsJsonArray();
        }
        JsonArray a = new JsonArray();
        a.add(e);
        return a;
    }

    // ---------------------------------------------------------------------------------------------
    // Presenting a listing

    /** A copy of the listing with the counts and the member's favourite flag filled in. */
    static JsonObject present(Store store, String vertical, JsonObject listing, JsonObject member) {
        JsonObject o = listing.deepCopy();
        String id = Store.str(listing, "id");
        int favorites = store.favoriteCount(vertical, id);
        boolean mine = member != null && store.isFavorite(Store.str(member, "memberId"), vertical, id);
        o.addProperty("favorited", favorites);
        o.addProperty("favoriteCount", favorites);
        o.addProperty("likes", favorites);
        o.addProperty("isUserFavorite", mine);
        o.addProperty("isFavorite", mine);
        o.addProperty("userFavorited", mine);
        JsonArray by = new JsonArray();
        for (JsonObject f : store.favorites(null, vertical)) {
            if (id.equals(Store.str(f, "listingId"))) {
                by.add(Store.str(f, "memberId"));
            }
        }
        o.add("favoritedBy", by);
        int views = intOf(listing.get("pageviews"), 0);
        o.addProperty("pageviews", views);
        o.addProperty("pageViews", views);
        o.addProperty("views", views);
        if ("homes".equals(vertical) && listing.has("displayTime")) {
            // the homes API sends its display time as epoch milliseconds in a string (model/HomeListing)
            o.addProperty("displayTime", Long.toString(listing.get("displayTime").getAsLong() * 1000L));
        }
        if ("rentals".equals(vertical) && Store.str(listing, "availableDate") != null) {
            // the rentals API answers the available date (posted yyyy-MM-dd) as "MMM d, yyyy" (model/RentalHomeListing)
            o.addProperty("availableDate", LocalDate.parse(Store.str(listing, "availableDate"))
                    .format(DateTimeFormatter.ofPattern("MMM d, yyyy", Locale.US)));
        }
        if ("cars".equals(vertical) && listing.has("standardFeaturedDates")) {
            // the cars API answers a car's featured days as featuredDates (model/CarListing), as GraphResolvers' nodes do
            o.add("featuredDates", listing.get("standardFeaturedDates"));
        }
        if ("jobs".equals(vertical) && listing.has("jobType")) {
            // the jobs API takes a job's type as jobType and answers it as employerStatus (model/JobListing)
            o.add("employerStatus", listing.get("jobType"));
        }
        return o;
    }

    static JsonObject project(JsonObject o, List<String> fields) {
        if (fields == null || fields.isEmpty()) {
            return o;
        }
        JsonObject out = new JsonObject();
        for (String f : fields) {
            if (o.has(f)) {
                out.add(f, o.get(f));
            }
        }
        if (!out.has("id") && o.has("id")) {
            out.add("id", o.get("id"));
        }
        return out;
    }

    // ---------------------------------------------------------------------------------------------
    // Details

    static String listingId(Request r) {
        String id = r.param("id", "listingId", "adId", "listing_id");
        if (id == null) {
            // the jobs listing API sends its arguments as JSON text: data={"id": n}
            JsonElement data = r.jsonParam("data");
            id = data != null && data.isJsonObject() ? Store.str(data.getAsJsonObject(), "id") : null;
            // fields: a job application names its listing "jid" in the same data
            if (id == null && data != null && data.isJsonObject()) {
                id = Store.str(data.getAsJsonObject(), "jid");
            }
        }
        if (id == null) {
            id = r.pathArg();
        }
        if (id == null) {
            throw new Failure(400, "No listing id");
        }
        return id;
    }

    /** The listing the request names, in its vertical or any other; sets r.vertical to its own. */
    static JsonObject find(Store store, Request r, String id) {
        JsonObject listing = store.listing(r.vertical, id);
        if (listing == null) {
            String[] vertical = new String[1];
            listing = store.anyListing(id, vertical);
            if (listing != null) {
                r.vertical = vertical[0];
            }
        }
        if (listing == null || "Deleted".equalsIgnoreCase(Store.str(listing, "status"))) {
            throw new Failure(404, "Listing " + id + " not found");
        }
        return listing;
    }

    static JsonObject detail(Store store, Request r, JsonObject member) {
        JsonObject listing = find(store, r, listingId(r));
        String increment = r.param("incrementViewed", "incrementPageviews");
        JsonElement params = r.jsonParam("params", "options");
        if (params != null && params.isJsonObject() && increment == null) {
            increment = Store.str(params.getAsJsonObject(), "incrementPageviews");
        }
        if ("1".equals(increment) || "true".equals(increment)) {
            listing.addProperty("pageviews", intOf(listing.get("pageviews"), 0) + 1);
        }
        JsonObject out = present(store, r.vertical, listing, member);
        if ("services".equals(r.vertical)) {
            JsonObject wrapped = new JsonObject();
            wrapped.add("data", out);
            JsonObject meta = new JsonObject();
            meta.add("reviews", Members.reviews(store, r).get("count"));
            meta.add("coupons", Members.coupons(store, r, member).get("count"));
            wrapped.add("meta", meta);
            return wrapped;
        }
        JsonObject seller = store.member(Store.str(listing, "memberId"));
        if (seller != null) {
            JsonObject info = new JsonObject();
            info.addProperty("memberSince", intOf(seller.get("memberSince"), 0));
            info.addProperty("firstName", Store.str(seller, "firstName"));
            out.add("memberInfo", info);
            if (seller.has("dealerInfo")) {
                out.add("dealerInfo", seller.get("dealerInfo"));
            }
        }
        return out;
    }

    /**
     * The jobs model calls; getFeaturedToday answers the ids of the jobs featured today, in the
     * categories of its "target" when it names any.
     */
    static JsonArray model(Store store, Request r) {
        if (!"getFeaturedToday".equals(r.pathArg())) {
            throw new Failure(404, "No model method " + r.pathArg());
        }
        JsonElement data = r.jsonParam("data");
        Store.Query q = new Store.Query();
        q.limit = 0;
        q.filters.add(featuredToday());
        if (data != null && data.isJsonObject() && data.getAsJsonObject().has("target")) {
            List<String> target = Store.strings(data.getAsJsonObject().get("target"));
            if (!target.isEmpty()) {
                q.filters.add(Store.anyOf("category", target));
            }
        }
        JsonArray out = new JsonArray();
        for (JsonObject l : store.search("jobs", q).items) {
            JsonObject o = new JsonObject();
            o.addProperty("id", Store.str(l, "id"));
            out.add(o);
        }
        return out;
    }

    static JsonObject views(Store store, Request r) {
        JsonObject listing = find(store, r, listingId(r));
        if ("getListingRecordStats".equals(r.action) && String.valueOf(r.param("event")).endsWith(".view")) {
            listing.addProperty("pageviews", intOf(listing.get("pageviews"), 0) + 1);
        }
        JsonObject out = new JsonObject();
        out.addProperty("id", Store.str(listing, "id"));
        out.addProperty("views", intOf(listing.get("pageviews"), 0));
        out.addProperty("count", intOf(listing.get("pageviews"), 0));
        return out;
    }

    // ---------------------------------------------------------------------------------------------
    // The member's own listings

    private static JsonObject owned(Store store, Request r, JsonObject member, String id) {
        JsonObject listing = find(store, r, id);
        if (!Store.str(member, "memberId").equals(Store.str(listing, "memberId"))) {
            throw new Failure(403, "Listing " + id + " belongs to another member");
        }
        return listing;
    }

    /** Places a listing (no id, or an unknown one) or edits the member's own. */
    static JsonObject save(Store store, Request r, JsonObject member) {
        JsonElement data = r.jsonParam("data", "listing", "json");
        if (data == null && r.json != null) {
            data = r.json;
        }
        if (data == null || !data.isJsonObject()) {
            throw new Failure(400, "No listing data");
        }
        JsonObject fields = data.getAsJsonObject();
        if (fields.has("listing") && fields.get("listing").isJsonObject()) {
            fields = fields.getAsJsonObject("listing");
        }
        String id = Store.str(fields, "id");
        JsonObject listing = id == null || id.isEmpty() ? null : store.listing(r.vertical, id);
        long now = Store.now();
        if (listing == null) {
            listing = new JsonObject();
            listing.addProperty("id", id == null || id.isEmpty() ? store.newId() : id);
            listing.addProperty("memberId", Store.str(member, "memberId"));
            listing.addProperty("createTime", now);
            listing.addProperty("displayTime", now);
            listing.addProperty("expireTime", now + 30 * DAY);
            listing.addProperty("status", "Active");
            listing.addProperty("pageviews", 0);
            store.listings(r.vertical).add(listing);
        } else {
            listing = owned(store, r, member, id);
            if ("homes".equals(r.vertical) && ("editListing".equals(r.action) || "postListing".equals(r.action))) {
                // the older homes form posts the whole home, a key for each parking kind picked
                // (model/HomeListing): a kind it leaves out was taken off
                listing.keySet().removeIf(k -> k.startsWith("parking"));
            }
        }
        for (Map.Entry<String, JsonElement> e : fields.entrySet()) {
            // the general form posts its seller type's key as "business" beside its sellerType (Private, Business);
            // the ad keeps sellerType, which model/GeneralListing reads when no "business" comes
            boolean sellerKey = "general".equals(r.vertical) && e.getKey().equals("business");
            if (!e.getKey().equals("id") && !e.getKey().equals("memberId") && !sellerKey) {
                listing.add(e.getKey(), e.getValue());
            }
            if (e.getKey().equals("homeStatus")) {
                // a home's post names its status homeStatus (Active, or Sold when marked sold)
                listing.add("status", e.getValue());
            }
        }
        // The forms name a listing's state in its vertical's field (general classifiedStatus, cars
        // autoStatus; a stub's save in status): the older forms post it Active, the Sell forms keep
        // a new ad's Stub until checkout activates or buys it. A save that names none keeps it.
        String named = Store.str(fields, fields.has("classifiedStatus") ? "classifiedStatus" : "autoStatus");
        if ("Stub".equalsIgnoreCase(named) || "Active".equalsIgnoreCase(named)) {
            listing.addProperty("status", named);
        }
        listing.addProperty("modifyTime", now);
        JsonObject out = present(store, r.vertical, listing, member);
        out.addProperty("adStatus", Store.str(listing, "status"));
        if ("homes".equals(r.vertical)) {
            // the homes API reads an answer's "status" as the answer's own (model/api/JsonResponse in
            // api/HomeApi's post): the stored home's status goes back as adStatus only
            out.remove("status");
        }
        return out;
    }

    static JsonObject stub(Store store, Request r, JsonObject member) {
        JsonObject listing = new JsonObject();
        String id = store.newId();
        listing.addProperty("id", id);
        listing.addProperty("memberId", Store.str(member, "memberId"));
        listing.addProperty("status", "Stub");
        listing.addProperty("createTime", Store.now());
        listing.addProperty("displayTime", Store.now());
        String vin = r.param("vin");
        if (vin != null) {
            listing.addProperty("vin", vin);
            JsonObject decoded = Catalog.vinOrNull(store, vin);
            if (decoded != null) {
                for (Map.Entry<String, JsonElement> e : decoded.entrySet()) {
                    listing.add(e.getKey(), e.getValue());
                }
            }
        }
        store.listings(r.vertical).add(listing);
        JsonObject out = new JsonObject();
        out.addProperty("id", id);
        out.addProperty("status", "Stub");
        return out;
    }

    static JsonObject setStatus(Store store, Request r, JsonObject member, String status) {
        JsonObject listing = owned(store, r, member, listingId(r));
        listing.addProperty("status", status);
        listing.addProperty("modifyTime", Store.now());
        JsonObject out = new JsonObject();
        out.addProperty("id", Store.str(listing, "id"));
        out.addProperty("status", status);
        out.addProperty("success", true);
        return out;
    }

    /** Renews for 30 days from now and shows the listing as new again. */
    static JsonObject renew(Store store, Request r, JsonObject member) {
        JsonObject listing = owned(store, r, member, listingId(r));
        if ("Sold".equalsIgnoreCase(Store.str(listing, "status"))) {
            throw new Failure(409, "A sold listing can't be renewed");
        }
        long now = Store.now();
        listing.addProperty("status", "Active");
        listing.addProperty("displayTime", now);
        listing.addProperty("expireTime", now + 30 * DAY);
        listing.addProperty("renewCount", intOf(listing.get("renewCount"), 0) + 1);
        JsonObject out = new JsonObject();
        out.addProperty("id", Store.str(listing, "id"));
        out.addProperty("status", "Active");
        out.addProperty("displayTime", now);
        out.addProperty("expireTime", now + 30 * DAY);
        out.addProperty("success", true);
        return out;
    }

    private static JsonArray photos(JsonObject listing) {
        JsonElement p = listing.get("photo");
        if (p == null || !p.isJsonArray()) {
            JsonArray a = new JsonArray();
            if (p != null && p.isJsonPrimitive()) {
                a.add(p);
            }
            listing.add("photo", a);
            return a;
        }
        return p.getAsJsonArray();
    }

    /** Keeps an uploaded photo, puts its URL (on this server) on the listing and answers with it (a JSON string). */
    static JsonElement addPhoto(Store store, Request r, JsonObject member) {
        JsonObject listing = owned(store, r, member, listingId(r));
        List<String> files = r.params.get("_files");
        if (files == null || files.isEmpty()) {
            throw new Failure(400, "No photo in the upload");
        }
        String url = StubBackend.keepPhoto(Store.str(listing, "id"), r);
        if ("jobs".equals(r.vertical)) {
            // a job has one photo, its address in "photo" as the jobs' data holds it (model/JobListing reads it so);
            // the one it replaces goes as removePhoto takes one, its main image with it, so the new one becomes the main one
            if (listing.has("photo") && listing.get("photo").equals(listing.get("primaryImage"))) {
                listing.remove("primaryImage");
            }
            listing.addProperty("photo", url);
        } else {
            photos(listing).add(url);
        }
        if (!listing.has("primaryImage")) {
            listing.addProperty("primaryImage", url);
        }
        return new JsonPrimitive(url);
    }

    static JsonObject removePhoto(Store store, Request r, JsonObject member) {
        JsonObject listing = owned(store, r, member, listingId(r));
        String name = r.param("photo_name", "photo", "url");
        JsonArray photos = photos(listing);
        boolean removed = false;
        for (int i = photos.size() - 1; i >= 0; i--) {
            if (photos.get(i).isJsonPrimitive() && photos.get(i).getAsString().equals(name)) {
                photos.remove(i);
                removed = true;
            }
        }
        if (!removed) {
            throw new Failure(404, "No such photo on the listing");
        }
        if (name.equals(Store.str(listing, "primaryImage"))) {
            listing.remove("primaryImage");
            if (photos.size() > 0 && photos.get(0).isJsonPrimitive()) {
                listing.add("primaryImage", photos.get(0));
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("success", true);
        out.addProperty("remaining", photos.size());
        return out;
    }
}
