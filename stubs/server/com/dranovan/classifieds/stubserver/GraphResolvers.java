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
            case "listings":
                return Rentals.page(store, verticalOf(r, "rentals"), args, member, null);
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
            case "searchListings":
                return unifiedSearch(store, r, member, args);
            case "fetchListing": {
                String id = idArg(args);
                String[] vertical = new String[1];
                JsonObject listing = store.anyListing(id, vertical);
                if (listing == null || "Deleted".equalsIgnoreCase(Store.str(listing, "status"))) {
                    return JsonNull.INSTANCE;
                }
                return node(store, vertical[0], listing, member);
            }
            case "checkout":
                return args.has("jobData") ? checkout(store, args, member, requireMember(memberId))
                        : Checkout.checkout(store, r, args, requireMember(memberId));
            case "getListingPricing":
                return Checkout.pricing(store, r, args);
            case "stripeCreatePaymentIntent":
                return Checkout.paymentIntent(store, args, requireMember(memberId));
            case "favoriteListing": case "unfavoriteListing": {
                String id = idArg(args);
                String[] vertical = {Store.vertical(first(input(args), "listingType", "vertical"))};
                if (vertical[0] == null || store.listing(vertical[0], id) == null) {
                    store.anyListing(id, vertical);
                }
                boolean on = field.equals("favoriteListing");
                favorite(store, vertical[0] == null ? "general" : vertical[0], id, requireMember(memberId), on);
                if (!on) {
                    return new JsonPrimitive(true);
                }
                JsonObject out = new JsonObject();
                out.addProperty("listingType", vertical[0]);
                out.addProperty("listingId", id);
                out.addProperty("memberId", memberId);
                return out;
            }
            case "locationsByZip": {
                JsonArray out = new JsonArray();
                String zip = first(input(args), "zip", "zipCode", "postalCode");
                for (JsonElement e : Catalog.searchLocations(store, zip).getAsJsonArray("data")) {
                    if (Store.str(e.getAsJsonObject(), "zip").equals(zip)) {
                        out.add(e);
                    }
                }
                return out;
            }
            case "getUserType": {
                JsonObject out = new JsonObject();
                out.addProperty("homeBuy", member == null ? null : Store.str(member, "homeBuy"));
                return out;
            }
            case "savedSearches": case "savedSearchSave": case "savedSearchUpdate": case "savedSearchDelete":
            case "savedSearchRemove": case "deleteSavedSearch":
            case "matchedAlerts": case "matchedAlertDelete": case "savedSearchAlertUpdate":
                return JobSearches.resolve(store, r, field, args, member == null ? null : member);
            case "cartCalculation":
                return JobSearches.cart(store, args, member);
            case "availableContracts": case "contracts":
                return JobSearches.contracts(store, member);
            case "palBaseOptions": case "srpBaseOptions": case "createOrEditProperty": case "createListingStub":
            case "saveListingDraft": case "saveListing": case "canActivateListing": case "activateFreeListing":
            case "deactivateListing": case "deleteListing": case "manuallyRenewListing": case "checkListingId":
            case "uploadListingImage": case "deleteListingImage": case "setListingImageSortOrder":
            case "sendEmailToSeller": case "flagListing": case "myListings": case "myFavorites":
                return Rentals.resolve(store, r, field, args, member);
            default:
                throw new Failure(400, "Cannot query field \"" + field + "\"");
        }
    }

    static String requireMember(String memberId) {
        if (memberId == null) {
            throw new Failure(401, "Not signed in");
        }
        return memberId;
    }

    static String verticalOf(Request r, String fallback) {
        return r.vertical == null || r.vertical.equals("general") && r.param("vertical") == null ? fallback : r.vertical;
    }

    static JsonObject input(JsonObject args) {
        JsonElement input = args.get("input");
        return input != null && input.isJsonObject() ? input.getAsJsonObject() : args;
    }

    static String first(JsonObject o, String... keys) {
        for (String k : keys) {
            String v = Store.str(o, k);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    static String idArg(JsonObject args) {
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
     * The list goes under listKey; with edges, as [{node}], and with the first page featured listings
     * of today also under "features" (not for one member's listings).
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
        pagesFromOne(criteria);
        if (vertical.equals("homes")) {
            // the homes form's bedrooms, bathrooms and square feet are the least wanted ("4+"), its years those built
            for (String[] k : new String[][]{{"bed", "bedFrom"}, {"bath", "bathFrom"}, {"squareFoot", "squareFootFrom"},
                    {"yearFrom", "yearBuiltFrom"}, {"yearTo", "yearBuiltTo"}}) {
                JsonElement v = criteria.remove(k[0]);
                if (v != null) {
                    criteria.add(k[1], v);
                }
            }
            // its acres as SearchHomeListingsParams codes them ("GTEDEC25" at least .25, "GTE1DEC5" 1.5, "LTDEC1" under .1), its construction as NEWLYBUILT or NONEWLYBUILT
            JsonElement acres = criteria.remove("acres");
            if (acres != null) {
                criteria.addProperty(acres.getAsString().startsWith("LT") ? "acreTo" : "acreFrom", acres.getAsString().replaceFirst("^(GTE|LT)", "").replace("DEC", "."));
            }
            if (criteria.has("isSpecHome")) {
                criteria.addProperty("isSpecHome", criteria.get("isSpecHome").getAsString().equals("NEWLYBUILT"));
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
        if (edges && q.offset == 0 && (Store.str(criteria, "memberId") == null || Store.str(criteria, "memberId").isEmpty())) {
            Store.Query fq = Listings.flatQuery(store, vertical, criteria);
            fq.filters.add(Listings.featuredToday());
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
    // The one search and detail of all verticals (searchListings, fetchListing)

    private static final String[] AGGREGATED = {"category", "subCategory", "make", "model", "city",
            "propertyType", "newUsed", "sellerType"};

    /** The GraphQL searches of one vertical count their pages from 1 (ListingTypeMeta.getFirstListingPageNumber); 0 is the first too. */
    static void pagesFromOne(JsonObject criteria) {
        if (criteria.has("page")) {
            criteria.addProperty("page", Math.max(0, Listings.intOf(criteria.get("page"), 1) - 1));
        }
    }

    /**
     * searchListings: vertical from "vertical"/"listingType" (else the path), filters as an object
     * or a list of {field|key|name, value|values|min|max}, paging by first/perPage and an after
     * cursor (the offset) or page from 0, and a sort. Answers edges of listing nodes, pageInfo,
     * the sort options and the counts of each value of the common fields over the whole result.
     */
    private static JsonObject unifiedSearch(Store store, Request r, JsonObject member, JsonObject args) {
        JsonObject criteria = new JsonObject();
        String vertical = null;
        for (Map.Entry<String, JsonElement> e : args.entrySet()) {
            JsonElement v = e.getValue();
            switch (e.getKey()) {
                case "vertical": case "listingType": case "verticals":
                    vertical = Store.vertical(Store.strings(v).isEmpty() ? null : Store.strings(v).get(0));
                    break;
                case "filters": case "filter": case "input":
                    if (v.isJsonObject()) {
                        for (Map.Entry<String, JsonElement> f : v.getAsJsonObject().entrySet()) {
                            criteria.add(f.getKey(), f.getValue());
                        }
                    } else if (v.isJsonArray()) {
                        for (JsonElement item : v.getAsJsonArray()) {
                            addFilterItem(criteria, item.getAsJsonObject());
                        }
                    }
                    break;
                case "first": case "perPage": case "limit": case "pageSize":
                    criteria.add("perPage", v);
                    break;
                case "after":
                    criteria.add("from", v);
                    break;
                default:
                    criteria.add(e.getKey(), v);
            }
        }
        if (vertical == null && criteria.has("vertical")) {
            vertical = Store.vertical(Store.str(criteria, "vertical"));
        }
        if (vertical == null) {
            vertical = r.vertical;
        }
        Store.Query q = Listings.flatQuery(store, vertical, criteria);
        Store.Query whole = Listings.flatQuery(store, vertical, criteria);
        whole.offset = 0;
        whole.limit = 0;
        java.util.List<JsonObject> all = store.search(vertical, whole).items;
        Store.Result result = store.search(vertical, q);
        JsonArray edges = new JsonArray();
        int position = q.offset;
        for (JsonObject l : result.items) {
            JsonObject edge = new JsonObject();
            edge.addProperty("cursor", Integer.toString(++position));
            edge.add("node", node(store, vertical, l, member));
            edges.add(edge);
        }
        // This pageInfo has no hasPreviousPage or startCursor, which the Relay connection spec
        // includes, so a query selecting them gets null from GraphQl.project.
        JsonObject pageInfo = new JsonObject();
        pageInfo.addProperty("hasNextPage", position < result.total);
        pageInfo.addProperty("endCursor", Integer.toString(position));
        pageInfo.addProperty("total", result.total);
        JsonArray aggregations = new JsonArray();
        for (String field : AGGREGATED) {
            JsonObject counts = new JsonObject();
            for (JsonObject l : all) {
                for (String value : Store.strings(l.get(field))) {
                    counts.addProperty(value, Listings.intOf(counts.get(value), 0) + 1);
                }
            }
            if (counts.size() > 0) {
                JsonArray values = new JsonArray();
                for (Map.Entry<String, JsonElement> c : counts.entrySet()) {
                    JsonObject v = new JsonObject();
                    v.addProperty("name", c.getKey());
                    v.addProperty("count", c.getValue().getAsInt());
                    values.add(v);
                }
                JsonObject a = new JsonObject();
                a.addProperty("field", field);
                a.add("values", values);
                aggregations.add(a);
            }
        }
        JsonObject out = new JsonObject();
        out.add("edges", edges);
        out.add("pageInfo", pageInfo);
        out.add("aggregations", aggregations);
        out.add("availableSortOptions", sortOptions());
        out.add("availableFilters", new JsonArray());
        return out;
    }

    private static void addFilterItem(JsonObject criteria, JsonObject item) {
        String field = first(item, "field", "key", "name", "attribute");
        if (field == null) {
            return;
        }
        String min = first(item, "min", "from", "gte");
        String max = first(item, "max", "to", "lte");
        if (min != null || max != null) {
            JsonObject range = new JsonObject();
            if (min != null) {
                range.addProperty("gte", min);
            }
            if (max != null) {
                range.addProperty("lte", max);
            }
            criteria.add(field, range);
        } else if (item.has("values")) {
            criteria.add(field, item.get("values"));
        } else if (item.has("value")) {
            criteria.add(field, item.get("value"));
        }
    }

    private static JsonObject sortOptions() {
        JsonArray options = new JsonArray();
        String[][] all = {{"Newest to Oldest", "displayTime desc", "newest"}, {"Oldest to Newest", "displayTime asc", "oldest"},
                {"Price: Low to High", "price asc", "price-low"}, {"Price: High to Low", "price desc", "price-high"}};
        for (String[] o : all) {
            JsonObject option = new JsonObject();
            option.addProperty("label", o[0]);
            option.addProperty("value", o[1]);
            option.addProperty("slug", o[2]);
            options.add(option);
        }
        JsonObject sort = new JsonObject();
        sort.addProperty("field", "sort");
        sort.addProperty("slug", "sort");
        sort.add("options", options);
        return sort;
    }

    private static String title(String vertical, JsonObject l) {
        switch (vertical) {
            case "cars":
                return (Store.str(l, "makeYear") + " " + Store.str(l, "make") + " " + Store.str(l, "model")
                        + (l.has("trim") ? " " + Store.str(l, "trim") : "")).trim();
            case "homes":
                return Store.str(l, "address1");
            case "jobs":
                return Store.str(l, "jobTitle");
            case "services": case "communities":
                return Store.str(l, "name");
            default:
                return Store.str(l, "title");
        }
    }

    private static JsonObject image(String url) {
        JsonObject o = new JsonObject();
        o.addProperty("url", url == null ? "" : url);
        return o;
    }

    /** A listing of any vertical in the one shape the newer screens read. */
    static JsonObject node(Store store, String vertical, JsonObject listing, JsonObject member) {
        JsonObject o = Listings.present(store, vertical, listing, member);
        JsonArray images = new JsonArray();
        for (String key : new String[]{"photo", "imageUrls", "images"}) {
            JsonElement e = listing.get(key);
            if (e != null && e.isJsonArray()) {
                for (JsonElement p : e.getAsJsonArray()) {
                    if (p.isJsonPrimitive()) {
                        images.add(image(p.getAsString()));
                    }
                }
            }
        }
        String primary = Store.str(listing, "primaryImage");
        if (primary == null && images.size() > 0) {
            primary = Store.str(images.get(0).getAsJsonObject(), "url");
        }
        o.addProperty("id", Long.parseLong(Store.str(listing, "id")));
        o.addProperty("listingType", vertical);
        o.addProperty("title", title(vertical, listing));
        o.add("primaryImage", image(primary));
        o.add("images", images);
        JsonObject location = new JsonObject();
        for (String k : new String[]{"city", "state", "zip", "address1", "address2"}) {
            location.addProperty(k, Store.str(listing, k) == null && !k.startsWith("address") ? "" : Store.str(listing, k));
        }
        o.add("location", location);
        long display = Listings.intOf(listing.get("displayTime"), 0);
        o.addProperty("createdAt", Listings.intOf(listing.get("createTime"), (int) display));
        o.addProperty("displayAt", display);
        o.addProperty("updatedAt", Listings.intOf(listing.get("modifyTime"), (int) display));
        o.addProperty("expiresAt", Listings.intOf(listing.get("expireTime"), 0));
        o.addProperty("isFavorited", o.get("isFavorite").getAsBoolean());
        o.addProperty("isFeatured", Listings.featuredToday().test(listing));
        o.addProperty("standardFeatured", "true".equals(Store.str(listing, "standardFeaturedAd")));
        o.add("featuredDates", listing.has("standardFeaturedDates") ? listing.get("standardFeaturedDates") : new JsonArray());
        o.add("ribbons", new JsonArray());
        for (String[] pair : new String[][]{{"bed", "bedrooms"}, {"bath", "bathrooms"}, {"squareFoot", "squareFeet"}}) {
            if (listing.has(pair[0]) && !listing.has(pair[1])) {
                o.add(pair[1], listing.get(pair[0]));
            }
        }
        JsonObject seller = store.member(Store.str(listing, "memberId"));
        JsonObject contact = new JsonObject();
        contact.addProperty("memberId", Store.str(listing, "memberId"));
        contact.addProperty("contactName", first(listing, "contactName", "contactfullname", "name", "firstName") != null
                ? first(listing, "contactName", "contactfullname", "name", "firstName")
                : seller == null ? "" : Store.str(seller, "firstName") + " " + Store.str(seller, "lastName"));
        String email = first(listing, "contactEmail", "email");
        String phone = first(listing, "contactPhone", "primaryPhone", "cellPhone", "homePhone", "phone");
        contact.addProperty("email", email == null ? "" : email);
        contact.addProperty("phoneNumber", phone == null ? "" : phone);
        contact.addProperty("textNumber", first(listing, "contactSms", "cellPhone") == null ? "" : first(listing, "contactSms", "cellPhone"));
        JsonArray methods = new JsonArray();
        if (email != null) {
            methods.add("email");
        }
        if (phone != null) {
            methods.add("phone");
        }
        methods.add("message");
        contact.add("contactMethod", methods);
        o.add("contact", contact);
        return o;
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

    /**
     * Posts the job ("create") or renews the member's job ("refresh") for the run its cart quotes
     * once what is due now (JobSearches.cart: nothing under the member's prepaid contract, which
     * then has one posting fewer) is paid; payments are declined unless a test approved them. An
     * "update" changes the member's job under its id, keeping its run, free and with no posting used.
     */
    private static JsonObject checkout(Store store, JsonObject args, JsonObject member, String memberId) {
        JsonElement items = args.get("lineItems");
        String action = items != null && items.isJsonObject() ? Store.str(items.getAsJsonObject(), "action") : null;
        boolean update = "update".equals(action);
        boolean existing = update || "refresh".equals(action);
        JsonObject cart = JobSearches.cart(store, args, member);
        if (!update && cart.get("dueNowAmount").getAsFloat() > 0 && !StubBackend.paymentsApproved()) {
            throw new Failure(402, "Payment was not taken.");
        }
        JsonElement data = args.get("jobData");
        if (data == null || !data.isJsonObject()) {
            throw new Failure(400, "No job data");
        }
        JsonObject job = data.getAsJsonObject().deepCopy();
        JsonObject old = existing ? store.listing("jobs", Store.str(job, "id")) : null;
        if (existing && (old == null || !memberId.equals(Store.str(old, "memberId")))) {
            throw new Failure(404, "No such job of this member");
        }
        String id = old != null ? Store.str(old, "id") : store.newId();
        job.addProperty("id", id);
        job.addProperty("memberId", memberId);
        if (!update) {
            job.addProperty("status", "Active");
            job.addProperty("displayTime", Store.now());
            job.addProperty("expireTime", Store.now() + cart.get("listingLength").getAsInt() * 86400L);
            JobSearches.useContract(store, Store.str(args, "contractId"));
        }
        if (old == null) {
            store.listings("jobs").add(job);
        } else {
            job.entrySet().forEach(e -> old.add(e.getKey(), e.getValue()));
        }
        JsonObject out = new JsonObject();
        out.addProperty("transactionId", "txn-" + id);
        out.addProperty("jobId", id);
        return out;
    }
}
