package results

import user.UserProfile

/** A member looked up on the back end. */
sealed class UserResult {
    class Success(val data: UserProfile) : UserResult()
    class Error(val message: String?) : UserResult()
}
