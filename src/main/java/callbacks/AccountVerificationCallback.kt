package callbacks

import com.dranovan.classifieds.application.KslClassifiedsApplication

/**
 * Hears the result of an account check: a signed-out account stops messaging and the Braze user
 * falls back to the anonymous one. [kind] is the selector its caller passes.
 */
class AccountVerificationCallback(val kind: Int, private val app: KslClassifiedsApplication) :
    (Boolean) -> Unit {
    override fun invoke(active: Boolean) {
        if (!active) {
            app.messagesLifecycleManager.reset()
            app.brazeManager.changeUser(app.userState.userId)
        }
        app.onAccountChecked(active)
    }
}
