package images

import com.dranovan.classifieds.model.Photo

/** The stored copy of a listing's photo. */
fun Photo.toRealmModel(): Photo = Photo.photoWithUrl(url).also { it.id = id }
