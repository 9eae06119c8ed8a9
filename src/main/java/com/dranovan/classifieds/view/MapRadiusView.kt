package com.dranovan.classifieds.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.dranovan.classifieds.R

/** Over the map: how many miles the map's width spans. */
class MapRadiusView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    fun updateMilesValue(miles: Double) {
        text = context.getString(R.string.map_width_miles, miles)
    }
}
