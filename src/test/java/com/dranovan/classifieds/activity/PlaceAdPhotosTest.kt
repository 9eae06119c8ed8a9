package com.dranovan.classifieds.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import com.dranovan.classifieds.R
import com.dranovan.classifieds.feature.pal.AddImagesView
import com.dranovan.classifieds.feature.pal.activities.AppCropImageActivity
import com.dranovan.classifieds.host.HostRunner
import com.dranovan.classifieds.model.Vertical
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** Place an ad: a photo picked from the gallery joins the form's photos and opens the crop screen. */
@RunWith(HostRunner::class)
class PlaceAdPhotosTest {

    @Test
    fun aGalleryPhotoIsAddedAndOpenedForCropping() {
        val activity = PlaceAdFromHome.open(Vertical.General)
        val images = activity.findViewById<AddImagesView>(R.id.add_photo)
        images.addButtonClickListener.onClick(images)
        val sources = ShadowDialog.getLatestDialog() as AlertDialog
        shadowOf(sources).clickOnItem(sources.listView.adapter.count - 1)
        shadowOf(Looper.getMainLooper()).idle()
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.action)

        val file = File(activity.cacheDir, "bike.png")
        file.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(1, images.photos.size)
        val crop = shadowOf(activity).nextStartedActivityForResult
        assertEquals(AppCropImageActivity::class.java.name, crop.intent.component?.className)
    }
}
