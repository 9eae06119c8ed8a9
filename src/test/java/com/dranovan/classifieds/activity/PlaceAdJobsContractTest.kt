package com.dranovan.classifieds.activity

import android.view.View
import com.dranovan.classifieds.R
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.model.Vertical
import com.dranovan.classifieds.ui.views.ExpandOptionButton
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

/** Place an ad in jobs as a member with a prepaid posting contract: the jobs form offers it as the package, chosen first. */
@RunWith(HostRunner::class)
class PlaceAdJobsContractTest {

    @Test
    fun theMembersContractIsOfferedAsThePackage() {
        val activity = PlaceAdFromHome.open(Vertical.Jobs) { PlaceAdFromHome.signIn("sales@wasatchmotors.example", "dealer789", "5003") }
        val packages = activity.findViewById<ExpandOptionButton>(R.id.package_button)
        PlaceAdFromHome.waitFor { packages.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, packages.visibility)
        assertEquals("1501" to "10 job postings", packages.getFirstSelectedValue()?.let { it.key to it.name })
    }
}
