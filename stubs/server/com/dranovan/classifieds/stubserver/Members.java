/*
 * Part of the replacement back end (stubs/server): sign-in and the member's account, favourites,
 * saved searches and their alerts, messages to sellers, flags, reviews, coupons and dealers, on the
 * data of Store.
 */
package com.dranovan.classifieds.stubserver;

import com.dranovan.classifieds.stubserver.StubBackend.Answer;
import com.dranovan.classifieds.stubserver.StubBackend.Failure;
import com.dranovan.classifieds.stubserver.StubBackend.Request;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class Members {

    private Members() {
    }

    // ---------------------------------------------------------------------------------------------
    // Account

    /** The member as the API shows it: {type, id, attributes} with everything but the password. */
    static JsonObject publicMember(JsonObject m) {
        JsonObject attributes = m.deepCopy();
        attributes.remove("password");
        attributes.remove("accessToken");
        attributes.remove("refreshToken");
        attributes.remove("preferences");
        JsonObject o = new JsonObject();
        o.addProperty("type", "member");
        o.addProperty("id", Store.str(m, "memberId"));
        o.add("attributes", attributes);
        return o;
    }

    /**
     * The member resource: as it is in the classifieds API's envelope, under "data" on the
     * account API's own paths (/members/...).
     */
    private static Answer memberAnswer(Request r, JsonObject m) {
        if (r.segments.get(0).equals("classifieds")) {
            return StubBackend.ok(publicMember(m));
        }
        JsonObject body = new JsonObject();
        body.add("data", publicMember(m));
        return StubBackend.ok(body);
    }

    /**
     * A token in the JSON Web Token format (unsigned): its claims say whose it is and when it
     * expires, which is what the app reads from it.
     */
    static String token(String subject, long seconds) {
        java.util.Base64.Encoder b64 = java.util.Base64.getUrlEncoder().withoutPadding();
        JsonObject claims = new JsonObject();
        claims.addProperty("sub", subject);
        claims.addProperty("iat", Store.now());
        claims.addProperty("exp", Store.now() + seconds);
        claims.addProperty("jti", UUID.randomUUID().toString());
        return b64.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8)) + ".";
    }

    /** The member a token this server issued speaks for, while it has not expired. */
    static JsonObject fromToken(Store store, String token) {
        String[] parts = token.split("\\.");
        if (parts.length < 2) {
            return null;
        }
        try {
            JsonObject claims = JsonParser.parseString(new String(java.util.Base64.getUrlDecoder().decode(parts[1]),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            if (claims.get("exp").getAsLong() < Store.now()) {
                return null;
            }
            JsonObject m = store.member(Store.str(claims, "sub"));
            return m != null && Store.str(claims, "sub").equals(Store.str(m, "memberId")) ? m : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static JsonObject authToken(String subject) {
        JsonObject data = new JsonObject();
        data.addProperty("authToken", token(subject, 3600));
        data.addProperty("expiresIn", 3600);
        JsonObject out = new JsonObject();
        out.add("data", data);
        return out;
    }

    private static Answer signedIn(Request r, JsonObject m) {
        m.addProperty("accessToken", token(Store.str(m, "memberId"), 3600));
        m.addProperty("refreshToken", token(Store.str(m, "memberId"), 30 * 86400));
        Answer a = memberAnswer(r, m);
        a.headers.put("access_token_cookie", Store.str(m, "accessToken"));
        a.headers.put("refresh_token_cookie", Store.str(m, "refreshToken"));
        return a;
    }

    static Answer account(Store store, Request r, JsonObject current) {
        String email = r.param("email", "username");
        String password = r.param("password");
        switch (r.action) {
            case "login": {
                JsonObject m = store.member(email);
                if (m == null || password == null || !password.equals(Store.str(m, "password"))) {
                    throw new Failure(401, "The email or password you entered is incorrect.");
                }
                if (!"true".equals(String.valueOf(m.has("activated") ? m.get("activated").getAsBoolean() : true))) {
                    throw new Failure(403, "This account has not been verified.");
                }
                return signedIn(r, m);
            }
            case "register": {
                if (email == null || password == null || password.length() < 6) {
                    throw new Failure(400, "An email and a password of at least 6 characters are needed.");
                }
                if (store.member(email) != null) {
                    throw new Failure(409, "An account with that email already exists.");
                }
                JsonObject m = new JsonObject();
                m.addProperty("memberId", store.newId());
                m.addProperty("email", email);
                m.addProperty("password", password);
                m.addProperty("firstName", r.param("firstName", "first_name"));
                m.addProperty("lastName", r.param("lastName", "last_name"));
                m.addProperty("zip", r.param("zip"));
                m.addProperty("priPhone", r.param("phone", "priPhone"));
                m.addProperty("city", r.param("city"));
                m.addProperty("state", r.param("state"));
                m.addProperty("street1", r.param("address"));
                m.addProperty("persistent", UUID.randomUUID().toString());
                m.addProperty("memberSince", Store.now());
                m.addProperty("createTime", Store.now());
                m.addProperty("activated", true);
                store.array("members").add(m);
                return signedIn(r, m);
            }
            case "checkAccessTokenUsingRefreshToken": case "refresh": {
                String token = r.param("refreshToken", "refresh_token", "token");
                JsonObject m = store.member(token);
                if (m == null || !token.equals(Store.str(m, "refreshToken"))) {
                    throw new Failure(401, "The session has expired.");
                }
                return signedIn(r, m);
            }
            case "resendActivation": case "forgotPassword": {
                if (store.member(email) == null) {
                    throw new Failure(404, "No account uses that email.");
                }
                return StubBackend.ok(Catalog.flag("sent", true));
            }
            case "getAnonymousAuthToken":
                return StubBackend.ok(authToken("anonymous"));
            case "getAuthToken": {
                // the member's access token, or their member id with its persistent key
                String jwt = r.param("jwt");
                JsonObject m = jwt != null ? fromToken(store, jwt) : store.member(r.param("memberId", "member_id"));
                if (jwt == null && m != null && !Store.str(m, "persistent").equals(r.param("persistent"))) {
                    m = null;
                }
                if (m == null) {
                    throw new Failure(401, "The access token is not valid.");
                }
                return StubBackend.ok(authToken(Store.str(m, "memberId")));
            }
            default:
                break;
        }
        if (current == null) {
            throw new Failure(401, "Not signed in");
        }
        switch (r.action) {
            case "update":
                String[][] fields = {{"firstName", "first_name"}, {"lastName", "last_name"}, {"zip", "zip"},
                        {"priPhone", "phone"}, {"city", "city"}, {"state", "state"}, {"street1", "address"}};
                for (String[] k : fields) {
                    String v = r.param(k[0], k[1]);
                    if (v != null) {
                        current.addProperty(k[0], v);
                    }
                }
                return memberAnswer(r, current);
            case "updatePassword": {
                String old = r.param("oldPassword", "old_password", "currentPassword");
                if (old == null || !old.equals(Store.str(current, "password"))) {
                    throw new Failure(401, "The old password you entered is incorrect.");
                }
                String next = r.param("password", "newPassword");
                if (next == null || next.length() < 6) {
                    throw new Failure(400, "The new password needs at least 6 characters.");
                }
                current.addProperty("password", next);
                return StubBackend.ok(Catalog.flag("success", true));
            }
            default:
                return memberAnswer(r, current);
        }
    }

    /** {"dealerArray": {memberId: dealer}} for the dealers among the members asked about. */
    /**
     * A member as anyone may see them: 404 for no such member, 403 for one whose account is not
     * active; the member themself sees all of their data.
     */
    static JsonObject publicProfile(Store store, String memberId, JsonObject current) {
        JsonObject m = store.member(memberId);
        if (m == null || !memberId.equals(Store.str(m, "memberId"))) {
            throw new Failure(404, "No such member");
        }
        if (m.has("activated") && !m.get("activated").getAsBoolean()) {
            throw new Failure(403, "This account is not active.");
        }
        JsonObject resource = publicMember(m);
        if (current != m) {
            JsonObject attributes = new JsonObject();
            for (String k : new String[]{"memberId", "firstName", "lastName", "city", "state", "memberSince", "createTime"}) {
                if (m.has(k)) {
                    attributes.add(k, m.get(k));
                }
            }
            resource.add("attributes", attributes);
        }
        JsonObject out = new JsonObject();
        out.add("data", resource);
        return out;
    }

    /** The signed-in member's own lists: listings (all verticals), searches, contact methods. */
    static JsonObject memberData(Store store, String what, JsonObject member) {
        String memberId = Store.str(member, "memberId");
        JsonArray data = new JsonArray();
        switch (what) {
            case "listings":
                for (String vertical : Store.VERTICALS) {
                    Store.Query q = new Store.Query();
                    q.memberId = memberId;
                    q.limit = 0;
                    for (JsonObject l : store.search(vertical, q).items) {
                        JsonObject o = Listings.present(store, vertical, l, member);
                        o.addProperty("vertical", vertical);
                        data.add(o);
                    }
                }
                break;
            case "searches":
                for (JsonElement e : store.array("savedSearches")) {
                    if (memberId.equals(Store.str(e.getAsJsonObject(), "memberId"))) {
                        data.add(present(store, e.getAsJsonObject()));
                    }
                }
                break;
            case "contact-methods": {
                JsonObject attributes = new JsonObject();
                JsonObject messages = new JsonObject();
                messages.add("defaultContactMethod", member.has("contactMethods") ? member.get("contactMethods") : new JsonObject());
                attributes.add("messages", messages);
                JsonObject resource = new JsonObject();
                resource.add("attributes", attributes);
                JsonObject out = new JsonObject();
                out.add("data", resource);
                return out;
            }
            default:
                throw new Failure(404, "No such member data: " + what);
        }
        JsonObject out = new JsonObject();
        out.add("data", data);
        out.addProperty("count", data.size());
        return out;
    }

    static JsonObject dealers(Store store, Request r) {
        JsonObject out = new JsonObject();
        List<String> ids = new ArrayList<>();
        for (String key : new String[]{"memberIds", "memberIds[]", "memberId", "ids"}) {
            List<String> v = r.params.get(key);
            if (v != null) {
                for (String s : v) {
                    for (String id : s.split(",")) {
                        ids.add(id.trim());
                    }
                }
            }
        }
        if (ids.isEmpty() && r.pathArg() != null) {
            ids.add(r.pathArg());
        }
        for (String id : ids) {
            JsonObject m = store.member(id);
            if (m != null && m.has("dealerInfo")) {
                JsonObject d = m.getAsJsonObject("dealerInfo").deepCopy();
                d.addProperty("memberId", id);
                out.add(id, d);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("dealerArray", out);
        return answer;
    }

    /** The member's favourite communities: {"data": [community], "meta": {"totalFavorites"}}. */
    static JsonObject communityFavorites(Store store, Request r, JsonObject member) {
        JsonArray data = new JsonArray();
        for (JsonObject f : store.favorites(Store.str(member, "memberId"), "communities")) {
            JsonObject c = store.listing("communities", Store.str(f, "listingId"));
            if (c != null) {
                data.add(Listings.present(store, "communities", c, member));
            }
        }
        JsonObject meta = new JsonObject();
        meta.addProperty("totalFavorites", data.size());
        JsonObject out = new JsonObject();
        out.add("data", data);
        out.add("meta", meta);
        return out;
    }

    /** The member's saved preferences (the home screen's groups), read or replaced. */
    static JsonObject preferences(Store store, Request r, JsonObject member) {
        if (r.action.equals("setPreferences")) {
            JsonElement body = r.json != null ? r.json : r.jsonParam("preferences", "data");
            if (body == null || !body.isJsonObject()) {
                throw new Failure(400, "No preferences given");
            }
            JsonObject attributes = body.getAsJsonObject();
            if (attributes.has("data") && attributes.get("data").isJsonObject()) {
                attributes = attributes.getAsJsonObject("data");
            }
            if (attributes.has("attributes") && attributes.get("attributes").isJsonObject()) {
                attributes = attributes.getAsJsonObject("attributes");
            }
            member.add("preferences", attributes);
        }
        if (!member.has("preferences")) {
            throw new Failure(404, "No preferences saved");
        }
        JsonObject data = new JsonObject();
        data.addProperty("type", "userPreferences");
        data.addProperty("id", Store.str(member, "memberId"));
        data.add("attributes", member.get("preferences"));
        return data;
    }

    /** A job application: stored, and the employer told when the listing gives an email. */
    static JsonObject apply(Store store, Request r, JsonObject member) {
        String id = Listings.listingId(r);
        JsonObject listing = Listings.find(store, r, id);
        JsonObject application = new JsonObject();
        application.addProperty("id", store.newId());
        application.addProperty("listingId", id);
        application.addProperty("memberId", member == null ? null : Store.str(member, "memberId"));
        for (Map.Entry<String, List<String>> p : r.params.entrySet()) {
            if (!p.getValue().isEmpty()) {
                application.addProperty(p.getKey(), p.getValue().get(0));
            }
        }
        application.addProperty("time", Store.now());
        store.array("applications").add(application);
        JsonObject out = new JsonObject();
        out.addProperty("applicationId", Store.str(application, "id"));
        out.addProperty("resultEmailOwner", Store.str(listing, "contactEmail") != null);
        return out;
    }

    // ---------------------------------------------------------------------------------------------
    // Favourites

    static JsonElement favorites(Store store, Request r, JsonObject member) {
        String memberId = Store.str(member, "memberId");
        int perPage = Listings.intOf(jsonNumber(r.param("per_page", "perPage", "limit")), 100);
        int page = Listings.intOf(jsonNumber(r.param("page")), 0);
        // the homes and cars favourites count pages from 1 (the favourites list's first cars page), the other verticals from 0
        page = Math.max(0, "homes".equals(r.vertical) || "cars".equals(r.vertical) ? page - 1 : page);
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject f : store.favorites(memberId, r.vertical)) {
            JsonObject listing = store.listing(r.vertical, Store.str(f, "listingId"));
            if (listing != null && !"Deleted".equalsIgnoreCase(Store.str(listing, "status"))) {
                all.add(f);
            }
        }
        all.sort((a, b) -> Long.compare(b.get("createTime").getAsLong(), a.get("createTime").getAsLong()));
        JsonArray items = new JsonArray();
        for (int i = page * perPage; i < Math.min(all.size(), (page + 1) * perPage); i++) {
            JsonObject f = all.get(i);
            JsonObject item = new JsonObject();
            item.addProperty("adId", Store.str(f, "listingId"));
            item.addProperty("listingId", Store.str(f, "listingId"));
            item.addProperty("id", Store.str(f, "listingId"));
            item.addProperty("sid", Store.str(f, "listingId"));
            item.addProperty("vertical", r.vertical);
            item.add("createTime", f.get("createTime"));
            item.add("listing", Listings.present(store, r.vertical,
                    store.listing(r.vertical, Store.str(f, "listingId")), member));
            items.add(item);
        }
        if ("jobs".equals(r.vertical)) {
            // the jobs favourites are the page's listings themselves, in a plain array
            JsonArray listings = new JsonArray();
            items.forEach(item -> listings.add(item.getAsJsonObject().get("listing")));
            return listings;
        }
        JsonObject out = new JsonObject();
        out.addProperty("count", all.size());
        // the homes favourites name their list "ads"
        out.add("homes".equals(r.vertical) ? "ads" : "items", items);
        return out;
    }

    private static JsonElement jsonNumber(String s) {
        return s == null ? null : JsonParser.parseString("\"" + s + "\"");
    }

    /** For each listing id asked about, the number of members who favourited it. */
    static JsonObject favoriteMap(Store store, Request r) {
        JsonObject out = new JsonObject();
        List<String> ids = new ArrayList<>();
        if (r.json != null && r.json.isJsonObject()) {
            ids.addAll(Store.strings(r.json.getAsJsonObject().get("ids")));
        }
        List<String> param = r.params.get("ids");
        if (param != null) {
            ids.addAll(param);
        }
        for (String id : ids) {
            out.addProperty(id, store.favoriteCount(r.vertical, id));
        }
        return out;
    }

    static JsonObject favorite(Store store, Request r, JsonObject member, boolean on) {
        String id = Listings.listingId(r);
        Listings.find(store, r, id);
        store.setFavorite(Store.str(member, "memberId"), r.vertical, id, on);
        JsonObject out = new JsonObject();
        out.addProperty("id", id);
        out.addProperty("favorited", on);
        out.addProperty("count", store.favoriteCount(r.vertical, id));
        return out;
    }

    // ---------------------------------------------------------------------------------------------
    // Saved searches and alerts

    private static JsonObject savedSearch(Store store, JsonObject member, String id) {
        for (JsonElement e : store.array("savedSearches")) {
            JsonObject s = e.getAsJsonObject();
            if (id != null && id.equals(Store.str(s, "id"))) {
                if (!Store.str(member, "memberId").equals(Store.str(s, "memberId"))) {
                    throw new Failure(403, "Saved search " + id + " belongs to another member");
                }
                return s;
            }
        }
        throw new Failure(404, "Saved search " + id + " not found");
    }

    static JsonObject savedSearches(Store store, Request r, JsonObject member) {
        String memberId = Store.str(member, "memberId");
        String id = r.param("savedSearchId", "id", "saved_search_id");
        JsonObject out = new JsonObject();
        switch (r.action) {
            case "addSavedSearch": {
                JsonObject s = new JsonObject();
                s.addProperty("id", store.newId());
                s.addProperty("memberId", memberId);
                s.addProperty("vertical", r.vertical);
                s.addProperty("searchName", r.param("searchName", "name"));
                s.addProperty("searchParams", r.param("searchParams", "params"));
                s.addProperty("createTime", Store.now());
                s.addProperty("alert", false);
                s.add("viewedAlerts", new JsonArray());
                s.add("removedAlerts", new JsonArray());
                store.array("savedSearches").add(s);
                return present(store, s);
            }
            case "getSavedSearch":
                return present(store, savedSearch(store, member, id));
            case "updateSavedSearch": {
                JsonObject s = savedSearch(store, member, id);
                String name = r.param("searchName", "name");
                String params = r.param("searchParams", "params");
                if (name != null) {
                    s.addProperty("searchName", name);
                }
                if (params != null) {
                    s.addProperty("searchParams", params);
                }
                return present(store, s);
            }
            case "removeSavedSearch": {
                JsonObject s = savedSearch(store, member, id);
                store.array("savedSearches").remove(s);
                out.addProperty("id", id);
                out.addProperty("success", true);
                return out;
            }
            case "setAlert": {
                JsonObject s = savedSearch(store, member, id);
                String methods = r.param("deliveryMethods");
                if (methods != null) {
                    JsonObject m = JsonParser.parseString(methods).getAsJsonObject();
                    s.add("deliveryMethods", m);
                    boolean active = false;
                    for (Map.Entry<String, JsonElement> e : m.entrySet()) {
                        active |= e.getValue().isJsonObject() && "true".equals(Store.str(e.getValue().getAsJsonObject(), "active"));
                    }
                    s.addProperty("alert", active);
                }
                return present(store, s);
            }
            case "getAlertsForSavedSearch":
                return alerts(store, r, member, savedSearch(store, member, id));
            case "removeAlert": {
                JsonObject s = savedSearch(store, member, id);
                s.getAsJsonArray("removedAlerts").add(r.param("listingId", "alertId"));
                return present(store, s);
            }
            case "batchUpdateViewedAlerts": case "updateViewedAlerts": {
                int n = 0;
                for (Map.Entry<String, List<String>> p : r.params.entrySet()) {
                    if (p.getKey().startsWith("alertIds")) {
                        for (String alertId : p.getValue()) {
                            markViewed(store, memberId, alertId);
                            n++;
                        }
                    }
                }
                out.addProperty("updated", n);
                return out;
            }
            case "unThrottlePushNotifications":
                savedSearch(store, member, id).addProperty("throttled", false);
                out.addProperty("success", true);
                return out;
            default: {
                JsonArray result = new JsonArray();
                for (JsonElement e : store.array("savedSearches")) {
                    JsonObject s = e.getAsJsonObject();
                    if (memberId.equals(Store.str(s, "memberId")) && r.vertical.equals(Store.str(s, "vertical"))) {
                        result.add(present(store, s));
                    }
                }
                out.add("result", result);
                out.addProperty("count", result.size());
                return out;
            }
        }
    }

    /** Alert ids are savedSearchId:listingId. */
    private static void markViewed(Store store, String memberId, String alertId) {
        int colon = alertId.indexOf(':');
        if (colon < 0) {
            return;
        }
        for (JsonElement e : store.array("savedSearches")) {
            JsonObject s = e.getAsJsonObject();
            if (alertId.substring(0, colon).equals(Store.str(s, "id")) && memberId.equals(Store.str(s, "memberId"))) {
                s.getAsJsonArray("viewedAlerts").add(alertId.substring(colon + 1));
            }
        }
    }

    /** The listings that match a saved search and appeared after it was saved. */
    static List<JsonObject> alertListings(Store store, JsonObject search) {
        String vertical = Store.str(search, "vertical");
        JsonObject params = new JsonObject();
        String raw = Store.str(search, "searchParams");
        if (raw != null && !raw.isEmpty()) {
            JsonElement p = JsonParser.parseString(raw);
            if (p.isJsonObject()) {
                params = p.getAsJsonObject();
            }
        }
        Store.Query q = Listings.flatQuery(store, vertical, params);
        q.offset = 0;
        q.limit = 0;
        long since = search.get("createTime").getAsLong();
        q.filters.add(o -> Listings.intOf(o.get("displayTime"), 0) > since);
        List<String> removed = Store.strings(search.get("removedAlerts"));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject l : store.search(vertical, q).items) {
            if (!removed.contains(Store.str(l, "id"))) {
                out.add(l);
            }
        }
        return out;
    }

    private static JsonObject alerts(Store store, Request r, JsonObject member, JsonObject search) {
        List<JsonObject> listings = alertListings(store, search);
        int perPage = Listings.intOf(jsonNumber(r.param("perPage", "per_page", "limit")), 20);
        int page = Listings.intOf(jsonNumber(r.param("page")), 0);
        // the cars and jobs alerts count pages from 1 (their first listing page in the app), general from 0
        page = Math.max(0, "general".equals(Store.str(search, "vertical")) ? page : page - 1);
        List<String> viewed = Store.strings(search.get("viewedAlerts"));
        JsonArray alerts = new JsonArray();
        for (int i = page * perPage; i < Math.min(listings.size(), (page + 1) * perPage); i++) {
            JsonObject l = listings.get(i);
            JsonObject alert = new JsonObject();
            JsonObject alertId = new JsonObject();
            alertId.addProperty("$id", Store.str(search, "id") + ":" + Store.str(l, "id"));
            alert.add("alertId", alertId);
            alert.addProperty("viewed", viewed.contains(Store.str(l, "id")));
            alert.add("listing", Listings.present(store, Store.str(search, "vertical"), l, member));
            alerts.add(alert);
        }
        JsonObject out = new JsonObject();
        out.add("alerts", alerts);
        out.addProperty("count", listings.size());
        return out;
    }

    private static JsonObject present(Store store, JsonObject search) {
        JsonObject o = search.deepCopy();
        List<JsonObject> alerts = alertListings(store, search);
        List<String> viewed = Store.strings(search.get("viewedAlerts"));
        int unread = 0;
        for (JsonObject l : alerts) {
            if (!viewed.contains(Store.str(l, "id"))) {
                unread++;
            }
        }
        o.addProperty("alertCount", alerts.size());
        o.addProperty("alertViewedCount", unread);
        o.remove("viewedAlerts");
        o.remove("removedAlerts");
        return o;
    }

    static JsonObject pushToken(Store store, Request r) {
        JsonObject m = store.member(r.param("memberId", "member_id"));
        if (m == null) {
            throw new Failure(404, "No such member");
        }
        boolean enabled = !"false".equals(r.param("enabled"));
        m.addProperty("pushToken", enabled ? r.param("pushToken") : null);
        return Catalog.flag("success", true);
    }

    // ---------------------------------------------------------------------------------------------
    // Contact, flags, leads

    static JsonObject message(Store store, Request r, JsonObject member) {
        String id = Listings.listingId(r);
        JsonObject listing = Listings.find(store, r, id);
        String text = r.param("message", "body", "text");
        String email = r.param("email", "fromEmail");
        if (text == null || text.trim().isEmpty()) {
            throw new Failure(400, "A message is needed.");
        }
        if (member == null && (email == null || !email.contains("@"))) {
            throw new Failure(400, "A valid email is needed.");
        }
        JsonObject m = new JsonObject();
        m.addProperty("id", store.newId());
        m.addProperty("listingId", id);
        m.addProperty("vertical", r.vertical);
        // a community (a floor plan's message names its community) keeps its member under builder.memberId
        m.addProperty("toMemberId", Store.str("communities".equals(r.vertical) ? listing.getAsJsonObject("builder") : listing, "memberId"));
        m.addProperty("fromMemberId", member == null ? null : Store.str(member, "memberId"));
        m.addProperty("fromEmail", email != null ? email : Store.str(member, "email"));
        m.addProperty("name", (nullToEmpty(r.param("firstName", "first_name", "first", "name")) + " "
                + nullToEmpty(r.param("lastName", "last_name", "last"))).trim());
        m.addProperty("phone", r.param("phone"));
        m.addProperty("message", text);
        m.addProperty("time", Store.now());
        store.array("messages").add(m);
        JsonObject out = new JsonObject();
        out.addProperty("id", Store.str(m, "id"));
        out.addProperty("sent", true);
        return out;
    }

    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    static JsonObject flag(Store store, Request r, JsonObject member) {
        String id = Listings.listingId(r);
        Listings.find(store, r, id);
        JsonObject f = new JsonObject();
        f.addProperty("listingId", id);
        f.addProperty("vertical", r.vertical);
        f.addProperty("memberId", member == null ? null : Store.str(member, "memberId"));
        for (Map.Entry<String, List<String>> p : r.params.entrySet()) {
            if (!p.getValue().isEmpty()) {
                f.addProperty(p.getKey(), p.getValue().get(0));
            }
        }
        f.addProperty("time", Store.now());
        store.array("flags").add(f);
        return Catalog.flag("success", true);
    }

    static JsonObject lead(Store store, Request r) {
        JsonObject lead = new JsonObject();
        for (Map.Entry<String, List<String>> p : r.params.entrySet()) {
            lead.addProperty(p.getKey(), p.getValue().get(0));
        }
        if (r.json != null) {
            lead.add("body", r.json);
        }
        lead.addProperty("time", Store.now());
        store.array("leads").add(lead);
        return Catalog.flag("success", true);
    }

    // ---------------------------------------------------------------------------------------------
    // Reviews and coupons

    static JsonObject reviews(Store store, Request r) {
        String id = r.param("listingId", "serviceId", "id", "memberId");
        if (id == null) {
            id = r.pathArg();
        }
        List<JsonObject> all = new ArrayList<>();
        double sum = 0;
        for (JsonElement e : store.array("reviews")) {
            JsonObject review = e.getAsJsonObject();
            if (id == null || id.equals(Store.str(review, "listingId")) || id.equals(Store.str(review, "sellerMemberId"))) {
                all.add(review);
                sum += review.get("rating").getAsDouble();
            }
        }
        // sort=date_desc: newest first; page (from 0) and limit cut one page out of the whole.
        if ("date_desc".equals(r.param("sort"))) {
            all.sort((a, b) -> Long.compare(b.get("createTime").getAsLong(), a.get("createTime").getAsLong()));
        }
        int limit = Listings.intOf(jsonNumber(r.param("limit", "per_page", "perPage")), all.size());
        int page = Math.max(0, Listings.intOf(jsonNumber(r.param("page")), 0));
        JsonArray data = new JsonArray();
        for (int i = page * limit; i < Math.min(all.size(), (page + 1) * limit); i++) {
            data.add(all.get(i));
        }
        JsonObject out = new JsonObject();
        out.add("data", data);
        out.addProperty("count", all.size());
        out.addProperty("average", all.isEmpty() ? 0 : sum / all.size());
        return out;
    }

    static JsonObject addReview(Store store, Request r, JsonObject member) {
        // the services API names the reviewed business locationId
        String id = r.param("locationId") != null ? r.param("locationId") : Listings.listingId(r);
        JsonObject listing = Listings.find(store, r, id);
        Double rating = Store.number(jsonNumber(r.param("rating", "stars")));
        if (rating == null || rating < 1 || rating > 5) {
            throw new Failure(400, "A rating from 1 to 5 is needed.");
        }
        String memberId = Store.str(member, "memberId");
        if (memberId.equals(Store.str(listing, "memberId"))) {
            throw new Failure(403, "Members can't review their own listing.");
        }
        JsonObject review = new JsonObject();
        review.addProperty("id", store.newId());
        review.addProperty("listingId", id);
        review.addProperty("sellerMemberId", Store.str(listing, "memberId"));
        review.addProperty("memberId", memberId);
        review.addProperty("name", Store.str(member, "firstName"));
        review.addProperty("rating", rating);
        review.addProperty("title", r.param("title", "headline"));
        review.addProperty("text", r.param("text", "review", "body", "comment"));
        review.addProperty("createTime", Store.now());
        store.array("reviews").add(review);
        JsonObject out = new JsonObject();
        out.add("data", review);
        return out;
    }

    /** A service's coupons that have not ended, their dates as yyyy-MM-dd. */
    static JsonObject coupons(Store store, Request r, JsonObject member) {
        String listingId = r.param("listingId", "locationId", "serviceId");
        JsonArray data = new JsonArray();
        long now = Store.now();
        java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US);
        for (JsonElement e : store.array("coupons")) {
            JsonObject c = e.getAsJsonObject();
            if ((listingId == null || listingId.equals(Store.str(c, "locationId")))
                    && Listings.intOf(c.get("end"), Integer.MAX_VALUE) > now) {
                JsonObject out = c.deepCopy();
                for (String k : new String[]{"start", "end", "dateAdded", "modified"}) {
                    if (c.has(k)) {
                        out.addProperty(k, day.format(new java.util.Date(c.get(k).getAsLong() * 1000L)));
                    }
                }
                data.add(out);
            }
        }
        JsonObject out = new JsonObject();
        out.add("data", data);
        out.addProperty("count", data.size());
        return out;
    }

    /** A promo code: its discount when it exists and has not expired. */
    static JsonObject coupon(Store store, Request r) {
        String code = r.param("promoCode", "code", "coupon");
        for (JsonElement e : store.array("promoCodes")) {
            JsonObject c = e.getAsJsonObject();
            if (code != null && code.equalsIgnoreCase(Store.str(c, "code"))) {
                if (Listings.intOf(c.get("expireTime"), Integer.MAX_VALUE) <= Store.now()) {
                    throw new Failure(410, "That promo code has expired.");
                }
                JsonObject out = c.deepCopy();
                out.addProperty("valid", true);
                return out;
            }
        }
        throw new Failure(404, "That promo code is not valid.");
    }
}
