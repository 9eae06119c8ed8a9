/*
 * Part of the replacement back end (stubs/server): the jobs API's GraphQL saved searches, matched
 * alerts, posting price and contracts, on the same saved-search data as the other verticals.
 */
package com.dranovan.classifieds.stubserver;

import com.dranovan.classifieds.stubserver.StubBackend.Failure;
import com.dranovan.classifieds.stubserver.StubBackend.Request;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class JobSearches {

    private JobSearches() {
    }

    /** Runs a saved-search action of Members with the GraphQL arguments as its parameters. */
    private static JsonObject call(Store store, String action, JsonObject args, JsonObject member) {
        if (member == null) {
            throw new Failure(401, "Not signed in");
        }
        Request q = new Request();
        q.method = "POST";
        q.action = action;
        q.vertical = "jobs";
        JsonObject input = args.has("input") && args.get("input").isJsonObject() ? args.getAsJsonObject("input") : args;
        for (Map.Entry<String, JsonElement> e : input.entrySet()) {
            if (!e.getValue().isJsonNull()) {
                String value = e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString();
                List<String> values = new ArrayList<>();
                values.add(value);
                q.params.put(e.getKey(), values);
            }
        }
        rename(q, "name", "searchName");
        rename(q, "params", "searchParams");
        rename(q, "filter", "searchParams");
        rename(q, "savedSearchId", "id");
        return Members.savedSearches(store, q, member);
    }

    private static void rename(Request q, String from, String to) {
        if (q.params.containsKey(from) && !q.params.containsKey(to)) {
            q.params.put(to, q.params.get(from));
        }
    }

    static JsonElement resolve(Store store, Request r, String field, JsonObject args, JsonObject member) {
        switch (field) {
            case "savedSearches": {
                JsonArray edges = new JsonArray();
                for (JsonElement e : call(store, "getSavedSearchesForUser", args, member).getAsJsonArray("result")) {
                    JsonObject edge = new JsonObject();
                    edge.add("unreadAlertCount", e.getAsJsonObject().get("alertViewedCount"));
                    edge.add("node", e);
                    edges.add(edge);
                }
                JsonObject out = new JsonObject();
                out.add("edges", edges);
                out.addProperty("count", edges.size());
                return out;
            }
            case "savedSearchSave": case "savedSearchUpdate": {
                JsonObject input = args.has("input") && args.get("input").isJsonObject() ? args.getAsJsonObject("input") : args;
                boolean exists = input.has("id") || input.has("savedSearchId");
                return call(store, exists ? "updateSavedSearch" : "addSavedSearch", args, member);
            }
            case "savedSearchAlertUpdate":
                return call(store, "setAlert", args, member);
            case "matchedAlerts": {
                JsonArray edges = new JsonArray();
                for (JsonElement e : call(store, "getAlertsForSavedSearch", args, member).getAsJsonArray("alerts")) {
                    JsonObject alert = e.getAsJsonObject();
                    JsonObject edge = new JsonObject();
                    edge.add("matchedAlertId", alert.getAsJsonObject("alertId").get("$id"));
                    edge.add("viewed", alert.get("viewed"));
                    edge.add("node", alert.get("listing"));
                    edges.add(edge);
                }
                JsonObject out = new JsonObject();
                out.add("edges", edges);
                return out;
            }
            case "matchedAlertDelete":
                call(store, "removeAlert", args, member);
                return new JsonPrimitive(true);
            default:
                call(store, "removeSavedSearch", args, member);
                return new JsonPrimitive(true);
        }
    }

    /**
     * A job posting's price: the listing price, less a valid promo code's percent, and nothing due
     * now when the member's prepaid contract is used or the quote is for an Edit of the member's own
     * job (its jobId, not a refresh).
     */
    static JsonObject cart(Store store, JsonObject args, JsonObject member) {
        JsonObject pricing = store.object("jobPricing");
        float amount = pricing.get("listingAmount").getAsFloat();
        float charged = amount;
        String code = Store.str(args, "promocode") != null ? Store.str(args, "promocode") : Store.str(args, "promoCode");
        if (code != null && !code.isEmpty()) {
            Request q = new Request();
            q.params.put("code", java.util.Collections.singletonList(code));
            JsonObject promo = Members.coupon(store, q);
            charged = amount * (100 - promo.get("discountPercent").getAsInt()) / 100f;
        }
        String contractId = Store.str(args, "contractId");
        boolean prepaid = false;
        if (contractId != null && !contractId.isEmpty()) {
            for (JsonElement c : contracts(store, member)) {
                prepaid |= contractId.equals(Store.str(c.getAsJsonObject(), "id"));
            }
            if (!prepaid) {
                throw new Failure(404, "No such contract");
            }
        }
        JsonObject job = store.listing("jobs", Store.str(args, "jobId"));
        boolean free = prepaid || job != null && member != null && !"true".equals(Store.str(args, "refresh"))
                && Store.str(member, "memberId").equals(Store.str(job, "memberId"));
        JsonObject out = new JsonObject();
        out.addProperty("listingOriginalAmount", amount);
        out.addProperty("chargedAmount", free ? 0 : charged);
        out.addProperty("dueNowAmount", free ? 0 : charged);
        out.addProperty("listingLength", pricing.get("listingLength").getAsInt());
        return out;
    }

    /** The member's prepaid posting contracts that still have postings left. */
    static JsonArray contracts(Store store, JsonObject member) {
        JsonArray out = new JsonArray();
        if (member == null) {
            return out;
        }
        for (JsonElement e : store.array("contracts")) {
            JsonObject c = e.getAsJsonObject();
            if (Store.str(member, "memberId").equals(Store.str(c, "memberId"))
                    && Listings.intOf(c.get("remaining"), 0) > 0) {
                out.add(c);
            }
        }
        return out;
    }

    /** A job posted on a contract (cart checked that it is the member's, with postings left) uses one of its postings. */
    static void useContract(Store store, String contractId) {
        for (JsonElement e : store.array("contracts")) {
            JsonObject c = e.getAsJsonObject();
            if (contractId != null && contractId.equals(Store.str(c, "id"))) {
                c.addProperty("remaining", Listings.intOf(c.get("remaining"), 0) - 1);
            }
        }
    }
}
