package multipart

import java.io.File

/** An image file to upload as a multipart form's "file" part. */
class ImageUploadRequest {
    var file: File? = null
        private set

    fun setFile(file: File) {
        this.file = file
    }
}
