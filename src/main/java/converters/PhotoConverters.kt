package converters

import com.dranovan.classifieds.model.Photo
import images.toRealmModel

/** A form's photo as the stored listing keeps it. */
fun Photo.toPhoto(): Photo = toRealmModel()
