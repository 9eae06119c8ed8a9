package verification

import com.dranovan.classifieds.model.Vertical
import user.UserData

/** Whether the member must verify their account before writing a first message: when nobody is signed in. */
class VerificationChecker(private val userData: UserData) {
    suspend fun isVerificationRequired(vertical: Vertical, listingId: String): Boolean = !userData.loginStatus
}
