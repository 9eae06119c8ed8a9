package media

import java.io.File

/** A photo picked to go with the next message. */
class PhotoAttachment {
    var id: String? = null
    private var file: File? = null

    fun setFile(file: File?) {
        this.file = file
    }

    fun getFile(): File? = file
}
