package com.dranovan.classifieds.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A SelectValue with the values chosen under it (a make and its models, an option and its
 * sub-options), for the two-level pickers.
 */
public class TreeNodeSelectValue implements Serializable {

    private SelectValue value;
    private final ArrayList<TreeNodeSelectValue> children = new ArrayList<>();

    public SelectValue getValue() {
        return value;
    }

    public void setValue(SelectValue value) {
        this.value = value;
    }

    public void addChild(TreeNodeSelectValue child) {
        children.add(child);
    }

    public TreeNodeSelectValue getChild(int index) {
        return children.get(index);
    }

    public int getChildCount() {
        return children.size();
    }

    public ArrayList<TreeNodeSelectValue> getChildren() {
        return children;
    }

    // used by feature/fieldselection/FieldTwoLevelSelectActivity.kt, which names the node's value its category
    public SelectValue getCategory() {
        return getValue();
    }

    public void setCategory(SelectValue category) {
        setValue(category);
    }
}
