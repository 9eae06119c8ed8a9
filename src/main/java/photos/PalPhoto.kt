package photos

import java.util.UUID

/** A photo of the place-an-ad form: the picked file or the stored photo's address, and the form's own id for it. */
class PalPhoto {
    var path: String? = null
    var localId: String = UUID.randomUUID().toString()
}
