package util

import android.content.Context
import android.util.TypedValue

/** Sizes in other units as pixels, by the screen's metrics. */
object UnitConverter {
    @JvmStatic
    fun applyDimension(context: Context, unit: Int, value: Float): Float =
        TypedValue.applyDimension(unit, value, context.resources.displayMetrics)
}
