/*
 * Single-choice model picker that reads the make from the launching intent. After the base click
 * handling it launches selectCarModel with the clicked value, but only when a make was supplied.
 */
package com.dranovan.classifieds.feature.fieldselection

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import androidx.lifecycle.lifecycleScope
import cars.CarRepository
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch

@AndroidEntryPoint
class FieldCarModelSingleSelectActivity : FieldValueSelectActivity() {
    @Inject
    lateinit var repository: CarRepository

    private var carMake: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the intent has no "EXTRA_CAR_MAKE", carMake stays null and no click ever reaches
        // selectCarModel.
        carMake = intent.getStringExtra("EXTRA_CAR_MAKE")
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
        super.onItemClick(parent, view, position, id)

        val value = this.adapter!!.getItem(position)
        // carMake serves only as a guard here. Only the activity and the clicked value are passed
        // on.
        if (carMake != null && value.name != null) {
            lifecycleScope.launch {
                selectCarModel(this@FieldCarModelSingleSelectActivity, value)
            }
        }
    }
}
