package photomapping

import com.dranovan.classifieds.model.Photo
import photos.PalPhoto

/** A stored listing's photo as the form holds it. */
fun Photo.toPalPhoto(): PalPhoto = PalPhoto().also { it.path = url }

// used by feature/pal/viewmodels/PlaceListingJobsViewModel.kt
object PhotoMappers {
    /** A stored listing's photo url as the form's photo. */
    fun toPhoto(url: String): Photo = Photo.photoWithUrl(url)
}
