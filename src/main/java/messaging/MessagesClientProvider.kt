package messaging

import chat.ChatClient

/** Hands out the app's messaging client once messaging has started for a signed-in member. */
class MessagesClientProvider {
    fun client(): ChatClient? = ChatClient.instance

    fun isClientReady(): Boolean = client()?.isClientCreated() == true
}
