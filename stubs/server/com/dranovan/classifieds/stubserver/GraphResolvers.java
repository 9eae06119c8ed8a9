/*
 * Part of the replacement back end (stubs/server): the root fields of the GraphQL endpoints (homes,
 * rentals, jobs, new-home communities), answered from Store's data.
 */
package com.dranovan.classifieds.stubserver;

import com.dranovan.classifieds.stubserver.StubBackend.Failure;
import com.dranovan.classifieds.stubserver.StubBackend.Request;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Map;

final class GraphResolvers {

    private GraphResolvers() {
    }

    static JsonElement resolve(Store store, Request r, JsonObject member, String field, JsonObject args) {
        String memberId = member == null ? null : Store.str(member, "memberId");
        switch (field) {
            case "existingHomes":
                return page(store, "homes", args, member, "list", false);
            case "jobs":
                return page(store, "jobs", args, member, "edges", true);
            case "builderCommunities":
                return page(store, "communities", args, member, "edges", true);
            case "listings": case "searchListings": case "rentalListings": case "myListings":
                return page(store, verticalOf(r, "rentals"), withMember(args, field, memberId), member, "list", false);
            case "listing": case "existingHome": case "job": case "home": {
                String vertical = field.equals("job") ? "jobs" : field.equals("listing") ? verticalOf(r, "rentals") : "homes";
                return one(store, vertical, idArg(args), member);
            }
            case "builderCommunity":
                return community(store, Store.str(args, "slug"), member);
            case "floorPlan":
                return floorPlan(store, Store.str(args, "slug"), member, "true".equals(Store.str(args, "incrementView")));
            case "builders":
                return builders(store);
            case "addFavorite": case "removeFavorite":
                return new JsonPrimitive(favorite(store, verticalOf(r, "rentals"), idArg(args), requireMember(memberId),
                        field.startsWith("add")));
            case "addExistingHomeFavorite": case "removeExistingHomeFavorite": {
                JsonObject input = input(args);
                favorite(store, "homes", Store.str(input, "id"), requireMember(memberId), field.startsWith("add"));
                JsonObject out = new JsonObject();
                out.addProperty("id", Store.str(input, "id"));
                out.addProperty("memberId", memberId);
                return out;
            }
            case "addCommunityFavorite": case "removeCommunityFavorite": {
                JsonObject input = input(args);
                String id = first(input, "communityId", "id");
                favorite(store, "communities", id, requireMember(memberId), field.startsWith("add"));
                return community(store, id, member);
            }
            case "addFloorPlanFavorite": case "removeFloorPlanFavorite": {
                JsonObject input = input(args);
                String id = first(input, "floorPlanId", "id");
                floorPlanFavorite(store, id, requireMember(memberId), field.startsWith("add"));
                return floorPlan(store, id, member, false);
            }
            case "checkout":
                return checkout(store, args, requireMember(memberId));
            default:
                throw new Failure(400, "Cannot query field \"" + field + "\"");
        }
    }

    private static String requireMember(String memberId) {
        if (memberId == null) {
            throw new Failure(401, "Not signed in");
        }
        return memberId;
    }

    private static String verticalOf(Request r, String fallback) {
        return r.vertical == null || r.vertical.equals("general") ? fallback : r.vertical;
    }

    private static JsonObject withMember(JsonObject args, String field, String memberId) {
        if (field.equals("myListings") && memberId != null) {
            JsonObject copy = args.deepCopy();
            copy.addProperty("memberId", memberId);
            return copy;
        }
        return args;
    }

    private static JsonObject input(JsonObject args) {
        JsonElement input = args.get("input");
        return input != null && input.isJsonObject() ? input.getAsJsonObject() : args;
    }

    private static String first(JsonObject o, String... keys) {
        for (String k : keys) {
            String v = Store.str(o, k);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    private static String idArg(JsonObject args) {
        String id = first(args, "id", "listingId", "slug");
        if (id == null) {
            id = first(input(args), "id", "listingId");
        }
        if (id == null) {
            throw new Failure(400, "No id given");
        }
        return id;
    }

    /**
     * A page of a vertical's listings: the filter argument (limit, page from 0, fields) and sort.
     * The list goes under listKey; with edges, as [{node}], and featured listings of today also
     * under "features".
     */
    private static JsonObject page(Store store, String vertical, JsonObject args, JsonObject member,
                                   String listKey, boolean edges) {
        JsonObject criteria = new JsonObject();
        JsonElement filter = args.get("filter");
        if (filter != null && filter.isJsonObject()) {
            criteria = filter.getAsJsonObject().deepCopy();
        }
        for (Map.Entry<String, JsonElement> e : args.entrySet()) {
            if (!e.getKey().equals("filter") && !e.getKey().equals("seed") && !e.getKey().equals("log")) {
                criteria.add(e.getKey(), e.getValue());
            }
        }
        Store.Query q = Listings.flatQuery(store, vertical, criteria);
        Store.Result result = store.search(vertical, q);
        JsonArray list = new JsonArray();
        for (JsonObject l : result.items) {
            list.add(wrap(Listings.present(store, vertical, l, member), edges));
        }
        JsonObject out = new JsonObject();
        out.addProperty("count", result.total);
        out.addProperty("numberOfPages", Listings.pages(result.total, q.limit));
        out.add(listKey, list);
        if (edges) {
            Store.Query fq = Listings.flatQuery(store, vertical, criteria);
            fq.filters.add(Listings.featuredToday());
            fq.offset = 0;
            JsonArray features = new JsonArray();
            for (JsonObject l : store.search(vertical, fq).items) {
                features.add(wrap(Listings.present(store, vertical, l, member), true));
            }
            out.add("features", features);
        }
        return out;
    }

    private static JsonObject wrap(JsonObject listing, boolean edge) {
        if (!edge) {
            return listing;
        }
        JsonObject o = new JsonObject();
        o.add("node", listing);
        return o;
    }

    private static JsonElement one(Store store, String vertical, String id, JsonObject member) {
        JsonObject listing = store.listing(vertical, id);
        if (listing == null || "Deleted".equalsIgnoreCase(Store.str(listing, "status"))) {
            return JsonNull.INSTANCE;
        }
        return Listings.present(store, vertical, listing, member);
    }

    private static boolean favorite(Store store, String vertical, String id, String memberId, boolean on) {
        if (!store.setFavorite(memberId, vertical, id, on)) {
            throw new Failure(404, "Listing " + id + " not found");
        }
        return true;
    }

    // ---------------------------------------------------------------------------------------------
    // New-home communities and their floor plans

    private static JsonObject favorites(Store store, String vertical, String communityId, String id) {
        JsonObject f = new JsonObject();
        f.addProperty("communityId", communityId);
        f.addProperty("favoriteCount", store.favoriteCount(vertical, id));
        return f;
    }

    private static JsonElement community(Store store, String slug, JsonObject member) {
        JsonObject c = store.listing("communities", slug);
        if (c == null) {
            return JsonNull.INSTANCE;
        }
        String id = Store.str(c, "id");
        JsonObject out = Listings.present(store, "communities", c, member);
        JsonArray favorites = new JsonArray();
        favorites.add(favorites(store, "communities", id, id));
        out.add("favorites", favorites);
        JsonArray plans = new JsonArray();
        for (JsonElement p : array(c, "floorplans")) {
            plans.add(presentPlan(store, p.getAsJsonObject(), member));
        }
        out.add("floorplans", plans);
        return out;
    }

    private static JsonArray array(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static JsonObject findPlan(Store store, String slugOrId) {
        for (JsonElement c : store.listings("communities")) {
            for (JsonElement p : array(c.getAsJsonObject(), "floorplans")) {
                JsonObject plan = p.getAsJsonObject();
                if (slugOrId != null && (slugOrId.equals(Store.str(plan, "slug")) || slugOrId.equals(Store.str(plan, "id")))) {
                    return plan;
                }
            }
        }
        return null;
    }

    private static JsonObject presentPlan(Store store, JsonObject plan, JsonObject member) {
        JsonObject out = plan.deepCopy();
        String id = Store.str(plan, "id");
        JsonArray favorites = new JsonArray();
        JsonArray mine = new JsonArray();
        int count = 0;
        for (JsonElement e : store.array("favorites")) {
            JsonObject f = e.getAsJsonObject();
            if ("floorplans".equals(Store.str(f, "vertical")) && id.equals(Store.str(f, "listingId"))) {
                count++;
                if (member != null && Store.str(member, "memberId").equals(Store.str(f, "memberId"))) {
                    JsonObject m = new JsonObject();
                    m.addProperty("memberId", Store.str(f, "memberId"));
                    mine.add(m);
                }
            }
        }
        for (String communityId : Store.strings(plan.get("communityIds"))) {
            JsonObject f = new JsonObject();
            f.addProperty("communityId", communityId);
            f.addProperty("favoriteCount", count);
            favorites.add(f);
        }
        out.add("favorites", favorites);
        out.add("memberFavorites", mine);
        return out;
    }

    private static JsonElement floorPlan(Store store, String slug, JsonObject member, boolean countView) {
        JsonObject plan = findPlan(store, slug);
        if (plan == null) {
            return JsonNull.INSTANCE;
        }
        if (countView) {
            plan.addProperty("views", Listings.intOf(plan.get("views"), 0) + 1);
        }
        return presentPlan(store, plan, member);
    }

    private static void floorPlanFavorite(Store store, String id, String memberId, boolean on) {
        JsonObject plan = findPlan(store, id);
        if (plan == null) {
            throw new Failure(404, "Floor plan " + id + " not found");
        }
        String planId = Store.str(plan, "id");
        JsonArray all = store.array("favorites");
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject f = all.get(i).getAsJsonObject();
            if ("floorplans".equals(Store.str(f, "vertical")) && planId.equals(Store.str(f, "listingId"))
                    && memberId.equals(Store.str(f, "memberId"))) {
                all.remove(i);
            }
        }
        if (on) {
            JsonObject f = new JsonObject();
            f.addProperty("memberId", memberId);
            f.addProperty("vertical", "floorplans");
            f.addProperty("listingId", planId);
            f.addProperty("createTime", Store.now());
            all.add(f);
        }
    }

    private static JsonObject builders(Store store) {
        JsonObject seen = new JsonObject();
        for (JsonElement c : store.listings("communities")) {
            JsonElement b = c.getAsJsonObject().get("builder");
            if (b != null && b.isJsonObject()) {
                JsonObject builder = b.getAsJsonObject().deepCopy();
                builder.addProperty("_id", Store.str(builder, "memberId"));
                seen.add(Store.str(builder, "memberId"), builder);
            }
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<String, JsonElement> e : seen.entrySet()) {
            list.add(e.getValue());
        }
        JsonObject out = new JsonObject();
        out.add("list", list);
        return out;
    }

    // ---------------------------------------------------------------------------------------------
    // Job posting checkout

    /** Posts the job once payment is taken; payments are declined unless a test approved them. */
    private static JsonObject checkout(Store store, JsonObject args, String memberId) {
        if (!StubBackend.paymentsApproved()) {
            throw new Failure(402, "Payment was not taken.");
        }
        JsonElement data = args.get("jobData");
        if (data == null || !data.isJsonObject()) {
            throw new Failure(400, "No job data");
        }
        JsonObject job = data.getAsJsonObject().deepCopy();
        String id = store.newId();
        job.addProperty("id", id);
        job.addProperty("memberId", memberId);
        job.addProperty("status", "Active");
        job.addProperty("displayTime", Store.now());
        job.addProperty("expireTime", Store.now() + 30 * 86400L);
        store.listings("jobs").add(job);
        JsonObject out = new JsonObject();
        out.addProperty("transactionId", "txn-" + id);
        out.addProperty("jobId", id);
        return out;
    }
}
