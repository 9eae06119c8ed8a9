package chat

/**
 * The app's link to the messaging service: [instance] is set once messaging starts for a signed-in
 * member, and [isClientCreated] turns true when the service client is up.
 */
class ChatClient {
    @Volatile
    private var clientCreated = false

    fun isClientCreated(): Boolean = clientCreated

    fun onClientCreated() {
        clientCreated = true
    }

    companion object {
        @JvmStatic
        @Volatile
        var instance: ChatClient? = null
    }

    // used by feature/messages/newThread/ThreadViewModel.kt
    val isReady: Boolean
        get() = isClientCreated()
}
