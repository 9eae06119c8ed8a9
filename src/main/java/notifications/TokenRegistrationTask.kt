package notifications

import android.content.Context
import com.dranovan.classifieds.api.ApiBus
import com.dranovan.classifieds.api.event.KslRequestEvents
import com.dranovan.classifieds.model.Vertical
import kotlin.coroutines.Continuation
import user.UserProfile

/**
 * Registers a new push token for the member of [userProfile] with the back end (the API's
 * UpdatePushToken request). [completion] is the caller's continuation when it runs the task inline.
 */
class TokenRegistrationTask(
    private val context: Context,
    private val userProfile: UserProfile,
    private val token: String,
    private val completion: Continuation<Unit>?
) : suspend () -> Unit {
    override suspend fun invoke() {
        val request = KslRequestEvents.UpdatePushToken()
        request.memberId = userProfile.userId
        request.vertical = Vertical.General
        request.pushToken = token
        request.enabled = userProfile.isLoggedIn
        ApiBus.postRequestWithoutId(request)
    }
}
