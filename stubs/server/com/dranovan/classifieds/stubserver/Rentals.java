/*
 * Part of the replacement back end (stubs/server): the rentals GraphQL API. Search, the member's
 * own listings and favourites, properties, placing a listing (stub, draft, save, photos), and
 * activating it within the member's active-listing limit, renewing, deactivating and deleting it.
 */
package com.dranovan.classifieds.stubserver;

import com.dranovan.classifieds.stubserver.StubBackend.Failure;
import com.dranovan.classifieds.stubserver.StubBackend.Request;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.List;
import java.util.Map;

final class Rentals {

    private static final long DAY = 86400L;

    private Rentals() {
    }

    private static JsonObject node(Store store, String vertical, JsonObject l, JsonObject member) {
        JsonObject o = Listings.present(store, vertical, l, member);
        long now = Store.now();
        o.addProperty("listingId", Store.str(l, "id"));
        // the rentals API words a listing's state, its days and its creation as model/RentalHomeListing reads them
        String status = Store.str(l, "status");
        o.addProperty("status", state(l));
        o.addProperty("expiresIn", Math.max(0, (Listings.intOf(l.get("expireTime"), (int) now) - now + DAY - 1) / DAY) + " days");
        o.addProperty("activeSince", "Active".equalsIgnoreCase(status) ? (now - Listings.intOf(l.get("displayTime"), (int) now)) / DAY + " days" : null);
        long created = Listings.intOf(l.has("createTime") ? l.get("createTime") : l.get("displayTime"), (int) now);
        o.addProperty("createDate", java.time.Instant.ofEpochSecond(created).atZone(java.time.ZoneOffset.UTC)
                .format(java.time.format.DateTimeFormatter.ofPattern("MMM dd, yyyy", java.util.Locale.US)));
        return o;
    }

    /** A listing's state in the rentals API's words (model/RentalHomeListing): activeFree, ready, or stub for a draft. */
    private static String state(JsonObject l) {
        String status = Store.str(l, "status");
        return "Active".equalsIgnoreCase(status) ? "activeFree" : "Inactive".equalsIgnoreCase(status) ? "ready"
                : "Stub".equalsIgnoreCase(status) || "Draft".equalsIgnoreCase(status) ? "stub" : status;
    }

    private static JsonObject connection(Store store, String vertical, List<JsonObject> items, int total, JsonObject member) {
        JsonArray edges = new JsonArray();
        for (JsonObject l : items) {
            JsonObject edge = new JsonObject();
            edge.add("node", node(store, vertical, l, member));
            edges.add(edge);
        }
        JsonObject out = new JsonObject();
        out.addProperty("totalCount", total);
        out.add("edges", edges);
        return out;
    }

    /** A page of listings: the filter's fields, page (from 1, the app's first rentals page) and perPage, and the sort. */
    static JsonObject page(Store store, String vertical, JsonObject args, JsonObject member, String ownerId) {
        JsonObject criteria = new JsonObject();
        if (args.has("filter") && args.get("filter").isJsonObject()) {
            criteria = args.getAsJsonObject("filter").deepCopy();
        }
        for (Map.Entry<String, JsonElement> e : args.entrySet()) {
            if (!e.getKey().equals("filter") && !e.getKey().equals("seed")) {
                criteria.add(e.getKey(), e.getValue());
            }
        }
        GraphResolvers.pagesFromOne(criteria);
        Store.Query q = Listings.flatQuery(store, vertical, criteria);
        if (ownerId != null) {
            q.memberId = ownerId;
        }
        Store.Result result = store.search(vertical, q);
        return connection(store, vertical, result.items, result.total, member);
    }

    private static JsonObject owned(Store store, String vertical, String id, String memberId) {
        JsonObject listing = store.listing(vertical, id);
        if (listing == null || "Deleted".equalsIgnoreCase(Store.str(listing, "status"))) {
            throw new Failure(404, "Listing " + id + " not found");
        }
        if (!memberId.equals(Store.str(listing, "memberId"))) {
            throw new Failure(403, "Listing " + id + " belongs to another member");
        }
        return listing;
    }

    private static int activeCount(Store store, String vertical, String memberId) {
        int n = 0;
        for (JsonElement e : store.listings(vertical)) {
            JsonObject l = e.getAsJsonObject();
            if (memberId.equals(Store.str(l, "memberId")) && "Active".equalsIgnoreCase(Store.str(l, "status"))) {
                n++;
            }
        }
        return n;
    }

    /** What keeps a listing from going live, or "" when nothing does. */
    private static String missing(JsonObject listing) {
        for (String needed : new String[]{"title", "price", "city"}) {
            if (Store.str(listing, needed) == null || Store.str(listing, needed).isEmpty()) {
                return "The listing needs a " + needed + " before it can go live.";
            }
        }
        return "";
    }

    /** The listing holding an image (images are named by their URL), among the member's own. */
    private static JsonObject withImage(Store store, String vertical, String imageId, String memberId) {
        for (JsonElement e : store.listings(vertical)) {
            JsonObject l = e.getAsJsonObject();
            if (memberId.equals(Store.str(l, "memberId")) && Store.strings(l.get("imageUrls")).contains(imageId)) {
                return l;
            }
        }
        throw new Failure(404, "No such image");
    }

    private static JsonArray images(JsonObject listing) {
        if (!listing.has("imageUrls") || !listing.get("imageUrls").isJsonArray()) {
            listing.add("imageUrls", new JsonArray());
        }
        return listing.getAsJsonArray("imageUrls");
    }

    /** Posted utilities ({key: paidBy}) in the shape the detail query answers: [{key, name, paidBy}], named as the rentals' "utility" options. */
    private static JsonElement utilities(Store store, JsonElement posted) {
        if (!posted.isJsonObject()) {
            return posted;
        }
        JsonArray named = Catalog.options(store, "rentals").getAsJsonObject().getAsJsonObject("palBaseOptions").getAsJsonArray("utility");
        JsonArray out = new JsonArray();
        for (Map.Entry<String, JsonElement> e : posted.getAsJsonObject().entrySet()) {
            JsonObject utility = new JsonObject();
            utility.addProperty("key", e.getKey());
            utility.addProperty("name", e.getKey());
            for (JsonElement option : named) {
                if (e.getKey().equals(Store.str(option.getAsJsonObject(), "value"))) {
                    utility.add("name", option.getAsJsonObject().get("label"));
                }
            }
            utility.add("paidBy", e.getValue());
            out.add(utility);
        }
        return out;
    }

    static JsonElement resolve(Store store, Request r, String field, JsonObject args, JsonObject member) {
        String vertical = GraphResolvers.verticalOf(r, "rentals");
        if (field.equals("palBaseOptions") || field.equals("srpBaseOptions")) {
            return Catalog.options(store, "rentals").getAsJsonObject().get(field);
        }
        long now = Store.now();
        if (field.equals("sendEmailToSeller") || field.equals("flagListing")) {
            JsonObject input = GraphResolvers.input(args);
            String id = GraphResolvers.idArg(args);
            JsonObject listing = store.listing(vertical, id);
            if (listing == null) {
                throw new Failure(404, "Listing " + id + " not found");
            }
            JsonObject record = input.deepCopy();
            record.addProperty("listingId", id);
            record.addProperty("vertical", vertical);
            record.addProperty("fromMemberId", member == null ? null : Store.str(member, "memberId"));
            record.addProperty("toMemberId", Store.str(listing, "memberId"));
            record.addProperty("time", now);
            store.array(field.equals("flagListing") ? "flags" : "messages").add(record);
            return new JsonPrimitive(true);
        }
        String memberId = GraphResolvers.requireMember(member == null ? null : Store.str(member, "memberId"));
        switch (field) {
            case "myListings": {
                JsonObject own = args.deepCopy();
                own.remove("memberId");
                return page(store, vertical, own, member, memberId);
            }
            case "myFavorites": {
                int perPage = Listings.intOf(args.get("perPage"), 20);
                GraphResolvers.pagesFromOne(args);
                int page = Math.max(0, Listings.intOf(args.get("page"), 0));
                List<JsonObject> all = new java.util.ArrayList<>();
                for (JsonObject f : store.favorites(memberId, vertical)) {
                    JsonObject l = store.listing(vertical, Store.str(f, "listingId"));
                    if (l != null && !"Deleted".equalsIgnoreCase(Store.str(l, "status"))) {
                        all.add(l);
                    }
                }
                int from = Math.min(all.size(), page * perPage);
                return connection(store, vertical, all.subList(from, Math.min(all.size(), from + perPage)), all.size(), member);
            }
            case "createOrEditProperty": {
                JsonObject input = GraphResolvers.input(args);
                String id = Store.str(input, "propertyId");
                JsonObject property = null;
                for (JsonElement e : store.array("properties")) {
                    if (id != null && id.equals(Store.str(e.getAsJsonObject(), "propertyId"))) {
                        property = e.getAsJsonObject();
                    }
                }
                if (property == null) {
                    property = new JsonObject();
                    property.addProperty("propertyId", "p" + store.newId());
                    property.addProperty("memberId", memberId);
                    store.array("properties").add(property);
                } else if (!memberId.equals(Store.str(property, "memberId"))) {
                    throw new Failure(403, "Property " + id + " belongs to another member");
                }
                for (Map.Entry<String, JsonElement> e : input.entrySet()) {
                    if (!e.getKey().equals("propertyId")) {
                        property.add(e.getKey(), e.getValue());
                    }
                }
                JsonObject out = new JsonObject();
                out.add("propertyId", property.get("propertyId"));
                return out;
            }
            case "createListingStub": {
                String propertyId = Store.str(args, "propertyId");
                JsonObject listing = new JsonObject();
                String id = store.newId();
                listing.addProperty("id", id);
                listing.addProperty("propertyId", propertyId);
                listing.addProperty("memberId", memberId);
                listing.addProperty("status", "Stub");
                listing.addProperty("createTime", now);
                listing.addProperty("displayTime", now);
                for (JsonElement e : store.array("properties")) {
                    JsonObject p = e.getAsJsonObject();
                    if (propertyId != null && propertyId.equals(Store.str(p, "propertyId"))) {
                        for (String k : new String[]{"address", "city", "state", "zip", "lat", "lon", "propertyType"}) {
                            if (p.has(k)) {
                                listing.add(k.equals("address") ? "fullAddress" : k, p.get(k));
                            }
                        }
                    }
                }
                store.listings(vertical).add(listing);
                JsonObject out = new JsonObject();
                out.addProperty("listingId", id);
                return out;
            }
            case "saveListingDraft": case "saveListing": {
                JsonObject listing = owned(store, vertical, GraphResolvers.idArg(args), memberId);
                JsonElement fields = args.get("listing");
                if (fields != null && fields.isJsonObject()) {
                    for (Map.Entry<String, JsonElement> e : fields.getAsJsonObject().entrySet()) {
                        if (!e.getKey().equals("id") && !e.getKey().equals("memberId") && !e.getKey().equals("status")) {
                            listing.add(e.getKey(), e.getKey().equals("utilities") ? utilities(store, e.getValue()) : e.getValue());
                        }
                    }
                }
                if ("Stub".equalsIgnoreCase(Store.str(listing, "status"))) {
                    listing.addProperty("status", "Draft");
                }
                listing.addProperty("modifyTime", now);
                JsonObject out = new JsonObject();
                out.addProperty("id", Store.str(listing, "id"));
                return out;
            }
            case "canActivateListing": {
                JsonObject listing = owned(store, vertical, GraphResolvers.idArg(args), memberId);
                int active = activeCount(store, vertical, memberId);
                int limit = Listings.intOf(store.object("rentalLimits").get("activeListings"), 1);
                JsonObject out = new JsonObject();
                out.addProperty("canActivateListing", missing(listing).isEmpty()
                        && ("Active".equalsIgnoreCase(Store.str(listing, "status")) || active < limit));
                out.addProperty("activeListingCount", active);
                out.addProperty("limit", limit);
                return out;
            }
            case "activateFreeListing": case "manuallyRenewListing": {
                JsonObject listing = owned(store, vertical, GraphResolvers.idArg(args), memberId);
                boolean active = "Active".equalsIgnoreCase(Store.str(listing, "status"));
                // the rentals' rules (an address, a limit of active listings); another vertical's form has checked its ad
                boolean rental = vertical.equals("rentals");
                if (rental && !missing(listing).isEmpty()) {
                    throw new Failure(409, missing(listing));
                }
                int limit = Listings.intOf(store.object("rentalLimits").get("activeListings"), 1);
                if (rental && !active && activeCount(store, vertical, memberId) >= limit) {
                    throw new Failure(409, "You already have " + limit + " active listings.");
                }
                listing.addProperty("status", "Active");
                listing.addProperty("displayTime", now);
                listing.addProperty("expireTime", now + 30 * DAY);
                return new JsonPrimitive(true);
            }
            case "deactivateListing": case "deleteListing": {
                JsonObject listing = owned(store, vertical, GraphResolvers.idArg(args), memberId);
                listing.addProperty("status", field.equals("deleteListing") ? "Deleted" : "Inactive");
                return new JsonPrimitive(true);
            }
            case "checkListingId": {
                // the member's listing for its editor, as JSON text in the names the app posts (model/RentalHomeListing.convertFromCheckListingIdJson)
                JsonObject stored = owned(store, vertical, GraphResolvers.idArg(args), memberId);
                JsonObject listing = Listings.present(store, vertical, stored, member);
                listing.add("listingId", stored.get("id"));
                listing.addProperty("status", state(stored));
                if (Store.str(stored, "availableDate") != null) {
                    listing.addProperty("availableDate", Store.str(stored, "availableDate") + "T00:00:00.000Z");
                }
                JsonArray photos = new JsonArray();
                for (String url : Store.strings(stored.get("imageUrls"))) {
                    JsonObject photo = new JsonObject();
                    photo.addProperty("url", url);
                    photo.addProperty("id", url);
                    photos.add(photo);
                }
                listing.add("imageUrls", photos);
                JsonObject utilities = new JsonObject();
                if (stored.has("utilities") && stored.get("utilities").isJsonArray()) {
                    for (JsonElement e : stored.getAsJsonArray("utilities")) {
                        JsonObject u = e.getAsJsonObject();
                        utilities.add(Store.str(u, u.has("key") ? "key" : "name"), u.get("paidBy"));
                    }
                }
                listing.add("utilities", utilities);
                return new JsonPrimitive(listing.toString());
            }
            case "uploadListingImage": {
                JsonObject listing = owned(store, vertical, GraphResolvers.idArg(args), memberId);
                List<String> files = r.params.get("_files");
                if (files == null || files.isEmpty()) {
                    throw new Failure(400, "No image in the upload");
                }
                String url = StubBackend.keepPhoto(Store.str(listing, "id"), r);
                images(listing).add(url);
                if (!listing.has("primaryImage") || listing.get("primaryImage").isJsonNull()) {
                    listing.addProperty("primaryImage", url);
                }
                JsonObject out = new JsonObject();
                out.addProperty("id", url);
                return out;
            }
            case "deleteListingImage": case "setListingImageSortOrder": {
                String imageId = Store.str(args, "imageId");
                JsonObject listing = withImage(store, vertical, imageId, memberId);
                JsonArray urls = images(listing);
                urls.remove(new JsonPrimitive(imageId));
                if (field.equals("setListingImageSortOrder")) {
                    int at = Math.max(0, Math.min(urls.size(), Listings.intOf(args.get("sortOrder"), 0)));
                    JsonArray ordered = new JsonArray();
                    for (int i = 0; i < urls.size(); i++) {
                        if (i == at) {
                            ordered.add(imageId);
                        }
                        ordered.add(urls.get(i));
                    }
                    if (at >= urls.size()) {
                        ordered.add(imageId);
                    }
                    listing.add("imageUrls", ordered);
                    urls = ordered;
                }
                listing.add("primaryImage", urls.size() > 0 ? urls.get(0) : null);
                return new JsonPrimitive(true);
            }
            default:
                throw new Failure(400, "Cannot query field \"" + field + "\"");
        }
    }

    /** The reservations of the signed-in owner's rental items, soonest first: {"data": [...]}. */
    static JsonObject reservations(Store store, JsonObject member) {
        String memberId = Store.str(member, "memberId");
        List<JsonObject> mine = new java.util.ArrayList<>();
        for (JsonElement e : store.array("reservations")) {
            JsonObject reservation = e.getAsJsonObject();
            if (memberId.equals(Store.str(reservation.getAsJsonObject("owner"), "memberId"))) {
                mine.add(reservation);
            }
        }
        mine.sort((a, b) -> Long.compare(a.getAsJsonObject("time").get("startTime").getAsLong(),
                b.getAsJsonObject("time").get("startTime").getAsLong()));
        JsonArray data = new JsonArray();
        mine.forEach(data::add);
        JsonObject out = new JsonObject();
        out.add("data", data);
        return out;
    }
}
