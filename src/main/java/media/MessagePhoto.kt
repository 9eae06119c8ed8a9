package media

import java.util.UUID

/** A photo going with a message: its bytes and an id of its own. */
class MessagePhoto {
    var imageData: ByteArray? = null
    var uuid: String = UUID.randomUUID().toString()
}
