/*
 * Lets the user pick values from a tree passed in the intent, shown as one flat list. Row 0 is a
 * prompt row and the top-level nodes follow at depth 0. Selecting a row inserts its children right
 * below it at the next depth, and deselecting removes every deeper row that follows. Each row is a
 * ListItem holding a weak reference to its node plus depth and selection flags, and the initial
 * selection is replayed by name on load. The done menu item validates, when a quantity is
 * required, that each selected top-level row has a selected child, then returns a freshly built
 * tree of the selected rows. Keys in the mutually exclusive group set make selecting a row
 * deselect another selected row with the same group key, and their presence turns off the list's
 * multiple-choice mode.
 */
package com.dranovan.classifieds.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.dranovan.classifieds.R;
import com.dranovan.classifieds.helper.DialogHelper;
import com.dranovan.classifieds.helper.ListItemViewHelper;
import com.dranovan.classifieds.model.SelectValue;
import com.dranovan.classifieds.model.TreeNodeSelectValue;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

public class FieldTwoLevelSelectActivity extends BaseActivity implements
        AdapterView.OnItemClickListener {


    /**
     * Intent keys. The list, the initial values and the result are ArrayLists of
     * TreeNodeSelectValue passed as Serializable, and the group extra is an ArrayList of String.
     * The rest are a title string and boolean flags.
     */
    public static final String EXTRA_RESULT = "EXTRA_RESULT";
    public static final String EXTRA_LIST_ITEMS = "EXTRA_LIST_ITEMS";
    public static final String EXTRA_INITIAL_VALUES = "EXTRA_INITIAL_VALUES";
    public static final String EXTRA_ACTIVITY_TITLE = "EXTRA_ACTIVITY_TITLE";
    public static final String EXTRA_EXPAND_PARENTS = "EXTRA_EXPAND_PARENTS";
    public static final String EXTRA_PARENT_SELECTABLE = "EXTRA_PARENT_SELECTABLE";
    public static final String EXTRA_MUTUALLY_EXCLUSIVE_SELECTION_GROUPS =
            "EXTRA_MUTUALLY_EXCLUSIVE_SELECTION_GROUPS";
    public static final String EXTRA_SORT_PARENT_ALPHA = "EXTRA_SORT_PARENT_ALPHA";
    public static final String EXTRA_REQUIRE_QUANTITY = "EXTRA_REQUIRE_QUANTITY";

    /**
     * Row 0 is always the prompt row. Every other row's children sit directly after it, so a row's
     * subtree is the contiguous run of deeper rows that follows it.
     */
    protected SelectValueAdapter mAdapter;
    private ListView mListView;
    /**
     * Top-level nodes from the intent; rows hold only weak references, so this list keeps the
     * top-level nodes reachable.
     */
    private ArrayList<TreeNodeSelectValue> mListItems;
    private ArrayList<TreeNodeSelectValue> mInitialSelection;
    /**
     * Null or empty means multi-select; any key present switches the screen to exclusive-by-group
     * selection.
     */
    private HashSet<String> mMutuallyExclusiveSelectionGroups;
    private boolean mExpandParents = false;
    private boolean mSortParentAlpha = false;
    /**
     * When false, clicks on depth-0 rows are ignored, so those rows change only through the
     * initial selection or parent expansion.
     */
    private boolean mParentSelectable = true;
    private boolean mRequireQuantity;
    // Keeps the prompt row's value reachable while its row holds only a weak reference.
    private TreeNodeSelectValue mSelectAllValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setEnableSiftScienceCalls(true);
        initActionBarClose();
        findViewById(R.id.category_search_field).setVisibility(View.GONE);
        // Copied into a set for the contains lookups in selectRow; duplicate keys collapse.
        ArrayList<String> mutuallyExclusiveSelectionGroups = (ArrayList<String>) getIntent()
                .getSerializableExtra(
                EXTRA_MUTUALLY_EXCLUSIVE_SELECTION_GROUPS);
        if (mutuallyExclusiveSelectionGroups != null) {
            mMutuallyExclusiveSelectionGroups = new HashSet<>();
            for (String group : mutuallyExclusiveSelectionGroups) {
                mMutuallyExclusiveSelectionGroups.add(group);
            }
        }
        mInitialSelection = (ArrayList<TreeNodeSelectValue>) getIntent()
                .getSerializableExtra(EXTRA_INITIAL_VALUES);
        mListItems = (ArrayList<TreeNodeSelectValue>) getIntent()
                .getSerializableExtra(EXTRA_LIST_ITEMS);
        String title = getIntent().getStringExtra(EXTRA_ACTIVITY_TITLE);
        if (title != null) {
            setActionBarTitle(title);
        }
        mExpandParents = getIntent().getBooleanExtra(EXTRA_EXPAND_PARENTS, false);
        mSortParentAlpha = getIntent().getBooleanExtra(EXTRA_SORT_PARENT_ALPHA, false);
        mParentSelectable = getIntent().getBooleanExtra(EXTRA_PARENT_SELECTABLE, true);
        mRequireQuantity = getIntent().getBooleanExtra(EXTRA_REQUIRE_QUANTITY, false);

        mListView = findViewById(R.id.value_list);
        mAdapter = new SelectValueAdapter(this, R.layout.list_item_select_value);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        // The ListView's own checked state is kept only in multi-select mode, and every
        // setItemChecked call below is guarded the same way.
        if (isMultiSelect()) {
            mListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        }

        loadData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_field_value_select, menu);
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_field_category_subcategory_select;
    }

    private boolean isMultiSelect() {
        return mMutuallyExclusiveSelectionGroups == null || mMutuallyExclusiveSelectionGroups
                .isEmpty();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean isHandled = true;
        if (menuItem.getItemId() == R.id.menu_done) {
            returnSelectedOptions();
        } else {
            isHandled = super.onOptionsItemSelected(menuItem);
        }
        return isHandled;
    }

    /**
     * Fills the adapter in a fixed order: optional sort, prompt row, top-level rows, replay of the
     * initial selection, optional expansion of all parents, then one notify. The replay must run
     * after the top-level rows exist because it finds them by position.
     */
    private void loadData() {
        // Sorting needs the list extra to be present.
        if (mSortParentAlpha) {
            // Items with a display name come first, ordered by it; the rest are ordered by key.
            Collections.sort(mListItems, new Comparator<TreeNodeSelectValue>() {
                @Override
                public int compare(TreeNodeSelectValue lhs, TreeNodeSelectValue rhs) {
                    if (lhs.getValue().displayName != null && rhs
                            .getValue().displayName != null) {
                        return lhs.getValue().displayName.compareTo(rhs.getValue().displayName);
                    } else if (lhs.getValue().displayName != null) {
                        return -1;
                    } else if (rhs.getValue().displayName != null) {
                        return 1;
                    } else {
                        return lhs.getValue().key.compareTo(rhs.getValue().key);
                    }
                }
            });
        }
        // The prompt row takes position 0, which onItemClick ignores and getItemViewType draws
        // with its own layout.
        ListItem selectAllListItem = new ListItem();
        mSelectAllValue = new TreeNodeSelectValue();
        selectAllListItem.data = new WeakReference<>(mSelectAllValue);
        selectAllListItem.depth = 0;
        selectAllListItem.isSelected = false;
        mAdapter.add(selectAllListItem);
        if (mListItems != null) {
            for (TreeNodeSelectValue data : mListItems) {
                ListItem listItem = new ListItem();
                listItem.isSelected = false;
                listItem.data = new WeakReference<>(data);
                listItem.depth = 0;
                mAdapter.add(listItem);
            }
        }
        // Each initial node is matched by name to a depth-0 row, which is marked selected and
        // expanded, with the initial node's own children marked in turn. Example: rows [prompt,
        // P1, P2] and initial [P2 holding c] select P2 at 2, insert P2's children from 3, then
        // select and expand the row named c.
        if (mInitialSelection != null) {
            for (TreeNodeSelectValue selectedCategory : mInitialSelection) {
                for (int i = 0; i < mAdapter.getCount(); i++) {
                    ListItem listItem = mAdapter.getItem(i);
                    SelectValue selectValue = listItem.data.get().getValue();
                    if (selectValue != null && listItem.depth == 0 && selectValue.name
                            .equals(selectedCategory.getValue().name)) {
                        listItem.isSelected = true;
                        loadChildData(1, i, selectedCategory);
                    }
                }
            }
        }
        // Each pass selects, and so expands, every depth-0 row still unselected. The outer loop
        // repeats the pass once per top-level item, and it needs the list extra to be present.
        if (mExpandParents) {
            for (int i = 0; i < mListItems.size(); i++) {
                for (int j = 0; j < mAdapter.getCount(); j++) {
                    ListItem listItem = mAdapter.getItem(j);
                    if (listItem.depth == 0 && !listItem.isSelected) {
                        selectRow(j);
                    }
                }
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Inserts the children of the row at position directly after it, in child order, at the given
     * depth. When selectedCategory is given, rows at that depth named like its children are marked
     * selected and expanded recursively with the matching child, so a whole saved branch is
     * restored. Example: row P at 2 with children a and b gives a at 3 and b at 4 at depth 1; if a
     * is then expanded, its children go to 4 onward and b moves down.
     */
    private void loadChildData(int depth, int position, TreeNodeSelectValue selectedCategory) {
        ListItem listItem = mAdapter.getItem(position);

        for (int i = 0; i < listItem.data.get().getChildCount(); i++) {
            ListItem childListItem = new ListItem();
            childListItem.isSelected = false;
            childListItem.data = new WeakReference<>(listItem.data.get().getChild(i));
            childListItem.depth = depth;
            mAdapter.insert(childListItem, position + i + 1);
        }

        if (selectedCategory != null) {
            for (int i = 0; i < selectedCategory.getChildCount(); i++) {
                TreeNodeSelectValue child = selectedCategory.getChild(i);
                // The scan starts after the parent and runs to the end of the list, comparing
                // names only among rows at the same depth.
                for (int j = position + 1; j < mAdapter.getCount(); j++) {
                    ListItem childListItem = mAdapter.getItem(j);
                    if (childListItem.depth == depth && childListItem.data.get()
                            .getValue().name
                            .equals(child.getValue().name)) {
                        childListItem.isSelected = true;
                        loadChildData(depth + 1, j, child);
                    }
                }
            }
        }
        mAdapter.notifyDataSetChanged();

        // Mirrors isSelected into the ListView's checked state for every selected row below
        // position.
        if (isMultiSelect()) {
            //Select the rows in the list view
            if (selectedCategory != null) {
                for (int i = 0; i < selectedCategory.getChildCount(); i++) {
                    for (int j = position + 1; j < mAdapter.getCount(); j++) {
                        ListItem childListItem = mAdapter.getItem(j);
                        if (childListItem.isSelected) {
                            mListView.setItemChecked(j, true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Only enforced when a quantity is required. A selected depth-0 row with child rows below it
     * stays pending until a selected deeper row is seen. If another selected depth-0 row or the
     * end of the list comes first, the pending row gets error and the check fails. Example: P1
     * selected, a selected, P2 selected, b unselected: a clears P1, P2 is still pending at the
     * end, so P2 is flagged and false is returned.
     */
    private boolean validate(boolean showAlerts) {
        if (!mRequireQuantity) {
            return true;
        }
        boolean success = true;
        ListItem potentialHeader = null;
        for (int i = 0; i < mAdapter.getCount(); i++) {

            ListItem item = mAdapter.getItem(i);
            ListItem nextItem = null;
            if (i + 1 < mAdapter.getCount()) {
                nextItem = mAdapter.getItem(i + 1);
            }

            //Catch a selected Header with no Children listed after it
            if (item.isSelected && item.depth == 0 && ((nextItem != null && nextItem.depth == 0)
                    || nextItem == null)) {
                // Reached for a selected depth-0 row followed directly by another depth-0 row or
                // by the end, that is, one with no child rows. It is not flagged itself and does
                // not become pending, but an earlier pending row is flagged.
                if (potentialHeader != null) {
                    potentialHeader.error = true;
                    success = false;
                }
            }
            //Check for selected Headers
            else if (item.isSelected && item.depth == 0) {
                //If we already found a potential header object, flag it as a failure
                if (potentialHeader != null) {
                    potentialHeader.error = true;
                    success = false;
                }
                //Reset potential Header object
                potentialHeader = item;
            }
            //Check for selected Children
            else if (item.isSelected && item.depth > 0) {
                //Reset potential Header object
                potentialHeader = null;
            }
        }
        if (potentialHeader != null) {
            potentialHeader.error = true;
            success = false;
        }

        if (!success) {
            if (showAlerts) {
                DialogHelper.showAlert(this,
                        getResources().getString(R.string.required_fields),
                        getResources().getString(R.string.please_specify_a_capacity));
            }

            // Rebinds the rows since error flags changed.
            mAdapter.notifyDataSetChanged();
        }
        return success;
    }

    /**
     * Nothing is returned while validation fails; the alert is shown and the screen stays open.
     */
    private void returnSelectedOptions() {
        if (validate(true)) {
            Intent returnData = new Intent();
            returnData.putExtra(EXTRA_RESULT, mAdapter.getSelectedValues());
            setResult(RESULT_OK, returnData);
            finish();
        }
    }

    /**
     * Selects the row at position, inserting its children below it. For a row whose group key is
     * in the exclusive set, the first other selected row with that key is deselected first. That
     * removes its child rows, which may sit above this row, so the position is looked up again.
     * Example: this row at 7 and a selected row at 2 with 3 children: after deselecting, this row
     * is at 4.
     */
    private void selectRow(int position) {
        ListItem listItem = mAdapter.getItem(position);
        if (listItem != null) {
            if (listItem.data.get() != null && listItem.data.get().getValue() != null) {
                String groupKey = listItem.data.get().getValue().groupKey;
                if (mMutuallyExclusiveSelectionGroups != null && groupKey != null) {
                    if (mMutuallyExclusiveSelectionGroups.contains(groupKey)) {
                        //unselect the other item with the same group key
                        for (int i = 0; i < mAdapter.getCount(); i++) {
                            ListItem otherListItem = mAdapter.getItem(i);
                            if (otherListItem != null && otherListItem.data.get() != null) {
                                SelectValue selectValue = otherListItem.data.get().getValue();
                                if (selectValue != null) {
                                    String otherGroupKey = selectValue.groupKey;
                                    if (otherListItem.isSelected && otherGroupKey != null) {
                                        if (groupKey.equals(otherGroupKey)) {
                                            deselectRow(i);
                                            position = mAdapter.getPosition(listItem);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // An already-selected row is left as it is; the flag is set after loadChildData, which
            // reads only the row's node and depth.
            if (!listItem.isSelected) {
                checkUpdateValidateRulesForItem(listItem, position);
                loadChildData(listItem.depth + 1, position, null);
                listItem.isSelected = true;
            }
        }
    }

    /**
     * When a quantity is required and a child row is selected, clears the error flag on every
     * depth-0 row from position up to row 0, not only the nearest one. It notifies only if a flag
     * changed.
     */
    private void checkUpdateValidateRulesForItem(ListItem item, int position) {
        if (mRequireQuantity && item != null) {
            if (item.depth > 0) {
                boolean dataChanged = false;
                //a child is being selected. Clear errors on the headers above it
                for (int i = position; i >= 0; i--) {
                    ListItem potentialParent = mAdapter.getItem(i);
                    if (potentialParent.depth == 0 && potentialParent.error) {
                        potentialParent.error = false;
                        dataChanged = true;
                    }
                }
                if (dataChanged) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Deselects the row and removes all deeper rows that directly follow it, which is its whole
     * expanded subtree; other rows keep their own selection.
     */
    private void deselectRow(int position) {
        ListItem listItem = mAdapter.getItem(position);
        if (listItem.isSelected) {
            // removing shifts the next child into the same index
            int i = position + 1;
            int removed = 0;
            while (i < mAdapter.getCount()) {
                ListItem childListItem = mAdapter.getItem(i);
                if (childListItem.depth > listItem.depth) {
                    mAdapter.remove(childListItem);
                    removed++;
                } else {
                    break;
                }
            }
            // Move the ListView's checked state of the rows below up by the removed count.
            if (isMultiSelect() && removed > 0) {
                for (int j = position + 1; j < mAdapter.getCount(); j++) {
                    mListView.setItemChecked(j, mListView.isItemChecked(j + removed));
                }
                // Positions past the new end held the last rows' states and are cleared. Example:
                // position 2, 3 rows removed, 6 rows left: rows 3 to 5 take the states of 6 to 8,
                // then 6 to 8 are cleared.
                for (int j = mAdapter.getCount(); j < mAdapter.getCount() + removed; j++) {
                    mListView.setItemChecked(j, false);
                }
            }
            listItem.isSelected = false;
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Row 0 is ignored. Depth-0 rows that may not be selected are unchecked again, because in
     * multiple-choice mode the ListView has already toggled their check before this call. Other
     * rows toggle between selectRow and deselectRow.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (position == 0) {
            //this is the view select all text.
            return;
        }
        ListItem item = mAdapter.getItem(position);
        if (item.depth == 0 && !mParentSelectable) {
            if (isMultiSelect()) {
                mListView.setItemChecked(position, false);
            }
            return;
        }
        if (!item.isSelected) {
            selectRow(position);
        } else {
            deselectRow(position);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * One list row. data is weak, so the node must be held strongly elsewhere, and depth 0 marks a
     * top-level row. isSelected is this screen's own selection flag, kept apart from the
     * ListView's checked state. error is set by validate and cleared when a child row is selected.
     */
    protected static class ListItem {

        public WeakReference<TreeNodeSelectValue> data;
        public int depth;
        public boolean isSelected;
        public boolean error;
    }

    /**
     * Three view types: the prompt at row 0, depth-0 rows, and deeper rows.
     */
    protected class SelectValueAdapter extends ArrayAdapter<ListItem> {

        public static final int VIEW_TYPE_SELECT_ALL_PROMPT = 0;
        public static final int VIEW_TYPE_SELECT_PARENT_ITEM = 1;
        public static final int VIEW_TYPE_SELECT_CHILD_ITEM = 2;
        public static final int VIEW_TYPE_COUNT = 3;

        public SelectValueAdapter(Context context, int resource) {
            super(context, resource);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = getLayoutInflater();
            int viewType = getItemViewType(position);
            View view = convertView;
            // The prompt row is inflated fresh each time and gets no holder. Other rows reuse
            // convertView through the Holder tag, and the separate view types keep the ListView
            // from handing over a view of another layout.
            if (viewType == VIEW_TYPE_SELECT_ALL_PROMPT) {
                view = inflater.inflate(R.layout.list_item_select_all_that_apply, parent, false);
            } else {
                Holder holder;
                if (view == null) {
                    view = inflater.inflate(R.layout.list_item_select_value, parent, false);
                    holder = new Holder();
                    holder.name = view.findViewById(R.id.value_name);
                    holder.enabledCheck = view.findViewById(R.id.value_check);
                    holder.rootView = view.findViewById(R.id.root_view);
                    holder.divider = view.findViewById(R.id.divider);
                    view.setTag(holder);
                } else {
                    holder = (Holder) view.getTag();
                }

                ListItemViewHelper.Companion.setup(view, holder.divider, position, this.getCount(),
                        getContext());

                ListItem listItem = getItem(position);

                // In multi-select the parent checkbox is hidden; in single-select the checkbox and
                // the activated state follow isSelected.
                if (viewType == VIEW_TYPE_SELECT_PARENT_ITEM) {
                    if (isMultiSelect()) {
                        holder.enabledCheck.setVisibility(View.GONE);
                    } else {
                        holder.enabledCheck.setVisibility(View.VISIBLE);
                        holder.enabledCheck.setChecked(listItem.isSelected);
                        view.setActivated(listItem.isSelected);
                    }
                } else if (viewType == VIEW_TYPE_SELECT_CHILD_ITEM) {
                    // Child rows are indented by one tab width whatever their depth, and always
                    // show a checkbox bound to isSelected.
                    holder.name.setPadding(
                            getResources().getDimensionPixelSize(R.dimen.list_tab_width), 0, 0, 0);
                    holder.enabledCheck.setVisibility(View.VISIBLE);
                    holder.enabledCheck.setChecked(listItem.isSelected);
                    //Activate the row of any selected item if using multi select
                    if (isMultiSelect()) {
                        view.setActivated(listItem.isSelected);
                    }
                }

                holder.name.setText(listItem.data.get().getValue().name);
            }

            return view;
        }

        @Override
        public int getViewTypeCount() {
            return VIEW_TYPE_COUNT;
        }

        /**
         * Row 0 is the prompt; depth above 0 gives the child type and depth 0 the parent type.
         */
        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return VIEW_TYPE_SELECT_ALL_PROMPT;
            } else {
                ListItem item = getItem(position);
                boolean isParentItem = item.depth > 0;
                return isParentItem ? VIEW_TYPE_SELECT_CHILD_ITEM : VIEW_TYPE_SELECT_PARENT_ITEM;
            }
        }

        /**
         * Walks up from the row above position to the nearest depth-0 row. Returns null only when
         * position is 0 or below, since row 0 itself has depth 0.
         */
        public ListItem getParentItemFor(int position) {
            int startIndex = position - 1;
            for (int i = startIndex; i >= 0; i--) {
                ListItem listItem = getItem(i);
                if (listItem.depth == 0) {
                    return listItem;
                }
            }
            return null;
        }


        /**
         * Builds a new tree from the selected rows, copying name, key and the label the form's row
         * shows; rows missing name or key are skipped, with a skipped parent's children. Each selected child row goes to the last selected parent before it,
         * whatever its depth. Example: P1 selected, a selected, b not, P2 selected gives [P1 with
         * a, P2 with none].
         */
        public ArrayList<TreeNodeSelectValue> getSelectedValues() {

            // The parent being built; selected child rows attach to it until the next selected
            // depth-0 row.
            TreeNodeSelectValue finalSelectedValue = null;
            ArrayList<TreeNodeSelectValue> returnValues = new ArrayList<>();
            for (int i = 0; i < getCount(); i++) {
                ListItem listItem = getItem(i);
                if (listItem.isSelected) {
                    TreeNodeSelectValue categoryData = new TreeNodeSelectValue();
                    if (listItem.data.get() != null && listItem.data.get().getValue() != null) {
                        SelectValue selectValue = new SelectValue();
                        selectValue.name = listItem.data.get().getValue().name;
                        selectValue.key = listItem.data.get().getValue().key;
                        selectValue.label = listItem.data.get().getValue().label;
                        if (selectValue.name != null && selectValue.key != null) {
                            categoryData.setValue(selectValue);
                            if (listItem.depth > 0) {
                                //selected parent should already have been constructed. Add to the
                                //last selected parent object
                                if (finalSelectedValue != null) {
                                    finalSelectedValue.addChild(categoryData);
                                }
                            } else {
                                //next parent construct found. Save last parent object and start
                                //building next
                                if (finalSelectedValue != null) {
                                    returnValues.add(finalSelectedValue);
                                }
                                finalSelectedValue = categoryData;
                            }
                        } else if (listItem.depth == 0) {
                            if (finalSelectedValue != null) {
                                returnValues.add(finalSelectedValue);
                            }
                            finalSelectedValue = null;
                        }
                    }
                }
            }
            // The loop adds a parent only when the next one starts, so the last one is added here.
            if (finalSelectedValue != null) {
                returnValues.add(finalSelectedValue);
            }
            return returnValues;
        }


        /**
         * Views cached per recycled row so getView skips findViewById.
         */
        private class Holder {

            View rootView;
            TextView name;
            MaterialCheckBox enabledCheck;
            View divider;
        }
    }
}
