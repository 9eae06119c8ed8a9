// Stand-in for the Zendesk messaging SDK's failure callback (not served by any registry).
package zendesk.android

fun interface FailureCallback<E> {
    fun onFailure(error: E)
}
