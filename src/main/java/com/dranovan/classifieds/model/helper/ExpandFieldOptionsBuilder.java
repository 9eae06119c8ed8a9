/*
 * Collects an option field's picker settings through chained setters on the single
 * ExpandFieldOptions it holds. Each setter writes straight into that object and returns the
 * builder. build hands back that same instance rather than a copy, so a later setter call still
 * changes it.
 */
package com.dranovan.classifieds.model.helper;

import com.dranovan.classifieds.app.Constants;

/**
 * Builds the ExpandFieldOptions of an option field. Search is on and results are sorted unless
 * turned off.
 */
public class ExpandFieldOptionsBuilder {

    /**
     * Created with the builder, so the defaults (search and sort on, default display type) hold
     * for every setting that is not called.
     */
    private final ExpandFieldOptions options = new ExpandFieldOptions();

    public ExpandFieldOptionsBuilder name(String name) {
        options.name = name;
        return this;
    }

    public ExpandFieldOptionsBuilder title(String title) {
        options.title = title;
        return this;
    }

    public ExpandFieldOptionsBuilder multiSelect(boolean multiSelect) {
        options.multiSelect = multiSelect;
        return this;
    }

    public ExpandFieldOptionsBuilder search(boolean search) {
        options.search = search;
        return this;
    }

    public ExpandFieldOptionsBuilder searchMatchAll(boolean searchMatchAll) {
        options.searchMatchAll = searchMatchAll;
        return this;
    }

    public ExpandFieldOptionsBuilder searchHint(String searchHint) {
        options.searchHint = searchHint;
        return this;
    }

    public ExpandFieldOptionsBuilder sortAfterLoad(boolean sortAfterLoad) {
        options.sortAfterLoad = sortAfterLoad;
        return this;
    }

    public ExpandFieldOptionsBuilder displayType(Constants.FieldSelectDisplayType displayType) {
        options.displayType = displayType;
        return this;
    }

    public ExpandFieldOptions build() {
        return options;
    }
}
