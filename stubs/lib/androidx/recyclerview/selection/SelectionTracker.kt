// Stand-in for androidx.recyclerview.selection.SelectionTracker (recyclerview-selection is not
// served): keeps the set of selected keys of a RecyclerView. A long press on an item selects it;
// while anything is selected, a tap toggles the tapped item. Observers hear of each change, the
// items that change are redrawn, and the selection survives a saved instance state.
package androidx.recyclerview.selection

import android.os.Bundle
import android.view.GestureDetector
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

class SelectionTracker<K> private constructor(
    private val selectionId: String,
    private val recyclerView: RecyclerView,
    private val keyProvider: ItemKeyProvider<K>,
    private val detailsLookup: ItemDetailsLookup<K>,
    private val storage: StorageStrategy<K>,
    private val predicate: SelectionPredicate<K>
) {
    private val selected = LinkedHashSet<K>()
    private val observers = mutableListOf<SelectionObserver<K>>()

    val selection: Set<K> get() = selected

    fun hasSelection(): Boolean = selected.isNotEmpty()

    fun isSelected(key: K?): Boolean = key != null && key in selected

    fun select(key: K): Boolean {
        if (key in selected || !predicate.canSetStateForKey(key, true)) return false
        if (!predicate.canSelectMultiple()) {
            selected.toList().forEach { setState(it, false) }
        }
        setState(key, true)
        notifySelectionChanged()
        return true
    }

    fun deselect(key: K): Boolean {
        if (key !in selected || !predicate.canSetStateForKey(key, false)) return false
        setState(key, false)
        notifySelectionChanged()
        return true
    }

    fun clearSelection(): Boolean {
        if (selected.isEmpty()) return false
        selected.toList().forEach { setState(it, false) }
        notifySelectionChanged()
        return true
    }

    fun addObserver(observer: SelectionObserver<K>) {
        observers.add(observer)
    }

    fun onSaveInstanceState(state: Bundle) {
        if (selected.isNotEmpty()) {
            storage.save(state, STATE_PREFIX + selectionId, selected)
        }
    }

    fun onRestoreInstanceState(state: Bundle?) {
        val restored = state?.let { storage.restore(it, STATE_PREFIX + selectionId) } ?: return
        restored.forEach { if (predicate.canSetStateForKey(it, true)) setState(it, true) }
        notifySelectionChanged()
    }

    private fun setState(key: K, isSelected: Boolean) {
        if (isSelected) selected.add(key) else selected.remove(key)
        val position = keyProvider.getPosition(key)
        if (position != RecyclerView.NO_POSITION) {
            recyclerView.adapter?.notifyItemChanged(position)
        }
    }

    private fun notifySelectionChanged() {
        observers.forEach { it.onSelectionChanged() }
    }

    /**
     * Only long press and tap are handled here. The library's tracker also extends a selection by
     * dragging after a long press and by mouse band selection, and this stub does neither.
     */
    private fun attachTouchHandling() {
        val gestures = GestureDetector(recyclerView.context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onLongPress(e: MotionEvent) {
                val details = detailsLookup.getItemDetails(e) ?: return
                val key = details.getSelectionKey() ?: return
                if (predicate.canSetStateAtPosition(details.getPosition(), true)) select(key)
            }

            override fun onSingleTapUp(e: MotionEvent): Boolean {
                if (!hasSelection()) return false
                val details = detailsLookup.getItemDetails(e) ?: return false
                val key = details.getSelectionKey() ?: return false
                val nextState = key !in selected
                if (!predicate.canSetStateAtPosition(details.getPosition(), nextState)) return false
                return if (nextState) select(key) else deselect(key)
            }
        })
        recyclerView.addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                gestures.onTouchEvent(e)
                return false
            }
        })
    }

    abstract class SelectionPredicate<K> {
        abstract fun canSetStateForKey(key: K, nextState: Boolean): Boolean

        abstract fun canSetStateAtPosition(position: Int, nextState: Boolean): Boolean

        abstract fun canSelectMultiple(): Boolean
    }

    /**
     * Only onSelectionChanged exists here. The library's SelectionObserver also has
     * onItemStateChanged, onSelectionRefresh and onSelectionRestored, which this stub never calls.
     */
    abstract class SelectionObserver<K> {
        open fun onSelectionChanged() {}
    }

    class Builder<K>(
        private val selectionId: String,
        private val recyclerView: RecyclerView,
        private val keyProvider: ItemKeyProvider<K>,
        private val detailsLookup: ItemDetailsLookup<K>,
        private val storage: StorageStrategy<K>
    ) {
        private var predicate: SelectionPredicate<K> = object : SelectionPredicate<K>() {
            override fun canSetStateForKey(key: K, nextState: Boolean) = true
            override fun canSetStateAtPosition(position: Int, nextState: Boolean) = true
            override fun canSelectMultiple() = true
        }

        fun withSelectionPredicate(predicate: SelectionPredicate<K>): Builder<K> {
            this.predicate = predicate
            return this
        }

        fun build(): SelectionTracker<K> =
            SelectionTracker(selectionId, recyclerView, keyProvider, detailsLookup, storage, predicate)
                .also { it.attachTouchHandling() }
    }

    private companion object {
        const val STATE_PREFIX = "selection:"
    }
}
