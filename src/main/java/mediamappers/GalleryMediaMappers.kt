package mediamappers

import gallerymedia.GalleryMedia
import media.Media

/** A listing's uploaded media as a gallery page; null when it has no address yet. */
fun toGalleryMedia(media: Media): GalleryMedia? = media.url?.let { GalleryMedia(it) }
