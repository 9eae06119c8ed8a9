package taskadapters

import com.google.android.gms.tasks.OnSuccessListener

/** Hands a task's result to [handler], for at most [maxResults] results. */
class SuccessListenerAdapter<T>(private val maxResults: Int, private val handler: (T) -> Unit) : OnSuccessListener<T> {
    private var delivered = 0

    override fun onSuccess(result: T) {
        if (delivered >= maxResults) return
        delivered++
        handler(result)
    }
}
