package com.dranovan.classifieds.model.helper;

import com.dranovan.classifieds.app.Constants;

/**
 * How an option field's picker is opened: which option type it lists (name), its title, single or
 * multiple choice, search, and how the choices are shown. Made by ExpandFieldOptionsBuilder.
 */
public class ExpandFieldOptions {

    public String name;
    public String title;
    public boolean multiSelect;
    public boolean search = true;
    public boolean searchMatchAll;
    public boolean sortAfterLoad = true;
    public String searchHint;
    public Constants.FieldSelectDisplayType displayType = Constants.FieldSelectDisplayType.Default;
}
