package com.dranovan.classifieds.model;

import java.io.Serializable;

/**
 * One labelled line of a listing's specifications ("Year" - "2015").
 */
public class SpecItem implements Serializable {

    public String key;
    public String value;
    /** A row the detail screen lets the user tap (the category opens its results). */
    public boolean clickable;

    public static SpecItem build(String key, String value) {
        SpecItem item = new SpecItem();
        item.key = key;
        item.value = value;
        return item;
    }

    public static SpecItem build(String key, String value, boolean clickable) {
        SpecItem item = build(key, value);
        item.clickable = clickable;
        return item;
    }
}
