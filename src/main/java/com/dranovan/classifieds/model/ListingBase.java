package com.dranovan.classifieds.model;

import com.google.gson.JsonArray;

import java.util.List;

/**
 * What the listing models share when they are written out for posting: an option is sent as its
 * key.
 */
public class ListingBase {

    /** The option's key, or null when no option is set. */
    public static String optionToJsonForPost(BaseOption option) {
        return option != null ? option.getKey() : null;
    }

    /** The keys of the options, in order; an empty array when there are none. */
    public static JsonArray optionsToJsonForPost(List<BaseOption> options) {
        JsonArray array = new JsonArray();
        if (options != null) {
            for (BaseOption option : options) {
                if (option != null && option.getKey() != null) {
                    array.add(option.getKey());
                }
            }
        }
        return array;
    }
}
