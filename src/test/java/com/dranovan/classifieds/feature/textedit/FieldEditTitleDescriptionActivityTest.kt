package com.dranovan.classifieds.feature.textedit

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import com.dranovan.classifieds.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The title and description editor: both values go back together, the title capped when asked. */
@RunWith(RobolectricTestRunner::class)
@Config(application = FieldEditTextActivityTest.NoGraphApplication::class)
class FieldEditTitleDescriptionActivityTest {
    @Test
    fun titleAndDescriptionAreReturnedTogether() {
        val intent = Intent(RuntimeEnvironment.getApplication(), FieldEditTitleDescriptionActivity::class.java)
            .putExtra("EXTRA_TITLE_INITIAL_VALUE", "Bike")
            .putExtra("EXTRA_DESCRIPTION_INITIAL_VALUE", "Red")
            .putExtra("EXTRA_TITLE_CHAR_LIMIT", true)
        val activity = Robolectric.buildActivity(FieldEditTitleDescriptionActivity::class.java, intent).setup().get()

        activity.titleInput.setText("x".repeat(60))
        activity.descriptionInput.setText("Red, barely used")
        activity.findViewById<TextView>(R.id.ok).performClick()

        val result = shadowOf(activity)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        assertEquals("x".repeat(50), result.resultIntent.getStringExtra("EXTRA_TITLE_RESULT"))
        assertEquals("Red, barely used", result.resultIntent.getStringExtra("EXTRA_DESCRIPTION_RESULT"))
    }
}
