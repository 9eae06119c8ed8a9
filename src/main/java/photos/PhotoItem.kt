package photos

import java.util.UUID

/** A photo in the place-a-listing grid: a local path or the listing's photo URL, with an id of its own. */
class PhotoItem {
    var id: String = UUID.randomUUID().toString()
    var path: String? = null
}
