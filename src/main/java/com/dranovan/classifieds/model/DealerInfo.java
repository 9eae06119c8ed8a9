package com.dranovan.classifieds.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * A dealer's public details, merged into the dealer's listings: name and licence, and the
 * forwarding (bandwidth) phone number that calls and texts go through.
 */
public class DealerInfo {

    public String memberId;
    public String name;
    public String license;
    public String bandwidthPhone;
    public boolean bandwidthPhoneIsTextable;

    /** Null for anything but an object with a member id. */
    public static DealerInfo buildFromJson(JsonElement element) {
        if (element == null || !element.isJsonObject()) {
            return null;
        }
        JsonObject object = element.getAsJsonObject();
        DealerInfo info = new DealerInfo();
        info.memberId = first(object, "memberId", "member_id");
        if (info.memberId == null) {
            return null;
        }
        info.name = first(object, "name", "dealerName");
        info.license = first(object, "license", "dealerLicense");
        info.bandwidthPhone = first(object, "bandwidthPhone");
        JsonElement textable = object.get("bandwidthPhoneIsTextable");
        info.bandwidthPhoneIsTextable = textable != null && textable.isJsonPrimitive() && textable.getAsBoolean();
        String limit = first(object, "postingLimit");
        info.postingLimit = limit == null ? 0 : Integer.parseInt(limit);
        return info;
    }

    private static String first(JsonObject object, String... names) {
        for (String name : names) {
            JsonElement value = object.get(name);
            if (value != null && value.isJsonPrimitive()) {
                return value.getAsString();
            }
        }
        return null;
    }

    // used by fragment/PlaceAdGeneralFragment: how many listings a dealer may have up (0: no limit)
    public int postingLimit;
}
