/*
 * Opens a car listing's detail page through DetailPage.open. It waits for a text holding the model
 * name, then taps the extra tab, which must start the specs screen. It then waits for the spec
 * table to hold the VIN. Finally it checks that the label, the VIN and the model are all among the
 * table's texts.
 */
package com.dranovan.classifieds.activity

import com.dranovan.classifieds.R
import com.dranovan.classifieds.activity.DetailPage.open
import com.dranovan.classifieds.activity.DetailPage.texts
import com.dranovan.classifieds.activity.DetailPage.until
import com.dranovan.classifieds.feature.details.activities.ListingSpecsActivity
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.model.CarListing
import com.dranovan.classifieds.stubserver.StubBackend
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith

/** The specifications tab of a car's detail page lists the car's specs. */
@RunWith(HostRunner::class)
class ListingSpecsActivityTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() {
            StubBackend.start()
        }
    }

    @Test
    fun theSpecificationsTabListsTheCarsSpecs() {
        val specs = open(CarListing().apply { id = "3001" }, "Camry",
            { it.findViewById(R.id.details_tab_extra) }, ListingSpecsActivity::class.java)
        // The table fills after loading, so the VIN is awaited before the rows are read once for
        // the assertion.
        until { "4T1B11HK1KU000001" in texts(specs.findViewById(R.id.specTable)) }
        val rows = texts(specs.findViewById(R.id.specTable))
        assertTrue(rows.toString(), rows.containsAll(listOf("VIN:", "4T1B11HK1KU000001", "Camry")))
    }
}
