/*
 * Holds the list of ApplyResult values chosen for an option button and keeps the button's display
 * text in step with it. setSelectedValues is the path every change takes: it stores the list,
 * notifies value-change listeners, then either clears the text or joins the display names with the
 * suffix. The getters read the same stored list, and saveState and restoreState carry it through a
 * Bundle under a key the caller supplies.
 */
package com.dranovan.classifieds.ui.views

import options.ApplyResult
import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.View
import widgets.OptionButton

class ExpandOptionButton: OptionButton {
    
    /**
     * Replaced as a whole by setSelectedValues, which keeps the caller's list object rather than a
     * copy.
     */
    private var selectedValues = arrayListOf<ApplyResult>()
    private val pendingValues = arrayListOf<ApplyResult>()

    var groupId: String? = null

    var suffix: String? = null

    override fun isSelectionEmpty(): Boolean = getSelectedValues().size == 0

    fun getValuesAsStrings(): ArrayList<String>{
        val strings = arrayListOf<String>()

        getSelectedValues().forEach {
            strings.add(it.value)
        }

        return strings
    }

    fun getValueKeysAsStrings(): ArrayList<String>{
        val strings = arrayListOf<String>()
        getSelectedValues().forEach {
            strings.add(it.key)
        }
        return strings
    }

    /**
     * Reads the same list as getSelectedValues; the key getters below build on it and fall back to
     * an empty string or the given default when nothing is chosen.
     */
    fun getFirstSelectedValue() = if (selectedValues.size > 0) selectedValues[0] else null

    fun getFirstSelectedKey() = getFirstSelectedValue()?.key ?: ""

    /** The key of the chosen value (the first), or [defaultValue] when nothing is chosen. */
    fun getKeyForSingleValue(defaultValue: String?): String? = getFirstSelectedValue()?.key ?: defaultValue

    /** As above; a non-null default gives a non-null key. */
    @JvmName("getKeyForSingleValueOrDefault")
    fun getKeyForSingleValue(defaultValue: String): String = getFirstSelectedValue()?.key ?: defaultValue

    /**
     * Builds the same key list as getValueKeysAsStrings; each call returns a new list.
     */
    fun getKeysForMultiValue(): List<String>{
        val keys = ArrayList<String>()
        getSelectedValues().forEach {
            keys.add(it.key)
        }
        return keys
    }

    override fun getSelectedValues() = selectedValues

    override fun setSelectedValues(values: ArrayList<ApplyResult>?) {
        selectedValues = values ?: arrayListOf()
        // Listeners run before the display text is updated. They iterate over a copy, so a
        // listener can add listeners while being notified.
        valueChangeListeners?.toList()?.forEach { it.onValueChanged(this) }
        // A null or empty list clears the text; clearSelection empties selectedValues, which is
        // the list just passed in.
        if (selectedValues.isEmpty()) {
            clearSelection()
            checkPendingValues()
            return
        }
        val sb = StringBuilder()
        // Each item shows its displayName, or its value when that is null or empty, and items are
        // joined with commas; the suffix is added once at the end. An item named "Red" and an
        // unnamed item with value "5", with suffix "km", give "Red, 5 km".
        for (item in selectedValues) {
            if (sb.isNotEmpty()) {
                sb.append(", ")
            }
            val opt = item.displayName
            if (!opt.isNullOrEmpty()) {
                sb.append(opt)
            } else {
                sb.append(item.value)
            }
        }
        if (!suffix.isNullOrEmpty()) {
            sb.append(" $suffix")
        }
        setDisplayText(sb.toString())
        checkPendingValues()
    }

    fun setSelectedValue(value: ApplyResult?) {
        if (value == null) {
            setSelectedValues(null)
        } else {
            setSelectedValues(ArrayList<ApplyResult>().run {
                this.add(value)
                return@run this
            })
        }
    }

    override fun saveState(outState: Bundle, saveKey: String) {
        // Stores the list itself; restoreState reads it back under the same key.
        outState.putSerializable(saveKey, selectedValues)
    }

    override fun restoreState(savedInstanceState: Bundle, saveKey: String) {
        try {
            // The cast only checks that the stored value is an ArrayList. A ClassCastException
            // from the cast or from inside setSelectedValues is caught and ignored.
            val values = savedInstanceState.getSerializable(saveKey) as ArrayList<ApplyResult>?
            setSelectedValues(values)
        } catch (e: ClassCastException) {
        }
    }

    fun clearSelection() {
        // Clears the stored list in place without notifying listeners.
        selectedValues.clear()
        setDisplayText("")
    }

    // Any pending value fails its cast
    fun checkPendingValues() {
        val iterator = pendingValues.iterator()
        if (iterator.hasNext()) {
            iterator.next()
            throw ClassCastException()
        }
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // Re-applies the selection to rebuild the display text after the enabled change, which
        // also notifies the value-change listeners again.
        if (!isSelectionEmpty()) {
            setSelectedValues(selectedValues)
        }
    }

    companion object {
        const val NO_FLAGS = 0

        /** The option button a click came from: the clicked view itself or the nearest one around it. */
        @JvmStatic
        fun getExpandOptionButtonFromView(view: View?): ExpandOptionButton? {
            var current: Any? = view
            // Walks up the parent chain and returns null once it reaches a parent that is not a
            // View, such as the window root.
            while (current is View) {
                if (current is ExpandOptionButton) return current
                current = current.parent
            }
            return null
        }
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    // used by fragment/PlaceAdGeneralFragment.kt, fragment/PlaceAdJobsFragment.java
    /** Told each time the button's chosen values are set. */
    interface OnValueChangeListener {
        fun onValueChanged(expandButton: ExpandOptionButton)
    }

    /**
     * Null until the first listener is added; listeners cannot be removed, and a listener added
     * twice is notified twice.
     */
    private var valueChangeListeners: ArrayList<OnValueChangeListener>? = null

    fun addOnValueChangeListener(listener: OnValueChangeListener) {
        val listeners = valueChangeListeners ?: ArrayList<OnValueChangeListener>().also { valueChangeListeners = it }
        listeners.add(listener)
    }
}
