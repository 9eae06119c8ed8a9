package com.dranovan.classifieds.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

/**
 * A prepaid job-posting package of the member (a number of postings), offered as the package of
 * a new job listing.
 */
public class PostingContract implements Serializable, android.os.Parcelable {

    private String id;
    private String name;
    private int remaining;

    /**
     * Reads the contracts of an answer: a list, or an object holding the list (for example
     * {"data": {"availableContracts": [...]}}). Entries without an id are skipped.
     */
    public static ArrayList<PostingContract> convertFromJsonResponse(JsonElement element) {
        ArrayList<PostingContract> contracts = new ArrayList<>();
        JsonArray array = null;
        while (element != null && element.isJsonObject() && element.getAsJsonObject().has("data")
                && !element.getAsJsonObject().get("data").isJsonNull()) {
            element = element.getAsJsonObject().get("data");
        }
        if (element != null && element.isJsonArray()) {
            array = element.getAsJsonArray();
        } else if (element != null && element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                if (entry.getValue().isJsonArray()) {
                    array = entry.getValue().getAsJsonArray();
                    break;
                }
            }
        }
        if (array == null) {
            return contracts;
        }
        for (JsonElement item : array) {
            if (!item.isJsonObject()) {
                continue;
            }
            JsonObject object = item.getAsJsonObject();
            JsonElement id = object.get("id");
            if (id == null || !id.isJsonPrimitive()) {
                continue;
            }
            PostingContract contract = new PostingContract();
            contract.id = id.getAsString();
            JsonElement name = object.get("name");
            contract.name = name != null && name.isJsonPrimitive() ? name.getAsString() : contract.id;
            JsonElement remaining = object.get("remaining");
            contract.remaining = remaining != null && remaining.isJsonPrimitive() ? remaining.getAsInt() : 0;
            contracts.add(contract);
        }
        return contracts;
    }

    /** The package as a picker value: the contract id as key, its name with the postings left. */
    public SelectValue getAsSelectValue() {
        String label = remaining > 0 ? name + " (" + remaining + " left)" : name;
        return SelectValue.build(id, label, "contract", label);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getRemaining() {
        return remaining;
    }

    // used by fragment/PlaceAdJobsFragment: the contracts are kept in the form's saved state
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeInt(remaining);
    }

    public static final android.os.Parcelable.Creator<PostingContract> CREATOR = new android.os.Parcelable.Creator<PostingContract>() {
        @Override
        public PostingContract createFromParcel(android.os.Parcel source) {
            PostingContract contract = new PostingContract();
            contract.id = source.readString();
            contract.name = source.readString();
            contract.remaining = source.readInt();
            return contract;
        }

        @Override
        public PostingContract[] newArray(int size) {
            return new PostingContract[size];
        }
    };
}
