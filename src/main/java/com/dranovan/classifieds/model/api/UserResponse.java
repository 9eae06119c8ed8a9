/*
 * Turns an account answer into a flat set of member fields. convertFromNewJson unwraps an optional
 * "data" object, then reads each field from "attributes" when that is an object, or from the
 * member object itself otherwise. Each field tries its names in order through first, so an answer
 * may use either spelling (phone or priPhone, zip or addressZip). A missing or non-plain member
 * leaves the field null.
 */
package com.dranovan.classifieds.model.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The member an account answer (sign-in, registration, update) describes. The newer answers give
 * {"type": "member", "id": ..., "attributes": {...}}, alone or under "data"; convertFromNewJson reads
 * that form.
 */
public class UserResponse {

    public String id;
    public String persistent;
    public String sessionId;
    public String firstName;
    public String lastName;
    public String email;
    public String phone;
    public String addressStreet1;
    public String addressStreet2;
    public String city;
    public String addressState;
    public String addressZip;
    public String group;
    public String ppid;
    public String createTime;

    /** Null for anything but an object. */
    public static UserResponse convertFromNewJson(JsonElement element) {
        if (element == null || !element.isJsonObject()) {
            return null;
        }
        JsonObject member = element.getAsJsonObject();
        // A "data" that is not an object, such as an array, is ignored, and the outer object is
        // read as the member.
        if (member.has("data") && member.get("data").isJsonObject()) {
            member = member.getAsJsonObject("data");
        }
        // Without an attributes object the fields are read from the member itself, so a flat
        // {"id": "7", "email": ...} still fills them.
        JsonObject attributes = member.has("attributes") && member.get("attributes").isJsonObject()
                ? member.getAsJsonObject("attributes") : member;
        UserResponse user = new UserResponse();
        // The id is looked for at the member level first and only then among the attributes, so
        // {"id": "7", "attributes": {"memberId": "9"}} gives "7".
        user.id = first(member, "id", "memberId");
        if (user.id == null) {
            user.id = first(attributes, "memberId", "id");
        }
        user.persistent = first(attributes, "persistent");
        user.sessionId = first(attributes, "sessionId");
        user.firstName = first(attributes, "firstName");
        user.lastName = first(attributes, "lastName");
        user.email = first(attributes, "email");
        user.phone = first(attributes, "phone", "priPhone");
        user.addressStreet1 = first(attributes, "addressStreet1", "street1");
        user.addressStreet2 = first(attributes, "addressStreet2", "street2");
        user.city = first(attributes, "city");
        user.addressState = first(attributes, "addressState", "state");
        user.addressZip = first(attributes, "addressZip", "zip");
        user.group = first(attributes, "group", "role");
        user.ppid = first(attributes, "ppid");
        user.createTime = first(attributes, "createTime");
        return user;
    }

    /** The first of the named members that holds a plain value, as text. */
    private static String first(JsonObject object, String... names) {
        for (String name : names) {
            JsonElement value = object.get(name);
            // Objects, arrays and JSON null are passed over for the next name; numbers and
            // booleans come back as their text, so 42 gives "42".
            if (value != null && value.isJsonPrimitive()) {
                return value.getAsString();
            }
        }
        return null;
    }

    // used by fragment/CreateAccountFragment.java
    public String getId() {
        return id;
    }
}
