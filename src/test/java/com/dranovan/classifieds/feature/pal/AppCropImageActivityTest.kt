package com.dranovan.classifieds.feature.pal

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.fieldselection.FieldValueSelectActivityTest
import com.dranovan.classifieds.feature.pal.activities.AppCropImageActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** The listing photo cropper: a photo the seller removes goes back to the form as removed. */
@RunWith(RobolectricTestRunner::class)
@Config(application = FieldValueSelectActivityTest.PickerApplication::class)
class AppCropImageActivityTest {
    private val context get() = RuntimeEnvironment.getApplication()

    private fun open(input: Uri, output: Uri, extras: Intent.() -> Unit = {}): AppCropImageActivity {
        val intent = Intent(context, AppCropImageActivity::class.java).apply {
            putExtra("EXTRA_INPUT_URI", input)
            putExtra("EXTRA_OUTPUT_URI", output)
            extras()
        }
        return Robolectric.buildActivity(AppCropImageActivity::class.java, intent).setup().get()
    }

    private fun photo(): Uri = Uri.fromFile(File(context.cacheDir, "photo.jpg"))

    @Test
    fun confirmedRemovalReturnsOnlyTheRemovalFlag() {
        val activity = open(photo(), Uri.fromFile(File(context.cacheDir, "out.jpg")))
        activity.findViewById<View>(R.id.edit_button).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val result = shadowOf(activity)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        assertTrue(result.resultIntent.getBooleanExtra("EXTRA_SCHEDULED_FOR_REMOVAL", false))
        assertEquals(null, result.resultIntent.getParcelableExtra<Uri>("EXTRA_OUTPUT_URI"))
    }
}
