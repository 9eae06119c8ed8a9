/*
 * Tests adding and removing a gallery photo on the general place-ad form. addGalleryPhoto returns
 * the intent the form started, which must name AppCropImageActivity. The test builds that crop
 * screen from it, taps its edit button and confirms the dialog's positive button. It then hands
 * the crop screen's own result code and intent back to the form, which leaves the form with no
 * photos.
 */
package com.dranovan.classifieds.activity

import android.app.AlertDialog
import android.os.Looper
import android.view.View
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.pal.AddImagesView
import com.dranovan.classifieds.feature.pal.activities.AppCropImageActivity
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.model.Vertical
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Place an ad: a photo picked from the gallery joins the form's photos and opens the crop screen, where removing it takes it off the form. */
@RunWith(HostRunner::class)
class PlaceAdPhotosTest {

    @Test
    fun aGalleryPhotoIsAddedOpenedForCroppingAndRemovedThere() {
        val activity = PlaceAdFromHome.open(Vertical.General)
        val images = activity.findViewById<AddImagesView>(R.id.add_photo)
        val crop = PlaceAdFromHome.addGalleryPhoto(activity, "bike.png")
        assertEquals(1, images.photos.size)
        assertEquals(AppCropImageActivity::class.java.name, crop.intent.component?.className)

        val cropper = Robolectric.buildActivity(AppCropImageActivity::class.java, crop.intent).setup().get()
        cropper.findViewById<View>(R.id.edit_button).performClick()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The looper is run so the dialog's click has been handled before the crop screen's result
        // is read.
        shadowOf(Looper.getMainLooper()).idle()
        // The crop screen's actual result code is passed on rather than an assumed RESULT_OK.
        shadowOf(activity).receiveResult(crop.intent, shadowOf(cropper).resultCode, shadowOf(cropper).resultIntent)
        assertEquals(0, images.photos.size)
    }
}
