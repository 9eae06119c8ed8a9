package com.dranovan.classifieds.feature.fieldselection

import android.view.View
import android.widget.AdapterView
import androidx.lifecycle.lifecycleScope
import cars.CarRepository
import dagger.hilt.android.AndroidEntryPoint
import fieldlist.TwoLevelItem
import javax.inject.Inject
import kotlinx.coroutines.launch

@AndroidEntryPoint
class FieldCarModelMultipleSelectActivity : FieldTwoLevelSelectActivity() {
    @Inject
    lateinit var repository: CarRepository

    override fun onItemClick(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
        super.onItemClick(parent, view, position, id)

        // Without expandParents the click gets only the base handling.
        val segmentedAdapter = this.expandParents ?: return
        val item = segmentedAdapter.getItem(position) as TwoLevelItem?

        if (item != null && item.level == 1) {
            // Walk back up the list to the nearest top-level (make) entry
            val parentItem = (0 until position).firstNotNullOfOrNull {
                (segmentedAdapter.getItem(position - it - 1) as TwoLevelItem)
                    .let { item -> if (item.level == 0) item else null }
            }
            if (parent != null) {
                val carMake = parentItem?.groupReference?.get()?.option?.name
                val carModel = item.groupReference?.get()?.option?.name
                // Nothing is selected unless both the make and the model resolve to option names.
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
