package videos

import uploads.UploadStatus

/** A listing's video and how its upload stands. */
data class ListingVideo(val url: String?, val status: UploadStatus)
