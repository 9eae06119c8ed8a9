/*
 * Writes a review of a services listing from its detail page and checks both sides of the form's
 * validation. A first submit with only a title must turn the star-rating label red and leave the
 * title out of the back end's reviews for the listing. After a star is picked, comments are added
 * and terms are accepted, a second submit must show the thanks dialog. The stored reviews must
 * then hold both the title and the comments.
 */
package com.dranovan.classifieds.feature.reviews

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dranovan.classifieds.R
import com.dranovan.classifieds.activity.DetailPage
import com.dranovan.classifieds.activity.PlaceAdFromHome
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.model.ServiceListing
import com.dranovan.classifieds.ui.views.FormCheckbox
import com.dranovan.classifieds.view.TextInputView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import java.net.URL

/** Write a review of a services listing from its detail page: a review without stars, comment or terms is refused; a full one is kept. */
@RunWith(HostRunner::class)
class WriteReviewActivityTest {

    @Test
    fun anIncompleteReviewIsRefusedAndAFullOneIsKept() {
        val backEnd = PlaceAdFromHome.signIn()
        val write = DetailPage.openSection(ServiceListing().apply { id = "8001" }, "Pine Valley Plumbing",
            "SECTION_WRITE_REVIEW", WriteReviewActivity::class.java)
        val form = write.findViewById<View>(R.id.container)
        val label = form.findViewById<TextView>(R.id.label_star_rating)
        // Fetched again from the back end on each call, so each check sees what is stored at that
        // moment.
        val kept = { URL("$backEnd/reviews?listingId=8001").readText() }

        form.findViewById<TextInputView>(R.id.edit_title).setText("Came on a Sunday")
        form.findViewById<View>(R.id.button_submit).performClick()
        assertEquals(ContextCompat.getColor(write, R.color.red), label.currentTextColor)
        assertFalse(kept().contains("Came on a Sunday"))

        ((form.findViewById<ViewGroup>(R.id.star_ratings).getChildAt(0)) as ViewGroup).getChildAt(3).performClick()
        form.findViewById<TextInputView>(R.id.edit_comments).setText("Fixed the heater fast.")
        form.findViewById<FormCheckbox>(R.id.check_accept_terms).isChecked = true
        form.findViewById<View>(R.id.button_submit).performClick()
        // The thanks dialog appears only after the back end answers, so the stored reviews are
        // read after it is shown.
        PlaceAdFromHome.waitFor { DetailPage.dialogMessage() == write.getString(R.string.thanks_for_review) }
        assertEquals(write.getString(R.string.thanks_for_review), DetailPage.dialogMessage())
        assertTrue(kept(), kept().contains("Came on a Sunday") && kept().contains("Fixed the heater fast."))
    }
}
