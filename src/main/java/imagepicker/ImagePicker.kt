package imagepicker

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import java.io.File

/**
 * Picks photos for a message: a camera started for request 7 writes to [cameraFile];
 * [galleryIntent] (request 8) lets the user choose several images, which [getGalleryResults]
 * copies into the app's cache.
 */
object ImagePicker {
    const val REQUEST_CAMERA = 7
    const val REQUEST_GALLERY = 8

    @JvmStatic
    fun cameraFile(context: Context): File = File(context.cacheDir, "camera_photo.jpg")

    @JvmStatic
    fun galleryIntent(): Intent =
        Intent(Intent.ACTION_GET_CONTENT).setType("image/*").putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)

    /** The photo the camera took, or null when it was cancelled or wrote nothing. */
    @JvmStatic
    fun getCameraResult(resultCode: Int, context: Context): File? {
        val file = cameraFile(context)
        if (resultCode != Activity.RESULT_OK || !file.exists() || file.length() == 0L) return null
        val kept = File(context.cacheDir, "photo_${System.currentTimeMillis()}.jpg")
        return if (file.renameTo(kept)) kept else null
    }

    /** Copies of the chosen images (one or several), in the order chosen; empty when cancelled. */
    @JvmStatic
    fun getGalleryResults(context: Context, resultCode: Int, data: Intent?): List<File> {
        if (resultCode != Activity.RESULT_OK || data == null) return emptyList()
        val uris = mutableListOf<Uri>()
        val clip = data.clipData
        if (clip != null) {
            for (i in 0 until clip.itemCount) uris.add(clip.getItemAt(i).uri)
        } else {
            data.data?.let(uris::add)
        }
        return uris.mapIndexedNotNull { index, uri ->
            val input = context.contentResolver.openInputStream(uri) ?: return@mapIndexedNotNull null
            val copy = File(context.cacheDir, "gallery_${System.currentTimeMillis()}_$index.jpg")
            input.use { source -> copy.outputStream().use { source.copyTo(it) } }
            copy
        }
    }
}
