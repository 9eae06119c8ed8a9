package listingmodels

/** A listing as checkout sees it: its status, type, contact e-mail, end and featured days (epoch seconds). */
data class Listing(
    val id: String = "",
    val status: String = "",
    val listingType: String = "",
    val contactEmail: String? = null,
    val expireTime: Long? = null,
    val featuredDates: List<Long> = emptyList()
)
