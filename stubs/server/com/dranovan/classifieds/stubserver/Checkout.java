/*
 * Part of the replacement back end (stubs/server): listing prices, checkout and payment intents.
 * Payment services are not rebuilt: anything with a price is declined unless a test's own call to
 * StubBackend.setPaymentsApproved(true) approved payments; what costs nothing goes through.
 */
package com.dranovan.classifieds.stubserver;

import com.dranovan.classifieds.stubserver.StubBackend.Failure;
import com.dranovan.classifieds.stubserver.StubBackend.Request;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.UUID;

final class Checkout {

    private Checkout() {
    }

    private static String listingId(JsonObject args) {
        for (JsonObject o : new JsonObject[]{args, args.has("input") && args.get("input").isJsonObject()
                ? args.getAsJsonObject("input") : new JsonObject()}) {
            for (String k : new String[]{"listingId", "id"}) {
                String v = Store.str(o, k);
                if (v != null) {
                    return v;
                }
            }
        }
        throw new Failure(400, "No listing id");
    }

    private static String vertical(Store store, Request r, JsonObject args, String id) {
        String[] found = new String[1];
        if (id != null && store.anyListing(id, found) != null) {
            return found[0];
        }
        String v = Store.vertical(Store.str(args, "listingType"));
        return v != null ? v : r.vertical;
    }

    /** The vertical's price list: {milestones: [{title, products: [...]}], stripePublishableKey}. */
    static JsonObject pricing(Store store, Request r, JsonObject args) {
        String id = args.has("listingId") || args.has("id") || args.has("input") ? listingId(args) : null;
        JsonElement held = store.object("pricing").get(vertical(store, r, args, id));
        if (held == null) {
            throw new Failure(404, "No pricing for this listing");
        }
        return held.getAsJsonObject();
    }

    private static JsonObject product(JsonObject pricing, String name) {
        for (JsonElement m : pricing.getAsJsonArray("milestones")) {
            for (JsonElement p : m.getAsJsonObject().getAsJsonArray("products")) {
                JsonObject product = p.getAsJsonObject();
                if (name.equalsIgnoreCase(Store.str(product, "id")) || name.equalsIgnoreCase(Store.str(product, "name"))) {
                    return product;
                }
            }
        }
        return null;
    }

    /** Every {productType|name|id, quantity, featuredDates, boosts} the arguments order. */
    private static JsonArray ordered(JsonElement e, JsonArray into) {
        if (e == null || e.isJsonNull() || e.isJsonPrimitive()) {
            return into;
        }
        if (e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) {
                ordered(item, into);
            }
            return into;
        }
        JsonObject o = e.getAsJsonObject();
        if (o.has("productType") || o.has("quantity") && (o.has("name") || o.has("id"))) {
            into.add(o);
            return into;
        }
        for (Map.Entry<String, JsonElement> entry : o.entrySet()) {
            ordered(entry.getValue(), into);
        }
        return into;
    }

    /**
     * Buys the ordered products for the member's listing. The total is the products' cost times
     * quantity, and the required products' cost when the listing is not live yet; a total above 0
     * needs an approved payment.
     */
    static JsonObject checkout(Store store, Request r, JsonObject args, String memberId) {
        String id = listingId(args);
        String vertical = vertical(store, r, args, id);
        JsonObject listing = store.listing(vertical, id);
        if (listing == null) {
            throw new Failure(404, "Listing " + id + " not found");
        }
        if (!memberId.equals(Store.str(listing, "memberId"))) {
            throw new Failure(403, "Listing " + id + " belongs to another member");
        }
        JsonObject pricing = pricing(store, r, args);
        JsonArray upgrades = ordered(args, new JsonArray());
        int total = 0;
        JsonArray results = new JsonArray();
        String status = Store.str(listing, "status");
        boolean activated = status == null || "Stub".equalsIgnoreCase(status) || "Draft".equalsIgnoreCase(status)
                || "Expired".equalsIgnoreCase(status) || "Inactive".equalsIgnoreCase(status);
        // the required products (the listing itself) are paid when the listing goes live
        for (JsonElement m : activated ? pricing.getAsJsonArray("milestones") : new JsonArray()) {
            for (JsonElement p : m.getAsJsonObject().getAsJsonArray("products")) {
                if (Boolean.TRUE.equals(p.getAsJsonObject().has("required") && p.getAsJsonObject().get("required").getAsBoolean())) {
                    total += Listings.intOf(p.getAsJsonObject().get("cost"), 0);
                }
            }
        }
        for (JsonElement u : upgrades) {
            JsonObject upgrade = u.getAsJsonObject();
            String type = Store.str(upgrade, "productType") != null ? Store.str(upgrade, "productType")
                    : Store.str(upgrade, "name") != null ? Store.str(upgrade, "name") : Store.str(upgrade, "id");
            JsonObject product = type == null ? null : product(pricing, type);
            JsonObject result = new JsonObject();
            result.addProperty("productType", type);
            if (product == null) {
                result.addProperty("added", false);
                result.addProperty("error", "Unknown product " + type);
            } else {
                total += Listings.intOf(product.get("cost"), 0) * Math.max(1, Listings.intOf(upgrade.get("quantity"), 1));
                result.addProperty("added", true);
                result.add("error", null);
            }
            results.add(result);
        }
        boolean paid = total > 0 && StubBackend.paymentsApproved();
        if (total > 0 && !paid) {
            throw new Failure(402, "Payment was not taken.");
        }
        for (JsonElement u : upgrades) {
            JsonObject upgrade = u.getAsJsonObject();
            if (upgrade.has("featuredDates")) {
                listing.add("standardFeaturedDates", upgrade.get("featuredDates"));
            }
            if (upgrade.has("ribbonText")) {
                listing.add("ribbonText", upgrade.get("ribbonText"));
            }
            if (upgrade.has("boosts")) {
                listing.add("boosts", upgrade.get("boosts"));
            }
        }
        if (activated) {
            listing.addProperty("status", "Active");
            listing.addProperty("displayTime", Store.now());
            listing.addProperty("expireTime", Store.now() + 30 * 86400L);
        }
        JsonObject out = new JsonObject();
        out.addProperty("listingActivated", activated);
        // The card reported for an approved payment is always the same fixed visa ending 4242,
        // since no real charge is made and so no card actually used can be reported.
        if (paid) {
            JsonObject card = new JsonObject();
            card.addProperty("brand", "visa");
            card.addProperty("last4", "4242");
            JsonObject method = new JsonObject();
            method.add("card", card);
            method.addProperty("type", "card");
            out.add("paymentMethodDetails", method);
        } else {
            out.add("paymentMethodDetails", null);
        }
        out.add("upgradeResults", results);
        out.addProperty("total", total);
        return out;
    }

    /** A payment intent is only opened here; it stays unpaid until a checkout is approved. */
    static JsonObject paymentIntent(Store store, JsonObject args, String memberId) {
        JsonObject intent = new JsonObject();
        String id = "pi_" + UUID.randomUUID().toString().replace("-", "");
        intent.addProperty("id", id);
        intent.addProperty("memberId", memberId);
        intent.addProperty("status", "requires_payment_method");
        intent.addProperty("time", Store.now());
        store.array("paymentIntents").add(intent);
        JsonObject out = new JsonObject();
        out.addProperty("publishableKey", Store.str(store.object("pricing"), "stripePublishableKey"));
        out.addProperty("token", id + "_secret");
        return out;
    }
}
