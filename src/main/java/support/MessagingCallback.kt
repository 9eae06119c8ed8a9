package support

import android.util.Log
import zendesk.android.FailureCallback
import zendesk.android.SuccessCallback
import zendesk.android.Zendesk

/** Hears how Zendesk messaging started: [kind] tells the success and the failure listener apart. */
class MessagingCallback(val kind: Int) : SuccessCallback<Zendesk>, FailureCallback<Throwable> {
    override fun onSuccess(value: Zendesk) {
        Log.d("MessagingCallback", "Zendesk messaging ready ($kind)")
    }

    override fun onFailure(error: Throwable) {
        Log.w("MessagingCallback", "Zendesk messaging not started ($kind)", error)
    }
}
