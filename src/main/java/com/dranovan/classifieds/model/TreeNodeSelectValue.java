package com.dranovan.classifieds.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A SelectValue with the values chosen under it (a make and its models, an option and its
 * sub-options), for the two-level pickers. The form row ExpandTreeOptionButton names it a tree
 * node.
 */
public class TreeNodeSelectValue implements Serializable {

    /** The value of this node (the form rows name it option). */
    public SelectValue option;
    public final ArrayList<TreeNodeSelectValue> children = new ArrayList<>();

    public SelectValue getValue() {
        return option;
    }

    public void setValue(SelectValue value) {
        this.option = value;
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
