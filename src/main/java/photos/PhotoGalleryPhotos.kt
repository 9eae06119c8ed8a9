package photos

import com.dranovan.classifieds.model.Photo
import com.dranovan.classifieds.model.Vertical
import gallerymedia.GalleryMedia

/** A listing photo as a gallery page (a local photo by its file). */
fun Photo.mapToPhotoGalleryPhoto(vertical: Vertical): GalleryMedia =
    GalleryMedia(if (isLocal && file != null) android.net.Uri.fromFile(file).toString() else url.orEmpty())
