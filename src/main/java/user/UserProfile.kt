package user

/**
 * The signed-in member as stored on the device. The empty profile (no id, logged out) stands for
 * "nobody signed in".
 */
data class UserProfile(
    val userId: String = "",
    val isLoggedIn: Boolean = false,
    val email: String = "",
    val name: String = "",
    val photoUrl: String? = null,
    /** Whether the member's verified badge shows beside their name. */
    val iconVisible: Boolean = false
) {
    // used by feature/mylistings/viewmodels/CancelServiceListingViewModel.kt
    /** The first word of [name]. */
    val firstName: String
        get() = name.trim().substringBefore(' ')
    /** The rest of [name] after its first word ("" for a single word). */
    val lastName: String
        get() = name.trim().substringAfter(' ', "").trim()

    // used by feature/messages/newThread/ThreadViewModel.kt
    val memberId: String
        get() = userId
}
