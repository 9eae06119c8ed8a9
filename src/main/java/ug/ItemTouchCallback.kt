/*
 * The photo strip's items can be dragged left or right but never swiped, because the swipe
 * directions are zero. Each drag step swaps two entries in the adapter's photo list and marks the
 * owning view as changed.
 */
package ug

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.dranovan.classifieds.feature.pal.AddImagesView
import java.util.Collections

/** Lets the user drag photos of [AddImagesView] into another order; the add button stays last. */
class ItemTouchCallback(private val owner: AddImagesView) : ItemTouchHelper.Callback() {

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        val adapter = owner.photosAdapter
        // Returning 0 stops any drag while the adapter is disabled, and stops the add button at
        // the end from ever being picked up.
        if (!adapter.enabled || viewHolder.bindingAdapterPosition == adapter.addButtonIndex()) return 0
        return makeMovementFlags(ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT, 0)
    }

    override fun onMove(recyclerView: RecyclerView, from: RecyclerView.ViewHolder, to: RecyclerView.ViewHolder): Boolean {
        val adapter = owner.photosAdapter
        val fromIndex = from.bindingAdapterPosition
        val toIndex = to.bindingAdapterPosition
        // A negative position means the holder is no longer bound. Refusing a move onto the add
        // button's slot keeps that button last.
        if (toIndex == adapter.addButtonIndex() || fromIndex < 0 || toIndex < 0) return false
        Collections.swap(adapter.photos, fromIndex, toIndex)
        adapter.notifyItemMoved(fromIndex, toIndex)
        owner.setValueChanged(true)
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}
}
