package images

import android.net.Uri
import com.dranovan.classifieds.model.Photo

/**
 * Turns the photos of a listing being edited into the photos a stored listing keeps. A stored
 * photo keeps only its url, id and whether it is local, so a local photo's file becomes its url.
 */
object ImageConverter {
    @JvmStatic
    fun convert(photo: Photo): Photo = Photo().apply {
        id = photo.id
        val file = photo.file
        if (file != null) {
            url = Uri.fromFile(file).toString()
            isLocal = true
        } else {
            url = photo.url
            isLocal = photo.isLocal
        }
        locator = photo.locator
    }
}
