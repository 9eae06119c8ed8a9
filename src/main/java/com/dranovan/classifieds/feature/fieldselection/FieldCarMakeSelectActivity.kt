/*
 * Car make picker that runs the base selection handling and then, for a make that ended up
 * selected, launches selectCarMake in the lifecycle scope.
 */
package com.dranovan.classifieds.feature.fieldselection

import android.view.View
import android.widget.AdapterView
import androidx.lifecycle.lifecycleScope
import cars.CarRepository
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch

@AndroidEntryPoint
class FieldCarMakeSelectActivity : FieldValueSelectActivity() {
    @Inject
    lateinit var repository: CarRepository

    override fun onItemClick(
        parent: AdapterView<*>?,
        view: View,
        position: Int,
        id: Long
    ) {
        super.onItemClick(parent, view, position, id)

        // adapter is asserted non-null, so a click before it is set throws.
        val value = this.adapter!!.getItem(position)
        // selectedValues is checked after super.onItemClick, so only a click that leaves the make
        // selected triggers selectCarMake.
        if (selectedValues.contains(value.name)) {
            lifecycleScope.launch {
                selectCarMake(this@FieldCarMakeSelectActivity, value)
            }
        }
    }
}
