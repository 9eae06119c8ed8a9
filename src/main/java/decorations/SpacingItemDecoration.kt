package decorations

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Space of [spacing] px around a list's items, on the sides [sides] names (TOP, BOTTOM, or both). */
class SpacingItemDecoration(private val spacing: Int, private val sides: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (sides and TOP != 0) outRect.top = spacing
        if (sides and BOTTOM != 0) outRect.bottom = spacing
    }

    companion object {
        const val TOP = 1
        const val BOTTOM = 2
    }
}
