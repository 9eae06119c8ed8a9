package adapters

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

/** Hands a completed task to a Kotlin callback. */
class CompletionListenerAdapter<T>(private val callback: (Task<T>) -> Unit) : OnCompleteListener<T> {
    override fun onComplete(task: Task<T>) {
        callback(task)
    }
}
