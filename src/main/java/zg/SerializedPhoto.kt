package zg

import java.io.Serializable

/** A listing photo as the form saves it across recreation: where it is stored and its url. */
class SerializedPhoto : Serializable {
    @JvmField var locator: String? = null
    @JvmField var url: String? = null
}
