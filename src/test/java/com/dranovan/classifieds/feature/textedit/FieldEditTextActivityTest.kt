package com.dranovan.classifieds.feature.textedit

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import com.dranovan.classifieds.R
import dagger.hilt.internal.GeneratedComponentManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The free-text field editor: what is typed goes back to the form that opened it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = FieldEditTextActivityTest.NoGraphApplication::class)
class FieldEditTextActivityTest {
    /** The editor takes nothing from the app graph; this stands for the application until it builds. */
    class NoGraphApplication : Application(), GeneratedComponentManager<Any> {
        override fun generatedComponent(): Any = Any()
    }

    private fun open(extras: Intent.() -> Unit) =
        Robolectric.buildActivity(
            FieldEditTextActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), FieldEditTextActivity::class.java).apply(extras)
        ).setup().get()

    @Test
    fun typedTextIsReturnedToTheCaller() {
        val activity = open {
            putExtra("EXTRA_FIELD_NAME", "Title")
            putExtra("EXTRA_INITIAL_VALUE", "Bike")
        }
        assertEquals("Title", activity.supportActionBar?.title)
        activity.findViewById<EditText>(R.id.field_edit).setText("Mountain bike")
        activity.findViewById<TextView>(R.id.ok).performClick()

        val result = shadowOf(activity)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        assertEquals("Mountain bike", result.resultIntent.getStringExtra("EXTRA_RESULT"))
    }

    @Test
    fun characterLimitCutsTheTextAndCountsWhatIsLeft() {
        val activity = open { putExtra("EXTRA_CHAR_LIMIT", 5) }
        val field = activity.findViewById<EditText>(R.id.field_edit)
        val counter = activity.findViewById<TextView>(R.id.counterView)
        assertEquals("5 characters left", counter.text.toString())
        field.setText("abcdefgh")
        assertEquals("abcde", field.text.toString())
        assertEquals("0", counter.text.toString())
    }
}
