package com.dranovan.classifieds.model;

import java.io.Serializable;

/**
 * One sort order a vertical's results offer: the key sent to the server and the name shown.
 */
public class SortParam implements Serializable {

    private final String key;
    private final String name;

    public SortParam(String key, String name) {
        this.key = key;
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }
}
