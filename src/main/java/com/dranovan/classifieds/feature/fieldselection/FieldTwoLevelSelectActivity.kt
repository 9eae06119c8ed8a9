/*
 * Shows a tree of options as a flat list in which an expanded row is also a selected row: choosing
 * a row inserts its children beneath it, and choosing it again removes every deeper row that
 * follows. onCreate reads the parent and previously selected trees from shared app data, and
 * onDestroy clears them; rows refer to tree nodes only through weak references. Intent flags can
 * sort, auto-expand or lock parent rows. They can also make selections in listed groups exclude
 * each other, and require each selected parent to have a selected child before the OK action
 * returns the selected tree as EXTRA_RESULT.
 */
package com.dranovan.classifieds.feature.fieldselection

import ui.SchemaProvider

import options.ApplyResult
import com.dranovan.classifieds.model.TreeNodeSelectValue

import selection.SelectionItem

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.ListView

import com.dranovan.classifieds.R

import dagger.hilt.android.AndroidEntryPoint

import appdata.AppDataImpl

import java.lang.ref.WeakReference

import base.BaseActivity

import com.dranovan.classifieds.helper.DialogHelper

@AndroidEntryPoint
class FieldTwoLevelSelectActivity() : BaseActivity(), AdapterView.OnItemClickListener {
    /**
     * Group keys in which only one row may be expanded at a time. This is null when the intent
     * carries no group list, and when it is null or empty the list uses multiple-choice check
     * marks instead.
     */
    private var mutuallyExclusiveGroups: HashSet<String>? = null
    /**
     * Top-level nodes, shared with the caller through AppDataImpl and sorted in place when
     * sortParentAlpha is set.
     */
    private var parentItems: ArrayList<TreeNodeSelectValue>? = null
    private var selectedItems: ArrayList<TreeNodeSelectValue>? = null
    private var listView: ListView? = null
    /**
     * Holds the flat rows. Each SelectionItem has a level (0 for parents), an expanded flag and a
     * weak reference to its node, and expandItem inserts children directly below their row.
     */
    private lateinit var adapter: SchemaProvider
    /**
     * Set from intent extras in onCreate. With requireQuantity, the OK action demands a selected
     * child under every selected parent.
     */
    private var requireQuantity = false
    private var expandParents = false
    private var sortParentAlpha = false
    private var parentSelectable = true
    /**
     * Node behind the leading placeholder row. The row only holds a WeakReference to it, so this
     * field keeps it reachable.
     */
    private val emptyEntry = TreeNodeSelectValue()
    override val layoutResId: Int = R.layout.activity_field_select

    /**
     * True when selections are independent. Only then does the class keep ListView check marks in
     * sync with expanded rows.
     */
    private val hasNoExclusiveGroups: Boolean
        /**
         * Predicate that determines if there will need to be any logic handling mutual exclusivity between selected items.
         */
        get() = (mutuallyExclusiveGroups == null ||
                        mutuallyExclusiveGroups!!.isEmpty())

    /**
     * Shared data and extras are read first because the row building depends on them. Parent rows
     * are added, rows matching selectedItems are re-expanded recursively, and with
     * EXTRA_EXPAND_PARENTS the remaining parents are expanded too.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showBackButton = true
        setupToolbar(null)
        findViewById<View>(R.id.danu_container).visibility = View.GONE
        // Load inputs
        val mutuallyExclusiveGroupList = intent.getSerializableExtra("EXTRA_MUTUALLY_EXCLUSIVE_SELECTION_GROUPS") as ArrayList<String>?
        if (mutuallyExclusiveGroupList != null) {
            // Copied into a set so selectItem can look up a row's groupKey directly.
            mutuallyExclusiveGroups = HashSet()
            for (group in mutuallyExclusiveGroupList) {
                mutuallyExclusiveGroups!!.add(group)
            }
        }
        // The caller must place both lists in AppDataImpl before launching this screen. They are
        // read here and set to null in onDestroy.
        parentItems = (appData as AppDataImpl).twoLevelParentItems
        selectedItems = (appData as AppDataImpl).twoLevelSelectedItems
        val title = intent.getStringExtra("EXTRA_ACTIVITY_TITLE")
        if (title != null) {
            setTitleText(title)
        }
        expandParents = intent.getBooleanExtra("EXTRA_EXPAND_PARENTS", false)
        sortParentAlpha = intent.getBooleanExtra("EXTRA_SORT_PARENT_ALPHA", false)
        // Defaults to true, so parent rows can be selected unless the caller passes false.
        parentSelectable = intent.getBooleanExtra("EXTRA_PARENT_SELECTABLE", true)
        requireQuantity = intent.getBooleanExtra("EXTRA_REQUIRE_QUANTITY", false)
        // Init ListView with empty adapter
        listView = findViewById<View>(R.id.lslv_listview) as ListView
        adapter = SchemaProvider(this, this)
        listView?.adapter = adapter
        listView?.onItemClickListener = this
        // With exclusive groups the default choice mode stays, and this class never calls
        // setItemChecked.
        if (hasNoExclusiveGroups) {
            listView?.choiceMode = AbsListView.CHOICE_MODE_MULTIPLE
        }
        // Set parent items
        if (sortParentAlpha) {
            // Sorting in place also reorders the caller's shared list. compareBy puts null names
            // first.
            parentItems?.let { items ->
                items.sortWith(compareBy<TreeNodeSelectValue> { it.category?.name })
            }
        }
        // Leading row with an empty entry; clicks on position 0 are ignored.
        val parent = SelectionItem().apply {
            item = WeakReference(emptyEntry)
            level = ROOT_LEVEL
            isExpanded = false
        }
        adapter.add(parent)
        parentItems?.forEach { parentItem ->
            val item = SelectionItem().apply {
                isExpanded = false
                this.item = WeakReference(parentItem)
                level = ROOT_LEVEL
            }
            adapter.add(item)
        }
        // Set child items
        selectedItems?.forEach { parentItem ->
            for (i in 0 until adapter.count) {
                // For each previously selected parent, finds the root row with the same category
                // name and marks it expanded. It then inserts the children, passing the selected
                // node so that matching children are expanded recursively.
                val s_item = adapter.getItem(i)!!
                val storedItem = s_item.item!!.get()!!.category
                // Rows whose node has no category are skipped.
                if (storedItem != null && s_item.level == ROOT_LEVEL) {
                    val category = storedItem.name
                    if (category == parentItem.category.name) {
                        s_item.isExpanded = true
                        expandItem(ROOT_LEVEL + 1, i, parentItem)
                    }
                }
            }
        }
        // Auto-expand any parent items that are left.
        if (expandParents) {
            // The scan repeats once per parent item and re-reads adapter.count each time. Each
            // selectItem inserts rows, which can push later roots past the range fixed when that
            // inner scan began. selectItem marks a row expanded, so no root is expanded twice
            // across passes.
            for (j in parentItems!!.indices) {
                for (i in 0 until adapter.count) {
                    val s_item = adapter.getItem(i)!!
                    if (s_item.level == ROOT_LEVEL && !s_item.isExpanded) {
                        selectItem(i)
                    }
                }
            }
        }
        adapter.notifyDataSetChanged()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_field_select, menu)
        return true
    }

    override fun onDestroy() {
        // Clears the shared lists read in onCreate, so they must be set again before this screen
        // is started anew.
        super.onDestroy()
        (appData as AppDataImpl).twoLevelParentItems = null
        (appData as AppDataImpl).twoLevelSelectedItems = null
    }

    /**
     * Position 0 is the placeholder row and is ignored. Clicking an expanded row collapses it; any
     * other row is expanded, which selects it.
     */
    override fun onItemClick(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
        if (position != 0) {
            val item = adapter.getItem(position)!!
            // In multiple-choice mode the ListView has already toggled the check on click, so a
            // locked parent is unchecked again before returning.
            if (item.level == ROOT_LEVEL && !parentSelectable) {
                if (hasNoExclusiveGroups) {
                    listView!!.setItemChecked(position, false)
                }
                return
            }
            if (!item.isExpanded) {
                selectItem(position)
            } else {
                collapseItem(position)
            }
            adapter.notifyDataSetChanged()
        }
    }

    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.field_select_ok) {
            // Without requireQuantity no check runs and success starts true.
            var success = !requireQuantity
            if (!success) {
                var quantityError = false
                // Holds the last expanded root not yet covered by an expanded child. It is flagged
                // when another expanded root or the end of the list comes first.
                var lastParent: SelectionItem? = null

                // Ensure that if quantity is required - we enforce it.
                for (a in 0 until adapter.count) {
                    val currentItem = adapter.getItem(a)!!
                    var nextItem : SelectionItem? = null
                    if (a + 1 < adapter.count) {
                        nextItem = adapter.getItem(a + 1)
                    }
                    // Example: rows R1 expanded, C1, C2 expanded, R2 expanded, C3. R1 becomes
                    // pending, C2 clears it, and R2 becomes pending. C3 is not expanded, so after
                    // the loop R2 is highlighted and the alert appears.
                    val isLastNodeInParentGroup = nextItem == null || nextItem.level == 0
                    // An expanded root directly followed by another root or the end has no child
                    // rows. It flags only a still-pending earlier parent and is not flagged
                    // itself.
                    val isUsedAtLowestLevel = currentItem.isExpanded && isLastNodeInParentGroup && currentItem.level == 0
                    if (isUsedAtLowestLevel) {
                        if (lastParent != null) {
                            lastParent.shouldHighlight = true
                            quantityError = true
                            lastParent = null
                        }
                    } else if (currentItem.isExpanded && currentItem.level == 0) { // A pending parent that was left without children gets flagged.

                        if (lastParent != null) {
                            lastParent.shouldHighlight = true
                            quantityError = true
                        }
                        lastParent = currentItem
                    } else if (currentItem.isExpanded && currentItem.level > 0) { // A selected child covers its parent.

                        lastParent = null
                    }
                }
                if (lastParent != null) { // Need to handle case if last parent was used without children.
                    lastParent.shouldHighlight = true
                    quantityError = true
                }
                if (quantityError) {
                    DialogHelper.showAlert(
                        this,
                        resources.getString(R.string.compounded_quantity),
                        resources.getString(R.string.quantity_error_required_message)
                    )
                    // Redraws so the highlighted parents show.
                    adapter.notifyDataSetChanged()
                }
                success = !quantityError
            }
            if (success) {
                val result = Intent()
                // Setup results
                val retArray = ArrayList<TreeNodeSelectValue?>()
                var root: TreeNodeSelectValue? = null
                var i = 0
                while (i < adapter.count) {
                    val item = adapter.getItem(i)!!
                    if (item.isExpanded) {
                        val l = TreeNodeSelectValue()
                        // Rows whose weak reference is cleared or whose node has no category are
                        // skipped.
                        if (item.item!!.get() != null && item.item!!.get()!!.category != null) {
                            val ape = ApplyResult()
                            ape.name = item.item!!.get()!!.category.name
                            ape.value = item.item!!.get()!!.category.value
                            val quantity: String? = ape.value
                            if (ape.name != null && quantity != null) {
                                l.category = ape
                                if (item.level > 0) {
                                    root?.addChild(l)
                                } else {
                                    root?.let { retArray.add(it) }
                                    root = l
                                }
                            } else if (item.level == 0) {
                                root?.let { retArray.add(it) }
                                root = null
                            }
                        }
                    }
                    i++
                }
                root?.let { retArray.add(it) }
                // The ArrayList is passed through the Serializable overload of putExtra.
                result.putExtra("EXTRA_RESULT", retArray)
                setResult(RESULT_OK, result)
                finish()
            }
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Inserts the children of the node at position directly below it, in order, at the given
     * level. When parent, a previously selected node, is given, each later row at that level whose
     * name matches one of parent's children is expanded recursively with that child, rebuilding a
     * saved selection to any depth. Without exclusive groups, all expanded rows after position are
     * then checked.
     */
    private fun expandItem(level: Int, position: Int, parent: TreeNodeSelectValue?) {
        val item = adapter.getItem(position)!!
        val sub = item.item!!.get()!!.children
        for (i in sub.indices) {
            val newItem = SelectionItem().apply {
                isExpanded = false
                this.item = WeakReference(item.item!!.get()!!.children[i])
                this.level = level
            }
            // Example: a row at 4 with three children gets them at 5, 6 and 7.
            adapter.insert(newItem, position + i + 1)
        }

        // Expand the children that match the given selection.
        if (parent != null) {
            for (i in parent.children.indices) {
                val cc = parent.children[i]
                // The scan runs to the end of the list, not just this row's block, so a same-level
                // row with the same name under a later parent also matches.
                for (j in position + 1 until adapter.count) {
                    val childItem = adapter.getItem(j)!!
                    if (childItem.level == level) {
                        val be = childItem.item!!.get()!!.category
                        if (be.name == cc.category.name) {
                            childItem.isExpanded = true
                            expandItem(level + 1, j, cc)
                        }
                    }
                }
            }
        }
        adapter.notifyDataSetChanged()
        if (hasNoExclusiveGroups && parent != null) {
            for (i in parent.children.indices) {
                // Repeated once per child of parent; every pass sets the same checks.
                for (j in position + 1 until adapter.count) {
                    val childItem = adapter.getItem(j)!!
                    if (childItem.isExpanded) {
                        listView!!.setItemChecked(j, true)
                    }
                }
            }
        }
    }

    /**
     * Removes following rows deeper than this one, stopping at the first row at the same or a
     * shallower level, then clears the expanded flag. A row that is not expanded is left
     * untouched.
     */
    private fun collapseItem(position: Int) {
        val item = adapter.getItem(position)!!
        if (item.isExpanded) {
            // Each removal moves the next row into the same index.
            val j = position + 1
            while (j < adapter.count) {
                val child = adapter.getItem(j)!!
                if (child.level <= item.level) {
                    break
                }
                adapter.remove(child)
            }
            item.isExpanded = false
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Expands the row at position unless it is already expanded. If its groupKey is an exclusive
     * group, the first expanded row with that key is collapsed first. shift records how many rows
     * that removed above position, so the later steps still address the same row.
     */
    private fun selectItem(position: Int) {
        val item = adapter.getItem(position)
        if (item != null) {
            var shift = 0
            // Check if this item is selected and any mutually exclusive groups are in place that will have
            // to be cleared first.
            if (item.item!!.get() != null) {
                val type = item.item!!.get()!!.category
                if (type != null) {
                    val familyId = type.groupKey
                    if (mutuallyExclusiveGroups != null && familyId != null && mutuallyExclusiveGroups!!.contains(familyId)) {
                        for (i in 0 until adapter.count) {
                            val subItem = adapter.getItem(i)
                            if (subItem != null && subItem.item!!.get() != null) {
                                val subDropDown = subItem.item!!.get()!!.category
                                if (subDropDown != null) {
                                    val subFamilyId = subDropDown.groupKey
                                    if (subItem.isExpanded && (subFamilyId != null

                                                    ) && familyId == subFamilyId) {
                                        val countBefore = adapter.count
                                        collapseItem(i)
                                        // Example: an expanded row at 2 with three child rows,
                                        // then a click at 8. The count drops by 3, shift is 3, and
                                        // the clicked row is now at 5. A collapse below position
                                        // does not move it.
                                        if (i < position) {
                                            shift = countBefore - adapter.count
                                        }
                                        break
                                    }
                                }
                            }
                        }
                    }
                }
            }
            if (!item.isExpanded) {
                if (requireQuantity) {
                    // Only child selections clear highlights, since a selected child is what
                    // satisfies the quantity check.
                    if (item.level > ROOT_LEVEL) {
                        // Clear the quantity highlight on parent rows from this position up.
                        var adaptedText = false
                        for (parent in position - shift downTo 0) {
                            val parentItem = adapter.getItem(parent)!!
                            if (parentItem.level == ROOT_LEVEL && parentItem.shouldHighlight) {
                                parentItem.shouldHighlight = false
                                adaptedText = true
                            }
                        }
                        if (adaptedText) {
                            adapter.notifyDataSetChanged()
                        }
                    }
                }
                // With a null parent, only direct children are inserted and none are pre-expanded.
                // The flag is set afterwards because expandItem does not read it.
                expandItem(item.level + 1, position - shift, null)
                item.isExpanded = true
            }
        }
    }

    companion object {
        /**
         * Level of top-level parent rows. The OK handler compares against the literal 0, which
         * equals it.
         */
        private const val ROOT_LEVEL = 0
    }
}
