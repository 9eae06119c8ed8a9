package user

/**
 * The signed-in member as stored on the device. The empty profile (no id, logged out) stands for
 * "nobody signed in".
 */
data class UserProfile(
    val userId: String = "",
    val isLoggedIn: Boolean = false,
    val email: String = "",
    val name: String = ""
)
