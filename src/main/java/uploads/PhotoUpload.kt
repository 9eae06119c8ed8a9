package uploads

enum class UploadStatus { UPLOADING, UPLOADED, FAILED }

/** A photo on its way to the back end. */
data class PhotoUpload(val path: String, val status: UploadStatus = UploadStatus.UPLOADING)
