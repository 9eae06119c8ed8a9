package messages

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** Starts the signed-in user's messaging (a first load of the conversations) once per sign-in. */
class MessagesLifecycleManager(
    private val messagesRepository: MessagesRepository,
    private val scope: CoroutineScope
) {
    private var job: Job? = null

    fun start() {
        if (job != null) return
        job = scope.launch {
            runCatching { messagesRepository.refresh() }
        }
    }

    /** Stops messaging and forgets the conversations, e.g. after a sign-out. */
    fun reset() {
        job?.cancel()
        job = null
        messagesRepository.clear()
    }

    // used by feature/messages/newThread/ThreadViewModel.kt
    /** The messaging service's client, once messaging has started. */
    val client: chat.ChatClient?
        get() = chat.ChatClient.instance
    val syncState = kotlinx.coroutines.flow.MutableStateFlow(chat.SyncState.Initial)

    /** Starts messaging again after the connection was lost. */
    fun reconnect() {
        job?.cancel()
        job = null
        start()
    }
}
