/*
 * Opens the apply form through DetailPage.open, then sends it with only the first and last names
 * filled in. The refusal is checked three ways: the dialog must show the
 * please_fill_required_fields string, email and zip must both carry an error, and a filled field
 * must carry none.
 */
package com.dranovan.classifieds.feature.apply

import android.view.View
import android.widget.Button
import com.dranovan.classifieds.R
import com.dranovan.classifieds.activity.DetailPage
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.model.JobListing
import com.dranovan.classifieds.stubserver.StubBackend
import com.dranovan.classifieds.view.TextInputView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith

/** Applying for a job from its detail without an e-mail or zip is refused: the missing fields are marked and said to be missing. */
@RunWith(HostRunner::class)
class ApplyForJobRefusalTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() {
            // Started once before the class, so the detail can load the listing behind the apply
            // button.
            StubBackend.start()
        }
    }

    @Test
    fun anApplicationWithoutEmailAndZipIsRefused() {
        // The lambda returns null until the apply button is shown and the button once it is, so it
        // serves both as the wait condition and as the view that is handed back.
        val apply = DetailPage.open(JobListing().apply { id = "7002" }, "Leasing Agent", { detail ->
            detail.findViewById<View>(R.id.button_apply_now)?.takeIf { it.isShown }
        }, ApplyForJobActivity::class.java)
        apply.findViewById<TextInputView>(R.id.edit_first_name).setText("Ada")
        apply.findViewById<TextInputView>(R.id.edit_last_name).setText("Lane")
        apply.findViewById<Button>(R.id.apply_button).performClick()

        assertEquals(apply.getString(R.string.please_fill_required_fields), DetailPage.dialogMessage())
        assertTrue(apply.findViewById<TextInputView>(R.id.edit_email).hasError() && apply.findViewById<TextInputView>(R.id.edit_zip).hasError())
        // First name was filled in, so it must stay free of an error: only the missing fields are
        // marked.
        assertFalse(apply.findViewById<TextInputView>(R.id.edit_first_name).hasError())
    }
}
