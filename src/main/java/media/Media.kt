package media

/**
 * A photo or video uploaded for a listing being placed: its id on the server and its address.
 */
data class Media(
    val id: String = "",
    val url: String? = null
)
