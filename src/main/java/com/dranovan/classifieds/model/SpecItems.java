/*
 * Builds a specification section, titled or untitled, that holds its own copy of the given lines,
 * so later adding or removing in the caller's list leaves the section unchanged.
 */
package com.dranovan.classifieds.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A section of specification lines, with an optional title ("Lease Terms").
 */
public class SpecItems implements Serializable {

    public String title;
    public ArrayList<SpecItem> items;

    public static SpecItems build(List<SpecItem> items) {
        return build(null, items);
    }

    public static SpecItems build(String title, List<SpecItem> items) {
        SpecItems section = new SpecItems();
        section.title = title;
        // A null list gives an empty section, so items is never null after either build method.
        section.items = items != null ? new ArrayList<>(items) : new ArrayList<SpecItem>();
        return section;
    }
}
