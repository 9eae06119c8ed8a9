package j1

import com.dranovan.classifieds.model.Photo

/** A photo the back end holds at [url], for the form's photo grid. */
fun toPhoto(url: String): Photo = Photo().apply {
    id = url
    this.url = url
}
