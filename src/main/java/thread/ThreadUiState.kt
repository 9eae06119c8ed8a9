package thread

import chat.SyncState
import com.dranovan.classifieds.model.Vertical
import media.MessagePhoto
import messagemodel.Participant
import messages.MessagesRepository
import model.BannerInfo
import suggestions.SuggestionChip
import ui.BannerMessage
import ui.ImageList
import ui.MessageInputState
import user.UserProfile

/** What the conversation screen (ThreadFragment) shows. */
data class UiState(
    val suggestions: List<SuggestionChip>,
    val vertical: Vertical,
    val bannerInfo: BannerInfo,
    val bannerState: BannerState?,
    val currentMember: Participant?,
    val otherMember: Participant?,
    val messageInputState: MessageInputState,
    val attachments: AttachmentsState,
    val lastMessageIndex: Long,
    val showSuggestions: Boolean,
    val showVerification: Boolean,
    val hasMoreMessages: Boolean,
    val isOtherMemberTyping: Boolean,
    val isLoading: Boolean,
    val syncState: SyncState,
    val isBlocked: Boolean,
    val bot: UserProfile?,
    val sellerMessage: String?,
)

/** The photos picked for the next message, and the one being looked at ([preview]). */
data class AttachmentsState(val isPicking: Boolean, val images: ImageList, val preview: MessagePhoto?)

/** The banners over the messages: the listing has expired, or the conversation can't go on. */
data class BannerState(val expired: BannerMessage?, val unavailable: BannerMessage?)

/** What the member does on the conversation screen. */
sealed class ContentState {
    /** Loads the conversation's listing (its banner). */
    object MessageState : ContentState()
    /** The typed text changed. */
    data class Pending(val text: String) : ContentState()
    object SendClicked : ContentState()
    /** Puts [text] (of a message that did not go) back into the input. */
    data class Retry(val text: String) : ContentState()
    /** The other member's profile was opened. */
    object Refresh : ContentState()
    object DismissVerification : ContentState()
    /** Sends [text] at once (a suggested message). */
    data class Reply(val text: String) : ContentState()
    data class RemovePhoto(val index: Int) : ContentState()
    data class Reorder(val from: Int, val to: Int) : ContentState()
    data class Duplicate(val index: Int) : ContentState()
    data class Edit(val photo: MessagePhoto?) : ContentState()
    data class Delete(val messageId: String) : ContentState()
    data class Report(val messageId: String) : ContentState()
    /** Messages up to [index] have been seen. */
    data class Load(val index: Long) : ContentState()
    /** The list reached its top: older messages load. */
    object Cancel : ContentState()
    object Sync : ContentState()
    /** Sends again the message [messageUuid] that did not go. */
    data class Send(val messageUuid: String) : ContentState()
    object Block : ContentState()
    object ViewMember : ContentState()
    object Reconnect : ContentState()
    object ListingClicked : ContentState()
}

/** Whether the screen opens an existing conversation, starts one about a listing, or has neither. */
sealed class ConversationLookupResult {
    data class Found(val conversationSid: String) : ConversationLookupResult()
    object NewConversation : ConversationLookupResult()
    object Missing : ConversationLookupResult()

    companion object {
        /** The conversation [conversationId], else the member's conversation about [listingId], else a new one. */
        suspend fun lookup(repository: MessagesRepository, conversationId: String, listingId: String?): ConversationLookupResult = when {
            conversationId.isNotEmpty() -> Found(conversationId)
            listingId.isNullOrEmpty() -> Missing
            else -> repository.findConversation(listingId)?.let { Found(it) } ?: NewConversation
        }
    }
}

/** Something the conversation screen shows once. */
sealed class OneTimeEvent

data class ShowMessageEvent(val message: BannerMessage) : OneTimeEvent()
