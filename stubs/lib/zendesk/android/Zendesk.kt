// Stand-in for the Zendesk messaging SDK's zendesk.android.Zendesk (not served by any registry):
// initialize checks the channel key and hands a ready instance, or the error, to the callbacks.
package zendesk.android

import android.content.Context
import zendesk.android.messaging.MessagingFactory

class Zendesk private constructor(val channelKey: String, val messagingFactory: MessagingFactory) {

    companion object {
        var instance: Zendesk? = null
            private set

        fun initialize(
            context: Context,
            channelKey: String,
            successCallback: SuccessCallback<Zendesk>,
            failureCallback: FailureCallback<Throwable>,
            messagingFactory: MessagingFactory
        ) {
            if (channelKey.isBlank()) {
                failureCallback.onFailure(IllegalArgumentException("Missing messaging channel key"))
                return
            }
            val zendesk = Zendesk(channelKey, messagingFactory)
            instance = zendesk
            successCallback.onSuccess(zendesk)
        }
    }
}
