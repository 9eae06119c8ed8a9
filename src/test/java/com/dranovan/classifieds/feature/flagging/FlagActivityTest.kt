package com.dranovan.classifieds.feature.flagging

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.dranovan.classifieds.R
import com.dranovan.classifieds.activity.DetailPage
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.model.GeneralListing
import com.dranovan.classifieds.stubserver.StubBackend
import com.dranovan.classifieds.view.TextInputView
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith

/** From a listing's detail page the buyer reports the listing. */
@RunWith(HostRunner::class)
class FlagActivityTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() {
            StubBackend.start()
        }
    }

    private fun Activity.fill(id: Int, text: String) = findViewById<TextInputView>(id).setText(text)

    @Test
    fun reportsTheListing() {
        val flag = DetailPage.open(GeneralListing().apply { id = "2001" }, "Oak dining table with six chairs", { it.findViewById<View>(R.id.button_flag_ad) }, FlagActivity::class.java)
        DetailPage.until { flag.findViewById<View>(R.id.edit_explanation) != null }
        flag.findViewById<ViewGroup>(R.id.fraud_type_buttons).getChildAt(0).performClick()
        flag.fill(R.id.edit_name, "Ben Cole")
        flag.fill(R.id.edit_email, "ben@example.com")
        flag.fill(R.id.edit_explanation, "The photos are from another listing.")
        flag.findViewById<View>(R.id.button_submit).performClick()
        DetailPage.until { DetailPage.dialogMessage() != null }
        assertEquals(flag.getString(R.string.our_team_of_fraud_fighters), DetailPage.dialogMessage())
    }
}
