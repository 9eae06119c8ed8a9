// Stand-in for the Zendesk messaging SDK's success callback (not served by any registry).
package zendesk.android

fun interface SuccessCallback<T> {
    fun onSuccess(value: T)
}
