/*
 * Part of the replacement back end (stubs/server): members' messages about listings (the token the
 * messaging client signs in with, who a member is, sending and listing messages) and the
 * favourites' notification settings.
 */
package com.dranovan.classifieds.stubserver;

import com.dranovan.classifieds.stubserver.StubBackend.Failure;
import com.dranovan.classifieds.stubserver.StubBackend.Request;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

final class Messages {

    private Messages() {
    }

    private static JsonObject data(JsonElement data) {
        JsonObject out = new JsonObject();
        out.add("data", data);
        return out;
    }

    static JsonObject token(JsonObject member) {
        JsonObject token = new JsonObject();
        token.addProperty("token", Members.token(Store.str(member, "memberId"), 3600));
        return data(token);
    }

    static JsonObject user(Store store, String memberId) {
        JsonObject m = store.member(memberId);
        if (m == null) {
            throw new Failure(404, "No such member");
        }
        JsonObject info = new JsonObject();
        info.addProperty("memberId", Long.parseLong(Store.str(m, "memberId")));
        info.addProperty("firstName", Store.str(m, "firstName"));
        info.addProperty("lastName", Store.str(m, "lastName"));
        JsonObject out = new JsonObject();
        out.add("info", info);
        boolean active = !m.has("activated") || m.get("activated").getAsBoolean();
        out.addProperty("messagesEnabled", active && !"false".equals(Store.str(m, "messagesEnabled")));
        out.addProperty("activeUser", active);
        return data(out);
    }

    /** Hides a conversation from the member: its messages no longer list for them. */
    static JsonObject deleteConversation(Store store, String sid, JsonObject member) {
        String memberId = Store.str(member, "memberId");
        int hidden = 0;
        for (JsonElement e : store.array("messages")) {
            JsonObject m = e.getAsJsonObject();
            if (sid != null && sid.equals(Store.str(m, "conversationSid"))) {
                JsonArray by = m.has("deletedBy") ? m.getAsJsonArray("deletedBy") : new JsonArray();
                by.add(memberId);
                m.add("deletedBy", by);
                hidden++;
            }
        }
        if (hidden == 0) {
            throw new Failure(404, "No such conversation");
        }
        JsonObject out = new JsonObject();
        out.addProperty("deleted", hidden);
        return data(out);
    }

    private static boolean hiddenFor(JsonObject m, String memberId) {
        if (m.has("deletedBy")) {
            for (JsonElement id : m.getAsJsonArray("deletedBy")) {
                if (memberId.equals(id.getAsString())) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Keeps a member's report of another member, or their block of them (blocked members' messages are refused). */
    static JsonObject moderate(Store store, Request r, JsonObject member, boolean block) {
        String other = r.pathArg();
        if (store.member(other) == null) {
            throw new Failure(404, "No such member");
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("id", store.newId());
        entry.addProperty("memberId", Store.str(member, "memberId"));
        entry.addProperty("otherMemberId", other);
        entry.addProperty("conversationSid", r.param("conversationSid"));
        if (!block) {
            String reason = r.param("reason");
            if (reason == null || reason.isEmpty()) {
                throw new Failure(400, "A reason is needed.");
            }
            entry.addProperty("reason", reason);
            entry.addProperty("message", r.param("message"));
        }
        store.array(block ? "blocks" : "reports").add(entry);
        return data(entry);
    }

    private static boolean blocked(Store store, String by, String who) {
        for (JsonElement e : store.array("blocks")) {
            JsonObject b = e.getAsJsonObject();
            if (by.equals(Store.str(b, "memberId")) && who.equals(Store.str(b, "otherMemberId"))) {
                return true;
            }
        }
        return false;
    }

    /** One conversation per listing and pair of members. */
    private static String conversation(String listingId, String a, String b) {
        return "CH" + listingId + "-" + (a.compareTo(b) < 0 ? a + "-" + b : b + "-" + a);
    }

    /** Sends a message about a listing, to its seller or, from the seller, to the member named. */
    static JsonObject send(Store store, Request r, JsonObject member) {
        String listingId = Listings.listingId(r);
        JsonObject listing = Listings.find(store, r, listingId);
        String text = r.param("body", "message", "text");
        if (text == null || text.trim().isEmpty()) {
            throw new Failure(400, "A message is needed.");
        }
        String from = Store.str(member, "memberId");
        String to = from.equals(Store.str(listing, "memberId")) ? r.param("to", "toMemberId", "recipient")
                : Store.str(listing, "memberId");
        if (to == null || store.member(to) == null) {
            throw new Failure(400, "No one to send the message to.");
        }
        if (blocked(store, to, from)) {
            throw new Failure(403, "This member does not take your messages.");
        }
        String sid = conversation(listingId, from, to);
        int index = 0;
        for (JsonElement e : store.array("messages")) {
            if (sid.equals(Store.str(e.getAsJsonObject(), "conversationSid"))) {
                index++;
            }
        }
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonObject m = new JsonObject();
        m.addProperty("id", store.newId());
        m.addProperty("sid", "IM" + Store.str(m, "id"));
        m.addProperty("conversationSid", sid);
        m.addProperty("index", index);
        m.addProperty("listingId", listingId);
        m.addProperty("vertical", r.vertical);
        m.addProperty("fromMemberId", from);
        m.addProperty("toMemberId", to);
        m.addProperty("author", from);
        m.addProperty("body", text);
        m.addProperty("message", text);
        m.addProperty("time", Store.now());
        m.addProperty("dateCreated", iso.format(new Date()));
        store.array("messages").add(m);
        JsonObject message = new JsonObject();
        message.add("message", m);
        JsonObject out = data(message);
        out.add("errors", null);
        return out;
    }

    static JsonObject list(Store store, JsonObject member) {
        String memberId = Store.str(member, "memberId");
        JsonArray items = new JsonArray();
        for (JsonElement e : store.array("messages")) {
            JsonObject m = e.getAsJsonObject();
            if ((memberId.equals(Store.str(m, "toMemberId")) || memberId.equals(Store.str(m, "fromMemberId")))
                    && !hiddenFor(m, memberId)) {
                items.add(m);
            }
        }
        JsonObject out = data(items);
        out.addProperty("count", items.size());
        return out;
    }

    /**
     * The member's conversations, newest first: one per listing and other member, with the last
     * message and how many of the other's messages came after the member last wrote.
     */
    static JsonArray conversations(Store store, JsonObject member) {
        String memberId = Store.str(member, "memberId");
        java.util.Map<String, JsonObject> bySid = new java.util.LinkedHashMap<>();
        for (JsonElement e : store.array("messages")) {
            JsonObject m = e.getAsJsonObject();
            String from = Store.str(m, "fromMemberId");
            String to = Store.str(m, "toMemberId");
            if (from == null || to == null || !(memberId.equals(from) || memberId.equals(to)) || hiddenFor(m, memberId)) {
                continue;
            }
            String other = memberId.equals(from) ? to : from;
            String sid = conversation(Store.str(m, "listingId"), memberId, other);
            JsonObject c = bySid.computeIfAbsent(sid, k -> {
                JsonObject o = new JsonObject();
                o.addProperty("conversationSid", k);
                o.addProperty("listingId", Store.str(m, "listingId"));
                o.addProperty("vertical", Store.str(m, "vertical"));
                o.addProperty("otherMemberId", other);
                o.addProperty("sellerMemberId", to);
                JsonObject them = store.member(other);
                o.addProperty("otherName", them == null ? "" : Store.str(them, "firstName"));
                o.addProperty("unreadCount", 0);
                return o;
            });
            c.addProperty("lastMessage", Store.str(m, "message"));
            c.add("lastTime", m.get("time"));
            c.addProperty("unreadCount", memberId.equals(from) ? 0 : c.get("unreadCount").getAsInt() + 1);
        }
        java.util.List<JsonObject> list = new java.util.ArrayList<>(bySid.values());
        list.sort((a, b) -> Long.compare(b.get("lastTime").getAsLong(), a.get("lastTime").getAsLong()));
        JsonArray out = new JsonArray();
        list.forEach(out::add);
        return out;
    }

    /**
     * A plain stand-in for the pin-sharing service the app can post a listing to: any sign-in
     * code gets a token, the boards come from the data, and pins are kept.
     */
    static JsonObject pins(Store store, Request r) {
        JsonObject out = new JsonObject();
        switch (r.action) {
            case "pinToken":
                if (r.param("code") == null) {
                    throw new Failure(400, "No code");
                }
                out.addProperty("access_token", java.util.UUID.randomUUID().toString());
                return out;
            case "pinBoards":
                out.add("data", store.array("pinBoards"));
                return out;
            default: {
                JsonObject pin = new JsonObject();
                pin.addProperty("id", store.newId());
                for (String k : new String[]{"board", "note", "link", "image_url"}) {
                    pin.addProperty(k, r.param(k));
                }
                store.array("pins").add(pin);
                out.add("data", pin);
                return out;
            }
        }
    }

    /** The member's notification choices for favourites (price drop, expiry), read or replaced. */
    static JsonObject favoriteSettings(Request r, JsonObject member) {
        if (r.action.equals("setFavoriteSettings")) {
            JsonElement body = r.json;
            if (body == null || !body.isJsonObject()) {
                throw new Failure(400, "No settings given");
            }
            JsonObject attributes = body.getAsJsonObject();
            if (attributes.has("attributes")) {
                attributes = attributes.getAsJsonObject("attributes");
            }
            member.add("favoriteNotifications", attributes);
        }
        JsonObject attributes = member.has("favoriteNotifications") ? member.getAsJsonObject("favoriteNotifications")
                : defaults();
        JsonObject favorite = new JsonObject();
        favorite.add("attributes", attributes);
        JsonArray favorites = new JsonArray();
        favorites.add(favorite);
        JsonObject out = new JsonObject();
        out.add("favorites", favorites);
        return data(out);
    }

    private static JsonObject defaults() {
        JsonObject on = new JsonObject();
        on.addProperty("push", true);
        on.addProperty("email", true);
        JsonObject o = new JsonObject();
        o.add("notifyOnPriceDrop", on);
        o.add("notifyOnExpire", on.deepCopy());
        return o;
    }
}
