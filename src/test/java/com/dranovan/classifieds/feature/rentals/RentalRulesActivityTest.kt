/*
 * Starts RentalRulesActivity with two rules in the LISTING_RULES extra and reads them back as the
 * TextView children of rules_list. It adds one rule, presses add again with the field empty,
 * removes the first rule by tapping it, and presses back. The edited list, in its new order, must
 * come back under the same extra with RESULT_OK.
 */
package com.dranovan.classifieds.feature.rentals

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.rentals.activities.RentalRulesActivity
import com.dranovan.classifieds.host.HostRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The owner's rental rules: the listing's rules are shown, one is added, one removed, and back hands them on. */
@RunWith(HostRunner::class)
class RentalRulesActivityTest {
    @Test
    fun editsTheListingsRulesAndHandsThemBack() {
        val intent = Intent(RuntimeEnvironment.getApplication(), RentalRulesActivity::class.java)
            .putStringArrayListExtra("LISTING_RULES", arrayListOf("No smoking", "Return it clean"))
        val activity = Robolectric.buildActivity(RentalRulesActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Rental Rules", activity.supportActionBar?.title)
        val list = activity.findViewById<LinearLayout>(R.id.rules_list)
        // Each child of the list is cast to TextView, so a child of any other type fails the cast.
        fun rules() = (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() }
        assertEquals(listOf("No smoking", "Return it clean"), rules())

        activity.findViewById<EditText>(R.id.new_rule).setText("Back by 6 pm")
        activity.findViewById<Button>(R.id.add_rule).performClick()
        // A blank rule is not added.
        activity.findViewById<Button>(R.id.add_rule).performClick()
        // Tapping a row removes that rule, and the new rule stays at the end.
        list.getChildAt(0).performClick()
        assertEquals(listOf("Return it clean", "Back by 6 pm"), rules())

        // Back, not a save button, is what ends the screen and sets the result.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(listOf("Return it clean", "Back by 6 pm"), shadowOf(activity).resultIntent.getStringArrayListExtra("LISTING_RULES"))
    }
}
