/*
 * Option row holding a list of selected tree nodes, each with its own list of selected children,
 * and showing their labels as one comma-separated line. setSelectedNodes is the path that replaces
 * the list and rebuilds the display text, and both clear and restoreState go through it. The query
 * methods read either the top-level nodes or the children under them, returning keys, labels,
 * counts or the first match.
 */
package com.dranovan.classifieds.ui.views;

import com.dranovan.classifieds.model.TreeNodeSelectValue;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import widgets.OptionButton;

public class ExpandTreeOptionButton extends OptionButton {

    /**
     * Not null once setSelectedNodes has run, since it turns null into an empty list.
     */
    public ArrayList<TreeNodeSelectValue> selectedNodes = new ArrayList<>();
    public boolean displayChildValues;

    public ExpandTreeOptionButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public final void saveState(Bundle outState, String key) {
        // Saved as Serializable, so everything reachable from a TreeNodeSelectValue must be serializable.
        outState.putSerializable(key, selectedNodes);
    }

    @Override
    public final void restoreState(Bundle restoredState, String key) {
        // getSerializable gives null for a missing key, which setSelectedNodes turns into an empty
        // selection.
        setSelectedNodes((ArrayList<TreeNodeSelectValue>) restoredState.getSerializable(key));
    }

    @Override
    public final boolean isEmpty() {
        return (selectedNodes == null || selectedNodes.size() == 0);
    }

    /**
     * Flattens the children of every selected node in order. For node A with children X and Y and
     * node B with none, it returns the keys of X and Y.
     */
    public List<String> getChildKeysForMultiValue(){
        ArrayList<String> keys = new ArrayList<>();
        for(TreeNodeSelectValue node: this.selectedNodes){
            for(TreeNodeSelectValue child: node.children){
                keys.add(child.option.key);
            }
        }
        return keys;
    }
    /**
     * Returns null when no selected node has children. With A(X, Y) and B() it returns A.
     */
    public TreeNodeSelectValue getFirstParentHavingSelectedChild(){
        for(TreeNodeSelectValue node: this.selectedNodes){
            if(node.children.size() > 0){
                return node;
            }
        }
        return null;
    }

    /**
     * Like getFirstParentHavingSelectedChild, but returns that node's first child; with A(X, Y)
     * and B() this is X.
     */
    public TreeNodeSelectValue getFirstSelectedChildNode(){
        for(TreeNodeSelectValue node: this.selectedNodes){
            if(node.children.size() > 0){
                return node.children.get(0);
            }
        }
        return null;
    }

    /**
     * Returns only the top-level nodes' keys, ignoring their children.
     */
    public List<String> getKeysForMultiValue(){
        ArrayList<String> keys = new ArrayList<>();
        for(TreeNodeSelectValue node: this.selectedNodes){
            keys.add(node.option.key);
        }
        return keys;
    }

    /**
     * Counts children across all nodes, giving 2 for A(X, Y) and B().
     */
    public int getNumSelectedChildren(){
        int numSelectedChildren = 0;
        for(TreeNodeSelectValue node: this.selectedNodes){
            for(TreeNodeSelectValue child: node.children){
                numSelectedChildren++;
            }
        }
        return numSelectedChildren;
    }

    @Override
    public View getRootView() {
        return super.getRootViewCompat();
    }

    /**
     * Only stored. It affects the display text at the next setSelectedNodes call, not now.
     */
    public void setDisplayChildValues(boolean displayChildValues) {
        this.displayChildValues = displayChildValues;
    }

    /**
     * Returns the held list itself, so changing it bypasses the display update.
     */
    public ArrayList<TreeNodeSelectValue> getSelectedNodes() {
        return selectedNodes;
    }

    /**
     * Returns top-level labels whatever displayChildValues is set to.
     */
    public ArrayList<String> getValuesAsStrings() {
        ArrayList<String> values = new ArrayList<>();
        if (selectedNodes != null) {
            for (TreeNodeSelectValue node : selectedNodes) {
                values.add(node.option.label);
            }
        }
        return values;
    }

    private TreeNodeSelectValue getFirstSelectedValue(){
        if(selectedNodes.size() > 0){
            return selectedNodes.get(0);
        }
        return null;
    }

    /**
     * Stores the caller's list without copying it. With displayChildValues off, A(X, Y) and B()
     * display "A, B". With it on they display "X, Y", since B has no children to show.
     */
    public void setSelectedNodes(ArrayList<TreeNodeSelectValue> selectedNodes) {
        if(selectedNodes == null){
            this.selectedNodes = new ArrayList<>();
        } else{
            this.selectedNodes = selectedNodes;
        }
        final ArrayList<String> values = new ArrayList<>(this.selectedNodes.size());
        final StringBuilder builder = new StringBuilder();
        for(TreeNodeSelectValue node: this.selectedNodes){
            if(displayChildValues){
                for(TreeNodeSelectValue child: node.children){
                    values.add(child.option.label);
                }
            } else{
                values.add(node.option.label);
            }

        }
        // The separator goes only between values, never before the first one.
        for (String value: values) {
            if (builder.length() > 0) {
                builder.append(", ");
            }
            builder.append(value);
        }
        setDisplayText(builder.toString());
    }

    @Override
    public void clear() {
        setSelectedNodes(new ArrayList<>());
    }

    // used by fragment/RefineCarsFragment.java
    /** Whether a value is chosen under any chosen node (a model under a make). */
    public boolean hasAnyChildNodesSet() {
        return getFirstSelectedChildNode() != null;
    }
}
