package threads

import com.dranovan.classifieds.model.Vertical
import media.MessagePhoto
import messages.MessagesRepository
import network.ApiResult
import org.json.JSONObject
import sending.SendResult
import users.UserRepository
import java.util.UUID

/** Sends a conversation's messages and reports or blocks its other member, through the messages back end. */
class ThreadRepository(private val messagesRepository: MessagesRepository, private val userRepository: UserRepository) {
    private var conversationId = ""
    private var otherMemberId: String? = null

    /**
     * Sends one message about [listingId] to [memberId]. A new conversation first gets a temporary
     * id (given to [onConversationId]) and is created by the back end with its first message.
     * Without [memberId] the message goes to the conversation's other member.
     */
    suspend fun sendMessage(
        text: String, photo: MessagePhoto?, conversationId: String, vertical: Vertical, listingId: String?,
        memberId: String?, sourceId: String?, onConversationId: (String) -> Unit,
    ): ApiResult<SendResult> {
        val isNew = conversationId.isEmpty() || conversationId.startsWith("conversation_temp")
        if (conversationId.isEmpty()) onConversationId("conversation_temp_" + UUID.randomUUID())
        val request = JSONObject().put("listingId", listingId).put("body", text).put("vertical", vertical.apiName)
            .put("to", memberId?.ifEmpty { null } ?: messagesRepository.otherMemberOf(conversationId)).put("sourceId", sourceId)
        return messagesRepository.send(if (isNew) "" else conversationId, request, photo)
    }

    /** Reports the other member of the conversation that message [messageId] belongs to. */
    suspend fun reportMessage(messageId: String) {
        val (sid, author, body) = messagesRepository.authorOf(messageId) ?: return
        runCatching { userRepository.report(author, sid, "Reported message", body) }
    }

    /** Blocks [memberId] in the conversations of the member. */
    suspend fun blockMember(memberId: String?) {
        if (memberId.isNullOrEmpty()) return
        runCatching { userRepository.block(memberId, messagesRepository.conversationWith(memberId).orEmpty()) }
    }
}
