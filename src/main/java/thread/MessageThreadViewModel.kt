package thread

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import cannedreplies.CannedMessageItem
import com.dranovan.classifieds.helper.FormatHelper
import com.dranovan.classifieds.model.Vertical
import deeplink.DeepLink
import kotlinx.coroutines.flow.MutableStateFlow
import media.PhotoAttachment
import messagemodel.BasicListing
import model.Conversation
import network.ApiClient
import org.json.JSONArray
import org.json.JSONObject
import user.UserData

/**
 * The state of one conversation screen (MessageThreadActivity): its messages, loaded from and sent
 * to the messages back end for the signed-in member, the listing it is about, the canned first
 * replies and the photos picked for the next message. [savedStateHandle] holds what the screen
 * started with ("name", "conversation", "listingId", "memberId", "vertical").
 */
class MessageThreadViewModel(
    val savedStateHandle: SavedStateHandle,
    private val apiClient: ApiClient,
    private val userData: UserData,
) : ViewModel() {
    val attachments = MutableStateFlow<List<PhotoAttachment>>(emptyList())

    val messages = MutableLiveData<List<ThreadMessage>>()
    val conversation = MutableLiveData<Conversation>()
    val sendResult = MutableLiveData<Boolean>()
    val errorMessage = MutableLiveData<String>()
    val isTyping = MutableLiveData<Boolean>()
    val isLoading = MutableLiveData<Boolean>()
    val listingDetails = MutableLiveData<BasicListing>()
    val navigation = MutableLiveData<DeepLink>()
    val toast = MutableLiveData<String>()
    val participant = MutableLiveData<String>()
    val conversationCreated = MutableLiveData<String>()
    val blockStatus = MutableLiveData<Boolean>()
    val reportStatus = MutableLiveData<Boolean>()
    val uploadProgress = MutableLiveData<Int>()
    val cannedReplies = MutableLiveData<List<CannedMessageItem>>()
    val botMessages = MutableLiveData<List<ThreadMessage>>()

    /** The conversation shown while the screen is in front (null otherwise), e.g. to hold back its pushes. */
    var activeConversationId: String? = null
        private set

    fun setActiveConversation(id: String?) {
        activeConversationId = id
    }

    fun currentConversation(): Conversation? = conversation.value

    private val memberId: String get() = userData.profile.value?.userId.orEmpty()

    /** Loads the conversation's messages; [createConversation] also takes the other member's name from them. */
    suspend fun loadConversation(conversationId: String, createConversation: Boolean) {
        isLoading.value = true
        try {
            val all = JSONObject(apiClient.get("messages?memberId=$memberId")).optJSONArray("data") ?: JSONArray()
            val mine = (0 until all.length()).map { all.getJSONObject(it) }
                .filter { it.optString("conversationSid") == conversationId }
            messages.value = mine.map { it.toThreadMessage() }
            val last = mine.lastOrNull()
            if (last != null) {
                val other = if (last.optString("fromMemberId") == memberId) last.optString("toMemberId") else last.optString("fromMemberId")
                conversation.value = Conversation(conversationId, last.optString("listingId"), other, savedStateHandle.get<String>("name"), last.optLong("time").takeIf { it > 0 })
                if (createConversation) loadParticipant(other)
            }
        } catch (e: Exception) {
            errorMessage.value = e.message
        } finally {
            isLoading.value = false
        }
    }

    private suspend fun loadParticipant(otherMemberId: String) {
        val info = JSONObject(apiClient.get("messages/users/$otherMemberId")).getJSONObject("data").getJSONObject("info")
        participant.value = info.optString("firstName")
    }

    /** Sends [text] about the screen's listing; the first message of a new conversation creates it. */
    suspend fun sendMessage(text: String) {
        val body = text.trim()
        if (body.isEmpty()) return
        val listingId = savedStateHandle.get<String>("listingId") ?: conversation.value?.listingId
        val vertical = savedStateHandle.get<Vertical>("vertical") ?: Vertical.General
        val request = JSONObject().put("listingId", listingId).put("body", body)
            .put("vertical", vertical.apiName).put("to", savedStateHandle.get<String>("memberId") ?: conversation.value?.otherMemberId)
        try {
            val sent = JSONObject(apiClient.post("messages?memberId=$memberId", request.toString()))
            val message = sent.getJSONObject("data").getJSONObject("message")
            messages.value = messages.value.orEmpty() + message.toThreadMessage()
            val sid = message.optString("conversationSid")
            if (savedStateHandle.get<String>("conversation").isNullOrEmpty() && sid.isNotEmpty()) {
                savedStateHandle["conversation"] = sid
                conversationCreated.value = sid
            }
            attachments.value = emptyList()
            sendResult.value = true
        } catch (e: Exception) {
            messages.value = messages.value.orEmpty() + ThreadMessage("", body, true, "", failed = true)
            errorMessage.value = e.message
            sendResult.value = false
        }
    }

    /** Sends a message that did not go through again, in its place at the end. */
    suspend fun resend(message: ThreadMessage) {
        messages.value = messages.value.orEmpty() - message
        sendMessage(message.body)
    }

    /** Starts the screen on a listing that has no conversation yet: the canned replies stay until the first message. */
    suspend fun startConversation(listingId: String, vertical: Vertical) {
        savedStateHandle["listingId"] = listingId
        savedStateHandle["vertical"] = vertical
    }

    /** Loads the listing the conversation is about. */
    suspend fun loadListing(vertical: Vertical, listingId: String) {
        try {
            val listing = JSONObject(apiClient.get("${vertical.apiName}/getListing?id=$listingId"))
            val data = listing.optJSONObject("data") ?: listing.optJSONObject("response") ?: listing
            val status = data.optString("status")
            // a car has no title: its year, make, model and trim make it
            val title = data.optString("title").ifEmpty { listOf("makeYear", "make", "model", "trim").map(data::optString).filter { it.isNotEmpty() }.joinToString(" ") }
            listingDetails.value = BasicListing(
                listingId, vertical, title, FormatHelper.getPrice(data.optString("price"), false),
                status == "Sold" || status == "Expired", data.optString("image").ifEmpty { null },
                status == "Deleted", null, false, false,
            )
        } catch (e: Exception) {
            listingDetails.value = null
        }
    }

    private fun JSONObject.toThreadMessage() = ThreadMessage(
        optString("sid"), optString("body", optString("message")), optString("fromMemberId") == memberId, optString("dateCreated"),
    )
}
