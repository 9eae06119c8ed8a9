package com.dranovan.classifieds.helper

import android.content.Context
import android.text.TextUtils
import com.dranovan.classifieds.R
import com.dranovan.classifieds.api.ApiRequester
import com.dranovan.classifieds.api.event.ResponseEvent

/**
 * A failed API call ([message] and the [exception] behind it), and the checks every response
 * handler of the bus makes before it uses a response.
 */
class ApiError(val message: String, val exception: Exception) {

    companion object {
        /**
         * True when the response is not one to use: it answers another requester's request, or
         * the call failed. The requester is asked once (some forget an id once asked).
         */
        @JvmStatic
        fun invalidResponse(requester: ApiRequester?, event: ResponseEvent?): Boolean {
            if (event == null) return true
            if (!isForRequester(requester, event)) return true
            return event.error
        }

        private fun isForRequester(requester: ApiRequester?, event: ResponseEvent): Boolean =
            requester == null || requester.shouldHandleResponseWithRequestId(event.requestId)

        /**
         * As [invalidResponse]; a failed call of this requester's is also shown to the user, with
         * the server's error text when there is one.
         */
        @JvmStatic
        fun invalidResponseAndHandle(requester: ApiRequester?, context: Context?, event: ResponseEvent?): Boolean {
            if (event == null) return true
            if (!isForRequester(requester, event)) return true
            if (!event.error) return false
            if (context != null) {
                val text = if (TextUtils.isEmpty(event.errorText)) context.getString(R.string.api_error_default) else event.errorText
                DialogHelper.showAlert(context, context.getString(R.string.api_error_title), text)
            }
            return true
        }

        /** As above; a successful call that brought no [payload] is invalid too (and shown as an error). */
        @JvmStatic
        fun invalidResponseAndHandle(requester: ApiRequester?, context: Context?, event: ResponseEvent?, payload: Any?): Boolean {
            if (invalidResponseAndHandle(requester, context, event)) return true
            if (payload != null) return false
            context?.let { DialogHelper.showAlert(it, it.getString(R.string.api_error_title), it.getString(R.string.api_error_default)) }
            return true
        }
    }
}
