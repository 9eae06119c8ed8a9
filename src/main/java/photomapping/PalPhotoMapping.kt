package photomapping

import com.dranovan.classifieds.model.Photo
import photos.PalPhoto

/** A stored listing's photo as the form holds it. */
fun Photo.toPalPhoto(): PalPhoto = PalPhoto().also { it.path = url }
