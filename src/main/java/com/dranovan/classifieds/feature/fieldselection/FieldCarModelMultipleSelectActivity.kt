/*
 * Two-level make/model picker. After the base click handling, a click on a depth-1 model row finds
 * the make above it and passes both names to selectCarModel in the lifecycle scope.
 */
package com.dranovan.classifieds.feature.fieldselection

import android.view.View
import android.widget.AdapterView
import androidx.lifecycle.lifecycleScope
import cars.CarRepository
import dagger.hilt.android.AndroidEntryPoint
import com.dranovan.classifieds.activity.FieldTwoLevelSelectActivity
import javax.inject.Inject
import kotlinx.coroutines.launch

@AndroidEntryPoint
class FieldCarModelMultipleSelectActivity : FieldTwoLevelSelectActivity() {
    @Inject
    lateinit var repository: CarRepository

    override fun onItemClick(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
        super.onItemClick(parent, view, position, id)

        // Before the list has its adapter the click gets only the base handling.
        val segmentedAdapter = this.mAdapter ?: return
        val item = segmentedAdapter.getItem(position)

        if (item != null && item.depth == 1) {
            // Walk back up the list to the nearest top-level (make) entry
            val parentItem = (0 until position).firstNotNullOfOrNull {
                segmentedAdapter.getItem(position - it - 1)
                    ?.let { item -> if (item.depth == 0) item else null }
            }
            // A click with no parent view, or with either name missing, does nothing beyond the
            // base handling.
            if (parent != null) {
                val carMake = parentItem?.data?.get()?.value?.name
                val carModel = item.data?.get()?.value?.name
                if (carMake != null && carModel != null) {
                    lifecycleScope.launch {
                        selectCarModel(
                            this@FieldCarModelMultipleSelectActivity,
                            carMake,
                            carModel
                        )
                    }
                }
            }
        }
    }
}
