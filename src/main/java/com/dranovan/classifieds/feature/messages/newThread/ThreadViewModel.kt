/*
 * Backs a single message-thread screen: it resolves or creates a conversation, shows the listing
 * banner and suggested openers, and sends text and photo messages. The conversation id, listing
 * id, vertical index and member id come from the SavedStateHandle as state flows. The
 * conversation, messages, typing, owner and seller-listing flows are derived from them with
 * flatMapLatest, so writing a new "CONVERSATION_ID" switches all of them to that conversation. All
 * screen state lives in one MutableStateFlow of UiState, changed only through update by
 * initialize, loadListing, onAction, the send path and the collectors started in init. One-time
 * messages go out through a separate shared flow.
 */
package com.dranovan.classifieds.feature.messages.newThread

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import api.MessagesApi
import messages.MessagesLifecycleManager
import chat.SyncState
import com.braze.support.ifNonEmpty
import config.AppData
import dagger.hilt.android.lifecycle.HiltViewModel
import data.BasicListingsRepository
import data.SyncMessagesRepository
import events.AppEventSink
import events.ListingTappedEvent
import events.NotificationOpenedEvent
import events.ViewProfileEvent
import info.buildThreadInfo
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import listings.SellerListingsRepository
import logging.ErrorReporter
import mappers.toBannerInfo
import media.MessagePhoto
import messages.MessagesRepository
import model.BannerInfo
import notifications.AppNotificationManager
import push.NotificationType
import result.ApiFailure
import result.ApiResult
import result.ApiSuccess
import sending.SendResult
import suggestions.SuggestedMessage
import suggestions.SuggestionChip
import suggestions.suggestedMessage
import thread.AttachmentsState
import thread.BannerState
import thread.ContentState
import thread.ConversationLookupResult
import thread.OneTimeEvent
import thread.ShowMessageEvent
import thread.UiState
import threads.MemberInfoProvider
import threads.ThreadRepository
import ui.BannerMessage
import ui.ImageList
import ui.MessageInputState
import user.UserData
import verification.VerificationChecker
import com.dranovan.classifieds.model.Vertical
import java.util.Date
import java.util.UUID

/**
 * Hilt supplies every dependency. sellerListingsRepository is a plain constructor parameter
 * because it is only read while building sellerListings below.
 */
@OptIn(ExperimentalCoroutinesApi::class)
@HiltViewModel
class ThreadViewModel @Inject constructor(
  sellerListingsRepository: SellerListingsRepository,
  private val savedStateHandle: SavedStateHandle,
  private val userData: UserData,
  private val basicListingsRepository: BasicListingsRepository,
  private val messagesRepository: MessagesRepository,
  private val syncMessagesRepository: SyncMessagesRepository,
  private val messagesLifecycleManager: MessagesLifecycleManager,
  private val messagesApi: MessagesApi,
  private val appEvents: AppEventSink,
  private val threadRepository: ThreadRepository,
  private val appData: AppData,
  private val dispatcher: CoroutineDispatcher,
  private val verificationChecker: VerificationChecker,
  private val appNotificationManager: AppNotificationManager
) : ViewModel() {

    /**
     * An empty id means no conversation exists yet, and an id starting with "conversation_temp"
     * marks a temporary one. Both are treated as a new conversation when sending and when deciding
     * whether to send typing signals.
     */
    private val conversationId = savedStateHandle.getStateFlow("CONVERSATION_ID", "")

    /**
     * The type is nullable but the default is empty, so callers guard with isNullOrEmpty or ?: ""
     * and treat null and empty alike.
     */
    private val listingId = savedStateHandle.getStateFlow<String?>("LISTING_ID", "")

    /**
     * Used as an index into Vertical.entries by vertical(), so a value outside that range throws
     * wherever vertical() is called.
     */
    private val verticalIndex = savedStateHandle.getStateFlow("VERTICAL", 0)

    private val memberId = savedStateHandle.getStateFlow<String?>("EXTRA_MEMBER_ID", "")

    val memberInfoProvider = MemberInfoProvider(appData, appEvents, userData)

    /**
     * Read once at construction rather than observed. A null value makes loadBot return without
     * doing anything.
     */
    val botIdName = savedStateHandle.get<String>("BOT_ID_NAME")

    /**
     * Placeholder state until initialize, loadListing and the init collectors fill it in. The
     * vertical is computed here from the saved index, because this initializer runs after
     * verticalIndex is set.
     */
    private val _state = MutableStateFlow(
        UiState(
            emptyList(),
            vertical(),
            BannerInfo("", Vertical.Undefined, "", "", false, null, false, null, false, "", null, false),
            null,
            null,
            null,
            MessageInputState(),
            AttachmentsState(false, ImageList(), null),
            -1L,
            false,
            false,
            false,
            false,
            true,
            SyncState.Initial,
            false,
            null,
            null
        )
    )

    val state = _state.asStateFlow()

    /**
     * With no replay and no buffer, an event emitted while nothing collects is dropped, and emit
     * suspends until any current collectors receive it.
     */
    private val _events = MutableSharedFlow<OneTimeEvent>()

    val events = _events.asSharedFlow()

    /**
     * Changing either id cancels the previous observation and starts a new one. Its value stays
     * null until the repository emits, and it stays current only while collected; the collector in
     * init keeps it collected for the life of the ViewModel.
     */
    val conversation = combine(conversationId, listingId) { id, listing -> id to listing }
        .flatMapLatest { (id, listing) -> messagesRepository.observeConversation(id, listing) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(), null)

    /**
     * This flow is also collected in init, which clears isLoading once a non-empty list arrives.
     */
    val messages = conversationId
        .flatMapLatest { id -> messagesRepository.observeMessages(id) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(), emptyList())

    /**
     * Empty ids are filtered out, so with no conversation no typing observation starts and the
     * value stays false. Otherwise it is true while any member is in the typing set.
     */
    val isOtherMemberTyping = conversationId
        .filter { it.isNotEmpty() }
        .flatMapLatest { id -> messagesRepository.observeTypingMembers(id) }
        .distinctUntilChanged()
        .map { typingMembers -> typingMembers.isNotEmpty() }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(), false)

    /**
     * Waits for a non-null conversation, then follows that conversation's other member. It
     * re-subscribes whenever otherMemberId changes.
     */
    val listingOwner = conversation
        .filterNotNull()
        .map { it.otherMemberId }
        .flatMapLatest { id -> basicListingsRepository.observeMember(id) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(), null)

    /**
     * Unlike listingOwner, the null conversation is passed through to the repository too.
     */
    val sellerListings = conversation
        .flatMapLatest { conv -> sellerListingsRepository.observeListings(conv) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(), emptyList())

    /**
     * Public and mutable; onCleared cancels it if it has been set.
     */
    var listenJob: Job? = null

    // Sending the first message checks whether the user has to be verified first.
    private var isFirstMessage = true

    /**
     * A failed bot lookup is ignored and leaves the bot in state unchanged.
     */
    private suspend fun loadBot(botId: String?) {
        if (botId == null) return
        val result = messagesRepository.botSource.getBot(botId)
        if (result is ApiSuccess) {
            _state.update { it.copy(bot = result.value) }
        }
    }

    /**
     * When the lookup finds an existing conversation, it returns before any suggestions are built.
     * A new conversation loads the listing banner and then builds suggestions. With neither id
     * present it throws inside its launched coroutine.
     */
    private suspend fun initialize() {
        when (val result = ConversationLookupResult.lookup(messagesRepository, conversationId.value, listingId.value)) {
            is ConversationLookupResult.Found -> {
                // The found sid is written only when no id was passed. Writing it switches every
                // flow derived from conversationId to that conversation.
                if (conversationId.value.isEmpty()) {
                    savedStateHandle["CONVERSATION_ID"] = result.conversationSid
                }
                return
            }
            is ConversationLookupResult.NewConversation -> loadListing()
            ConversationLookupResult.Missing ->
                throw IllegalStateException("ThreadViewModel requires a listingId or conversationId to initialize")
        }

        val vertical = vertical()
        // Each missing extra falls back to false or an empty name. With no name, each suggestion
        // starts with "Hey ," followed by the rest of the text.
        val isRental = savedStateHandle.get<Boolean>("IS_RENTAL") ?: false
        val isInSearchOf = savedStateHandle.get<Boolean>("IS_IN_SEARCH_OF") ?: false
        val name = savedStateHandle.get<String>("EXTRA_NAME") ?: ""

        val suggested = mutableListOf<SuggestedMessage>()
        // Suggestions per vertical, matched by position in the enum.
        when (vertical.ordinal) {
            // These ordinals add nothing, so they end up with the generic suggestions below.
            0, 2, 5 -> Unit
            // isInSearchOf takes priority over isRental. When both are false, nothing is added and
            // the generic list applies.
            1 -> {
                if (isInSearchOf) {
                    suggested.add(suggestedMessage(0L, "Hey $name, I might have what you're searching for."))
                    suggested.add(suggestedMessage(1L, "Hey $name, tell me more about what you're searching for."))
                } else if (isRental) {
                    suggested.add(suggestedMessage(0L, "Hey $name, I might be interested in renting this."))
                    suggested.add(suggestedMessage(1L, "Hey $name, can you tell me more about renting this?"))
                }
            }
            3 -> {
                suggested.add(suggestedMessage(0L, "Hey $name, I'm interested in this home."))
                suggested.add(suggestedMessage(1L, "Hey $name, Is this home still available?"))
                suggested.add(suggestedMessage(2L, "Hey $name, can I ask you some questions about this home?"))
            }
            4 -> {
                suggested.add(suggestedMessage(0L, "Hey $name, are you still accepting applications for this job?"))
                suggested.add(suggestedMessage(1L, "Hey $name, can I ask you some questions about this job?"))
            }
            6 -> {
                suggested.add(suggestedMessage(0L, "Hey $name, I'm interested in this community."))
                suggested.add(suggestedMessage(1L, "Hey $name, can i ask you some questions about this community?"))
            }
            7 -> {
                suggested.add(suggestedMessage(0L, "Hey $name, I'm interested in renting your place."))
                suggested.add(suggestedMessage(1L, "Hey $name, is this place still available to rent?"))
                suggested.add(suggestedMessage(2L, "Hey $name, can I ask you some questions about this place?"))
            }
            8 -> {
                suggested.add(suggestedMessage(0L, "Hey $name, I'm interested in this floor plan."))
                suggested.add(suggestedMessage(1L, "Hey $name, can i ask you some questions about this floor plan?"))
            }
            else -> throw NoWhenBranchMatchedException()
        }
        // This is the fallback for any vertical branch that added nothing. For example, ordinal 0
        // with name "Ann" yields three chips, with ids 0, 1 and 2, starting "Hey Ann, ...".
        if (suggested.isEmpty()) {
            suggested.add(suggestedMessage(0L, "Hey $name, is this still available?"))
            suggested.add(suggestedMessage(1L, "Hey $name, I want to buy this."))
            suggested.add(suggestedMessage(2L, "Hey $name, can we meet so I can look at this?"))
        }

        // Each chip reuses the suggestion's id and text and keeps the suggestion itself, so
        // tapping a chip can pass the original back.
        val chips = suggested.map { SuggestionChip(it.id, it.text, it) }
        _state.update { it.copy(suggestions = chips, showSuggestions = true) }
    }

    /**
     * Returns the message only when the feature is on, the message is non-empty and the viewer is
     * not the owner. If currentMember is still null, the comparison is null against ownerId, so
     * the message is shown unless ownerId is null too.
     */
    fun sellerMessageFor(info: BannerInfo): String? {
        if (appData.isSellerMessageEnabled() && !info.sellerMessage.isNullOrEmpty() && state.value.currentMember?.id != info.ownerId) {
            return info.sellerMessage
        }
        return null
    }

    /**
     * Reads the saved index on every call, so it reflects any later change to "VERTICAL".
     */
    fun vertical(): Vertical = Vertical.entries[verticalIndex.value]

    /**
     * Builds two independent banner lines: an expiry message and an unavailability message. The
     * expiry delta is (expiry seconds − current epoch seconds) / 3600, truncated toward zero.
     * Expired 200 hours ago gives −200, which is at or below −168, so a message is shown. Expired
     * 100 hours ago gives −100, so there is none.
     */
    fun buildBanner(expireTime: BannerInfo): BannerState {
        var expiredBannerMessage: BannerMessage? = null
        // Hours until expiry; the expired banner shows once the listing has been expired for more than a week.
        if (expireTime.id.isEmpty()) {
            // An empty banner id uses the conversation's "expireTime" attribute. A loaded banner
            // uses its own expiresAt instead. A missing value gives null and no expiry message.
            val diff = conversation.value?.intAttribute("expireTime")?.run {
                (this - (Date().time / 1000)) / 3600
            }?.toInt()

            if (diff == null || diff > -168) {
                expiredBannerMessage = null
            } else {
                // canReactivate wins over canRenew, and the third message is used when neither is
                // set.
                expiredBannerMessage = when {
                    expireTime.canReactivate -> BannerMessage(2131952348)
                    expireTime.canRenew -> BannerMessage(2131952347)
                    else -> BannerMessage(2131952352)
                }
            }
        } else {
            val diff2 = expireTime.expiresAt?.run {
                (this - (Date().time / 1000)) / 3600
            }?.toInt()

            if (diff2 == null || diff2 > -168) {
                expiredBannerMessage = null
            } else {
                expiredBannerMessage = when {
                    expireTime.canReactivate -> BannerMessage(2131952348)
                    expireTime.canRenew -> BannerMessage(2131952347)
                    else -> BannerMessage(2131952352)
                }
            }
        }

        // Null when there is no conversation yet or the thread info reports no unavailable reason.
        // Otherwise the reason is placed in the second banner line.
        val nullOrEmpty = conversation.value?.let { cm ->
            buildThreadInfo(cm, null, userData.currentMember(), state.value.otherMember, false)
                .unavailableReason(appData.adInfoConfig)
        }

        var loadedBannerMessage: BannerMessage? = null

        if (nullOrEmpty != null) {
            loadedBannerMessage = BannerMessage(2131952350, nullOrEmpty)
        }
        return BannerState(expiredBannerMessage, loadedBannerMessage)
    }

    /**
     * Runs on the caller's thread. Branches that call suspend functions launch into
     * viewModelScope, and the others update state or call the repositories directly.
     */
    fun onAction(action: ContentState) {
        when (action) {
            is ContentState.MessageState -> {
                viewModelScope.launch {
                    loadListing()
                }
            }
            is ContentState.Pending -> {
                _state.update {
                    it.copy(messageInputState = it.messageInputState.copy(text = action.text))
                }

                // Typing signals are sent only for a real conversation, not for an empty or
                // temporary id.
                if (conversationId.value.isNotEmpty() && !conversationId.value.startsWith("conversation_temp")) {
                    messagesRepository.sendTyping(conversationId.value)
                }
            }
            ContentState.SendClicked -> {
                viewModelScope.launch {
                    // Text and images are read from state when the coroutine starts, and
                    // sendMessage then clears them.
                    sendMessage(state.value.messageInputState.text, state.value.attachments.images.items)
                }
            }
            is ContentState.Retry -> {
                // Only puts the text back in the input; nothing is sent until SendClicked.
                _state.update {
                    it.copy(messageInputState = it.messageInputState.copy(text = action.text))
                }
            }
            is ContentState.Refresh -> {
                // Missing ids are tracked as empty strings rather than skipping the event.
                val currentMemberId = userData.member.value?.memberId ?: ""
                val otherMemberId = state.value.otherMember?.id ?: ""
                appEvents.track(ViewProfileEvent(currentMemberId, otherMemberId, state.value.bannerInfo.id))
            }
            ContentState.DismissVerification -> {
                viewModelScope.launch {
                    _state.update { it.copy(showVerification = false) }
                }
            }
            is ContentState.Reply -> {
                viewModelScope.launch {
                    sendMessage(action.text, emptyList())
                }
            }
            is ContentState.RemovePhoto -> {
                val photos = state.value.attachments.images.items.toMutableList()
                val attachments = state.value.attachments
                // An out-of-range index leaves the list unchanged, but state is still written with
                // a new ImageList.
                val images = if (action.index >= 0 && action.index < photos.size) {
                    photos.removeAt(action.index)
                    ImageList(items = photos)
                } else {
                    ImageList(items = photos)
                }
                _state.update { it.copy(attachments = attachments.copy(images = images)) }
            }
            is ContentState.Reorder -> {
                val photos = state.value.attachments.images.items.toMutableList()
                val attachments = state.value.attachments
                // The target is clamped into the list. With 3 photos, to = 5 becomes 2 and to = −1
                // becomes 0. With an empty list the target becomes −1, which fails the range check
                // below, so nothing moves.
                val newPosition = when {
                    action.to >= photos.size -> photos.size - 1
                    action.to >= 0 -> action.to
                    else -> 0
                }

                if (action.from in 0 until photos.size &&
                    newPosition in 0 until photos.size &&
                    action.from != newPosition
                ) {
                    // This swaps the two items rather than moving one and shifting the rest. [A,
                    // B, C] with from 0 and to 2 becomes [C, B, A]. `also` reads photos[newPosition]
                    // before it is overwritten, so no temporary is needed.
                    photos[action.from] = photos[newPosition].also { photos[newPosition] = photos[action.from] }
                }
                _state.update { it.copy(attachments = attachments.copy(images = ImageList(items = photos))) }
            }
            is ContentState.Duplicate -> {
                // Replaces the photo at the index with a new MessagePhoto that shares its
                // imageData and gets a fresh uuid; the list size does not change. An invalid index
                // leaves the list as is.
                val photos = state.value.attachments.images.items.toMutableList()
                val attachments = state.value.attachments
                if (action.index >= 0 && action.index < photos.size) {
                    val photo = photos[action.index]
                    val copy = MessagePhoto()
                    copy.imageData = photo.imageData
                    copy.uuid = UUID.randomUUID().toString()
                    photos[action.index] = copy
                }
                _state.update { it.copy(attachments = attachments.copy(images = ImageList(items = photos))) }
            }
            is ContentState.Edit -> {
                _state.update { it.copy(attachments = it.attachments.copy(preview = action.photo)) }
            }
            is ContentState.Delete -> {
                viewModelScope.launch {
                    messagesRepository.deleteMessage(action.messageId)
                }
            }
            is ContentState.Report -> {
                viewModelScope.launch {
                    threadRepository.reportMessage(action.messageId)
                }
            }
            is ContentState.Load -> {
                // Skipped until a conversation id exists, because the repository keys the
                // last-read index by conversation.
                if (conversationId.value.isNotEmpty()) {
                    messagesRepository.setLastRead(action.index, conversationId.value)
                }
            }
            is ContentState.Cancel -> {
                // Older messages are requested only when state says more exist and the id is
                // non-empty.
                if (state.value.hasMoreMessages) {
                    conversationId.value.ifNonEmpty { sid ->
                        messagesRepository.loadOlderMessages(sid)
                    }
                }
            }
            is ContentState.Sync -> {
                viewModelScope.launch {
                    syncMessagesRepository.sync(conversationId.value)
                }
            }
            is ContentState.Send -> {
                // Called directly, not launched, because resendMessage is invoked outside a
                // coroutine here.
                messagesRepository.resendMessage(action.messageUuid)
            }
            ContentState.Block -> {
                viewModelScope.launch {
                    // The id may be null when the other member has not loaded yet, and it is
                    // passed through unchanged.
                    threadRepository.blockMember(state.value.otherMember?.id)
                }
            }
            ContentState.ViewMember -> {
                // Uses the member id passed in at navigation, not otherMember from the
                // conversation.
                val id = memberId.value ?: ""
                viewModelScope.launch {
                    basicListingsRepository.loadMemberListings(id)
                }
            }
            ContentState.Reconnect -> {
                messagesLifecycleManager.reconnect()
            }
            ContentState.ListingClicked -> {
                val currentMemberId = userData.member.value?.memberId ?: ""
                val info = state.value.bannerInfo
                val listing = listingId.value ?: ""
                appEvents.track(ListingTappedEvent(vertical(), currentMemberId, info.ownerId, listing))
            }
        }
    }

    /**
     * Steps run in order: skip empty input, run the verification gate, clear the input, check the
     * client, then send. Photos go first, one message each, and the text goes last. Each send is
     * awaited before the next, so messages keep this order.
     */
    suspend fun sendMessage(text: String, photos: List<MessagePhoto>) {
        if (text.isEmpty() && photos.isEmpty()) return

        // The conversation counts as new when the id is empty or still temporary.
        val isNewConversation = if (conversationId.value.isNotEmpty()) {
            conversationId.value.startsWith("conversation_temp")
        } else {
            true
        }
        if (isNewConversation || isFirstMessage) {
            val required = verificationChecker.isVerificationRequired(vertical(), listingId.value ?: "")
            // Returning here skips the input clearing below, so the typed text and photos stay for
            // the retry after verification.
            if (required) {
                _state.update { it.copy(showVerification = true) }
                return
            }
        }

        isFirstMessage = false
        // The input is cleared before sending. The sends below use the parameters, not the
        // now-empty state.
        _state.update {
            it.copy(
                messageInputState = it.messageInputState.copy(text = ""),
                attachments = it.attachments.copy(images = ImageList(items = emptyList()))
            )
        }

        val client = messagesLifecycleManager.client
        // A missing or unready client emits a message event, and an unexpected sync state is only
        // reported. Sending continues in both cases.
        if (client == null || !client.isReady) {
            _events.emit(ShowMessageEvent(BannerMessage(2131954018)))
        } else {
            val syncState = messagesLifecycleManager.syncState.value
            if (syncState != SyncState.Synced && syncState != SyncState.Syncing) {
                ErrorReporter.report(Throwable("Attempting to send message before client is created"))
            }
        }

        for (photo in photos) {
            sendSingleMessage("", photo, null)
        }
        if (text.isNotEmpty()) {
            sendSingleMessage(text, null, null)
        }
    }

    /**
     * The lambda lets the repository store a conversation sid in saved state while sending, which
     * switches all derived flows. The result then updates state or resets the id.
     */
    suspend fun sendSingleMessage(text: String, photo: MessagePhoto?, sourceId: String?) {
        val result = threadRepository.sendMessage(
            text,
            photo,
            conversationId.value,
            vertical(),
            listingId.value,
            memberId.value,
            sourceId
        ) { sid -> savedStateHandle["CONVERSATION_ID"] = sid }

        when (result) {
            is ApiFailure -> {
                // A failed send on a temporary conversation resets the id to empty, so the next
                // attempt is treated as new again.
                if (conversationId.value.startsWith("conversation_temp")) {
                    savedStateHandle["CONVERSATION_ID"] = ""
                }
            }
            is ApiSuccess -> when (val sendResult = result.value) {
                is SendResult.ConversationCreated -> {
                    // The banner is cleared and loading shown until the messages collector in init
                    // sees a non-empty list for the new sid.
                    _state.update { it.copy(bannerState = null, isLoading = true) }
                    savedStateHandle["CONVERSATION_ID"] = sendResult.conversationSid
                }
                is SendResult.Sent -> {
                    // Recorded so the screen knows the index of the most recent sent message.
                    _state.update { it.copy(lastMessageIndex = sendResult.index) }
                }
                is SendResult.Pending -> Unit
            }
        }
    }

    suspend fun loadListing() {
        // Returns early when there is no listing, so the !! below runs only on a non-empty value.
        if (listingId.value.isNullOrEmpty()) return

        val result = messagesApi.getListing(vertical(), listingId.value!!)
        when (result) {
            is ApiSuccess -> {
                val info = result.value.toBannerInfo()
                // The banner reads conversation.value and the current state, so it reflects
                // whatever has loaded at this moment.
                val banner = buildBanner(info)
                val sellerMessage = sellerMessageFor(info)
                _state.update {
                    it.copy(bannerInfo = info, bannerState = banner, isLoading = false, sellerMessage = sellerMessage)
                }
            }
            is ApiFailure -> {
                // On failure the banner state stays as it was and only a message event is emitted.
                _events.emit(ShowMessageEvent(BannerMessage(2131952354)))
            }
        }
    }

    /**
     * The listener is cleared first so the repository no longer calls back into this ViewModel.
     * Any exception is reported and not rethrown, so listenJob is still cancelled. The collectors
     * stop when viewModelScope is cancelled.
     */
    override fun onCleared() {
        super.onCleared()
        try {
            messagesRepository.conversationCallbacks.listener = null
        } catch (e: Exception) {
            ErrorReporter.report(e)
        }
        listenJob?.cancel()
    }

    /**
     * Runs after every property initializer above, so all flows exist before these coroutines
     * start. Each launch is a separate coroutine, so a slow initialize does not delay the
     * collectors.
     */
    init {
        viewModelScope.launch {
            initialize()
        }
        viewModelScope.launch {
            loadBot(botIdName)
        }
        viewModelScope.launch {
            // Mirrors the lifecycle manager's sync state into UiState for as long as the ViewModel
            // lives.
            messagesLifecycleManager.syncState.collect { syncState ->
                _state.update { it.copy(syncState = syncState) }
            }
        }
        viewModelScope.launch {
            // Besides copying the members into state, this collection keeps conversation
            // subscribed, so its value stays current for buildBanner.
            conversation.filterNotNull().collect { conv ->
                _state.update { it.copy(currentMember = conv.currentMember, otherMember = conv.otherMember) }
            }
        }
        viewModelScope.launch {
            // Notifications are cancelled for every non-empty id, including an id written later
            // when a conversation is found or created.
            conversationId.filter { it.isNotEmpty() }.collect { id ->
                appNotificationManager.cancelConversationNotifications(id)
            }
        }
        viewModelScope.launch {
            // An empty list leaves isLoading unchanged, so loading ends only when at least one
            // message is present.
            messages.collect { list ->
                if (list.isNotEmpty()) {
                    _state.update { it.copy(isLoading = false) }
                }
            }
        }
        // Registered only when the feature is on at construction. distinctUntilChanged matters
        // because writing sellerMessage emits a new state with the same bannerInfo; without it,
        // each update would trigger another update.
        if (appData.isSellerMessageEnabled()) {
            viewModelScope.launch {
                state.map { it.bannerInfo }.distinctUntilChanged().collect { info ->
                    _state.update { it.copy(sellerMessage = sellerMessageFor(info)) }
                }
            }
        }

        // Tracked once per construction, using the conversation id as it stands at that point,
        // which may still be empty.
        val booleanValue = savedStateHandle.get<Boolean>("EXTRA_OPEN_FROM_NOTIFICATION") ?: false

        if (booleanValue) {
            val memberId = userData.currentMember().memberId
            val n = conversationId.value

            appEvents.track(NotificationOpenedEvent(NotificationType.MESSAGE, memberId, n))
        }
    }
}
